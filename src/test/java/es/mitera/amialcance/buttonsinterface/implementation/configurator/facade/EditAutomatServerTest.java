/*
 * Drives the automatisms screen, EditAutomatActivity, against a local StubServer. The first test
 * runs a full round trip: it uploads an action from its list row, wipes the preferences to stand
 * for a fresh install, logs in to download the action back, and logs out. The second test logs in
 * with nothing listening and expects the error path. Each test seeds the stored profile list
 * through open, builds the activity with Robolectric and clicks its views. Results are read from
 * toasts, which awaitToast waits for, and from PreferencesModel.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Coordinates;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The automatisms screen against the MeFacilyta stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditAutomatServerTest {

    private Application app;
    private PreferencesModel prefs;
    /**
     * Set only by the test that starts a server, so tearDown can tell whether there is one to
     * stop.
     */
    private StubServer server;
    /**
     * Reassigned by every call to open, so it always controls the most recently built screen.
     */
    private ActivityController<EditAutomatActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferencesModel(app);
    }

    @After
    public void tearDown() {
        // The no-server test leaves this null, hence the check.
        if (server != null) server.stop();
    }

    @Test
    public void uploadThenLoginOnFreshInstallGetsActionBackThenLogout() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Two-step action: each of the three lists holds two entries, one per step. The step type
        // and millisecond lists are compared again after the download, so both must survive the
        // upload and download unchanged.
        ActionBasic action = new ActionBasic("Abrir plafones", new ArrayList<>(Arrays.asList(0L, 1500L)),
                new ArrayList<>(Arrays.asList(new Coordinates(0, 0, 0, 0), new Coordinates(0, 0, 0, 0))),
                new ArrayList<>(Arrays.asList(1001, SwitchAccessService.PARSE_HOME)));
        EditAutomatActivity screen = open(action);
        type(screen, "ana", "secreta");

        // upload from the action's row, confirmed in its dialog
        row(screen, 0).findViewById(R.id.btnrow_action_save).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The upload finishes asynchronously, so the test waits for its success toast before
        // tearing the screen down.
        awaitToast(R.string.toast_upload_ok);

        // fresh install: nothing of it left on the device
        controller.pause().stop().destroy();
        // Clearing the preferences drops the stored credentials along with the profiles. open then
        // writes a new "General" profile with no actions, so the list below starts empty and
        // logout is hidden.
        prefs.clearSharedPreference();
        screen = open();
        assertEquals(0, screen.<RecyclerView>findViewById(R.id.recyclerActionSaved).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.btnLogout).getVisibility());

        type(screen, "ana", "secreta");
        screen.findViewById(R.id.btnLogin).performClick();
        // Login both authenticates and downloads, so the download toast marks the point where the
        // profile has been rewritten.
        awaitToast(R.string.toast_download_ok);

        // The action comes back under the same unique ID it was uploaded with, in the first stored
        // profile.
        ActionBasic back = prefs.getProfilesFromPreferences().get(0).getmActionsAutomat().get(action.getUniqueID());
        assertNotNull(back);
        assertEquals(action.getTypeAction(), back.getTypeAction());
        assertEquals(action.getMiliseconds(), back.getMiliseconds());
        assertEquals("Abrir plafones", ((TextView) row(screen, 0).findViewById(R.id.txtviewNambre_card_action)).getText().toString());
        // Credentials are written only after a successful login; the no-server test checks that
        // they stay empty.
        assertEquals("ana", prefs.getStringParam(PreferencesModel.PREFERENCES_USER_MEFACILYTA, ""));
        assertEquals("secreta", prefs.getStringParam(PreferencesModel.PREFERENCES_PASS_MEFACILYTA, ""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnLogout).getVisibility());

        screen.findViewById(R.id.btnLogout).performClick();
        // The default "x" would be returned for a missing key, so reading "" proves logout stores
        // empty strings rather than removing the keys.
        assertEquals("", prefs.getStringParam(PreferencesModel.PREFERENCES_USER_MEFACILYTA, "x"));
        assertEquals("", prefs.getStringParam(PreferencesModel.PREFERENCES_PASS_MEFACILYTA, "x"));
        assertEquals("", screen.getmTxtInputNameUserMefacilyta());
        assertEquals(View.GONE, screen.findViewById(R.id.btnLogout).getVisibility());
    }

    @Test
    public void loginWithoutServerShowsDownloadErrorToast() {
        // Waits until no server answers before the screen opens, so the login is meant to fail.
        SplashVersionCheckTest.awaitNoServer();
        EditAutomatActivity screen = open();
        type(screen, "ana", "secreta");
        screen.findViewById(R.id.btnLogin).performClick();

        awaitToast(R.string.toast_download_error);
        // After a failed download, the user name is not saved and logout stays hidden.
        assertEquals("", prefs.getStringParam(PreferencesModel.PREFERENCES_USER_MEFACILYTA, ""));
        assertEquals(View.GONE, screen.findViewById(R.id.btnLogout).getVisibility());
    }

    /** The automatisms screen of profile "General" holding the given actions. */
    private EditAutomatActivity open(ActionBasic... actions) {
        ProfileAMiAlcance general = new ProfileAMiAlcance("General");
        // Actions are keyed by their unique ID, the same key the round-trip test looks up after
        // the download.
        for (ActionBasic a : actions) general.getmActionsAutomat().put(a.getUniqueID(), a);
        // Replaces the whole stored list with one profile, so whatever an earlier open stored is
        // overwritten.
        prefs.setProfileList(new ArrayList<>(Collections.singletonList(general)));
        // The "name" and "position" extras select the single profile at index 0.
        Intent intent = new Intent(app, EditAutomatActivity.class).putExtra("name", "General").putExtra("position", 0);
        controller = Robolectric.buildActivity(EditAutomatActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Only fills the two login fields; the caller still clicks login or an upload button.
     */
    public static void type(EditAutomatActivity screen, String user, String password) {
        ((TextView) screen.findViewById(R.id.txtUsername)).setText(user);
        ((TextView) screen.findViewById(R.id.txtPassword)).setText(password);
    }

    /** The list's row at position, laid out. */
    public static View row(EditAutomatActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerActionSaved);
        // RecyclerView creates view holders only once it has been measured and laid out. Without
        // this step, findViewHolderForAdapterPosition returns null. The size is fixed at 1080 by
        // 1920 so the rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void awaitToast(int text) {
        String expected = app.getString(text);
        try {
            // Waits until the latest toast's text equals the expected string. On timeout, the
            // failure is rethrown with the toast that was actually shown, to help diagnosis.
            SplashVersionCheckTest.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()), "toast " + expected);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; latest toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
