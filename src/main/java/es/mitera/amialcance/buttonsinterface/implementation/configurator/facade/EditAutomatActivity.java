/*
 * Lets the user manage the recorded automations of one profile: it lists the profile's saved
 * actions, starts recording a new one, and downloads actions from a remote service using
 * credentials kept in preferences. onCreate reads the profile name and position from the launching
 * intent, loads every profile through PreferencesModel, finds the profile's index by name, binds
 * the views and prefills the credential fields. onResume wires the add button and rebuilds the
 * list adapter from that profile's action map. updateProfileActions and deleteAction edit the same
 * map, save the whole profile list and push the map to the adapter, so they depend on onResume
 * having set mAdapter. createNewAutomat checks the accessibility service, a session flag and two
 * system permissions in turn before it dispatches the recording request.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractActivity;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.adapter.AutomatActionAdapter;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.utils.RequestMefacilyta;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import java.util.ArrayList;
import java.util.HashMap;

public class EditAutomatActivity  extends AbstractActivity {

    /**
     * Simple class name, used as the log tag in createNewAutomat.
     */
    private final String TAG = getClass().getSimpleName();

    private RecyclerView mRecyclerView;
    /**
     * Declared as the generic adapter type, but onResume always assigns an AutomatActionAdapter,
     * which is why later methods cast it back to that type.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private TextInputEditText mTxtInputNameAutomat;
    private TextInputEditText mTxtInputNameUserMefacilyta;
    private TextInputEditText mTxtInputPassUserMefacilyta;
    private ImageButton mImgButtonAddAutomat;
    private ImageView mImagViewMefacilyta;
    private NumberPicker numberPickerMinutes;
    private NumberPicker numberPickerSeconds;

    private Button mBtnLogin;
    private Button mBtnLogout;
    private CheckBox mCheckBoxUseDesktop;
    private CheckBox mCheckBox;

    Context mContext;

    ArrayList<ProfileAMiAlcance> profilesList;

    /**
     * Profile name from the "name" extra; it is used to look the profile up by name in the stored
     * list.
     */
    private String nameProfile;
    /**
     * Position from the "position" extra (0 when the extras lack it); it is only passed on in the
     * recording request, while local list access uses positionP.
     */
    private int positionProfile;
    /**
     * Index of the edited profile in profilesList, found by name; every read and write of the
     * profile's action map goes through it.
     */
    int positionP;

    PreferencesModel pModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_automat);
        mContext=this;

        //Get Bundle params
        final Bundle extras = getIntent().getExtras();
        if (getIntent() != null) {

            if(extras!=null){
                // Extras may be absent, in which case both values keep their defaults (null and 0)
                // before the lookup below.
                nameProfile  = extras.getString("name");
                positionProfile = extras.getInt("position");

            }
            pModel = new PreferencesModel(getApplicationContext());
            // The profile list is loaded once here and then changed in memory;
            // updateProfileActions and deleteAction write it back as a whole.
            profilesList = pModel.getProfilesFromPreferences();
            positionP= pModel.getPositionProfile(profilesList, nameProfile);
            profilesList.get(positionP);

        }


        mTxtInputNameAutomat=(TextInputEditText)findViewById(R.id.automat_name);
        mImgButtonAddAutomat = (ImageButton)findViewById(R.id.buttonAutomatEdit);
        mTxtInputNameUserMefacilyta =(TextInputEditText)findViewById(R.id.txtUsername);
        mTxtInputPassUserMefacilyta =(TextInputEditText)findViewById(R.id.txtPassword);
        mCheckBoxUseDesktop = (CheckBox)findViewById(R.id.checkBoxDesktop);
        mImagViewMefacilyta = (ImageView)findViewById(R.id.imgVieWmefDesktop);


        numberPickerMinutes = (NumberPicker)findViewById(R.id.numberpickerMinutes);
        numberPickerSeconds = (NumberPicker)findViewById(R.id.numberpickerSeconds);

        // Both pickers cover 0 to 59, so the longest duration that can be picked is 59 min 59 s.
        numberPickerMinutes.setMinValue(0);
        numberPickerMinutes.setMaxValue(59);
        numberPickerSeconds.setMinValue(0);
        numberPickerSeconds.setMaxValue(59);


        mBtnLogin = (Button)findViewById(R.id.btnLogin);
        mBtnLogout = (Button)findViewById(R.id.btnLogout);

        mCheckBox = (CheckBox) findViewById(R.id.checkbox_back2plafones);

        // The desktop checkbox is always hidden, so its listener below runs only if its checked
        // state is changed from code.
        mCheckBoxUseDesktop.setVisibility(View.GONE);

        // The add button starts enabled only when the stored desktop flag is true; after that, the
        // text watcher on the name field decides its state.
        mImgButtonAddAutomat.setEnabled(pModel.getBooleanParam("preferences_isusedesktop",false));

        // Stored credentials prefill the fields so a download can start without typing them again.
        if(!pModel.getStringParam("preferences_user_mefacilyta","").equals("")){
            mTxtInputNameUserMefacilyta.setText(pModel.getStringParam("preferences_user_mefacilyta",""));
        }
        // Only a stored password decides whether logout is shown; a stored user name alone leaves
        // it hidden.
        if(!pModel.getStringParam("preferences_pass_mefacilyta","").equals("")){
            mTxtInputPassUserMefacilyta.setText(pModel.getStringParam("preferences_pass_mefacilyta",""));
            mBtnLogout.setVisibility(View.VISIBLE);
        }else{
            mBtnLogout.setVisibility(View.GONE);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(getResources().getString(R.string.amialcance_automatizaciones));

        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored credentials and the fields; the hidden checkbox's state is not
                // touched.
                removePreferencesUser();
                mBtnLogout.setVisibility(View.GONE);

            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Credentials are checked and the request is built inside downloadAllActions;
                // nothing is saved here.
                downloadAllActions();
            }
        });


        mCheckBoxUseDesktop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    mImagViewMefacilyta.setImageDrawable(getDrawable(R.drawable.logo_mefacilyta_desktop_title));
                }else{
                    mImagViewMefacilyta.setImageDrawable(getDrawable(R.drawable.logo_mefacilyta_title));
                }

            }
        });

        mTxtInputNameAutomat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any non-empty name enables the add button, so a recording can never start with
                // an empty name; clearing the field disables it again.
                if(charSequence.length()>0){
                    mImgButtonAddAutomat.setEnabled(true);
                }else{
                    mImgButtonAddAutomat.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onMessageFromIG(Message uiMessage) {
    }
    @Override
    public void onResume() {
        // The adapter is rebuilt on each resume so the list shows the current contents of the
        // in-memory action map, for example after returning from recording.
        super.onResume();

        mImgButtonAddAutomat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewAutomat();
            }
        });

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerActionSaved);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given the profile's action map itself, keyed by unique ID;
        // updateProfileActions and deleteAction later hand the changed map back to it.
        mAdapter = new AutomatActionAdapter(mContext,profilesList.get(positionP).getmActionsAutomat());
        mRecyclerView.setAdapter(mAdapter);
    }
    private void createNewAutomat() {

        Log.d(TAG,"on Click createNewAutomat");

        // With no running SwitchAccessService instance, the user is sent to accessibility settings
        // and nothing else happens in this call.
        if (SwitchAccessService.getInstance() == null) {
            Toast.makeText(this, R.string.must_active_accessibility_service, Toast.LENGTH_LONG).show();
            startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } else {

            Log.d(TAG," " + Session.getAttribute("ACCESSIBILITY_SERVICE_ENABLED", false));
            // When the session flag is set, the user is told to turn off the scanner and is sent
            // back to MainActivityConfigurator; FLAG_ACTIVITY_CLEAR_TOP drops the activities above
            // it if it is already on the stack.
            if ((boolean)Session.getAttribute("ACCESSIBILITY_SERVICE_ENABLED", false)) {
                Toast.makeText(this, R.string.must_deactivate_scanner, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, MainActivityConfigurator.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else
                {
                // On Android 6.0 and later, writing system settings needs the user's explicit
                // grant; without it the settings screen opens and the recording does not start, so
                // the user has to tap the button again afterwards.
                if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M
                        && !Settings.System.canWrite(getApplicationContext())){

                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 200);
                }else{

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        boolean hasManageOverlayPerm;
                        hasManageOverlayPerm = Settings.canDrawOverlays(this);

                        // The overlay permission is checked next; if it is missing, the settings
                        // screen opens and the method returns before any dialog is shown.
                        if(!hasManageOverlayPerm) {
                            Intent localIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                            localIntent.setData(Uri.parse("package:" + getPackageName()));
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(localIntent);
                            return;
                        }
                    }


                    // A return-to-panels recording needs a delay: with the box checked and both
                    // pickers at 0, only a warning is shown.
                    if(mCheckBox.isChecked() && getMilliseconds() == 0){
                        Toast.makeText(this, R.string.may_introduce_time, Toast.LENGTH_SHORT).show();
                    }else {
                        new MaterialDialog.Builder(mContext)
                                .title(R.string.dialog_start_record_title)
                                .content(R.string.dialog_start_record_content)
                                .positiveText(R.string.dialog_start_record_positive)
                                .negativeText(R.string.dialog_start_record_negative)

                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        TAGS.DEBUG("MILLISECONDS ACTION", "milliseconds " + getMilliseconds());


                                        ParamValue paramValueEdit = new ParamValue();

                                        // The request carries the name, the activity's
                                        // positionProfile extra, the redirect flag and the picked
                                        // duration; the "millisecons" key is used as written.
                                        paramValueEdit.setAttribute("nameAutomat", mTxtInputNameAutomat.getText().toString());
                                        paramValueEdit.setAttribute("positionProfile",positionProfile);
                                        paramValueEdit.setAttribute("redirect2Plafon",mCheckBox.isChecked());
                                        paramValueEdit.setAttribute("millisecons", getMilliseconds());


                                        // The recording request goes through ProcessManager with
                                        // this process ID; the activity then closes itself.
                                        ProcessManager.disptachProcess(10061004,paramValueEdit);

                                        dialog.dismiss();
                                        ((EditAutomatActivity)mContext).finish();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                }
            }
        }

    }

    /**
     * Adds up the two pickers in milliseconds; for example 2 min and 30 s give 2*60*1000 + 30*1000
     * = 150000. The biggest value, 59 min 59 s = 3599000, fits in an int before the widening.
     */
    private long getMilliseconds() {

        long millseconds = 0;
        millseconds += (numberPickerMinutes.getValue()*60*1000);
        millseconds += (numberPickerSeconds.getValue()*1000);

        return  millseconds;
    }

    /**
     * The user name is checked first, so only one field at a time gets the error mark and the
     * focus; the result is true only when both fields are non-empty.
     */
    public boolean checkMefacilytaParams(){

        boolean isCorrect = false;

        if(mTxtInputNameUserMefacilyta.getText().toString().isEmpty()){
            mTxtInputNameUserMefacilyta.setError(getString(R.string.textedit_empy));
            mTxtInputNameUserMefacilyta.requestFocus();
        }else if(mTxtInputPassUserMefacilyta.getText().toString().isEmpty()){
            mTxtInputPassUserMefacilyta.setError(getString(R.string.textedit_empy));
            mTxtInputPassUserMefacilyta.requestFocus();
        }else{
            isCorrect = true;
        }

        return isCorrect;

    }

    /********************************************************/
    /*LLamada para recuperar todas las acciones guardadas
    */

    public void downloadAllActions(){

        // Nothing is sent unless both credential fields are filled in.
        if(checkMefacilytaParams()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userid", getmTxtInputNameUserMefacilyta());
            params.put("password", getmTxtInputPassUserMefacilyta());


            // The request is built from the current field contents, not from the stored
            // preferences, so text typed but not saved is used.
            RequestMefacilyta requestMefacilyta = new RequestMefacilyta(mContext, 1, getResources().getString(R.string.mefacilyta_downloads_all_action_url), params);
            requestMefacilyta.execute();
        }
    }

    /**
     * Merges the given actions into the profile's map by unique ID: a new ID adds an entry and an
     * existing ID replaces the stored action. For example, a map holding IDs a and b merged with
     * b' and c ends up with a, b' and c.
     */
    public void updateProfileActions(ArrayList<ActionBasic> actionBasics){

        HashMap<String,ActionBasic> actionsBasicsHash = profilesList.get(positionP).getmActionsAutomat();
        for(ActionBasic actionBasic : actionBasics){
            actionsBasicsHash.put(actionBasic.getUniqueID(), actionBasic);
        }
        profilesList.get(positionP).setmActionsAutomat(actionsBasicsHash);
        // The whole profile list is saved again so the change outlasts this activity.
        pModel.setProfileList(profilesList);

        ((AutomatActionAdapter)mAdapter).updateActionBasic(actionsBasicsHash);
    }


    /**
     * Removing an ID that is not in the map leaves it unchanged, but the list is still saved and
     * the adapter refreshed.
     */
    public void deleteAction(String uuid){

        HashMap<String,ActionBasic> actionsBasics = profilesList.get(positionP).getmActionsAutomat();

        actionsBasics.remove(uuid);

        profilesList.get(positionP).setmActionsAutomat(actionsBasics);
        pModel.setProfileList(profilesList);

        ((AutomatActionAdapter)mAdapter).updateActionBasic(actionsBasics);


    }

