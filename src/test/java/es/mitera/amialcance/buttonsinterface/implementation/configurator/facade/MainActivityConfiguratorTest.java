/*
 * Exercises the profile list screen against real SharedPreferences. Each test starts from cleared
 * preferences through open, drives the screen by clicking views and dialog buttons, and reads the
 * outcome back through fresh PreferencesModel instances. storedNames and storedSelection give the
 * stored profile names and the stored selected position. row fetches a list row after idling, and
 * addProfileDialog and clickPositive drive the add and confirm dialogs. The switch test expects
 * that turning the scanner on ends at the accessibility settings, with scanning off in preferences
 * and in Session.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;

import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.app;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.awaitStarted;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.findFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile list, the scanner switch and About. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityConfiguratorTest {

    private static MainActivityConfigurator open() {
        // Clearing first makes every test a first run, which is why the tests expect General as
        // the only profile, at position 0.
        new PreferencesModel(app()).clearSharedPreference();
        return Robolectric.buildActivity(MainActivityConfigurator.class).setup().get();
    }

    private static View row(MainActivityConfigurator screen, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // ListView.getChildAt counts only laid-out children, so position is relative to the first
        // visible row. The idle above lets layout run after a data change.
        return ((ListView) screen.findViewById(R.id.listViewProfiles)).getChildAt(position);
    }

    private static ArrayList<String> storedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (ProfileAMiAlcance p : new PreferencesModel(app()).getProfilesFromPreferences()) names.add(p.getProfileName());
        return names;
    }

    private static int storedSelection() {
        // -1 comes back when no selection is stored, which tells a missing value apart from
        // position 0.
        return new PreferencesModel(app()).getSharedPrefs().getInt("profileselectedpos", -1);
    }

    private static AlertDialog addProfileDialog(MainActivityConfigurator screen, String name) {
        screen.findViewById(R.id.confBotonAnadir).performClick();
        // Assumes the add button's dialog is the latest dialog and that its first EditText takes
        // the name. The dialog is returned so a caller can inspect it after confirming.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findFirst(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        clickPositive(dialog);
        return dialog;
    }

    /** The support dialog's buttons answer through a Handler. */
    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle the click's message would still be queued, and the asserts would see
        // the state from before the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunCreatesGeneralThenProfilesAreAddedSelectedAndDeleted() {
        MainActivityConfigurator screen = open();
        // After a cleared start, exactly one profile is stored and selected at 0, and its row
        // hides the delete button.
        assertEquals("[General]", storedNames().toString());
        assertEquals(0, storedSelection());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.buttonProfileDelete).getVisibility());

        addProfileDialog(screen, "Casa");
        assertEquals("[General, Casa]", storedNames().toString());

        // The radio on row 1 stores 1 as the selection directly, with no dialog.
        row(screen, 1).findViewById(R.id.radio_listprofile1).performClick();
        assertEquals(1, storedSelection());

        row(screen, 1).findViewById(R.id.buttonProfileDelete).performClick();
        clickPositive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("[General]", storedNames().toString());
        // Deleting the selected profile selects the first one again.
        assertEquals(1, ((ListView) screen.findViewById(R.id.listViewProfiles)).getAdapter().getCount());
        // The returned row is unused; the call only idles the looper, so the reselection after the
        // delete settles before the stored position is read.
        row(screen, 0);
        assertEquals(0, storedSelection());
    }

    @Test
    public void anEmptyNameOrTheNameOfAnExistingProfileIsRefusedWithItsErrorToast() {
        MainActivityConfigurator screen = open();
        // An empty name, then a name that differs from General only in case, are each refused with
        // their own toast, and the stored list stays [General].
        addProfileDialog(screen, "");
        // The toast's view is read as a TextView to compare its text with the string resource.
        assertEquals(screen.getString(R.string.pc_errorname), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        addProfileDialog(screen, "general");
        assertEquals(screen.getString(R.string.pc_errornameexists), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals("[General]", storedNames().toString());
    }

    @Test
    public void editButtonOpensEditProfileThroughProcess50() throws Exception {
        MainActivityConfigurator screen = open();
        row(screen, 0).findViewById(R.id.buttonProfileEdit).performClick();

        // Unlike the About start below, this start is not read at once but awaited through
        // ConfiguratorSupport.
        Intent started = awaitStarted(screen);
        assertEquals(EditProfile.class.getName(), started.getComponent().getClassName());
        // The extras carry the row's profile name and list position, here General at 0.
        assertEquals("General", started.getStringExtra("name"));
        assertEquals(0, started.getIntExtra("position", -1));
    }

    @Test
    public void aboutMenuItemOpensAboutWithTheAppNameAndVersion() throws Exception {
        MainActivityConfigurator screen = open();
        // clickMenuItem reports whether the activity handled the item, so the assert fails if
        // item1 does nothing.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.item1));

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The expected version comes from the installed package's versionName, so the test follows
        // whatever version the build declares.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.textViewAboutName)).getText().toString());
        // about_version is a format string that takes the version as its argument.
        assertEquals(about.getString(R.string.about_version, version), ((TextView) about.findViewById(R.id.textViewAboutVersion)).getText().toString());
    }

    @Test
    public void switchingOnWithTheServiceOffSendsTheUserToAccessibilitySettings() {
        MainActivityConfigurator screen = open();
        Switch scanner = (Switch) screen.findViewById(R.id.mySwitch);
        // The click toggles the switch. The idle lets the resulting dialog show before it is read
        // as the latest one.
        scanner.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickPositive(dialog);

        // The next started activity must carry the accessibility settings action. The two reads
        // below default to true, so they also fail if the preference or the session value was
        // never written.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(scanner.isChecked());
        assertFalse(new PreferencesModel(app()).getBooleanParam("pref_key_auto_scan_enabled", true));
        assertFalse((boolean) Session.getAttribute("ACCESSIBILITY_SERVICE_ENABLED", true));
    }
}
