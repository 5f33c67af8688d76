/*
 * Helpers for the configurator tests, built on Robolectric's application. They store profiles
 * through PreferencesModel and select position 0, read a stored profile back, and poll the main
 * looper until a condition holds or an activity is started. They also search a view tree for the
 * first view of a type. awaitStarted is built on idleUntil, and each PreferencesModel helper
 * creates a fresh model over the application.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the configurator tests. */
final class ConfiguratorSupport {

    private ConfiguratorSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the profiles as the app does and selects the first one. */
    static void storeProfiles(ProfileAMiAlcance... profiles) {
        PreferencesModel model = new PreferencesModel(app());
        model.setProfileList(new ArrayList<>(Arrays.asList(profiles)));
        // The first of the given profiles becomes the selected one. Passing no profiles stores an
        // empty list with position 0 still selected.
        model.setIntParam("profileselectedpos", 0);
    }

    static ProfileAMiAlcance storedProfile(int index) {
        // This throws IndexOutOfBoundsException when fewer than index + 1 profiles are stored.
        return new PreferencesModel(app()).getProfilesFromPreferences().get(index);
    }

    /** Idles the main looper until the condition holds (module answers come from EventBus threads). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The loop runs up to 300 rounds of idle plus a 10 ms sleep, about 3 s. A final idle and
        // check follow, so a condition reached during the last sleep still passes, and otherwise
        // the test fails with "condition not reached".
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.call());
    }

    /** Waits for the next activity a process or a click starts from the given activity. */
    static Intent awaitStarted(final android.app.Activity from) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent queued, so the getNextStartedActivity after the wait
                // both returns it and removes it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