/************************************************************************/
/*GETTER SETTER USER PREFERENCES*/

    public String getmTxtInputNameUserMefacilyta() {
        // Returns the field's current text, which can differ from the stored preference until
        // savePreferencesUser runs.
        return mTxtInputNameUserMefacilyta.getText().toString();
    }

    /**
     * Replaces the field reference only; later reads and writes go through the new view.
     */
    public void setmTxtInputNameUserMefacilyta(TextInputEditText mTxtInputNameUserMefacilyta) {
        this.mTxtInputNameUserMefacilyta = mTxtInputNameUserMefacilyta;
    }

    public String getmTxtInputPassUserMefacilyta() {
        return mTxtInputPassUserMefacilyta.getText().toString();
    }

    public void setmTxtInputPassUserMefacilyta(TextInputEditText mTxtInputPassUserMefacilyta) {
        this.mTxtInputPassUserMefacilyta = mTxtInputPassUserMefacilyta;
    }


    /**
     * Stores the desktop flag and both credentials as they are now, then shows logout, matching
     * the check onCreate makes on the next start.
     */
    public void savePreferencesUser(){

        pModel.setBooleanParam("preferences_isusedesktop",mCheckBoxUseDesktop.isChecked());
        pModel.setStringParam("preferences_user_mefacilyta",mTxtInputNameUserMefacilyta.getText().toString());
        pModel.setStringParam("preferences_pass_mefacilyta",mTxtInputPassUserMefacilyta.getText().toString());
        mBtnLogout.setVisibility(View.VISIBLE);
    }

    /**
     * Empty strings are what onCreate treats as no stored credentials, so logout stays hidden on
     * the next start too.
     */
    private void removePreferencesUser(){
        pModel.setBooleanParam("preferences_isusedesktop",false);
        pModel.setStringParam("preferences_user_mefacilyta","");
        pModel.setStringParam("preferences_pass_mefacilyta","");
        mTxtInputNameUserMefacilyta.setText("");
        mTxtInputPassUserMefacilyta.setText("");
        mBtnLogout.setVisibility(View.GONE);
    }
}
