/*
 * Tests the scanner settings screen, EditComponentScanner, reached the way a user reaches it.
 * openFromEditProfile stores a "General" profile, opens EditProfile, clicks its scanner button and
 * builds the screen from the intent that was started. The tests set the scanner type, jump time,
 * repeat count, rectangle width and colour. They save either with the save button or through the
 * back dialog, then check what was persisted by reading the stored profile back through
 * ConfiguratorSupport. They also pin the normalised and default values for out-of-range, empty and
 * lone-dot input.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ColorPicker;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;

import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.app;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.awaitStarted;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.storeProfiles;
import static es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.ConfiguratorSupport.storedProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanner type, jump time, repeats, rectangle width and colour, save and the back dialog. */
@RunWith(RobolectricTestRunner.class)
public class EditComponentScannerTest {

    private static EditComponentScanner openFromEditProfile() throws Exception {
        storeProfiles(new ProfileAMiAlcance("General"));
        Intent edit = new Intent(app(), EditProfile.class).putExtra("name", "General").putExtra("position", 0);
        EditProfile profile = Robolectric.buildActivity(EditProfile.class, edit).setup().get();
        profile.findViewById(R.id.buttonComponentScanEdit).performClick();
        Intent started = awaitStarted(profile);
        // Asserting the started component makes a wrong navigation fail here rather than in a
        // later cast or lookup.
        assertEquals(EditComponentScanner.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EditComponentScanner.class, started).setup().get();
    }

    private static EditText field(EditComponentScanner screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    @Test
    public void typeTimesWidthAndColourChosenOnTheScreenAreSaved() throws Exception {
        EditComponentScanner screen = openFromEditProfile();
        // The first scanner-type radio is visible when the screen opens.
        assertTrue(screen.findViewById(R.id.radio_componentScanner1).isShown());
        field(screen, R.id.editTextJump).setText("2.5");
        field(screen, R.id.editTextNumberRepeat).setText("4");
        screen.findViewById(R.id.radio_componentScanner2).performClick();
        // Choosing the second type hides the jump time row. The 2.5 typed earlier is still saved,
        // as checked below.
        assertEquals(View.GONE, screen.findViewById(R.id.jumpTimeLinearLayout).getVisibility());
        // The thick option is stored as a rectangle width of 2.
        screen.findViewById(R.id.radio_thick).performClick();

        View colour = screen.findViewById(R.id.buttoncolorrect);
        colour.performClick();
        ColorPicker picker = (ColorPicker) ShadowDialog.getLatestDialog();
        ArrayList<View> blue = new ArrayList<>();
        // The picker's swatches are found by their content description, here the hex text of blue.
        picker.getWindow().getDecorView().findViewsWithText(blue, "#0000FF", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        blue.get(0).performClick();
        // Runs the work queued by the swatch click, including closing the picker, before the
        // checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        // The button's background shows the chosen colour, and saving stores it as the string
        // "#0000FF".
        assertEquals(Color.BLUE, ((ColorDrawable) colour.getBackground()).getColor());

        screen.findViewById(R.id.buttonSaveCS).performClick();
        ScannerComponent saved = storedProfile(0).getScannerComponent();
        // The second radio maps to MANUAL_SCANNING.
        assertEquals(ScannerComponent.MANUAL_SCANNING, saved.getScannerType());
        assertEquals(2.5, saved.getJumpTime(), 0);
        assertEquals(4, saved.getNumberRepeat());
        assertEquals(2, saved.getRectagleWidth());
        assertEquals("#0000FF", saved.getRectangleColour());
        // Saving also finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fieldsAreNormalisedOnLeavingThemAndTheBackDialogSaves() throws Exception {
        EditComponentScanner screen = openFromEditProfile();
        EditText jump = field(screen, R.id.editTextJump);
        EditText repeats = field(screen, R.id.editTextNumberRepeat);
        jump.setText("150");
        // The focus listener is called directly with hasFocus false instead of moving focus.
        // Traced values: "150" becomes the upper bound "99.9", "" becomes the default "2.0", and
        // "0" is raised to "1.0".
        jump.getOnFocusChangeListener().onFocusChange(jump, false);
        assertEquals("99.9", jump.getText().toString());
        jump.setText("");
        jump.getOnFocusChangeListener().onFocusChange(jump, false);
        assertEquals("2.0", jump.getText().toString());
        jump.setText("0");
        jump.getOnFocusChangeListener().onFocusChange(jump, false);
        assertEquals("1.0", jump.getText().toString());
        repeats.setText("");
        repeats.getOnFocusChangeListener().onFocusChange(repeats, false);
        // An empty repeat count falls back to "2".
        assertEquals("2", repeats.getText().toString());

        // The home button does not close directly; it opens a MaterialDialog whose positive button
        // saves.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ScannerComponent saved = storedProfile(0).getScannerComponent();
        // The last normalised jump time, 1.0, is what gets saved. The type and colour, never
        // touched, keep their defaults of automatic scanning and "#FF0000".
        assertEquals(1.0, saved.getJumpTime(), 0);
        assertEquals(ScannerComponent.AUTOMATIC_SCANNING, saved.getScannerType());
        assertEquals("#FF0000", saved.getRectangleColour());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fieldsLeftEmptyOrAsADotAreSavedAsTheirDefaultsEvenWhileBeingEdited() throws Exception {
        EditComponentScanner screen = openFromEditProfile();
        EditText jump = field(screen, R.id.editTextJump);
        EditText repeats = field(screen, R.id.editTextNumberRepeat);
        jump.requestFocus();
        jump.setText(".");
        // Repeats takes the focus and still holds it when save is clicked, so its empty text never
        // passes through the focus listener. Save itself must map it to 2.
        repeats.requestFocus();
        repeats.setText("");
        screen.findViewById(R.id.buttonSaveCS).performClick();

        ScannerComponent saved = storedProfile(0).getScannerComponent();
        // The lone dot typed into the jump field ends up saved as the default 2.0.
        assertEquals(2.0, saved.getJumpTime(), 0);
        assertEquals(2, saved.getNumberRepeat());
    }
}
