/*
 * Lets the user edit the scanner settings of one saved profile: scanner type, jump time, repeat
 * count, rectangle width and rectangle colour. onCreate loads the profiles from PreferencesModel,
 * finds the one whose name came in the launch intent, and fills the widgets from its
 * ScannerComponent. Two focus listeners normalise the numeric inputs, and the type radio group
 * shows or hides the timing section. Saving, from the button or from the dialog behind the home
 * arrow, reads the widgets back, builds a new ScannerComponent, writes the whole profile list and
 * closes the activity; until then the widgets hold the edited state, the colour included as the
 * button background.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractActivity;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Facade;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ColorPicker;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;

import java.util.ArrayList;

/**
 * Activity used to configurate the Scanner component parameters.
 */
@Facade(name = "editComponentScanner")
public class EditComponentScanner extends AbstractActivity {

    private String nameProfile; //the name of the profile that we are editing
    private int positionProfile; //the position of the profile that we are editing
    ArrayList<ProfileAMiAlcance> profilesList; //the list of all the available profiles
    Context cntx; //the context of this activity
    /**
     * Also reused in onCreate to hold the stored rectangle width, so after onCreate it holds the
     * width, not the type; saving reads the radio groups, not this field.
     */
    int componentScannerType; //the scanner type selected by the user
    /**
     * Used both to load the profiles in onCreate and to persist the whole list in
     * saveComponentScannerSettings.
     */
    PreferencesModel pModel;
    /**
     * Index of the edited profile in profilesList, found by name rather than taken from the
     * intent's position; every read of the stored settings and the final write go through it.
     */
    int positionP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Kept so the anonymous listeners, such as the colour picker and the save toast, can reach
        // the activity as a Context.
        cntx = this;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_component_scanner);

        //Get the profile that we are going to edit
        Bundle extras = getIntent().getExtras();
        // The profile name arrives under "name"; "position" is read too, but the index used below
        // comes from the name lookup.
        if (extras != null) {
            this.nameProfile = extras.getString("name");
            this.positionProfile = extras.getInt("position");
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(nameProfile + getResources().getText(R.string.pc_title_activity_component_scanner));

        //Get the profiles from the saved preferences
        pModel = new PreferencesModel(getApplicationContext());
        // The edited profile is replaced inside this list and the full list is written back on
        // save.
        this.profilesList = pModel.getProfilesFromPreferences();

        //get the index of the profile on the list of profiles
        positionP = pModel.getPositionProfile(profilesList, nameProfile);

        //Force the values of the jump time input
        final EditText editTextJumpTime = (EditText) findViewById(R.id.editTextJump);
        // The stored jump time is shown as a double such as 2.0, the same form the blur listener
        // writes.
        editTextJumpTime.setText(String.valueOf(profilesList.get(positionP).getScannerComponent().getJumpTime()));
        editTextJumpTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Normalises the jump time on blur. Empty or "." becomes 2.0, anything above 99.9
                // is clamped to 99.9, and exactly "0" or "0.0" becomes 1.0. Any other number is
                // reformatted through parseDouble, so "5" is shown as "5.0".
                if (!hasFocus) {
                    // Stripping dots before the length test also sends text made only of dots,
                    // such as "..", to the default.
                    if (editTextJumpTime.getText().toString().replace(".", "").length() != 0) {
                        if (editTextJumpTime.getText().toString().length() > 0) {
                            if (Double.parseDouble(editTextJumpTime.getText().toString()) > 99.9)
                                editTextJumpTime.setText(String.valueOf(99.9));
                            else if ((editTextJumpTime.getText().toString().compareToIgnoreCase(String.valueOf(0)) != 0) &&
                                    (editTextJumpTime.getText().toString().compareToIgnoreCase(String.valueOf(0.0)) != 0)) {
                                // Text such as "00" fails both string comparisons above and lands
                                // here, so it parses to 0.0 and is shown as "0.0" instead of being
                                // replaced by 1.0.
                                double jumpTime = (Double.parseDouble(editTextJumpTime.getText().toString()));
                                editTextJumpTime.setText(String.valueOf(jumpTime));
                            } else
                                editTextJumpTime.setText(String.valueOf(1.0));
                        }
                    } else
                        editTextJumpTime.setText(String.valueOf(2.0));
                }
            }

        });
        final EditText editTextNumberRepeat = (EditText) findViewById(R.id.editTextNumberRepeat);
        editTextNumberRepeat.setText(String.valueOf(profilesList.get(positionP).getScannerComponent().getNumberRepeat()));
        editTextNumberRepeat.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On blur an empty field becomes 2; otherwise the text is parsed as an integer and
                // written back, which drops leading zeros, so "007" is shown as "7".
                if (!hasFocus) {
                    int repeatNumber;
                    if (editTextNumberRepeat.getText().toString().length() != 0) {
                        repeatNumber = (Integer.valueOf(editTextNumberRepeat.getText().toString()));
                        editTextNumberRepeat.setText(String.valueOf(repeatNumber));
                    } else {
                        editTextNumberRepeat.setText(String.valueOf(2));
                    }
                }
            }
        });
        //Set the radiobuttons that match the profile
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_componentScannerType);
        componentScannerType = profilesList.get(positionP).getScannerComponent().getScannerType();
        // Type 0 checks the first button and shows the jump time, repeat and config views; any
        // other value checks the second and hides them. Visibility is set here directly because
        // the group's listener is attached only afterwards, so this setChecked does not reach it.
        if (componentScannerType == 0) {
            RadioButton rButton = (RadioButton) findViewById(R.id.radio_componentScanner1);
            rButton.setChecked(true);
            LinearLayout ly1 = (LinearLayout) findViewById(R.id.jumpTimeLinearLayout);
            ly1.setVisibility(View.VISIBLE);
            LinearLayout ly2 = (LinearLayout) findViewById(R.id.numberRepeatLinearLayout);
            ly2.setVisibility(View.VISIBLE);
            View view = findViewById(R.id.view_config);
            view.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_component_config);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            RadioButton rButton = (RadioButton) findViewById(R.id.radio_componentScanner2);
            rButton.setChecked(true);
            LinearLayout ly1 = (LinearLayout) findViewById(R.id.jumpTimeLinearLayout);
            ly1.setVisibility(View.GONE);
            LinearLayout ly2 = (LinearLayout) findViewById(R.id.numberRepeatLinearLayout);
            ly2.setVisibility(View.GONE);
            View view = findViewById(R.id.view_config);
            view.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_component_config);
            linearLayout.setVisibility(View.GONE);
        }

        // Keeps the same four views in step with later selections; an id other than the two
        // buttons leaves visibility unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_componentScanner1) {
                    LinearLayout ly1 = (LinearLayout) findViewById(R.id.jumpTimeLinearLayout);
                    ly1.setVisibility(View.VISIBLE);
                    LinearLayout ly2 = (LinearLayout) findViewById(R.id.numberRepeatLinearLayout);
                    ly2.setVisibility(View.VISIBLE);
                    View view = findViewById(R.id.view_config);
                    view.setVisibility(View.VISIBLE);
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_component_config);
                    linearLayout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_componentScanner2) {
                    LinearLayout ly1 = (LinearLayout) findViewById(R.id.jumpTimeLinearLayout);
                    ly1.setVisibility(View.GONE);
                    LinearLayout ly2 = (LinearLayout) findViewById(R.id.numberRepeatLinearLayout);
                    ly2.setVisibility(View.GONE);
                    View view = findViewById(R.id.view_config);
                    view.setVisibility(View.GONE);
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_component_config);
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });

        //set the onClick action for the save button
        Button btnSave = (Button) findViewById(R.id.buttonSaveCS);
        // Saving reads the widgets as they stand, so every change shown on screen is what gets
        // stored.
        btnSave.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveComponentScannerSettings();
                    }
                });
        //Set the radiobuttons that match the profile
        RadioGroup group1 = (RadioGroup) findViewById(R.id.radioGroup_width);
        // Width codes are 0 thin, 1 medium and anything else thick, so an out-of-range stored
        // value is shown as thick.
        componentScannerType = profilesList.get(positionP).getScannerComponent().getRectagleWidth();
        if (componentScannerType == 0) {//thin width
            RadioButton rButton = (RadioButton) findViewById(R.id.radio_thin);
            rButton.setChecked(true);
        } else if (componentScannerType == 1) { //medium width
            RadioButton rButton = (RadioButton) findViewById(R.id.radio_medium);
            rButton.setChecked(true);
        } else { // thick width
            RadioButton rButton = (RadioButton) findViewById(R.id.radio_thick);
            rButton.setChecked(true);
        }


        Button btnColorRect = (Button) findViewById(R.id.buttoncolorrect);
        String colorrect;
        colorrect = profilesList.get(positionP).getScannerComponent().getRectangleColour();

        // The stored colour is a string for Color.parseColor, such as "#RRGGBB"; a null string
        // falls back to red.
        if (colorrect != null) {
            int colorValue = Color.parseColor(colorrect);
            btnColorRect.setBackgroundColor(colorValue);
        } else {
            btnColorRect.setBackgroundColor(Color.RED);
        }
        btnColorRect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The callback sets the picked colour as the button background, which is where
                // saveComponentScannerSettings reads it back from.
                new ColorPicker(cntx, new ColorPicker.OnColorChangedListener() {

                    public void colorChanged(int color) {
                        v.setBackgroundColor(color);
                    }
                }, 0xFFFF0011).show();

            }
        });

    }

    /**
     * Redefine the action for the "Go back" button: asks whether to save the changes before going back
     *
     * @return true if the event was handled here, otherwise the result of the superclass
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The home arrow does not leave directly: the dialog decides, and true is returned at
            // once because the choice arrives later through the callbacks.
            case android.R.id.home:
                // check first if user wants to save changes to the profile
                new MaterialDialog.Builder(this)
                        .title(R.string.title_dialog_saveoback)
                        .content(R.string.content_dialog_saveonback)
                        .positiveText(R.string.positive_dialog_saveonback)
                        .negativeText(R.string.negative_dialog_saveonback)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Both branches end with onBackPressed, so the screen is left
                                // either way; only the positive one writes the preferences first.
                                saveComponentScannerSettings();
                                onBackPressed();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                onBackPressed();
                            }
                        })
                        .show();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Not used. Fulfills the implementation from the abstract class
     */
    @Override
    public void onMessageFromIG(Message msg) {

    }

    /**
     * Save the component scanner and return to the profile menu activity
     */
    public void saveComponentScannerSettings() {
        //get selected Scanner Type
        RadioGroup radioGroupComponentScanner = (RadioGroup) findViewById(R.id.radioGroup_componentScannerType);
        // The stored type is the checked button's position in its group, so the first button gives
        // 0, matching the type-0 test in onCreate as long as the layout keeps that child order.
        int radioButtonID = radioGroupComponentScanner.getCheckedRadioButtonId();
        View radioButton = radioGroupComponentScanner.findViewById(radioButtonID);
        int indexComponentScanner = radioGroupComponentScanner.indexOfChild(radioButton);

        //get selected width
        RadioGroup radioGroupWidth = (RadioGroup) findViewById(R.id.radioGroup_width);
        // Same position-based encoding for width: thin, medium and thick give 0, 1 and 2 when they
        // are the group's children in that order, matching the codes read in onCreate.
        int radioButtonIDWidth = radioGroupWidth.getCheckedRadioButtonId();
        View radioButtonWidth = radioGroupWidth.findViewById(radioButtonIDWidth);
        int indexWidth = radioGroupWidth.indexOfChild(radioButtonWidth);

        //get input values
        EditText jumpTime = (EditText) findViewById(R.id.editTextJump);
        EditText repeatNumber = (EditText) findViewById(R.id.editTextNumberRepeat);
        // Leaving the fields runs their normalisation, so a field still being edited is read as
        // it would be on blur (empty gives the default).
        jumpTime.clearFocus();
        repeatNumber.clearFocus();

        //get rectangle colour
        Button btnColorRect = (Button) findViewById(R.id.buttoncolorrect);
        // The cast relies on the background having been set with setBackgroundColor, which both
        // onCreate and the picker callback do.
        ColorDrawable butoncolor = (ColorDrawable) btnColorRect.getBackground();
        int colorId = butoncolor.getColor();
        // Masking drops the alpha byte and %06X pads to six hex digits, so 0x80123456 is stored as
        // "#123456" and reloads as an opaque colour.
        String hexColor = String.format("#%06X", (0xFFFFFF & colorId));

        //set the values on the profile and save the changes
        ScannerComponent scannerC = new ScannerComponent(indexComponentScanner, Double.valueOf(jumpTime.getText().toString()), Double.valueOf(0.0), Integer.valueOf(repeatNumber.getText().toString()), indexWidth, hexColor);
        // Replaces the edited profile's whole scanner component, then writes every profile back
        // through PreferencesModel.
        profilesList.get(positionP).setScannerComponent(scannerC);
        pModel.setProfileList(profilesList);
        Toast.makeText(cntx, getResources().getString(R.string.saved_changes), Toast.LENGTH_LONG).show();
        finish(); //finish to return to the Profile Menu
    }
}
