/*
 * Tests EditPeripherals, reached from EditProfile's peripheral button with a "General" profile
 * holding two peripherals. The tests check each list row's name and type icon, and saving the two
 * click timings, including their defaults for empty or dot input. They also check deleting a
 * peripheral behind a confirmation dialog, and the add and edit buttons starting NewPeripheral
 * with their extras. Assertions read the persisted profile through storedProfile(0), so they check
 * stored state and not only what the screen shows.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PeripheralSettings;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;

import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.app;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.awaitStarted;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.storeProfiles;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.storedProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The peripheral list with its icons, timings, delete, and the way to NewPeripheral. */
@RunWith(RobolectricTestRunner.class)
public class EditPeripheralsTest {

    private static EditPeripherals openFromEditProfile() throws Exception {
        ProfileAMiAlcance general = new ProfileAMiAlcance("General");
        // The two peripherals differ in their constructor values. The first is expected to show
        // the keyboard icon and the second the joystick icon.
        general.getPeripheralSettings().getPeripheralsList().add(new Peripheral("Teclado", KeyEvent.KEYCODE_ENTER, 1, 2, 0, 3));
        general.getPeripheralSettings().getPeripheralsList().add(new Peripheral("Mando", KeyEvent.KEYCODE_BUTTON_A, 11, 11, 1, 1));
        storeProfiles(general);
        Intent edit = new Intent(app(), EditProfile.class).putExtra("name", "General").putExtra("position", 0);
        EditProfile profile = Robolectric.buildActivity(EditProfile.class, edit).setup().get();
        profile.findViewById(R.id.buttonPeripheralSettings).performClick();
        Intent started = awaitStarted(profile);
        assertEquals(EditPeripherals.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EditPeripherals.class, started).setup().get();
    }

    private static View row(EditPeripherals screen, int position) {
        // Idling lets the ListView lay out its children first. getChildAt counts visible children,
        // which equal adapter positions here because the two rows are unscrolled.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) screen.findViewById(R.id.listViewPeripherals)).getChildAt(position);
    }

    private static ArrayList<String> storedNames() {
        ArrayList<String> names = new ArrayList<>();
        // Names are kept in stored order, so the list prints as "[Teclado, Mando]" when nothing
        // was removed.
        for (Peripheral p : storedProfile(0).getPeripheralSettings().getPeripheralsList()) names.add(p.getPeripheralName());
        return names;
    }

    @Test
    public void listShowsEachTypeIconAndTheTimingsAreSaved() throws Exception {
        EditPeripherals screen = openFromEditProfile();
        View keyboard = row(screen, 0);
        assertEquals("Teclado", ((TextView) keyboard.findViewById(R.id.textviewprofile1)).getText().toString());
        // getCreatedFromResId tells which drawable resource the row's icon was built from.
        assertEquals(R.drawable.ic_keyboard, shadowOf(((ImageView) keyboard.findViewById(R.id.image_listperipheral1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_joystick, shadowOf(((ImageView) row(screen, 1).findViewById(R.id.image_listperipheral1)).getDrawable()).getCreatedFromResId());

        ((EditText) screen.findViewById(R.id.editTextMinimumTime)).setText("1.5");
        ((EditText) screen.findViewById(R.id.minimumTimeLongClick)).setText("4");
        screen.findViewById(R.id.buttonSaveEP).performClick();

        PeripheralSettings saved = storedProfile(0).getPeripheralSettings();
        assertEquals(1.5, saved.getMinimumTimeClick(), 0);
        assertEquals(4.0, saved.getMinimunTimeLongClick(), 0);
        // Saving the timings leaves the peripheral list and its order unchanged.
        assertEquals("[Teclado, Mando]", storedNames().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void timingsLeftEmptyOrAsADotAreSavedAsTheirDefaultsEvenWhileBeingEdited() throws Exception {
        EditPeripherals screen = openFromEditProfile();
        EditText minimum = (EditText) screen.findViewById(R.id.editTextMinimumTime);
        EditText longClick = (EditText) screen.findViewById(R.id.minimumTimeLongClick);
        longClick.requestFocus();
        longClick.setText(".");
        // The minimum-time field still has focus when save is clicked. Save must turn its "" into
        // 0.0 and the earlier "." in the long-click field into 3.0.
        minimum.requestFocus();
        minimum.setText("");
        screen.findViewById(R.id.buttonSaveEP).performClick();

        PeripheralSettings saved = storedProfile(0).getPeripheralSettings();
        assertEquals(0.0, saved.getMinimumTimeClick(), 0);
        assertEquals(3.0, saved.getMinimunTimeLongClick(), 0);
    }

    @Test
    public void deleteAsksForConfirmationAndRemovesOnlyThatPeripheral() throws Exception {
        EditPeripherals screen = openFromEditProfile();
        row(screen, 0).findViewById(R.id.buttonPeripheralDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation leaves both peripherals stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Teclado, Mando]", storedNames().toString());

        row(screen, 0).findViewById(R.id.buttonPeripheralDelete).performClick();
        // Confirming removes only the first row's peripheral. The adapter count of 1 shows the
        // list was refreshed as well as the stored data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Mando]", storedNames().toString());
        assertEquals(1, ((ListView) screen.findViewById(R.id.listViewPeripherals)).getAdapter().getCount());
    }

    @Test
    public void addAndEditOpenNewPeripheralForThisProfile() throws Exception {
        EditPeripherals screen = openFromEditProfile();
        screen.findViewById(R.id.buttonAddPeripheral).performClick();
        // getNextStartedActivity consumes the intent, so the later call returns the one started by
        // the edit button.
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewPeripheral.class.getName(), add.getComponent().getClassName());
        assertEquals("General", add.getStringExtra("nameProfile"));
        // Adding passes "editando" 0. Editing passes 1 together with the row's position, so the
        // edit of row 1 carries "peripheralPosition" 1.
        assertEquals(0, add.getIntExtra("editando", -1));

        row(screen, 1).findViewById(R.id.buttonPeripheralEdit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("editando", -1));
        assertEquals(1, edit.getIntExtra("peripheralPosition", -1));
    }
}
