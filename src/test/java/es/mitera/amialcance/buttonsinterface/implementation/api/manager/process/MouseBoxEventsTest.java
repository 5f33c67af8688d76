/*
 * Sends mouse-box events through companion and checks the results. It looks at global actions,
 * gestures reaching dispatchGesture, the wake lock, the Session attributes "M4ALLCONECTED" and
 * "scan_by_app_now", and the SetFeature and ClickMenu events recorded on two channels. Event
 * 10021101 with Box 1 or Box 0 decides which channel later events reach. Some tests set Session
 * attributes such as "ACCESSMETHOD" or "EXECUTE_CLICK" before the events, so the order of those
 * calls is part of each scenario. taps and last turn the recorded output into values to compare.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.app;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.companion;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.connectService;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.openApp;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.profile;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.sent;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mouse box's events 10011001-10011004, 10021001, 10021004 and 10021101-10021103. */
@RunWith(RobolectricTestRunner.class)
public class MouseBoxEventsTest {

    private static final String M4ALL = "amialcance.mouse4all";
    private static final String CLICK_BOX = "amialcance.mefacilytaClick";
    /**
     * This is the action value saved in the Peripheral of the first test, which is expected to end
     * in a back global action.
     */
    private static final int BACK_ACTION = 6;

    @Before
    public void setUp() {
        openApp();
    }

    @Test
    public void aMouseBoxButtonBecomesASwitchPress() {
        // the box's button 1 arrives as key code 1 + 6, saved as a switch that goes back
        profile(p -> p.getPeripheralSettings().getPeripheralsList().add(new Peripheral("box", 7, BACK_ACTION, 0, 0, 2)));
        Session.setAttribute("scan_by_app_now", 0);
        SwitchAccessService sa = connectService();

        // ButtonId 1 is sent with ButtonEvent 1 and then 2. The check uses contains, so other
        // global actions recorded next to the back do not fail it.
        companion(10021102, "ButtonId", "1", "ButtonEvent", "1");
        companion(10021102, "ButtonId", "1", "ButtonEvent", "2");

        assertTrue(shadowOf(sa).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));
    }

    @Test
    public void aMouseBoxButtonWakesTheScreenWithoutKeepingItOn() {
        connectService();
        // The screen is made non-interactive before the button event arrives.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        companion(10021102, "ButtonId", "1", "ButtonEvent", "1");

        assertTrue(ShadowPowerManager.getLatestWakeLock() != null);
        // A wake lock must have been created but must no longer be held, so a lock left acquired
        // fails the test.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theBoxConfigurationPicksTheChannelTheOtherEventsUse() {
        companion(10021101, "Originator", "0", "ConnectionState", "1", "Box", "1");
        assertEquals(1, Session.getAttribute("M4ALLCONECTED", 0));
        // With Box 1 the connected flag becomes 1, and exactly one SetFeature with NativeGUI=0
        // goes to the mouse4all channel.
        assertEquals(Collections.singletonList("10021003 SetFeature {Events=1, NativeGUI=0}"), sent(M4ALL));

        // box 0 is the MeFacilyta click box
        companion(10021101, "Originator", "0", "ConnectionState", "1", "Box", "0");
        companion(10011003);
        companion(10021004);
        // After Box 0, the next two events go to the click-box channel and "scan_by_app_now" ends
        // at 4.
        assertEquals(4, Session.getAttribute("scan_by_app_now", -1));
        // The three click-box entries come in order: first Box 0's configuration, then 10011003's
        // SetFeature with ExecuteClick and NativeGUI=1, then 10021004's ClickMenu.
        assertEquals(Arrays.asList("10021003 SetFeature {Events=1, NativeGUI=0}",
                "10021003 SetFeature {Events=1, ExecuteClick=1, NativeGUI=1}",
                "10021004 ClickMenu {ButtonEvent=1, ButtonId=1}"), sent(CLICK_BOX));

        // disabling tells both boxes
        companion(10011004);
        // last picks the newest entry on each channel. 10011004 must end both channels with the
        // same SetFeature with NativeGUI=0.
        assertEquals("10021003 SetFeature {Events=1, ExecuteClick=1, NativeGUI=0}", last(sent(M4ALL)));
        assertEquals("10021003 SetFeature {Events=1, ExecuteClick=1, NativeGUI=0}", last(sent(CLICK_BOX)));
    }

    @Test
    public void theOverlayIsShownOnlyWithTheBoxConnectedAsAccessMethod() {
        Session.setAttribute("ACCESSMETHOD", 1);
        companion(10011001);
        // Access method 1 alone is not enough: without "M4ALLCONECTED" nothing is sent.
        assertEquals(Collections.emptyList(), sent(M4ALL));

        Session.setAttribute("M4ALLCONECTED", 1);
        companion(10011001);
        companion(10011002);
        Session.setAttribute("ACCESSMETHOD", 0);
        companion(10011002);
        // Three events follow but only two entries are expected, NativeGUI=1 then NativeGUI=0, so
        // one of the three must send nothing.
        assertEquals(Arrays.asList("10021003 SetFeature {Events=1, NativeGUI=1}",
                "10021003 SetFeature {Events=1, NativeGUI=0}"), sent(M4ALL));
    }

    @Test
    public void menuSelectionsOfTheBoxAreGlobalActions() {
        SwitchAccessService sa = connectService();

        companion(10021103, "ActionType", "RECENT_TASKS");
        companion(10021103, "ActionType", "NOTIFICATIONS");
        companion(10021103, "ActionType", "HOME");

        // HOME is not expected among the global actions. It shows up as a started home-category
        // activity, leaving exactly two global actions.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS),
                shadowOf(sa).getGlobalActionsPerformed());
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aClickOnPointOfTheBoxTapsThere() {
        SwitchAccessService sa = connectService();

        companion(10021001, "x", "120", "y", "340");

        assertEquals(Collections.singletonList("120,340"), taps(sa));
    }

    @Test
    public void aMenuClickIsTappedByTheAppWhenTheBoxLeavesItsClicksToTheApp() throws InterruptedException {
        SwitchAccessService sa = connectService();
        // EXECUTE_CLICK is stored as the string "0", not as an int.
        Session.setAttribute("EXECUTE_CLICK", "0");

        companion(10021103, "ActionType", "CLICK", "ActionData", "120, 340");
        // the tap follows a second later
        for (int i = 0; i < 100 && shadowOf(sa).getGesturesDispatched().isEmpty(); i++) {
            Thread.sleep(30);
            settle();
        }

        assertEquals(Collections.singletonList("120,340"), taps(sa));
    }

    /**
     * Only the first point of stroke 0 is kept. A swipe therefore shows up as its start point,
     * unlike SwitchAccessSupport.gestures.
     */
    private static List<String> taps(SwitchAccessService sa) {
        List<String> out = new ArrayList<>();
        for (ShadowAccessibilityService.GestureDispatch gesture : shadowOf(sa).getGesturesDispatched()) {
            ShadowPath.Point start = shadowOf(gesture.description().getStroke(0).getPath()).getPoints().get(0);
            out.add((int) start.getX() + "," + (int) start.getY());
        }
        return out;
    }

    /**
     * This throws IndexOutOfBoundsException when nothing was sent on the channel.
     */
    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }
}
