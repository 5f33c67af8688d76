/*
 * Checks what the service does as apps come to the front, depending on the per-app rules saved in
 * the profile and the Session flags. setUp opens the app and marks the service as enabled, with
 * access method 0 and scan_by_app_now 0. perApp() saves a ScanByApp rule and then connects the
 * service. Either foreground() sends a window-state event, or sendActions() calls
 * sendActionsByContext directly. The outcome is read from the service's bridge and focus flags,
 * scan_by_app_now, and the events broadcast under the EVA and M4ALL intent filters.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScanByApp;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.connectService;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.foreground;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.openApp;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.profile;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.sent;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The access method of the app that comes to the front, or else the profile's. */
@RunWith(RobolectricTestRunner.class)
public class PerAppAccessMethodTest {

    /**
     * EVA and M4ALL are intent filters for sent(), and GAME is a package with no companion role of
     * its own.
     */
    private static final String EVA = "amialcance.evafacialmouse";
    private static final String M4ALL = "amialcance.mouse4all";
    private static final String GAME = "com.example.game";

    private SwitchAccessService sa;

    @Before
    public void setUp() {
        openApp();
        // the scanner switch turned on with component scanning as the profile's method
        Session.setAttribute("ACCESSIBILITY_SERVICE_ENABLED", true);
        Session.setAttribute("ACCESSMETHOD", 0);
        Session.setAttribute("scan_by_app_now", 0);
    }

    private void perApp(ScanByApp scan) {
        profile(p -> p.getmScanerByApp().add(scan));
        // Connecting after the rule is saved also clears earlier broadcasts, so sent() shows only
        // what this test caused.
        sa = connectService();
    }

    private void sendActions(String pkg) {
        // A new ThirdPartyInitconfiguration is made on each call, and settle() lets the processes
        // it queues finish before anything is asserted.
        new ThirdPartyInitconfiguration().sendActionsByContext(pkg);
        settle();
    }

    @Test
    public void aCompanionGameInFrontTurnsBridgeModeOnAndLeavingItTurnsItOff() {
        // as the splash sets the trusted apps up: component scanning
        perApp(new ScanByApp(10061001, 10061002, "Bocciapp", "com.wildbit.boccia", "Barrido de componentes"));

        // foreground() gives the event a source node and idles the looper for a second before
        // settling, because the service acts only once the screen is still.
        foreground(sa, "com.wildbit.boccia", "com.wildbit.boccia.MainActivity");
        assertTrue(sa.isBridgeMode());
        assertFalse(sa.isFocusEnabled());
        assertEquals("com.wildbit.boccia", sa.getCurrentExternalApp());

        // The app now in front has no rule, so focus comes back and bridge mode goes off, while
        // the current app still follows the package.
        foreground(sa, "com.example.notes", "com.example.notes.NotesActivity");
        assertFalse(sa.isBridgeMode());
        assertTrue(sa.isFocusEnabled());
        assertEquals("com.example.notes", sa.getCurrentExternalApp());
    }

    @Test
    public void anAppWithTheFacialMouseSetsItsModeOnlyOnceTheFacialMouseIsOpen() {
        // The "2" in the rule is the value that later shows up as set_mode's arg.
        perApp(new ScanByApp(10031105, 10031106, "Juego", GAME, "2", "EVA Facial Mouse: juego"));

        sendActions(GAME);
        // EVAISOPEN is not set yet, so nothing goes to EVA and bridge mode stays off.
        assertEquals(Collections.emptyList(), sent(EVA));
        assertFalse(sa.isBridgeMode());

        Session.setAttribute("EVAISOPEN", true);
        sendActions(GAME);
        // Once the facial mouse is open, set_mode is sent before start, scan_by_app_now becomes 3
        // and bridge mode goes on.
        assertEquals(Arrays.asList("10031003 set_mode {arg=2}", "10031001 start {}"), sent(EVA));
        assertEquals(3, Session.getAttribute("scan_by_app_now", -1));
        assertTrue(sa.isBridgeMode());
    }

    @Test
    public void leavingAnAppWithTheFacialMouseForAnAppWithoutRuleTurnsBridgeModeOff() {
        perApp(new ScanByApp(10031105, 10031106, "Juego", GAME, "2", "EVA Facial Mouse: juego"));
        Session.setAttribute("EVAISOPEN", true);

        // Same rule, but reached through the window event instead of sendActions.
        foreground(sa, GAME, GAME + ".MainActivity");
        assertTrue(sa.isBridgeMode());
        foreground(sa, "com.example.notes", "com.example.notes.NotesActivity");
        assertTrue(sa.isFocusEnabled());
        assertFalse(sa.isBridgeMode());
    }

    @Test
    public void anAppWithTheMouseBoxEnablesItOnlyWhileTheBoxIsConnected() {
        perApp(new ScanByApp(10011003, 10011004, "Juego", GAME, "Caja de ratón Mouse4all"));

        sendActions(GAME);
        // M4ALLCONECTED is not set yet, so the rule sends nothing to the box.
        assertEquals(Collections.emptyList(), sent(M4ALL));

        Session.setAttribute("M4ALLCONECTED", 1);
        sendActions(GAME);
        // the box's own click is off: the app gets the clicks
        assertEquals(Collections.singletonList("10021003 SetFeature {Events=1, ExecuteClick=0, NativeGUI=1}"), sent(M4ALL));
        // Under the box's rule, scan_by_app_now is 1, where the facial mouse set it to 3.
        assertEquals(1, Session.getAttribute("scan_by_app_now", -1));
    }

    @Test
    public void otherAppsGetTheProfilesMethodAndNothingRunsWithTheScannerOff() {
        // No per-app rule is saved here, so the profile's ACCESSMETHOD decides.
        sa = connectService();
        Session.setAttribute("EVAISOPEN", true);
        Session.setAttribute("ACCESSMETHOD", 3);
        Session.setAttribute("ACCESSIBILITY_SERVICE_ENABLED", false);
        sendActions(GAME);
        // With the service flag false, nothing is sent even though EVA is open.
        assertEquals(Collections.emptyList(), sent(EVA));

        Session.setAttribute("ACCESSIBILITY_SERVICE_ENABLED", true);
        sendActions(GAME);
        // With the flag true, set_mode is sent with arg 0 and then start.
        assertEquals(Arrays.asList("10031003 set_mode {arg=0}", "10031001 start {}"), sent(EVA));
    }
}
