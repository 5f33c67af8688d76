/*
 * Drives the first start of the app under Robolectric. The splash activity is built, the main
 * looper is idled until the terms dialog appears, and then the dialog's positive or negative
 * button is clicked. awaitTermsDialog connects the splash's asynchronous check to the test thread
 * by idling and sleeping in rounds. visibleTexts walks a view tree to collect what is on screen.
 * Accepting is expected to store APPINSTALLED, start MainActivityConfigurator and finish the
 * splash. Declining finishes it without storing the flag.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash, its update check (no server here: the error path goes on), the terms
 * dialog on first run and the profile list after accepting.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /** Idles the main looper until the splash's update check has answered and opened a dialog. */
    public static MaterialDialog awaitTermsDialog() throws InterruptedException {
        // The loop runs at most 200 rounds of idle plus a 50 ms sleep, about 10 s in all, and
        // stops as soon as the latest dialog is a MaterialDialog. If no dialog has appeared, the
        // cast below returns null. If the latest dialog is of another type, the cast throws
        // ClassCastException.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep lets work off the main thread progress between idles.
            Thread.sleep(50);
        }
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Walks depth-first in child order. A TextView counts only when isShown, which needs it and
     * all its ancestors visible and attached. Every ViewGroup is recursed into, and hidden
     * descendants are then dropped by their own isShown check.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void acceptingTheTermsOpensTheProfileListWithGeneral() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        MaterialDialog terms = awaitTermsDialog();
        assertTrue(terms.isShowing());

        terms.getActionButton(DialogAction.POSITIVE).performClick();
        // Advancing 3 s of virtual time runs the delayed work queued by the click, so the stored
        // flag, the next started activity and the finish are in place before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        assertTrue(new PreferencesModel(splash.get()).getBooleanParam("APPINSTALLED", false));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivityConfigurator.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The main screen is built from the same intent the splash started, so it receives
        // whatever extras the splash put there.
        Activity main = Robolectric.buildActivity(MainActivityConfigurator.class, next).setup().get();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("General"));
    }

    @Test
    public void decliningTheTermsClosesTheAppWithoutInstalling() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitTermsDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // One idle runs the work posted by the click before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        assertFalse(new PreferencesModel(splash).getBooleanParam("APPINSTALLED", false));
    }
}
