/*
 * Sends facial-mouse and game events through companion and checks their effects. These include
 * global actions, activities started on the application, Session's "EVAISOPEN" flag, and the
 * events ApiSupport's sent records on the "amialcance.evafacialmouse" and
 * "amialcance.accessiblegame" channels. openApp runs before each test, and only the tests that
 * need the accessibility service connect it.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.app;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.companion;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.connectService;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.openApp;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The facial mouse's events 10031102-10031106 and the game's 1004063. */
@RunWith(RobolectricTestRunner.class)
public class FacialMouseEventsTest {

    private static final String EVA = "amialcance.evafacialmouse";

    @Before
    public void setUp() {
        openApp();
    }

    @Test
    public void aMenuOptionOfTheFacialMouseIsPerformed() {
        SwitchAccessService sa = connectService();

        // Two menu options are sent. Exactly one recents global action is expected, plus one
        // home-category activity start, so one option maps to each.
        companion(10031104, "option", "3");
        companion(10031104, "option", "2");

        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(sa).getGlobalActionsPerformed());
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void whenReadyTheModeIsResetThenTheStoredModeIsSent() {
        // a game session keeps the game mode for the facial mouse
        companion(1004063);
        companion(10031102);

        // Order matters: the set_mode with arg 1 must come before the set_mode with arg 2, which
        // carries the mode kept from the game event.
        assertEquals(Arrays.asList("10031003 set_mode {arg=1}", "10031003 set_mode {arg=2}"), sent(EVA));
        // The Boolean is boxed and compared with true. The fallback false makes a missing flag
        // fail.
        assertEquals(true, Session.getAttribute("EVAISOPEN", false));
    }

    @Test
    public void enablingAndDisablingStartAndStopTheFacialMouse() {
        companion(10031105);
        companion(10031106);

        assertEquals(Arrays.asList("10031001 start {}", "10031002 stop {}"), sent(EVA));
    }

    @Test
    public void aGamepadPressOfTheFacialMouseReachesTheGameAndAReleaseDoesNot() {
        SwitchAccessService sa = connectService();
        // The external app and the scanning attribute are set before any gamepad event arrives.
        sa.setCurrentExternalApp("com.wildbit.speedstar");
        Session.setAttribute("scan_by_app_now", 0);

        companion(10031103, "button", "2", "bAction", "2");
        companion(10031103, "button", "2", "bAction", "1");

        // Two events with bAction 2 then 1 are sent. The game channel must record exactly a click
        // followed by a down, and nothing more.
        assertEquals(Arrays.asList("8001 click {action=click}", "8001 down {action=down}"),
                sent("amialcance.accessiblegame"));
    }
}
