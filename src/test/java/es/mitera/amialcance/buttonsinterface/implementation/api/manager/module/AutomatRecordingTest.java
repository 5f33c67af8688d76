/*
 * Exercises recording an automatism from start to stop and checks what ends up saved in the
 * profile. Each test resets the statics, opens the configurator, connects the service and allows
 * overlays. Recording starts either from EditAutomatActivity or from companion event 10061004.
 * Robolectric only records the intents passed to startService, so NotificationService is built by
 * hand and each recorded intent is handed to its onStartCommand. Swipes are tapped on the
 * notification's inflated RemoteViews, and the stored automatism is read through
 * SwitchAccessSupport's currentProfile().
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatActivity;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.utils.NotificationService;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import static es.mitera.amialcance.buttonsinterface.implementation.api.ApiSupport.*;
import static es.mitera.amialcance.buttonsinterface.implementation.api.manager.module.SwitchAccessSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording an automatism from EditAutomatActivity (process 10061004), the
 * recording and swipe notifications of NotificationService, swipes from the notification, and
 * stopping from the notification or by the companion's 10061005, which leaves the automatism in the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp") // a phone's height: the automatism list gets room below the form
public class AutomatRecordingTest {

    private SwitchAccessService sa;
    /**
     * Built only once recording has started, and then fed the started intents by deliver().
     */
    private NotificationService notifications;
    /**
     * Incremented on each delivery, so every onStartCommand call gets a new start id.
     */
    private int startId;

    @Before
    public void openAppAndService() {
        resetStatics();
        Robolectric.buildActivity(MainActivityConfigurator.class).setup();
        sa = connectService();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void forgetService() {
        // Resetting after each test as well keeps this test's service instance from reaching the
        // next test class.
        resetStatics();
    }

    /** Names the automatism in EditAutomatActivity, confirms the dialog and runs the intents sent to NotificationService. */
    private void startRecording(String name) {
        EditAutomatActivity edit = Robolectric.buildActivity(EditAutomatActivity.class, editAutomatIntent()).setup().get();
        ((EditText) edit.findViewById(R.id.automat_name)).setText(name);
        edit.findViewById(R.id.buttonAutomatEdit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // Once the dialog is confirmed and the queue has settled, the activity is finishing and
        // the service is recording.
        assertTrue(edit.isFinishing());
        assertTrue(sa.isActionRecording());

        notifications = Robolectric.buildService(NotificationService.class).create().get();
        // Exactly two service intents are expected, the recording notification first and then the
        // swipe notification, each followed by the space that deliverStarted() adds.
        assertEquals(NotificationService.ACTION_SHOW_NOTIFICATION_RECORDING + " "
                + NotificationService.ACTION_SHOW_SWIPE_NOTIFICATION + " ", deliverStarted());
    }

    /** Delivers the intents started for NotificationService and returns their actions. */
    private String deliverStarted() {
        Intent started;
        StringBuilder actions = new StringBuilder();
        // Takes started service intents until none are left, recording each action before
        // delivering it, so the returned string keeps their order.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            actions.append(started.getAction()).append(' ');
            deliver(started);
        }
        settle();
        return actions.toString();
    }

    private void deliver(Intent intent) {
        notifications.onStartCommand(intent, 0, ++startId);
    }

    /** Taps a button of the swipe notification and delivers what its PendingIntent starts. */
    private void tapSwipeButton(int id) {
        Notification swipe = shadowOf(notifications).getLastForegroundNotification();
        // Inflating the RemoteViews into a FrameLayout gives real buttons whose clicks fire their
        // PendingIntents, and Robolectric records what each one starts.
        View bar = swipe.contentView.apply(app(), new FrameLayout(app()));
        bar.findViewById(id).performClick();
        // Each tap starts exactly one intent for NotificationService, which is delivered here.
        deliver(shadowOf(app()).getNextStartedService());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the notification's delay
        settle();
    }

    /** Taps the recording notification, which stops the recording. */
    private void stopFromNotification() {
        Notification recording = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationService.NOTIFICATION_ID_AUTOMATTASK);
        // The saved intent of the notification's contentIntent is delivered directly rather than
        // by sending the PendingIntent.
        deliver(shadowOf(recording.contentIntent).getSavedIntent());
        settle();
        assertFalse(sa.isActionRecording());
    }

    private static ActionBasic onlyAutomat() {
        // Fails unless exactly one automatism is stored, then returns the first value of the
        // profile's automatism map.
        assertEquals(1, currentProfile().getmActionsAutomat().size());
        return currentProfile().getmActionsAutomat().values().iterator().next();
    }

    @Test
    public void recordsAClickAndASwipeSavesThemWhenStoppedAndDeletesFromTheList() {
        startRecording("Cafe");
        assertEquals(NotificationService.NOTIFICATION_ID_SWIPEAUTOMAT, shadowOf(notifications).getLastForegroundNotificationId());

        AccessibilityEvent click = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        click.setPackageName("com.example.shop");
        click.setClassName("com.example.shop.Menu");
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        // The recorded coordinates are the centre of these bounds: x (100+300)/2 = 200 and y
        // (200+400)/2 = 300, which the assertions below check.
        button.setBoundsInScreen(new Rect(100, 200, 300, 400));
        ((ShadowAccessibilityRecord) Shadow.extract(click)).setSourceNode(button);
        sa.onAccessibilityEvent(click);

        tapSwipeButton(R.id.swipeForward);
        int[] screen = screen();
        // A forward swipe goes from a quarter to three quarters of the width at half height; on a
        // 720 by 1520 screen that is 180,760>540,760.
        assertEquals(Collections.singletonList(screen[0] / 4 + "," + screen[1] / 2 + ">" + screen[0] * 3 / 4 + "," + screen[1] / 2), gestures(sa));
        // After the forward swipe, the back global action is also among those the service
        // performed.
        assertTrue(shadowOf(sa).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));

        stopFromNotification();
        // Stopping takes the recording notification down.
        assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationService.NOTIFICATION_ID_AUTOMATTASK));
        ActionBasic cafe = onlyAutomat();
        assertEquals("Cafe", cafe.getName());
        // The click step keeps the event's own type, and the forward swipe is stored as 2001.
        assertEquals(Arrays.asList(AccessibilityEvent.TYPE_VIEW_CLICKED, 2001), cafe.getTypeAction());
        assertEquals(200, cafe.getCoordinates().get(0).getAxisX());
        assertEquals(300, cafe.getCoordinates().get(0).getAxisY());

        // Deleting from the list's first row and confirming the dialog leaves the profile with no
        // automatisms.
        clickFirstRow(openAutomatList(), R.id.btnrow_action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(currentProfile().getmActionsAutomat().isEmpty());
    }

    @Test
    public void stoppingByTheCompanionsEventTakesDownBothNotifications() {
        // The parameters are key, value pairs: the automatism's name, and the profile position as
        // a string.
        companion(10061004, "nameAutomat", "Abrir correo", "positionProfile", "0");
        notifications = Robolectric.buildService(NotificationService.class).create().get();
        // Delivers the notifications the companion's start caused, so the stop below has something
        // to take down.
        deliverStarted();
        press(sa, KeyEvent.KEYCODE_HOME);
        companion(10061005);
        // Stopping starts only the hide-recording intent; the swipe notification goes away because
        // the service stops its foreground state.
        assertEquals(NotificationService.ACTION_HIDE_NOTIFICATION_RECORDING + " ", deliverStarted());
        assertFalse(sa.isActionRecording());
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertTrue(shadowOf(notifications).isForegroundStopped());
        // The automatism is kept under the name the companion gave.
        assertEquals("Abrir correo", onlyAutomat().getName());
    }

    @Test
    public void aBackPressIsRecordedOnceAndAClickWithoutSourceIsNot() {
        startRecording("Volver");
        // A click event with no source node adds no step.
        sa.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        press(sa, KeyEvent.KEYCODE_BACK);
        stopFromNotification();
        // The back key's down and up together are stored as a single PARSE_BACK step.
        assertEquals(Collections.singletonList(SwitchAccessService.PARSE_BACK), onlyAutomat().getTypeAction());
    }

    @Test
    public void theSwipeNotificationCyclesGravityAndRecordsEachSwipe() {
        startRecording("Deslizar");
        int[] screen = screen();
        int w = screen[0];
        int h = screen[1];

        // Each changeSwipe tap comes before the swipe it sets up. With h 1520, up runs from 0,1140
        // to 0,380; back from w-1 to w/2 at y 760; down from 380 to 1140 at x w/2.
        tapSwipeButton(R.id.changeSwipe);
        tapSwipeButton(R.id.swipeUp);
        tapSwipeButton(R.id.changeSwipe);
        tapSwipeButton(R.id.swipeBack);
        tapSwipeButton(R.id.changeSwipe);
        tapSwipeButton(R.id.swipeDown);

        assertEquals(Arrays.asList(
                "0," + h * 3 / 4 + ">0," + h / 4,
                (w - 1) + "," + h / 2 + ">" + w / 2 + "," + h / 2,
                w / 2 + "," + h / 4 + ">" + w / 2 + "," + h * 3 / 4), gestures(sa));
        stopFromNotification();
        // The three swipes are stored in the order tapped, as 2102, 2200 and 2003.
        assertEquals(Arrays.asList(2102, 2200, 2003), onlyAutomat().getTypeAction());
    }
}
