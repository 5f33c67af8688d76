/*
 * Shows and edits the peripheral settings of one profile, chosen by name: two minimum time fields
 * and a list of peripherals. The profile list is loaded from PreferencesModel in onCreate and
 * again in onResume. positionP indexes the named profile in that list. Deletions and saves change
 * this shared list and then write all of it back with setProfileList. Adding or editing a
 * peripheral opens NewPeripheral with the profile name, the incoming position and an editing flag,
 * and onResume reloads the list when the user returns. After each write, a running
 * SwitchAccessService has its keyboard event manager and tree reload their preferences.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractActivity;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Facade;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PeripheralAdapter;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PeripheralSettings;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import java.util.ArrayList;

@Facade(name = "editPeripherals")
public class EditPeripherals extends AbstractActivity {
    private float textSize;
    private Typeface tf;
    /**
     * Profile name from the "name" extra; it selects the profile in the loaded list and is
     * forwarded to NewPeripheral under the key "nameProfile".
     */
    private String nameProfile;
    /**
     * Position from the "position" extra; it is only forwarded to NewPeripheral, while positionP
     * is what indexes profilesList.
     */
    private int positionProfile;
    private View v;
    PreferencesModel pModel;
    /**
     * Profiles read from preferences; replaced on each onResume, so the save and delete paths work
     * on the latest stored copy.
     */
    ArrayList<ProfileAMiAlcance> profilesList;
    /**
     * Index of the named profile in profilesList, recomputed each time the list is reloaded.
     */
    int positionP;

    private ArrayList<Peripheral> arrayPeripherals;
    private PeripheralAdapter adapter;
    ListView listView;
    int accessMethodSelected;

    /**
     * Holds this activity so the anonymous listeners and dialogs can use it as a Context, since
     * inside them this names the listener.
     */
    private EditPeripherals cntx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cntx = this;

        v = cntx.getCurrentFocus();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_peripherals);
        // Without extras, nameProfile stays null and positionProfile stays 0, so the title reads
        // "null : " followed by the title text.
        Bundle e = getIntent().getExtras();
        if (e != null) {
            nameProfile = e.getString("name");
            positionProfile = e.getInt("position");
        }

        // ActionBar title and icon
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(nameProfile + " : " + getResources().getText(R.string.pc_title_activity_peripherals));


        pModel = new PreferencesModel(getApplicationContext());
        profilesList = pModel.getProfilesFromPreferences();
        // The profile is looked up by name, not by the passed position, so positionP can differ
        // from positionProfile.
        positionP = pModel.getPositionProfile(profilesList, nameProfile);
        arrayPeripherals = profilesList.get(positionP).getPeripheralSettings().getPeripheralsList();


        // Save Button
        Button btnSave = (Button) findViewById(R.id.buttonSaveEP);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePeripheralsSettings();
            }
        });

        // Add peripheral Button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.buttonAddPeripheral);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extras pass through a ParamValue as strings and are parsed back; for example
                // positionProfile 3 is stored as "3" and read back as 3. The defaults given to
                // getAttributeString only matter if a key was not set.
                ParamValue paramValue = new ParamValue();
                paramValue.setAttributeString("nameProfile", nameProfile);
                paramValue.setAttributeString("position", String.valueOf(positionProfile));
                paramValue.setAttributeString("editando", String.valueOf(0));

                Intent i = new Intent(cntx, NewPeripheral.class);

                int editando = Integer.valueOf(paramValue.getAttributeString("editando", String.valueOf(0)));

                String nameProfile = paramValue.getAttributeString("nameProfile", "null");
                int position = Integer.valueOf(paramValue.getAttributeString("position", "9999"));
                i.putExtra("nameProfile", nameProfile);
                i.putExtra("position", position);
                i.putExtra("editando", editando);
                // editando is 0 here, so no peripheral position is sent and NewPeripheral opens to
                // add a new peripheral.
                if (editando != 0) {
                    int positionPeripheral = Integer.valueOf(paramValue.getAttributeString("peripheralPosition", String.valueOf(0)));
                    i.putExtra("peripheralPosition", positionPeripheral);
                }

                startActivity(i);
            }
        });

        // Edit text minimum jump time
        final EditText editTextMinimumTime = (EditText) findViewById(R.id.editTextMinimumTime);
        // Shows the stored value through String.valueOf, so a stored 1.5 appears as "1.5".
        editTextMinimumTime.setText(String.valueOf(profilesList.get(positionP).getPeripheralSettings().getMinimumTimeClick()));
        editTextMinimumTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // When focus is lost, the text is normalised through a double. "120" becomes
                    // "99.9", "5" becomes "5.0" and empty or "." becomes "0.0". Text that is not a
                    // number makes parseDouble throw.
                    if (editTextMinimumTime.getText().toString().replace(".", "").length() != 0) {
                        if (editTextMinimumTime.getText().toString().length() > 0) {
                            if (Double.parseDouble(editTextMinimumTime.getText().toString()) > 99.9) {
                                editTextMinimumTime.setText(String.valueOf(99.9));
                            } else {
                                double jumpTime = Double.parseDouble(editTextMinimumTime.getText().toString());
                                editTextMinimumTime.setText(String.valueOf(jumpTime));
                            }
                        }
                    } else {
                        editTextMinimumTime.setText(String.valueOf(0.0));
                    }
                }
            }
        });

        // Edit text minimum jump time with long click
        final EditText editTextMinimumTimeLongClick = (EditText) findViewById(R.id.minimumTimeLongClick);
        editTextMinimumTimeLongClick.setText(String.valueOf(profilesList.get(positionP).getPeripheralSettings().getMinimunTimeLongClick()));
        editTextMinimumTimeLongClick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Same normalisation as the field above, except that empty text or "." becomes
                    // "3.0" rather than "0.0"; "150" still becomes "99.9".
                    if (editTextMinimumTimeLongClick.getText().toString().replace(".", "").length() != 0) {
                        if (editTextMinimumTimeLongClick.getText().toString().length() > 0) {
                            if (Double.parseDouble(editTextMinimumTimeLongClick.getText().toString()) > 99.9) {
                                editTextMinimumTimeLongClick.setText(String.valueOf(99.9));
                            } else {
                                double jumpTime = Double.parseDouble(editTextMinimumTimeLongClick.getText().toString());
                                editTextMinimumTimeLongClick.setText(String.valueOf(jumpTime));
                            }
                        }
                    } else {
                        editTextMinimumTimeLongClick.setText(String.valueOf(3.0));
                    }
                }
            }
        });

        // Populate ListView
        adapter = new PeripheralAdapter(this, profilesList.get(positionP).getPeripheralSettings().getPeripheralsList());
        // Lists the peripherals of the profile; onResume replaces this adapter with one built from
        // freshly loaded data.
        listView = (ListView) findViewById(R.id.listViewPeripherals);
        listView.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean exit;

        switch (item.getItemId()) {
            // The ActionBar home button asks whether to save; either answer then navigates back.
            case android.R.id.home:
                // Dialog when pressing back button ActionBar
                new MaterialDialog.Builder(this)
                        .title(R.string.title_dialog_saveoback)
                        .content(R.string.content_dialog_saveonback)
                        .positiveText(R.string.positive_dialog_saveonback)
                        .negativeText(R.string.negative_dialog_saveonback)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Saving persists the fields and the list and calls finish before
                                // the back navigation runs.
                                savePeripheralsSettings();
                                onBackPressed();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Discard changes and go back
                                onBackPressed();
                            }
                        })
                        .show();
                // Returning true marks the home click as handled; other items fall through to the
                // superclass.
                exit = true;
                break;
            default:
                exit = super.onOptionsItemSelected(item);
                break;
        }

        return exit;
    }

    /**
     * Opens NewPeripheral in editing mode for the peripheral at the given list index, passing
     * editando 1 and that index as peripheralPosition; for example, position 2 yields
     * peripheralPosition 2.
     */
    public void editPeripheral(int position) {
        ParamValue paramValue = new ParamValue();
        paramValue.setAttributeString("nameProfile", nameProfile);
        paramValue.setAttributeString("position", String.valueOf(positionProfile));
        paramValue.setAttributeString("editando", String.valueOf(1));
        paramValue.setAttributeString("peripheralPosition", String.valueOf(position));

        Intent i = new Intent(cntx, NewPeripheral.class);

        // set editing, nameProfile and position
        int editando = Integer.valueOf(paramValue.getAttributeString("editando", String.valueOf(0)));

        String nameProfile = paramValue.getAttributeString("nameProfile", "null");
        int profilePosition = Integer.valueOf(paramValue.getAttributeString("position", "9999"));
        i.putExtra("nameProfile", nameProfile);
        i.putExtra("position", profilePosition);
        i.putExtra("editando", editando);
        // editando was just set to 1, so the peripheral index is always added here.
        if (editando != 0){
            int positionPeripheral = Integer.valueOf(paramValue.getAttributeString("peripheralPosition", String.valueOf(0)));
            i.putExtra("peripheralPosition", positionPeripheral);
        }

        startActivity(i);
    }

    /**
     * Looks up the peripheral at the given index in the current profile and asks for confirmation;
     * an out-of-range index throws, the exception is only printed, and no dialog appears.
     */
    public void deletePeripheral(int position) {
        try {
            final Peripheral peripheral = profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(position);
            showDialogDelete(peripheral);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialogDelete(final Peripheral peripheral) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.pc_confirmDeletePeripheralDialog))
                    .setMessage(getString(R.string.pc_confirmDeletePeripheral))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes by object, using the reference captured when the dialog
                            // opened. The whole profile list is then stored; the text of the two
                            // time fields is not part of this write.
                            profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().remove(peripheral);
                            pModel.setProfileList(profilesList);

                            // Reload preferences on KeyboardEventManager and TalkBackOrderNDegreeTree
                            if (SwitchAccessService.getInstance() != null) {
                                SwitchAccessService.getKeyboardEventManager().reloadPreferences(SwitchAccessService.getInstance());
                                SwitchAccessService.getTalkBackOrderNDegreeTree().reloadPreferences(SwitchAccessService.getInstance());
                            }

                            // A new adapter over the same list refreshes the ListView; the adapter
                            // field is left as it was.
                            PeripheralAdapter adapter = new PeripheralAdapter(cntx, profilesList.get(positionP).getPeripheralSettings().getPeripheralsList());
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores both time fields and the current peripheral list into the profile, writes all
     * profiles, reloads a running service and closes the activity.
     */
    public void savePeripheralsSettings() {
        EditText editTextMinimumTime = (EditText) findViewById(R.id.editTextMinimumTime);
        EditText minimumTimeLongClick = (EditText) findViewById(R.id.minimumTimeLongClick);
        // Leaving the fields runs their normalisation first, so a field that still has focus is
        // read as it would be on blur.
        editTextMinimumTime.clearFocus();
        minimumTimeLongClick.clearFocus();

        // The settings are rebuilt from the text of both fields, and the current peripherals list
        // is kept. The texts must parse as doubles.
        PeripheralSettings pS = new PeripheralSettings(Double.valueOf(editTextMinimumTime.getText().toString()), Double.valueOf(minimumTimeLongClick.getText().toString()), false, profilesList.get(positionP).getPeripheralSettings().getPeripheralsList());
        // Replacing the settings object of the profile changes profilesList in place before the
        // whole list is written out.
        profilesList.get(positionP).setPeripheralSettings(pS);

        pModel.setProfileList(profilesList);

        // Reload preferences on KeyboardEventManager and TalkBackOrderNDegreeTree
        if (SwitchAccessService.getInstance() != null) {
            SwitchAccessService.getKeyboardEventManager().reloadPreferences(this);
            SwitchAccessService.getTalkBackOrderNDegreeTree().reloadPreferences(this);
        }

        Toast.makeText(cntx, getResources().getString(R.string.saved_changes), Toast.LENGTH_LONG).show();
        // The toast is shown first and the activity is then closed.
        finish();
    }

    /**
     * Messages of this kind are ignored by this activity.
     */
    @Override
    public void onMessageFromIG(Message msg) {

    }


    @Override
    public void onResume() {
        super.onResume();

        // A new PreferencesModel reads the stored profiles again, replacing the objects that the
        // save and delete paths use.
        pModel = new PreferencesModel(getApplicationContext());
        profilesList = pModel.getProfilesFromPreferences();
        positionP = pModel.getPositionProfile(profilesList, nameProfile);

        adapter = new PeripheralAdapter(this, profilesList.get(positionP).getPeripheralSettings().getPeripheralsList());
        listView = (ListView) findViewById(R.id.listViewPeripherals);
        listView.setAdapter(adapter);
    }
}
