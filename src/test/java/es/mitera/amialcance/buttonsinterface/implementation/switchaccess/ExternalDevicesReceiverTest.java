/*
 * Drives a connected SwitchAccessService through system broadcasts and reads back the broadcasts
 * it sends in reply. connect and idle come from ScanningSupport, and ApiSupport.settle lets API
 * work finish. The application's recorded broadcasts are cleared before each stimulus, so requests
 * sees only the replies. A broadcast counts as a request only when it carries a name extra; it is
 * written as its action followed by that name.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import es.mitera.amialcance.buttonsinterface.architecture.factories.ModuleFactory;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessFactory;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;

import static es.mitera.amialcance.buttonsinterface.implementation.switchaccess.ScanningSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bluetooth lost and USB attach/detach make the running service ask the mouse box
 * and the facial mouse for their state again; an orientation change re-enables the mouse box scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalDevicesReceiverTest {

    private static List<String> requests() {
        List<String> requests = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Filtering on the name extra drops the test's own stimulus broadcasts, which carry no
            // extras.
            if (intent.hasExtra("name")) {
                requests.add(intent.getAction() + " " + intent.getStringExtra("name"));
            }
        }
        return requests;
    }

    @Test
    public void bluetoothLostAndUsbChangesAskTheExternalDevicesAgain() {
        connect(ScannerComponent.AUTOMATIC_SCANNING);
        idle(0);
        // Clearing after the connect's idle removes the requests sent at start, so each round
        // below is compared on its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        List<String> oneRound = Arrays.asList("amialcance.mouse4all GetConfig",
                "amialcance.evafacialmouse is_running");

        // Each of the three actions must give exactly one round: the mouse box request, then the
        // facial mouse query, in that order.
        for (String action : new String[] {BluetoothDevice.ACTION_ACL_DISCONNECTED,
                UsbManager.ACTION_USB_DEVICE_ATTACHED, UsbManager.ACTION_USB_DEVICE_DETACHED}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            idle(0);
            assertEquals(action, oneRound, requests());
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        }
    }

    @Test
    public void aServiceStoppedWithNoConfiguratorScreenStopsListening() {
        SwitchAccessService service = connect(ScannerComponent.AUTOMATIC_SCANNING);
        // With sContext null there is no configurator screen. The test expects destroy to stop
        // listening and clear the service instance.
        ReflectionHelpers.setStaticField(MainActivityConfigurator.class, "sContext", null);
        service.onDestroy();
        idle(0);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        // After the stop, the same Bluetooth broadcast must produce no request at all.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle(0);
        assertEquals(Collections.emptyList(), requests());
        assertNull(SwitchAccessService.getInstance());
    }

    @Test
    public void anOrientationChangeWhileTheMouseBoxScansEnablesItsScanAgain() {
        // As the configurator leaves the app: registries built, context in the session
        Context app = RuntimeEnvironment.getApplication();
        ModuleFactory.buildModules(app.getPackageName(), app);
        ProcessFactory.buildProcesses(app.getPackageName(), app);
        connect(ScannerComponent.AUTOMATIC_SCANNING);
        // The CONTEXT and scan_by_app_now session values are set as the configurator leaves them
        // before the settle.
        Session.setAttribute("CONTEXT", app);
        Session.setAttribute("scan_by_app_now", 1);
        ApiSupport.settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        // The configuration change must produce exactly one request, the set-feature one to the
        // mouse box.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        ApiSupport.settle();
        assertEquals(Arrays.asList("amialcance.mouse4all SetFeature"), requests());
    }
}
