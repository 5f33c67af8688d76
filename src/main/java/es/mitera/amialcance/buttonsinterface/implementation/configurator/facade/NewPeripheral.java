/*
 * Lets the user add a peripheral to a named profile, or edit one of its peripherals, by detecting
 * a key, naming it and choosing click and long-click actions from two spinners. onStart reads the
 * profile name, mode and peripheral index from the intent extras, loads every profile from
 * PreferencesModel and, when editing, fills the form from the stored peripheral. The floating
 * button opens DialogNewPeripheral, and getNewPeripheralFromDialog takes a key code and peripheral
 * type, updates the labels and records them in keyCodeFinal and source. savePeripheral checks the
 * key, the key/action pairing (checkKeyCodebyAction) and the name, then writes all profiles back
 * to preferences. It then asks SwitchAccessService, if an instance exists, to reload, and
 * finishes.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractActivity;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Facade;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.DialogNewPeripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import java.util.ArrayList;

/**
 * @FACADE
 * Class that implements {@link es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.NewPeripheral} facade
 * */
@Facade(name = "newPeripheral")
public class NewPeripheral extends AbstractActivity {

    private int positionProfile;
    /**
     * Every profile as read from preferences in onStart; savePeripheral changes it in place and
     * writes all of it back.
     */
    ArrayList<ProfileAMiAlcance> profilesList;
    PreferencesModel pModel;
    /**
     * Index in profilesList of the profile named in the extras; every lookup and write in this
     * class goes through it.
     */
    int positionP;
    private String nameProfile;
    private String namePeripheralKeyEvent;
    /**
     * Index of the peripheral being edited, or 9999 when adding, so loops that skip t ==
     * positionPeripheral skip nothing unless the list has more than 9999 entries.
     */
    int positionPeripheral;
    /**
     * Static; onCreate resets it, so each opening starts with no key (editing then loads the
     * stored one).
     */
    public static int keyCodeFinal = 0;
    /**
     * 0 means adding; any other value from the extras means editing, though checkKeyCodebyAction
     * tests for exactly 1.
     */
    private int editando;
    /**
     * Static so getDialog can hand out the dialog opened by the latest createNameDialog; null
     * until the first one.
     */
    private static Dialog dialog;
    /**
     * Set after the first accepted key; while adding, only that first key fills the name field.
     */
    boolean prevPulsed = false;
    /**
     * Peripheral type of the accepted key, stored with the peripheral on save.
     */
    int source;
    /**
     * Latest code passed to getNewPeripheralFromDialog, rejected ones included; the label
     * runnables read it when they run.
     */
    private int currentKeyCode = 0;
    /**
     * Action values, equal to click-spinner positions, that the checks treat as individual game
     * buttons; values below 11 are pooled as ordinary actions.
     */
    private static final int GAME_BUTTON_A = 11;
    private static final int GAME_BUTTON_B = 12;
    private static final int GAME_BUTTON_1 = 13;
    private static final int GAME_BUTTON_2 = 14;
    private static final int GAME_BUTTON_3 = 15;
    private static final int GAME_BUTTON_4 = 16;
    private static final int GAME_BUTTON_5 = 17;
    /**
     * The activity itself, used as the Context for toasts and the detection dialog.
     */
    private NewPeripheral cntx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        cntx = this;
        keyCodeFinal = 0;
        setContentView(R.layout.activity_new_peripheral);


    }

    @Override
    protected void onStart() {
        super.onStart();

            // Listeners and form contents are set here rather than in onCreate, so each return to
            // the screen re-registers them and reloads profiles from preferences.
            final Spinner cSpinner = (Spinner) findViewById(R.id.spinnerclick);
            final Spinner lcSpinner = (Spinner) findViewById(R.id.spinnerlongclick);
            cSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Game actions 11 to 16 hide the long-click spinner; 17 and every position
                    // below 11 show it. INVISIBLE keeps the spinner's space in the layout.
                    if(position >= 11 && position <= 16)
                        lcSpinner.setVisibility(View.INVISIBLE);
                    else
                        lcSpinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Without extras, the profile name, mode and index keep their previous values.
            Bundle e = getIntent().getExtras();
            if (e != null) {
                nameProfile = e.getString("nameProfile");
                positionProfile = e.getInt("position");
                editando = e.getInt("editando");
                if (editando != 0)
                    positionPeripheral = e.getInt("peripheralPosition");
                else
                    positionPeripheral = 9999;
            }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        if(editando==0) {
            getSupportActionBar().setTitle(nameProfile + " : " + getResources().getText(R.string.pc_title_activity_new_peripherals));
        } else {
            getSupportActionBar().setTitle(nameProfile + " : " + getResources().getText(R.string.pc_editing_peripheral));

        }

        Button btnSave =(Button) findViewById(R.id.buttonSaveNP);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                savePeripheral();
            }
        });

        pModel = new PreferencesModel(getApplicationContext());
        profilesList = pModel.getProfilesFromPreferences();

        // The returned index is used unchecked by every profilesList.get(positionP) in this class.
        positionP = pModel.getPositionProfile(profilesList, nameProfile);
        if (editando != 0) {
            Spinner spinnerClick = (Spinner) findViewById(R.id.spinnerclick);

            // Stored click and long-click values are spinner positions, so they go straight into
            // setSelection.
            Peripheral peripheral = profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(positionPeripheral);
            spinnerClick.setSelection(peripheral.getClick());

            Spinner spinnerLongClick = (Spinner) findViewById(R.id.spinnerlongclick);
            // Long-click values of 11 and above, as stored when a game button copied its click
            // into it, are not applied, leaving the spinner's current selection.
            if(peripheral.getLongClick() < 11)
                spinnerLongClick.setSelection(peripheral.getLongClick());


            EditText namePeripheral = (EditText) findViewById(R.id.editTextPeripheralName);
            if (!peripheral.getPeripheralName().equals("") || peripheral.getPeripheralName() != null)
                namePeripheral.setText(peripheral.getPeripheralName());
            namePeripheral.setEnabled(true);


            TextView namePeripheralTV = (TextView) findViewById(R.id.textViewWaitingPeripheral);
            // Same label format as getNewPeripheralFromDialog, e.g. a stored ENTER code shows
            // "Detectado: ENTER".
            namePeripheralTV.setText("Detectado: " + KeyEvent.keyCodeToString(peripheral.getEvent()).replace("KEYCODE_", ""));
            namePeripheralTV.setTextSize(15);
            namePeripheralTV.setTextColor(Color.parseColor("#60B543"));


            Spinner clickSpinner = (Spinner) findViewById(R.id.spinnerclick);
            clickSpinner.setSelection(peripheral.getClick());

            Spinner longClickSpinner = (Spinner) findViewById(R.id.spinnerlongclick);
            if(peripheral.getLongClick() < 11)
                longClickSpinner.setSelection(peripheral.getLongClick());

            // Keeps the stored key and type, so saving without detecting a new key leaves both
            // unchanged.
            keyCodeFinal = peripheral.getEvent();
            source = peripheral.getPeripheralType();


        } else {
            Spinner s = (Spinner) findViewById(R.id.spinnerclick);
            // Add mode starts on click action 1 and long-click action 2.
            s.setSelection(1);
            Spinner s2 = (Spinner) findViewById(R.id.spinnerlongclick);
            s2.setSelection(2);
        }

        FloatingActionButton addPeripheral = (FloatingActionButton) findViewById(R.id.detectPeripheral);
        // The dialog is built on this activity; getNewPeripheralFromDialog later dismisses it
        // through the static field.
        addPeripheral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNameDialog();
            }
        });
    }


    /**
     * Empty: this screen does nothing with these messages.
     */
    @Override
    public void onMessageFromIG(Message msg) {
    }

    protected void createNameDialog() {
        // Replaces the static dialog each time, so getNewPeripheralFromDialog and getDialog use
        // whichever was created last.
        dialog = new DialogNewPeripheral(cntx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close it; getNewPeripheralFromDialog dismisses it once a key
        // arrives.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        dialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up asks whether to save: positive saves and leaves only if the save finished the
                // activity, negative leaves without saving.
                new MaterialDialog.Builder(this)
                        .title(R.string.title_dialog_saveoback)
                        .content(R.string.content_dialog_saveonback)
                        .positiveText(R.string.positive_dialog_saveonback)
                        .negativeText(R.string.negative_dialog_saveonback)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // onBackPressed runs only when savePeripheral accepted the data
                                // (a refusal keeps the screen and its changes).
                                savePeripheral();
                                if (isFinishing())
                                    onBackPressed();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Leaves without saving; changes on the form are dropped.
                                onBackPressed();
                            }
                        })
                        .show();

                break;
            default:
                // Other items get the superclass handling and its result.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Type 4 is ignored entirely and leaves the dialog open, though currentKeyCode is still
     * updated. Accepted keys update views through runOnUiThread, which runs at once on the UI
     * thread and otherwise posts, so this may be called from another thread.
     */
    public void getNewPeripheralFromDialog(final int keycode, final int peripheralType) {
        setCurrentKeyCode(keycode);
        if (peripheralType == 4)
            return;

        // Back key is only accepted from peripheral type 2; the dialog is dismissed either way
        if (((keycode != KeyEvent.KEYCODE_BACK) || (peripheralType == 2)) && peripheralType != 4) {

            // While adding, only the first accepted key fills and enables the name field; later
            // keys change the label and keyCodeFinal but keep the name. Example: ENTER then SPACE
            // leaves the name "ENTER" and shows "Detectado: SPACE".
            if (prevPulsed == false) {
                if (editando == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            EditText namePeripheral = (EditText) findViewById(R.id.editTextPeripheralName);
                            // The runnable reads getCurrentKeyCode() when it runs, not the
                            // captured keycode, so a later call shows the newer key. The
                            // "KEYCODE_" prefix is dropped, e.g. "KEYCODE_ENTER" becomes "ENTER";
                            // a code with no name is shown as its number.
                            namePeripheral.setText(KeyEvent.keyCodeToString(getCurrentKeyCode()).replace("KEYCODE_", ""));
                            namePeripheral.setEnabled(true);
                        }
                    });
                }

            }

            runOnUiThread(new Runnable() {
                public void run() {
                    TextView namePeripheralTV = (TextView) findViewById(R.id.textViewWaitingPeripheral);
                    namePeripheralTV.setText("Detectado: " + KeyEvent.keyCodeToString(getCurrentKeyCode()).replace("KEYCODE_", ""));
                    namePeripheralTV.setTextSize(15);
                    namePeripheralTV.setTextColor(Color.parseColor("#60B543"));
                }
            });

            // Only accepted keys change keyCodeFinal and source; when adding, source stays 0
            // until one is accepted.
            keyCodeFinal = keycode;
            source = peripheralType;
            prevPulsed = true;
        }
        // Needs createNameDialog to have run first, since it dismisses the static dialog.
        dialog.dismiss();
    }


    //METHODS

    /**
     * Method that saves peripheral
     */
    public void savePeripheral() {

        // Checks run in order: a detected key, no clash of key and action, a non-empty name, then,
        // only when adding, a name not already used (ignoring case). Each failure shows a toast
        // and keeps the screen; success saves and calls finish, which the Up dialog detects
        // through isFinishing.
        boolean nameExist = false;
        ArrayList<Peripheral> peripheralL = profilesList.get(positionP).getPeripheralSettings().getPeripheralsList();
        // Name of another peripheral already on this key, appended to the clash toast; it is
        // looked up before the checks and may be empty, since in edit mode a clash can come from
        // the action alone.
        String previousPeripheral = existKeyCode(keyCodeFinal);
        Spinner mySpinner = (Spinner) findViewById(R.id.spinnerclick);
        int c = mySpinner.getSelectedItemPosition();
        Spinner mySpinner2 = (Spinner) findViewById(R.id.spinnerlongclick);
        int lc = mySpinner2.getSelectedItemPosition();

        // Game buttons A and B copy the click action into the long click; other game actions keep
        // the hidden long-click spinner's position.
        if(c == GAME_BUTTON_A || c == GAME_BUTTON_B) {
            lc = c;
        }

        // 0 means no key detected while adding, since onCreate resets it and editing loads the
        // stored key.
        if (keyCodeFinal == 0) {
            Toast.makeText(cntx, getResources().getString(R.string.not_saved_changes), Toast.LENGTH_LONG).show();
        }
        else if (checkKeyCodebyAction(keyCodeFinal, c).length() > 0)
            Toast.makeText(cntx, getResources().getString(R.string.not_saved_peripheral_exist) + " " + previousPeripheral, Toast.LENGTH_LONG).show();
        else {
            EditText nameET = (EditText) findViewById(R.id.editTextPeripheralName);
            String name = nameET.getText().toString();
            if (nameET.getText().toString().length() != 0) {
                nameExist = checkIfPeripheralExists(peripheralL, nameET.getText().toString());
            }

            if (nameET.getText().toString().length() == 0)
                Toast.makeText(cntx, getResources().getString(R.string.not_saved_changesName), Toast.LENGTH_LONG).show();
            else if (nameExist == true && editando == 0) {
                Toast.makeText(cntx, getResources().getString(R.string.not_saved_name_exist), Toast.LENGTH_LONG).show();
            } else {
                if (editando == 0) {
                    // The index argument is the list size before adding, which is the new entry's
                    // position once appended; a list of 3 gives 3.
                    Peripheral p = new Peripheral(name, keyCodeFinal, c, lc,
                            profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().size(),source);
                    profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().add(p);
                    // Writes every profile back, not only this one.
                    pModel.setProfileList(profilesList);

                } else {
                    // Editing changes the stored object at positionPeripheral in place, key and
                    // type included.
                    profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(positionPeripheral).setClick(c);
                    //Long click for games should be the same as click action
                    profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(positionPeripheral).setLongClick(lc);
                    profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(positionPeripheral).setPeripheralName(name);
                    profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(positionPeripheral).setEvent(keyCodeFinal);
                    profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(positionPeripheral).setPeripheralType(source);
                    pModel.setProfileList(profilesList);
                }
                // Only when a service instance exists are its keyboard manager and tree told to
                // reload, so a running service picks up the change.
                if (SwitchAccessService.getInstance() != null) {
                    SwitchAccessService.getKeyboardEventManager().reloadPreferences(this);
                    SwitchAccessService.getTalkBackOrderNDegreeTree().reloadPreferences(this);
                }
                Toast.makeText(cntx, getResources().getString(R.string.saved_changes), Toast.LENGTH_LONG).show();

                finish();
            }

        }
    }

    /**
     * Method to check given peripheral exists
     *
     * @param peripheralAux : peripherals set
     * @param newPeripheral : new peripheral
     * @return true or false
     */
    public boolean checkIfPeripheralExists(ArrayList<Peripheral> peripheralAux, String newPeripheral) {
        // Matches names case-insensitively via toLowerCase; the loop runs to the end with no early
        // exit. An empty list gives false.
        boolean exists = false;
        for (int p = 0; p < peripheralAux.size(); p++) {
            if (peripheralAux.get(p).getPeripheralName().toLowerCase().compareTo(newPeripheral.toLowerCase()) == 0)
                exists = true;
        }
        return exists;
    }

    /**
     * Null until createNameDialog has run.
     */
    public static Dialog getDialog() {
        return dialog;
    }

    /**
     * Returns the name of the last peripheral, other than the edited one, whose event equals
     * keyCode, or an empty string if none; when adding, every peripheral is checked.
     */
    public String existKeyCode(int keyCode) {
        String exist = "";
        for (int t = 0; t < profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().size(); t++) {
            if (keyCode == profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(t).getEvent()) {
                if (t != positionPeripheral)
                    exist = profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(t).getPeripheralName();
            }
        }
        return  exist;
    }




    /**
     * Returns "setted" when saving keyCode with this click action would clash, else an empty
     * string; savePeripheral only tests the length. Adding and editing apply different rules.
     */
    public String checkKeyCodebyAction(int keyCode, int action) {
        String exist = "";
        int numPeripheralSetted = 0;
        int numActionButtons = 0;
        int numGameButtonsA = 0;
        int numGameButtonsB = 0;
        int numGameButtons1 = 0;
        int numGameButtons2 = 0;
        int numGameButtons3 = 0;
        int numGameButtons4 = 0;
        int numGameButtons5 = 0;
        int editedButton = 0;
        // actionList holds click actions of peripherals on this key, the edited one included;
        // actionListAux holds those of every other peripheral, whatever its key.
        ArrayList<Integer> actionList = new ArrayList<Integer>();
        ArrayList<Integer> actionListAux = new ArrayList<Integer>();
        for (int t = 0; t < profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().size(); t++) {
            Peripheral p = profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(t);
            if (t != positionPeripheral)
                actionListAux.add(p.getClick());
            if (keyCode == profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(t).getEvent()) {
                numPeripheralSetted++;

                actionList.add(p.getClick());
                // editedButton stays 0 unless the edited peripheral still has this key, e.g. after
                // detecting a new key while editing, so the ordinary-action rule below cannot fire
                // then.
                if(t == positionPeripheral){
                    editedButton = profilesList.get(positionP).getPeripheralSettings().getPeripheralsList().get(t).getClick();
                }
            }
        }
        // Counts every other peripheral in the profile, not only those on this key; actions below
        // 11 are pooled, and 11 to 17 are counted one by one.
        for(Integer i : actionListAux) {
            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"actionlist i:"+i);
            if(i.intValue() < 11)
                numActionButtons++;
            if(i.intValue() == GAME_BUTTON_A)
                numGameButtonsA++;
            if(i.intValue() == GAME_BUTTON_B)
                numGameButtonsB++;
            if(i.intValue() == GAME_BUTTON_1)
                numGameButtons1++;
            if(i.intValue() == GAME_BUTTON_2)
                numGameButtons2++;
            if(i.intValue() == GAME_BUTTON_3)
                numGameButtons3++;
            if(i.intValue() == GAME_BUTTON_4)
                numGameButtons4++;
            if(i.intValue() == GAME_BUTTON_5)
                numGameButtons5++;
        }

        // Editing: any other peripheral in the profile holding the chosen game action (11 to 17)
        // blocks it. Turning a game button into an ordinary action (below 11) is blocked while
        // any ordinary-action peripheral exists.
        if (editando == 1) {
            // Example: other peripherals with clicks 3 and 12; editing one stored as 13 on the
            // same key to action 5 gives editedButton 13 and numActionButtons 1, so "setted".
            // Choosing 14 passes, as no other peripheral holds it.
            if( (action == GAME_BUTTON_A && numGameButtonsA > 0) ||
                (action == GAME_BUTTON_B && numGameButtonsB > 0) ||
                (action == GAME_BUTTON_1 && numGameButtons1 > 0) ||
                (action == GAME_BUTTON_2 && numGameButtons2 > 0) ||
                (action == GAME_BUTTON_3 && numGameButtons3 > 0) ||
                (action == GAME_BUTTON_4 && numGameButtons4 > 0) ||
                (action == GAME_BUTTON_5 && numGameButtons5 > 0) ||
                (editedButton > 10 && action < 11 && numActionButtons > 0)){
                exist = "setted";
            }
        } else {
            // Adding: a clash is two ordinary actions on one key, the same game action twice on
            // it, or a key already used by two or more peripherals. Example: the key holds one
            // peripheral with click 3; action 12 passes, action 5 fails. A key with no peripheral
            // always passes.
            for (Integer a:actionList) {
                if (  (a.intValue() < 11 && action < 11) ||
                        (a.intValue() == GAME_BUTTON_A && action == GAME_BUTTON_A) ||
                        (a.intValue() == GAME_BUTTON_B && action == GAME_BUTTON_B) ||
                        (a.intValue() == GAME_BUTTON_1 && action == GAME_BUTTON_1) ||
                        (a.intValue() == GAME_BUTTON_2 && action == GAME_BUTTON_2) ||
                        (a.intValue() == GAME_BUTTON_3 && action == GAME_BUTTON_3) ||
                        (a.intValue() == GAME_BUTTON_4 && action == GAME_BUTTON_4) ||
                        (a.intValue() == GAME_BUTTON_5 && action == GAME_BUTTON_5)  || numPeripheralSetted >= 2) {
                    exist = "setted";
                }
            }
        }
        return exist;
    }

    /**
     * Read by the runnables in getNewPeripheralFromDialog when they run, not when they are posted.
     */
    public int getCurrentKeyCode() {
        return currentKeyCode;
    }

    public void setCurrentKeyCode(int currentKeyCode) {
        this.currentKeyCode = currentKeyCode;
    }

}
