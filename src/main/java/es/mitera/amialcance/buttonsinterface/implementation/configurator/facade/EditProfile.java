/*
 * Builds the screen for editing one saved profile, found by the name and position passed in the
 * launching intent's extras. onCreate loads the whole profile list from PreferencesModel and finds
 * the profile's index, mPositionP, by name. That index is shared by the access-method radio
 * buttons, the add button and the ScanByAppAdapter that lists per-app scan entries; every change
 * writes the full list back with setProfileList. Other buttons start separate configurators
 * through ProcessManager or send a CommunicationIntent, and onResume refreshes the list and which
 * radio buttons are enabled.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractActivity;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Facade;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScanByApp;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.adapter.ScanByAppAdapter;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import eu.fundacionvf.communication.CommunicationIntent;

import java.util.ArrayList;

@Facade(name = "editProfile")
public class EditProfile extends AbstractActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private FloatingActionButton mButtonAddScanByApp;
    /**
     * Per-app scan entries of the edited profile; the add button replaces this with a fresh read
     * from storage on every click.
     */
    private ArrayList<ScanByApp> mScanAppsAccess;
    PreferencesModel mPModel;
    ArrayList<ProfileAMiAlcance> mProfilesList;
    /**
     * Index of the edited profile in the stored list, found by name; all reads and writes of the
     * profile in this class use it.
     */
    int mPositionP;
    /**
     * Access type read once in onCreate. The radio listeners write the new type to storage but do
     * not update this field.
     */
    int mAccessMethodSelected;

    private RadioButton mRButton;
    private RadioButton mRButton2;
    private RadioButton mRButton3;
    private RadioButton mRButton4;
    private RadioGroup mRGroup;
    private RadioGroup mRGroup2;
    private RadioGroup mRGroup3;
    private RadioGroup mRGroup4;

    private Typeface mTf;

    private String mNameProfile;
    /**
     * Position taken from the intent extras. This, not mPositionP, is the position passed on to
     * the other configurators.
     */
    private int mPositionProfile;
    private float mTextSize;

    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        context = EditProfile.this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mNameProfile = extras.getString("name");
            // Without extras both values keep their defaults, null and 0, and the profile lookup
            // below runs with a null name.
            mPositionProfile = extras.getInt("position");
        }

        SwitchAccessService.checkExternalsScan(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle(getResources().getString(R.string.pc_title_activity_edit_profile) + " " + mNameProfile);

        mPModel = new PreferencesModel(getApplicationContext());
        mProfilesList = mPModel.getProfilesFromPreferences();
        mPositionP = mPModel.getPositionProfile(mProfilesList, mNameProfile);
        // Assumes the lookup returned a valid index into mProfilesList; otherwise get throws
        // IndexOutOfBoundsException.
        mAccessMethodSelected = mProfilesList.get(mPositionP).getAccesType();
        mScanAppsAccess = mProfilesList.get(mPositionP).getmScanerByApp();

        mRButton = (RadioButton) findViewById(R.id.radio_scannerComponent);
        mRButton2 = (RadioButton) findViewById(R.id.radio_scannerComponent2);
        // Starts disabled; updateScanners turns it on once the Session reports a nonzero
        // connection count.
        mRButton2.setEnabled(false);
        mRButton3 = (RadioButton) findViewById(R.id.radio_scannerComponent3);
        mRButton4 = (RadioButton) findViewById(R.id.radio_scannerComponent4);
        mRGroup = (RadioGroup) findViewById(R.id.radioGroup_access);
        mRGroup2 = (RadioGroup) findViewById(R.id.radioGroup_access2);
        mRGroup3 = (RadioGroup) findViewById(R.id.radioGroup_access3);
        mRGroup4 = (RadioGroup) findViewById(R.id.radioGroup_access4);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_vew_scannByapps);
        // The list's size does not depend on its content, so adapter changes don't force the
        // RecyclerView to lay itself out again.
        mRecyclerView.setHasFixedSize(true);

        // LayoutManager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Adapter objects
        mAdapter = new ScanByAppAdapter(this, mPositionP);
        mRecyclerView.setAdapter(mAdapter);


        mButtonAddScanByApp = (FloatingActionButton) findViewById(R.id.btn_Anadir_app);
        mButtonAddScanByApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Reads from storage on each click rather than from the list loaded in onCreate,
                // so the new entry goes after whatever is saved at that moment.
                mScanAppsAccess = mPModel.getProfilesFromPreferences().get(mPositionP).getmScanerByApp();

                // Placeholder entry with both numeric fields 0, an empty string and the two prompt
                // texts, which the adapter row shows until the user picks an app and a scan.
                mScanAppsAccess.add(new ScanByApp(0, 0, getResources().getString(R.string.btn_selectApp), "", getResources().getString(R.string.btn_selectScan)));
                // A second read gives a full profile list to place the extended entry list into
                // before the whole list is saved.
                ArrayList<ProfileAMiAlcance> mProfilesAddScan = mPModel.getProfilesFromPreferences();

                mProfilesAddScan.get(mPositionP).setmScanerByApp(mScanAppsAccess);
                mPModel.setProfileList(mProfilesAddScan);

                ((ScanByAppAdapter)mAdapter).notifyMyChanges();
            }
        });


        /********************************
         *  LISTENER METHOD SELECTION
         ********************************/
        mRButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each radio button sits in its own RadioGroup, so the group cannot make them
                // exclusive; each listener clears its own group and then sets all four buttons by
                // hand.
                mRGroup.clearCheck();
                mRButton.setChecked(true);
                mRButton2.setChecked(false);
                mRButton3.setChecked(false);
                mRButton4.setChecked(false);

                // Takes the profile list from the adapter rather than the one loaded in onCreate,
                // so the list written back is the adapter's copy, reloaded from storage in
                // onResume, with the new access type set on it.
                mProfilesList = ((ScanByAppAdapter)mAdapter).getProfiles();

                // Each button stores a fixed access type: this one 0, then 1, 3 and 4 for the
                // others. Type 2 has no button here.
                mProfilesList.get(mPositionP).setAccesType(0);

                mPModel.setProfileList(mProfilesList);
            }
        });

        mRButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mRGroup2.clearCheck();
                mRButton.setChecked(false);
                mRButton2.setChecked(true);
                mRButton3.setChecked(false);
                mRButton4.setChecked(false);

                mProfilesList = ((ScanByAppAdapter)mAdapter).getProfiles();

                mProfilesList.get(mPositionP).setAccesType(1);

                mPModel.setProfileList(mProfilesList);
            }
        });

        mRButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mRGroup3.clearCheck();
                mRButton.setChecked(false);
                mRButton2.setChecked(false);
                mRButton3.setChecked(true);
                mRButton4.setChecked(false);

                mProfilesList = ((ScanByAppAdapter)mAdapter).getProfiles();

                mProfilesList.get(mPositionP).setAccesType(3);

                mPModel.setProfileList(mProfilesList);
            }
        });

        mRButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mRGroup4.clearCheck();
                mRButton.setChecked(false);
                mRButton2.setChecked(false);
                mRButton3.setChecked(false);
                mRButton4.setChecked(true);

                mProfilesList = ((ScanByAppAdapter)mAdapter).getProfiles();

                mProfilesList.get(mPositionP).setAccesType(4);

                mPModel.setProfileList(mProfilesList);
            }
        });

        // Restores the stored choice. setChecked does not fire the OnClickListeners, so this
        // writes nothing back to storage. A type other than 0, 1, 3 or 4 leaves every button
        // unchecked.
        if(mAccessMethodSelected == 0)
            mRButton.setChecked(true);
        if(mAccessMethodSelected == 1)
            mRButton2.setChecked(true);
        if(mAccessMethodSelected == 3)
            mRButton3.setChecked(true);
        if(mAccessMethodSelected == 4)
            mRButton4.setChecked(true);

        /*****************************************
         *  WE HAVE TO LAUNCH THE CONFIGURATOR FOR COMPONENT SCAN SETTINGS
         *****************************************/
        ImageButton mEditComponentScan = (ImageButton)findViewById(R.id.buttonComponentScanEdit);
        mEditComponentScan.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The configurator gets the position and name strings, plus scannerType "0";
                // ProcessManager dispatches it by number.
                ParamValue paramValueEditComponentScanner = new ParamValue();
                paramValueEditComponentScanner.setAttributeString("position", String.valueOf(mPositionProfile));
                paramValueEditComponentScanner.setAttributeString("name",mNameProfile);
                paramValueEditComponentScanner.setAttributeString("scannerType", String.valueOf(0));
                ProcessManager.disptachProcess(51, paramValueEditComponentScanner);
            }
        });

        /***********************************************************************
         *  WE HAVE TO LAUNCH THE EVA CONFIGURATOR FOR FACIAL COMPONENT SETTINGS
         ************************************************************************/
        ImageButton mEditEvaFacial = (ImageButton)findViewById(R.id.buttonComponentScanEdit3);
        mEditEvaFacial.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Shows the items of the eva_modes array; choosing one sends the chosen index as a
                // string.
                new MaterialDialog.Builder(context)
                        .title(R.string.eva_facial_scanner)
                        .items(R.array.eva_modes)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // The application context is used both to build the intent and to
                                // send it.
                                Context mContext = context.getApplicationContext();
                                CommunicationIntent ci = new CommunicationIntent(
                                        mContext,
                                        "amialcance.evafacialmouse",
                                        10031004,
                                        "open_settings");
                                // Only the first four items send anything: picking the third item
                                // gives which == 2 and sends "arg" as "2". Any later item closes
                                // the dialog without sending.
                                if (which == 0) {
                                    ci.setParams("arg","0");
                                    ci.sendEvent(mContext);
                                } else if (which == 1) {
                                    ci.setParams("arg","1");
                                    ci.sendEvent(mContext);
                                } else if (which == 2) {
                                    ci.setParams("arg","2");
                                    ci.sendEvent(mContext);
                                } else if (which == 3) {
                                    ci.setParams("arg","3");
                                    ci.sendEvent(mContext);
                                }
                            }
                        })
                        .show();

            }
        });

        /********************************************************
         *  WE HAVE TO LAUNCH THE CONFIGURATOR FOR PERIPHERALS
         ********************************************************/
        ImageButton mEditPeripherals = (ImageButton)findViewById(R.id.buttonPeripheralSettings);
        mEditPeripherals.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Same position and name pair as the component-scan button, but without
                // scannerType, and dispatched under a different process number.
                ParamValue paramValueEditPeripherals = new ParamValue();
                paramValueEditPeripherals.setAttributeString("position", String.valueOf(mPositionProfile));
                paramValueEditPeripherals.setAttributeString("name", mNameProfile);
                ProcessManager.disptachProcess(52, paramValueEditPeripherals);
            }
        });

        /*************************************************************
         *  WE HAVE TO LAUNCH THE CONFIGURATOR FOR AUTOMATIZATIONS
         **************************************************************/
        ImageButton mEditAutommat = (ImageButton)findViewById(R.id.buttonAutomatizationEdit);
        mEditAutommat.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Same parameters as the peripherals button; only the process number differs.
                ParamValue paramValueEditAutomat = new ParamValue();
                paramValueEditAutomat.setAttributeString("position", String.valueOf(mPositionProfile));
                paramValueEditAutomat.setAttributeString("name", mNameProfile);
                ProcessManager.disptachProcess(54, paramValueEditAutomat);
            }
        });
    }

    /**
     * Sets which access methods can be chosen from flags that other parts of the app keep in the
     * Session. Called from onResume, so it reruns each time the screen comes back.
     */
    private void updateScanners(){
        // Defaults to 0 when the attribute is absent, so the second button stays disabled. Nothing
        // here turns it off again once it has been enabled.
        int numConnected = (Integer)Session.getAttribute("M4ALLCONECTED", 0);
        if(numConnected != 0){ mRButton2.setEnabled(true); }

        boolean evaIsOpen = (Boolean)Session.getAttribute("EVAISOPEN", false);
        // The third button is enabled only while the Session says EVA is open. When it is not, the
        // button is disabled. If the type read at start is 2, clicking the first button stores
        // type 0 and the field is set to match.
        if (evaIsOpen){
            mRButton3.setEnabled(true);
        } else {
            mRButton3.setEnabled(false);
            if(mAccessMethodSelected == 2) {
                mRButton.performClick();
                mAccessMethodSelected = 0;
            }
        }
    }

    /**
     * Messages from AbstractActivity's channel are ignored on this screen.
     */
    @Override
    public void onMessageFromIG(Message msg) {
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The other configurators may have saved this profile while this screen was away.
        ((ScanByAppAdapter)mAdapter).notifyMyChanges();
        // Runs after the refresh so the radio buttons follow the Session state each time the
        // screen is shown again.
        updateScanners();
    }

}
