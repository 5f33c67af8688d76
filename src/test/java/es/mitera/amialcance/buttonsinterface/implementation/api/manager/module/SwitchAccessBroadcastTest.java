/*
 * Sends companion events through ApiSupport's companion helper, with and without a connected
 * SwitchAccessService. It checks the gestures, global actions, started activities and services,
 * and stored automatisms that result. Setup builds the configurator and drains whatever it
 * started. tapAndBack builds a two-step automatism that SwitchAccessSupport.storeAutomat saves in
 * the current profile. replayTime advances the main looper so the steps' delays elapse before
 * anything is asserted.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Coordinates;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.*;
import static es.mitera.amialcance.buttonsinterface.implementation.api.manager.module.SwitchAccessSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CommunicationIntent events 10061001-10061008 from companion apps reach
 * AmialcanceReceiver and run their processes in SWITCH_ACESS_MODULE; and the cases it refuses.
 * (10061007, downloading from MeFacilyta, is PerformActionAutomatFromPlafonesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccessBroadcastTest {

    @Before
    public void openApp() {
        resetStatics();
        Robolectric.buildActivity(MainActivityConfigurator.class).setup();
        // Each loop test pops one started activity until none is left, so the later null checks
        // see only what the companion events start.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what the configurator started itself
        }
    }

    @After
    public void forgetService() {
        resetStatics();
    }

    /** A tap at (x, y) then the back action, 100 ms apart. */
    private static ActionBasic tapAndBack(String name, int x, int y) {
        // The three lists run in parallel, and index i of each describes step i. Step 0 is a
        // TYPE_VIEW_CLICKED at (x, y) at 0 ms. Step 1 is PARSE_BACK with zero coordinates at 100
        // ms.
        return new ActionBasic(name, new ArrayList<>(Arrays.asList(0L, 100L)),
                new ArrayList<>(Arrays.asList(new Coordinates(x, y, 0, 0), new Coordinates(0, 0, 0, 0))),
                new ArrayList<>(Arrays.asList(AccessibilityEvent.TYPE_VIEW_CLICKED, SwitchAccessService.PARSE_BACK)));
    }

    private static void replayTime() {
        // One second of main-looper time comfortably covers the 100 ms between the two steps of
        // tapAndBack.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    @Test
    public void companionEventsSwitchScanningTapSwipeAndPlayANamedAutomatism() {
        SwitchAccessService sa = connectService();
        storeAutomat(tapAndBack("Saludo", 10, 20));
        // This is the value the scanner switch stores when scanning starts, as ScannerSwitchTest
        // checks.
        Session.setAttribute("scan_by_app_now", 0);

        // Focus is switched off first, so the assertion after 10061001 shows that the event turned
        // it on.
        sa.setFocusEnabled(false);
        companion(10061001);
        assertTrue(sa.isFocusEnabled());
        assertTrue(overlayShown());
        assertTrue(SwitchAccessService.getAutoScanInstance().isAutoscanInProgress());

        companion(10061003, "x", "40", "y", "50");
        companion(10061008, "direction", "2101");
        companion(10061006, "nameAutomat", "Saludo");
        replayTime();
        int[] screen = screen();
        // Gestures are expected in dispatch order. First comes the tap at (40,50). Next is the
        // 2101 swipe from the left edge at mid-height to the centre; on a 1080x1920 screen that is
        // "0,960>540,960", with integer halves. Last is the automatism's tap at (10,20), whose
        // back step shows up as a global action instead.
        assertEquals(Arrays.asList("40,50", "0," + screen[1] / 2 + ">" + screen[0] / 2 + "," + screen[1] / 2, "10,20"),
                gestures(sa));
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(sa).getGlobalActionsPerformed());

        companion(10061002);
        assertFalse(SwitchAccessService.getAutoScanInstance().isAutoscanInProgress());
    }

    @Test
    public void withoutTheServiceOrWithAnUnknownNameNothingIsPlayed() {
        storeAutomat(tapAndBack("Saludo", 10, 20));
        companion(10061006, "nameAutomat", "Saludo");
        companion(10061003, "x", "1", "y", "2");
        companion(10061004, "nameAutomat", "Nuevo", "positionProfile", "0");
        replayTime();
        // With no service connected, none of the three events starts an activity or a service.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(app()).getNextStartedService());

        SwitchAccessService sa = connectService();
        companion(10061006, "nameAutomat", "Adios");
        companion(10061005);
        replayTime();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(gestures(sa).isEmpty());
        assertTrue(shadowOf(sa).getGlobalActionsPerformed().isEmpty());
        // "Adios" was never stored and 10061005 plays nothing. The profile still holds only
        // "Saludo", so no event added an automatism such as "Nuevo" or removed one.
        assertEquals(1, currentProfile().getmActionsAutomat().size());
    }
}
