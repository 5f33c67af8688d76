/*
 * Tests EditProfile. Access-method radios are stored as the profile's access type as soon as they
 * are tapped. Two radios are enabled from Session device flags each time the screen resumes.
 * Scanner settings saved by the child screen survive a later tap. Per-app scan rows can be added,
 * given an app and a scan type from MaterialDialog lists, and deleted; the app picker shows icons
 * and filters by profile. The facial-mouse mode choice is broadcast. Helpers seed Session and the
 * stored profiles, open the activity, and pick dialog rows after idling the main looper.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScanByApp;

import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.app;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.awaitStarted;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.idleUntil;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.storeProfiles;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.storedProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Access method, devices' state, per-app list and the facial-mouse mode dialog. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * A stored per-app row with fixed enable and disable codes, used where a profile must already
     * hold an app.
     */
    private static final ScanByApp MAPS_ROW = new ScanByApp(10061001, 10061002, "Mapas", "com.example.maps", "Barrido de componentes");

    private static ActivityController<EditProfile> open() {
        // Stores a single fresh "General" profile, replacing any profiles stored before.
        storeProfiles(profile("General"));
        return open("General");
    }

    private static ActivityController<EditProfile> open(String name) {
        // Does not store anything. It always passes position 0 and selects the profile by the name
        // given.
        Intent i = new Intent(app(), EditProfile.class).putExtra("name", name).putExtra("position", 0);
        return Robolectric.buildActivity(EditProfile.class, i).setup();
    }

    private static ProfileAMiAlcance profile(String name, ScanByApp... perApp) {
        ProfileAMiAlcance profile = new ProfileAMiAlcance(name);
        profile.setmScanerByApp(new ArrayList<>(Arrays.asList(perApp)));
        return profile;
    }

    /** The installed-apps list as the splash leaves it in Session: name, package, name, package... */
    private static void installed(String... namesAndPackages) {
        // Expects name and package pairs; an odd count throws on the index i + 1. Each entry gets
        // zero codes and a null scan name.
        ArrayList<ScanByApp> apps = new ArrayList<>();
        for (int i = 0; i < namesAndPackages.length; i += 2) {
            apps.add(new ScanByApp(0, 0, namesAndPackages[i], namesAndPackages[i + 1], null));
        }
        Session.setAttribute("LISTAPPINSTALLED", apps);
    }

    private static RadioButton radio(EditProfile screen, int id) {
        return (RadioButton) screen.findViewById(id);
    }

    /** Picks a row of the MaterialDialog list the last click opened. */
    private static void pick(int position) {
        // Idling first lets the dialog and its list lay out, so the view holder exists. Idling
        // afterwards runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<CharSequence> pickerItems() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems();
    }

    private static View appRow(EditProfile screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first visible per-app row.
        return ((RecyclerView) screen.findViewById(R.id.recycler_vew_scannByapps)).getChildAt(0);
    }

    @Test
    public void accessMethodRadiosAreSavedInTheProfile() {
        EditProfile screen = open().get();
        // The component-scanner radio is checked by default.
        assertTrue(radio(screen, R.id.radio_scannerComponent).isChecked());

        radio(screen, R.id.radio_scannerComponent4).performClick();
        // Each tap is stored at once, with no save button: the fourth radio gives access type 4
        // and the first gives 0.
        assertEquals(4, storedProfile(0).getAccesType());
        assertFalse(radio(screen, R.id.radio_scannerComponent).isChecked());

        radio(screen, R.id.radio_scannerComponent).performClick();
        assertEquals(0, storedProfile(0).getAccesType());
        assertFalse(radio(screen, R.id.radio_scannerComponent4).isChecked());
    }

    @Test
    public void mouseBoxAndFacialMouseRadiosFollowTheDevicesWhenTheScreenResumes() {
        Session.setAttribute("M4ALLCONECTED", 0);
        Session.setAttribute("EVAISOPEN", false);
        ActivityController<EditProfile> controller = open();
        EditProfile screen = controller.get();
        // Both flags start at 0 and false, so both radios start disabled.
        assertFalse(radio(screen, R.id.radio_scannerComponent2).isEnabled());
        assertFalse(radio(screen, R.id.radio_scannerComponent3).isEnabled());

        Session.setAttribute("M4ALLCONECTED", 1);
        Session.setAttribute("EVAISOPEN", true);
        // Pause and resume make the screen re-read the flags. M4ALLCONECTED 1 enables the second
        // radio and EVAISOPEN true enables the third.
        controller.pause().resume();
        assertTrue(radio(screen, R.id.radio_scannerComponent2).isEnabled());
        assertTrue(radio(screen, R.id.radio_scannerComponent3).isEnabled());

        Session.setAttribute("EVAISOPEN", false);
        controller.pause().resume();
        // Only EVAISOPEN changed, so only the third radio goes back to disabled.
        assertFalse(radio(screen, R.id.radio_scannerComponent3).isEnabled());
    }

    @Test
    public void radioTappedAfterTheScannerScreenSavedKeepsTheNewScannerSettings() throws Exception {
        ActivityController<EditProfile> controller = open();
        EditProfile screen = controller.get();
        screen.findViewById(R.id.buttonComponentScanEdit).performClick();
        EditComponentScanner scanner = Robolectric.buildActivity(EditComponentScanner.class, awaitStarted(screen)).setup().get();
        ((EditText) scanner.findViewById(R.id.editTextNumberRepeat)).setText("4");
        scanner.findViewById(R.id.buttonSaveCS).performClick();

        // The scanner screen has just stored a repeat count of 4. The radio tap after resume must
        // not overwrite it with the older value.
        controller.pause().resume();
        radio(screen, R.id.radio_scannerComponent4).performClick();
        assertEquals(4, storedProfile(0).getScannerComponent().getNumberRepeat());
    }

    @Test
    public void perAppRowIsAddedGivenAnAppAndAScanAndDeleted() {
        installed("Mapas", "com.example.maps");
        EditProfile screen = open().get();

        screen.findViewById(R.id.btn_Anadir_app).performClick();
        // Adding a row stores it at once, before any app or scan is chosen.
        assertEquals(1, storedProfile(0).getmScanerByApp().size());
        appRow(screen).findViewById(R.id.spinner_appSelect).performClick();
        pick(0);
        appRow(screen).findViewById(R.id.spinner_scanType).performClick();
        // Choosing index 2 stores that entry's name from scanTypesNames along with the fixed codes
        // and scan mode asserted below.
        pick(2);

        ScanByApp stored = storedProfile(0).getmScanerByApp().get(0);
        assertEquals("Mapas", stored.getAppName());
        assertEquals("com.example.maps", stored.getAppPackageName());
        assertEquals(app().getResources().getStringArray(R.array.scanTypesNames)[2], stored.getScanName());
        assertEquals(10031105, stored.getEnableCode());
        assertEquals(10031106, stored.getDisableCode());
        assertEquals("0", stored.getScanMode());

        appRow(screen).findViewById(R.id.btn_deleteScanbyapp).performClick();
        assertEquals(0, storedProfile(0).getmScanerByApp().size());
    }

    @Test
    public void appPickerOpensOnALaterTapWhenTheInstalledAppsWereNotReadYet() throws Exception {
        Session.removeAttribute("LISTAPPINSTALLED");
        final EditProfile screen = open().get();
        screen.findViewById(R.id.btn_Anadir_app).performClick();
        // With the Session app list removed, an early tap may open nothing. idleUntil keeps
        // tapping until the latest dialog is a MaterialDialog, whose list must then be non-empty.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                appRow(screen).findViewById(R.id.spinner_appSelect).performClick();
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog;
            }
        });
        assertFalse(pickerItems().isEmpty());
    }

    @Test
    public void appChosenForARowShownAgainWithoutItsUnsavedScanIsNotSavedWithTheScanPlaceholder() {
        installed("Mapas", "com.example.maps");
        EditProfile screen = open().get();
        screen.findViewById(R.id.btn_Anadir_app).performClick();
        appRow(screen).findViewById(R.id.spinner_scanType).performClick();
        // Only the scan is chosen on the first row. The second add refreshes the rows before the
        // app is picked on the first visible row, and its stored package is expected to stay
        // empty.
        pick(2);
        screen.findViewById(R.id.btn_Anadir_app).performClick();
        appRow(screen).findViewById(R.id.spinner_appSelect).performClick();
        pick(0);

        assertEquals("", storedProfile(0).getmScanerByApp().get(0).getAppPackageName());
    }

    @Test
    public void appWithAnAdaptiveIconIsShownWithIt() {
        shadowOf(app().getPackageManager()).setApplicationIcon("com.example.maps",
                new AdaptiveIconDrawable(new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)));
        storeProfiles(profile("General", MAPS_ROW));
        Button app = (Button) appRow(open("General").get()).findViewById(R.id.spinner_appSelect);

        // The adaptive icon is shown as a bitmap drawable 50 pixels wide, on the left side of the
        // app button.
        assertEquals(50, ((BitmapDrawable) app.getCompoundDrawables()[0]).getBitmap().getWidth());
    }

    @Test
    public void appsOfOneProfileStayInTheAppPickerOfAnother() {
        installed("Mapas", "com.example.maps", "Notas", "com.example.notes");
        storeProfiles(profile("General", MAPS_ROW), profile("Casa"));
        appRow(open("General").get()).findViewById(R.id.spinner_appSelect).performClick();
        // "General" already holds Mapas, so its picker offers only Notas.
        assertEquals("[Notas]", pickerItems().toString());

        EditProfile casa = open("Casa").get();
        casa.findViewById(R.id.btn_Anadir_app).performClick();
        appRow(casa).findViewById(R.id.spinner_appSelect).performClick();
        // "Casa" holds no apps, so Mapas is still offered there alongside Notas.
        assertEquals("[Mapas, Notas]", pickerItems().toString());
    }

    @Test
    public void facialMouseModeChoiceIsBroadcastToTheFacialMouse() {
        EditProfile screen = open().get();
        screen.findViewById(R.id.buttonComponentScanEdit3).performClick();
        pick(2);

        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The latest broadcast is the one sent by the mode pick. It carries the fixed event id and
        // the picked position, 2, as the string "arg".
        Intent last = sent.get(sent.size() - 1);
        assertEquals("amialcance.evafacialmouse", last.getAction());
        assertEquals(10031004, last.getIntExtra("idEvent", 0));
        assertEquals("2", last.getBundleExtra("params").getString("arg"));
    }
}
