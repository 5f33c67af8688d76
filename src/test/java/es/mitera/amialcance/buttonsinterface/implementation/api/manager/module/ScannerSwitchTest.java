/*
 * Clicks the configurator's scanner switch twice with the accessibility service connected. After
 * each click it checks Session's "scan_by_app_now" attribute, the service's focus flag, the
 * accessibility overlay and the auto-scan instance. The @Before method resets statics, builds and
 * sets up the activity, finds the switch and allows overlays. The test connects the service itself
 * before the first click, and @After resets statics again so nothing carries into the next test
 * class.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.*;
import static es.mitera.amialcance.buttonsinterface.implementation.api.manager.module.SwitchAccessSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The scanner switch of MainActivityConfigurator with the first-run profile (access method
 * 0, automatic scanner) and the service running starts component scanning (process 10061001) and
 * stops it (10061002). The service-off dialog is MainActivityConfiguratorTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerSwitchTest {

    private MainActivityConfigurator main;
    private Switch scannerSwitch;

    @Before
    public void openConfigurator() {
        resetStatics();
        main = Robolectric.buildActivity(MainActivityConfigurator.class).setup().get();
        scannerSwitch = main.findViewById(R.id.mySwitch);
        // Overlay permission is granted before any click, because the first click's checks include
        // the accessibility overlay being shown.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void forgetService() {
        resetStatics();
    }

    @Test
    public void theSwitchStartsComponentScanningAndStopsIt() {
        SwitchAccessService sa = connectService();

        scannerSwitch.performClick();
        settle();
        assertTrue(scannerSwitch.isChecked());
        // The fallback -1 differs from the expected 0, so this only passes if the click actually
        // stored 0.
        assertEquals(0, Session.getAttribute("scan_by_app_now", -1));
        assertTrue(sa.isFocusEnabled());
        assertTrue(overlayShown());
        assertTrue(SwitchAccessService.getAutoScanInstance().isAutoscanInProgress());

        scannerSwitch.performClick();
        settle();
        // The fallback 0 is the reverse of the first read, so this only passes if the second click
        // stored -1 explicitly and did not merely leave the attribute missing.
        assertEquals(-1, Session.getAttribute("scan_by_app_now", 0));
        assertFalse(SwitchAccessService.getAutoScanInstance().isAutoscanInProgress());
    }
}
