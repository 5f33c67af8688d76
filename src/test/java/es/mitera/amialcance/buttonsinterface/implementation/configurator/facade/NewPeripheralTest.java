/*
 * Tests the screen that captures a key as a peripheral of a profile and saves it into the stored
 * profile list. Each test seeds the profiles with storeProfiles and opens NewPeripheral with an
 * intent: editando 0 means a new peripheral, any other value edits the one at peripheralPosition.
 * A key is then captured through the detect dialog or a dispatched process, the name and spinners
 * are set, save is pressed, and the result is read back with storedProfile. The tests read
 * NewPeripheral's static getDialog and keyCodeFinal directly. ShadowKeyCodeNames supplies key
 * names such as ENTER.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.DialogNewPeripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;

import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.app;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.idleUntil;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.storeProfiles;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.storedProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The detect dialog, the actions and the save with its refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKeyCodeNames.class)
public class NewPeripheralTest {

    private static ProfileAMiAlcance generalWith(Peripheral... peripherals) {
        // Peripherals are added in argument order; with no arguments the profile has none.
        ProfileAMiAlcance general = new ProfileAMiAlcance("General");
        for (Peripheral p : peripherals) general.getPeripheralSettings().getPeripheralsList().add(p);
        return general;
    }

    private static NewPeripheral open(int editando, int peripheralPosition) {
        Intent i = new Intent(app(), NewPeripheral.class);
        i.putExtra("nameProfile", "General");
        i.putExtra("position", 0);
        i.putExtra("editando", editando);
        // peripheralPosition is put only for an edit. The profile is always General at position 0.
        if (editando != 0) i.putExtra("peripheralPosition", peripheralPosition);
        return Robolectric.buildActivity(NewPeripheral.class, i).setup().get();
    }

    /** Opens the detect dialog with the screen's button and presses a key on it. */
    private static Dialog detect(NewPeripheral screen, int keyCode, int source) throws Exception {
        screen.findViewById(R.id.detectPeripheral).performClick();
        final Dialog dialog = NewPeripheral.getDialog();
        assertTrue(dialog instanceof DialogNewPeripheral);
        assertTrue(dialog.isShowing());
        // Down time and event time are the same instant. The remaining arguments are repeat 0,
        // meta state 0, device id 1, scan code 0, flags 0 and the given source, which the tests
        // below vary to change the detected type.
        long now = SystemClock.uptimeMillis();
        dialog.getWindow().getDecorView().dispatchKeyEvent(
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 1, 0, 0, source));
        // The tests treat the dialog no longer showing as the end of the capture. This also holds
        // for BACK, which closes it without taking the key.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        return dialog;
    }

    private static void save(NewPeripheral screen) {
        // Refusals show only as toasts and as a screen that is not finishing.
        screen.findViewById(R.id.buttonSaveNP).performClick();
    }

    private static String text(NewPeripheral screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void keyboardKeyPressedInTheDetectDialogIsSavedAsANewPeripheral() throws Exception {
        storeProfiles(generalWith());
        NewPeripheral screen = open(0, 0);

        // ENTER from a keyboard fills both the name field and the detected label with the shadowed
        // key name.
        detect(screen, KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_KEYBOARD);
        assertEquals("ENTER", text(screen, R.id.editTextPeripheralName));
        assertEquals("Detectado: ENTER", text(screen, R.id.textViewWaitingPeripheral));
        ((Spinner) screen.findViewById(R.id.spinnerclick)).setSelection(3);
        save(screen);

        ArrayList<Peripheral> stored = storedProfile(0).getPeripheralSettings().getPeripheralsList();
        assertEquals(1, stored.size());
        Peripheral p = stored.get(0);
        // Name and event come from the detected ENTER. Click 3 comes from the spinner position set
        // above, long click 2 was never touched, and type 3 is what a plain keyboard source gives.
        assertEquals("ENTER", p.getPeripheralName());
        assertEquals(KeyEvent.KEYCODE_ENTER, p.getEvent());
        assertEquals(3, p.getClick());
        assertEquals(2, p.getLongClick());
        assertEquals(3, p.getPeripheralType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keyWithNoPlatformNameIsShownAndSavedByItsNumber() throws Exception {
        storeProfiles(generalWith());
        NewPeripheral screen = open(0, 0);
        // 1000 has no KEYCODE_ constant, so the shadow finds no name and the number itself is
        // shown and stored.
        detect(screen, 1000, InputDevice.SOURCE_KEYBOARD);
        assertEquals("Detectado: 1000", text(screen, R.id.textViewWaitingPeripheral));
        save(screen);

        assertEquals("1000", storedProfile(0).getPeripheralSettings().getPeripheralsList().get(0).getPeripheralName());
    }

    @Test
    public void mouseBoxButtonReachesTheDetectDialogThroughItsProcess() throws Exception {
        storeProfiles(generalWith());
        final NewPeripheral screen = open(0, 0);
        // The detect dialog is opened first. The dispatched process is then expected to close it,
        // as the wait below checks.
        screen.findViewById(R.id.detectPeripheral).performClick();

        ParamValue click = new ParamValue();
        // ButtonId 2 and ButtonEvent 1 are passed as strings. The expected result is KEYCODE_1
        // named "1" with type 2.
        click.setAttribute("ButtonId", "2");
        click.setAttribute("ButtonEvent", "1");
        ProcessManager.disptachProcess(10021102, click);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !NewPeripheral.getDialog().isShowing();
            }
        });
        save(screen);

        Peripheral p = storedProfile(0).getPeripheralSettings().getPeripheralsList().get(0);
        assertEquals(KeyEvent.KEYCODE_1, p.getEvent());
        assertEquals("1", p.getPeripheralName());
        assertEquals(2, p.getPeripheralType());
    }

    @Test
    public void detectedTypeFollowsTheSourceAndBackIsOnlyTakenFromTheMouseBox() throws Exception {
        storeProfiles(generalWith());
        NewPeripheral screen = open(0, 0);

        // Back from a keyboard closes the dialog without taking the key.
        detect(screen, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD);
        // keyCodeFinal stays 0: nothing was captured before, and a keyboard BACK is not taken.
        assertEquals(0, NewPeripheral.keyCodeFinal);
        // A gamepad button is type 1 (joystick).
        detect(screen, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD);
        // The gamepad key, sent with the keyboard bit also set, is taken and is what the save
        // below stores.
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, NewPeripheral.keyCodeFinal);
        save(screen);

        Peripheral p = storedProfile(0).getPeripheralSettings().getPeripheralsList().get(0);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, p.getEvent());
        assertEquals(1, p.getPeripheralType());
    }

    @Test
    public void nextNewPeripheralSavedWithoutAKeyIsRefused() throws Exception {
        storeProfiles(generalWith());
        NewPeripheral first = open(0, 0);
        detect(first, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD);
        save(first);

        // A fresh screen saved without detecting must be refused, which shows the first screen's
        // captured key is not carried over to it.
        NewPeripheral next = open(0, 0);
        save(next);
        assertEquals(next.getString(R.string.not_saved_changes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingShowsTheStoredPeripheralAndSavesTheChanges() throws Exception {
        // Seeded with SPACE as the key and 1 as the click, which the click spinner shows at
        // position 1. The last argument is the type, as the type test below reads it back.
        storeProfiles(generalWith(new Peripheral("Pulsador", KeyEvent.KEYCODE_SPACE, 1, 2, 0, 3)));
        NewPeripheral screen = open(1, 0);

        assertEquals("Pulsador", text(screen, R.id.editTextPeripheralName));
        assertEquals("Detectado: SPACE", text(screen, R.id.textViewWaitingPeripheral));
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinnerclick)).getSelectedItemPosition());
        ((EditText) screen.findViewById(R.id.editTextPeripheralName)).setText("Pulsador rojo");
        ((Spinner) screen.findViewById(R.id.spinnerlongclick)).setSelection(6);
        detect(screen, KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_KEYBOARD);
        // Editing keeps the typed name when a new key is detected.
        assertEquals("Pulsador rojo", text(screen, R.id.editTextPeripheralName));
        save(screen);

        // The edit replaces the peripheral in place. There is still one entry, now with the typed
        // name, the new ENTER key and long click 6 from the spinner position.
        ArrayList<Peripheral> stored = storedProfile(0).getPeripheralSettings().getPeripheralsList();
        assertEquals(1, stored.size());
        assertEquals("Pulsador rojo", stored.get(0).getPeripheralName());
        assertEquals(KeyEvent.KEYCODE_ENTER, stored.get(0).getEvent());
        assertEquals(6, stored.get(0).getLongClick());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editingWithoutANewKeyKeepsThePeripheralType() throws Exception {
        storeProfiles(generalWith(new Peripheral("Mando", KeyEvent.KEYCODE_BUTTON_A, 1, 2, 0, 1)));
        // With no new detection, saving the edit keeps the stored type 1.
        save(open(1, 0));

        assertEquals(1, storedProfile(0).getPeripheralSettings().getPeripheralsList().get(0).getPeripheralType());
    }

    @Test
    public void gameButtonEditedWithItsOwnActionIsSaved() throws Exception {
        // Both action values are 11. After only the name changes, the save is expected to pass its
        // checks.
        storeProfiles(generalWith(new Peripheral("Mando", KeyEvent.KEYCODE_BUTTON_A, 11, 11, 0, 1)));
        NewPeripheral screen = open(1, 0);
        ((EditText) screen.findViewById(R.id.editTextPeripheralName)).setText("Mando A");
        save(screen);

        assertEquals("Mando A", storedProfile(0).getPeripheralSettings().getPeripheralsList().get(0).getPeripheralName());
    }

    @Test
    public void saveIsRefusedWithoutKeyOnAClashingKeyWithAnEmptyOrRepeatedName() throws Exception {
        storeProfiles(generalWith(new Peripheral("Enter", KeyEvent.KEYCODE_ENTER, 1, 2, 0, 3)));
        NewPeripheral screen = open(0, 0);

        // With nothing detected on a new peripheral, the first refusal is the missing key.
        save(screen);
        assertEquals(screen.getString(R.string.not_saved_changes), ShadowToast.getTextOfLatestToast());

        // ENTER already does an ordinary action (click 1) in this profile.
        detect(screen, KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_KEYBOARD);
        save(screen);
        // The clash toast appends a space and the name of the peripheral that already uses the
        // key.
        assertEquals(screen.getString(R.string.not_saved_peripheral_exist) + " Enter", ShadowToast.getTextOfLatestToast());

        // Another key is free, but its name must be new (case ignored) and not empty.
        detect(screen, KeyEvent.KEYCODE_SPACE, InputDevice.SOURCE_KEYBOARD);
        EditText name = (EditText) screen.findViewById(R.id.editTextPeripheralName);
        name.setText("ENTER");
        save(screen);
        assertEquals(screen.getString(R.string.not_saved_name_exist), ShadowToast.getTextOfLatestToast());
        // An empty name is checked with a free key and no repeated name, so its own toast is the
        // one shown.
        name.setText("");
        save(screen);
        assertEquals(screen.getString(R.string.not_saved_changesName), ShadowToast.getTextOfLatestToast());

        // After four refusals the list still holds only the seeded Enter, and the screen stays
        // open.
        assertEquals(1, storedProfile(0).getPeripheralSettings().getPeripheralsList().size());
        assertFalse(screen.isFinishing());
    }
}
