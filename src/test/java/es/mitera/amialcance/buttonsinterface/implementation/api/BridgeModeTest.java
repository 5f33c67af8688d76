/*
 * Checks which broadcast events the service sends for gamepad actions in bridge mode. Each test
 * opens the app, saves gamepads and scanner settings into the first profile, and only then
 * connects the service. Events come from two paths: press() sends a down and an up through
 * onKeyEvent, while mapped() calls the third-party key event mapper directly with an action index.
 * The events are read back with sent(), as "idEvent name {params}" strings under the intent filter
 * each one was broadcast on.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.connectService;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.openApp;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.press;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.profile;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** In bridge mode the presses become broadcast events for the companion app in front. */
@RunWith(RobolectricTestRunner.class)
public class BridgeModeTest {

    /**
     * GAME and WEB are the intent filters that sent() matches against, and BOCCIA is passed as the
     * package of the app in front.
     */
    private static final String GAME = "amialcance.accessiblegame";
    private static final String WEB = "amialcance.webmode";
    private static final String BOCCIA = "com.wildbit.boccia";
    private static final int GAMEPAD_A = 11, GAMEPAD_B = 12;

    private SwitchAccessService sa;

    @Before
    public void setUp() {
        // openApp() resets the statics and settles, so no queued process or service instance is
        // left over from another test.
        openApp();
        // Every test starts from scan_by_app_now 0; the second test shows that 3 changes the event
        // produced for the same action.
        Session.setAttribute("scan_by_app_now", 0);
    }

    private void gamepad(int keyCode, int click) {
        // The peripheral is appended to the first profile's list, and setProfileList saves the
        // whole list back to preferences.
        profile(p -> p.getPeripheralSettings().getPeripheralsList().add(new Peripheral("pad", keyCode, click, 0, 0, 1)));
    }

    private void scanner(int type) {
        profile(p -> p.getScannerComponent().setScannerType(type));
    }

    private List<String> mapped(String pkg, int idAction, String intentFilter) {
        // Clearing first keeps only this call's broadcasts in the list; sent() is read with no
        // settle, so sendEvent has already broadcast them when it returns.
        shadowOf(ApiSupport.app()).clearBroadcastIntents();
        SwitchAccessService.getThirdPartyKeyEventMapper().sendEvent(sa, pkg, idAction);
        return sent(intentFilter);
    }

    @Test
    public void aGamepadPressInBridgeModeBecomesAGameEvent() {
        gamepad(KeyEvent.KEYCODE_BUTTON_A, GAMEPAD_A);
        // The gamepad is saved before the service connects.
        sa = connectService();
        // Bridge mode, focus and the current app are set by hand, in the state that
        // PerAppAccessMethodTest shows the service entering when a companion game comes to the
        // front.
        sa.setBridgeMode(true);
        sa.setFocusEnabled(false);
        sa.setCurrentExternalApp(BOCCIA);

        press(sa, KeyEvent.KEYCODE_BUTTON_A);

        // One press gives two events on GAME, down and then click, in that order.
        assertEquals(Arrays.asList("8001 down {action=down}", "8001 click {action=click}"), sent(GAME));
    }

    @Test
    public void inAutomaticScanningASecondButtonActsAsTheFirstWhileOnlyOneGamepadIsSaved() {
        gamepad(KeyEvent.KEYCODE_BUTTON_A, GAMEPAD_A);
        sa = connectService();
        // With only button A saved, action index 0 for BOCCIA gives two 8001 events.
        assertEquals(Arrays.asList("8001 down {action=down}", "8001 click {action=click}"), mapped(BOCCIA, 0, GAME));

        // with the facial mouse on (3) a press is sent as it is
        Session.setAttribute("scan_by_app_now", 3);
        assertEquals(Arrays.asList("8002 down {action=down}", "8002 click {action=click}"), mapped(BOCCIA, 0, GAME));

        Session.setAttribute("scan_by_app_now", 0);
        gamepad(KeyEvent.KEYCODE_BUTTON_B, GAMEPAD_B);
        // With a second gamepad saved and scan_by_app_now back at 0, action 0 gives 8002 events,
        // the same as under the facial mouse.
        assertEquals(Arrays.asList("8002 down {action=down}", "8002 click {action=click}"), mapped(BOCCIA, 0, GAME));
        // A package the mapper has no rule for gets nothing under GAME.
        assertEquals(Collections.emptyList(), mapped("com.example.other", 1, GAME));
    }

    @Test
    public void inManualScanningTheGamesGetNothingFromTheBoxesAndElaboraTakesTheRightButtonAsNext() {
        gamepad(KeyEvent.KEYCODE_BUTTON_A, GAMEPAD_A);
        // Scanner type 1 is saved before the service connects.
        scanner(1);
        sa = connectService();
        Session.setAttribute("scan_by_app_now", 1);
        // With scan_by_app_now at 1, action 1 for BOCCIA broadcasts nothing.
        assertEquals(Collections.emptyList(), mapped(BOCCIA, 1, GAME));

        Session.setAttribute("scan_by_app_now", 0);
        // For this package the events go to WEB as one event per action with an upper-case name:
        // index 0 gives NEXT and index 3 gives CLICK, with no down event.
        assertEquals(Collections.singletonList("8001 NEXT {action=NEXT}"), mapped("es.mitera.elabora.controlador", 0, WEB));
        assertEquals(Collections.singletonList("8001 CLICK {action=CLICK}"), mapped("es.mitera.elabora.controlador", 3, WEB));
    }
}
