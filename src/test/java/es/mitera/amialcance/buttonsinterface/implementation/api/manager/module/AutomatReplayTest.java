/*
 * Checks that playing an automatism replays each of its steps, and that with no service connected
 * neither playing nor recording begins. ActionBasic objects are built in code, stored in the
 * current profile with storeAutomat(), and played from the first row of EditAutomatActivity's
 * list. The first test connects the service and checks the gestures, global actions and started
 * activities it produces. The second leaves the service out and expects a toast and the
 * accessibility settings screen.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Coordinates;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatActivity;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.*;
import static es.mitera.amialcance.buttonsinterface.implementation.api.manager.module.SwitchAccessSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing an automatism from EditAutomatActivity's list replays its steps at their times
 * (taps and swipes through processes 10061003 and 10061008, global actions, the launcher app),
 * and the refusals of recording and playing while no service runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp") // a phone's height: the automatism list gets room below the form
public class AutomatReplayTest {

    @Before
    public void openApp() {
        // Unlike ApiSupport.openApp(), which this method hides, it does not settle after setting
        // up the configurator.
        resetStatics();
        Robolectric.buildActivity(MainActivityConfigurator.class).setup();
    }

    @After
    public void forgetService() {
        resetStatics();
    }

    /**
     * Builds the three parallel lists one step at a time, with times 0, 100, 200 ms and so on.
     * Steps beyond the given points get zero coordinates: seven types with one point give the
     * first step that point and the other six (0,0,0,0).
     */
    private static ActionBasic automat(String name, int[] types, Coordinates... points) {
        ArrayList<Long> times = new ArrayList<>();
        ArrayList<Coordinates> coordinates = new ArrayList<>();
        ArrayList<Integer> typeAction = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            times.add(100L * i);
            coordinates.add(i < points.length ? points[i] : new Coordinates(0, 0, 0, 0));
            typeAction.add(types[i]);
        }
        return new ActionBasic(name, times, coordinates, typeAction);
    }

    /**
     * Seven steps, spread from 0 to 600 ms: a click at 120,80, back, home, app switch,
     * notifications, a 2102 swipe and the 1001 step.
     */
    static ActionBasic everyKindOfStep() {
        return automat("Todo", new int[] {AccessibilityEvent.TYPE_VIEW_CLICKED, SwitchAccessService.PARSE_BACK,
                SwitchAccessService.PARSE_HOME, SwitchAccessService.PARSE_KEYCODE_APP_SWITCH,
                SwitchAccessService.PARSE_NOTIFICATION, 2102, 1001}, new Coordinates(120, 80, 0, 0));
    }

    @Test
    public void playingFromTheListReplaysEveryStep() {
        SwitchAccessService sa = connectService();
        storeAutomat(everyKindOfStep());

        clickFirstRow(openAutomatList(), R.id.btnrow_action_play);
        // Playing starts the home screen before any step runs.
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // One second covers every step time, the last being at 600 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();

        // the tap, then the swipe (its path is AutomatRecordingTest's)
        assertEquals(2, gestures(sa).size());
        // Two gestures come from the steps: the tap, recorded as the single point 120,80, and the
        // swipe.
        assertEquals("120,80", gestures(sa).get(0));
        // The four global actions come in the same order as their steps.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS),
                shadowOf(sa).getGlobalActionsPerformed());
        // Step 1001 starts an activity with this market URI and FLAG_ACTIVITY_NEW_TASK set.
        Intent plafones = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=es.mitera.plaphones", plafones.getDataString());
        assertTrue((plafones.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutTheServiceNeitherRecordingNorPlayingStartsAndTheUserIsSentToTheSettings() {
        // No connectService() here, and resetStatics() has cleared the service instance, so no
        // service is running.
        storeAutomat(everyKindOfStep());
        EditAutomatActivity edit = openAutomatList();

        clickFirstRow(edit, R.id.btnrow_action_play);
        assertEquals(app().getString(R.string.must_active_accessibility_service), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the activity sends the user to the system accessibility settings.
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(edit).getNextStartedActivity().getAction());

        // Resetting the toast makes the check below see a new one rather than the toast from
        // playing.
        ShadowToast.reset();
        ((android.widget.EditText) edit.findViewById(R.id.automat_name)).setText("Nuevo");
        edit.findViewById(R.id.buttonAutomatEdit).performClick();
        settle();
        assertEquals(app().getString(R.string.must_active_accessibility_service), ShadowToast.getTextOfLatestToast());
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(edit).getNextStartedActivity().getAction());
        // No NotificationService intent was started, and the stored automatism count stays at 1,
        // so no recording began.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(1, currentProfile().getmActionsAutomat().size());
    }
}
