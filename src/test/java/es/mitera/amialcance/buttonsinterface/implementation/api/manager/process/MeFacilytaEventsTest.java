/*
 * Checks MeFacilyta's events against the connected service. 10051001 must be answered on
 * "amialcance.webmode" with the stored scanner rectangle colour and width. 10051003 must produce a
 * back global action only while a window of input-method type is listed.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.process;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityWindowInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.companion;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.connectService;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.openApp;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.profile;
import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MeFacilyta's events 10051001-10051003 reaching AmialcanceReceiver (10051002 in ProcessEngineTest). */
@RunWith(RobolectricTestRunner.class)
public class MeFacilytaEventsTest {

    @Before
    public void setUp() {
        openApp();
    }

    @Test
    public void meFacilytaIsAnsweredWithTheScannerColourAndWidth() {
        // The profile is edited before connectService. The expected LOAD_PARAMS carries these
        // values as color=#00FF00 and weight=7.
        profile(p -> {
            p.getScannerComponent().setRectangleColour("#00FF00");
            p.getScannerComponent().setRectagleWidth(7);
        });
        connectService();

        // hiding the keyboard is answered at once, so the queue goes on to the next event
        companion(10051003);
        companion(10051001);

        assertEquals(Collections.singletonList("8001 LOAD_PARAMS {action=LOAD_PARAMS, color=#00FF00, weight=7}"),
                sent("amialcance.webmode"));
    }

    @Test
    public void hideKeyboardPressesBackOnlyWhileTheKeyboardShows() {
        SwitchAccessService sa = connectService();
        companion(10051003);
        // The shadow lists no windows yet, so there is no keyboard and no back action.
        assertEquals(Collections.emptyList(), shadowOf(sa).getGlobalActionsPerformed());

        AccessibilityWindowInfo keyboard = AccessibilityWindowInfo.obtain();
        shadowOf(keyboard).setType(AccessibilityWindowInfo.TYPE_INPUT_METHOD);
        // A single TYPE_INPUT_METHOD window stands for the shown keyboard. After the second
        // 10051003 exactly one back action is expected, since the first produced none.
        shadowOf(sa).setWindows(Collections.singletonList(keyboard));
        companion(10051003);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(sa).getGlobalActionsPerformed());
    }
}
