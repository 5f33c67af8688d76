/*
 * Runs the configuration screen that lists the stored profiles, lets the user add, delete and
 * select one, and turns scanning on or off with a switch. Profiles are read from and written
 * through PreferencesModel. mProfilesList is the same list object the row adapter shows, so
 * changes to it followed by notifyDataSetChanged update the screen. The switch listener works from
 * the current profile's access type: checkScanType2TurnOn starts the mode for types 0, 1, 3 and 4
 * and unchecks the switch when a condition fails, while unchecking stops scanning and sends stop
 * events. State is shared with other components through static Session attributes, the running
 * SwitchAccessService instance and the static switch that switchOff unchecks.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractActivity;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.Facade;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScannerComponent;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import eu.fundacionvf.communication.CommunicationIntent;

import java.util.ArrayList;
import java.util.List;

import static es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS.AMIALCANCE_AC_SERVICE;
import static es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS.DEBUG;

/**
 * This activity allow you to choose the profile that the apps will use
 *
 */

@Facade(name = "mainActivityConfigurator")
public class MainActivityConfigurator extends AbstractActivity {

    private final String TAG = getClass().getSimpleName();
    /**
     * Set to the running instance in onCreate and used as the Context for dialogs, preferences and
     * the static checkExternalsScan calls; it is null until the first onCreate.
     */
    public static MainActivityConfigurator sContext;

    private static Switch sAutoScanSwitch; // keep it static to access from other class in switchOff method
    /**
     * Base text size picked from the screen size class in onCreate; the heading uses 1.5 times it
     * and the error toast 1.9 times it.
     */
    private float mTextSize;

    private Typeface mTf;
    private myAdapter mAdapter;
    private String packageName;

    ListView mProfileListView;
    /**
     * The first adapter receives this list and createNameDialog passes it to its new adapter, so
     * additions and removals here are what the rows show once notifyDataSetChanged runs.
     */
    ArrayList<ProfileAMiAlcance> mProfilesList;

    // SharedPreferences for controller profiles.
    private static final String PROFILE_PREFERENCES = "profilepreferences";
    /**
     * Reassigned after several writes; onCreate and removeProfile read PROFILE_SELECTED_POS
     * through it.
     */
    SharedPreferences mSettingsProfile;
    private static final String PROFILE_LIST = "profilelist";
    private static final String PROFILE_SELECTED_POS = "profileselectedpos";

    /**
     * Index in mProfilesList of the selected profile; the row at this position gets its radio
     * checked and the highlight colour.
     */
    protected int mPosselected = 0;
    ParamValue mParamValue = new ParamValue();

    /**
     * Source of the profile list, the current profile and the boolean and int preference writes.
     * It is created in onCreate before super.onCreate runs.
     */
    public PreferencesModel pModel;

    /**
     * The only request code onActivityResult acts on.
     */
    private static final int MANAGE_OVERLAY_PERMISSION_REQUEST = 10001;
    private boolean checkState = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Assigned first because the rest of this method and the listeners use sContext, for
        // example for the default SharedPreferences below.
        sContext = this;
        pModel =  new PreferencesModel(getApplicationContext());
        super.onCreate(savedInstanceState);

        packageName = getPackageName();

        setContentView(R.layout.activity_main_configurator);

        // The static switch is bound here, before any listener, onResume or switchOff can use it.
        sAutoScanSwitch = (Switch) findViewById(R.id.mySwitch);


        try{
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }catch (Exception e){
            e.printStackTrace();
        }
        // disables back navigation symbol (arrow)

        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mTf = Typeface.createFromAsset(getAssets(), "vodafonerg.ttf");

        // Masks the size class out of screenLayout. For example, a NORMAL screen gives 12, so the
        // heading below is 18 and the toast text 22.8. Undefined, large and unknown classes all
        // get 16.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                mTextSize = 16;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                mTextSize = 8;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                mTextSize = 12;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                mTextSize = 16;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                mTextSize = 22;
                break;
            default:
                mTextSize = 16;
                break; // todas
        }

        /**
         * Button that add a profile to the list
         */
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.confBotonAnadir);

        // The add button only opens the name dialog; validation and saving happen in that dialog's
        // positive button.
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createNameDialog();
            }
        });

        TextView textAcc = (TextView) findViewById(R.id.textView2);
        textAcc.setText(R.string.pc_activeBarrido);
        textAcc.setTextSize(mTextSize * 1.5f);
        textAcc.setTypeface(mTf);

        /**
         * Load the available profiles that exist until now
         */
        mProfilesList = new ArrayList<ProfileAMiAlcance>();

        // When no profiles are stored, a single General profile is created, stored as the whole
        // list and selected at position 0. The first row never gets a delete button, so this
        // profile cannot be removed from this screen.
        mProfilesList = pModel.getProfilesFromPreferences();
        mSettingsProfile = pModel.getSharedPrefs();

        if (mProfilesList.size() == 0) {
            ProfileAMiAlcance generalProfile = new ProfileAMiAlcance("General");
            mProfilesList.add(0, generalProfile);

            List<ProfileAMiAlcance> profilesAux = new ArrayList<ProfileAMiAlcance>();
            profilesAux.add(generalProfile);

            pModel.setProfileList(profilesAux);

            pModel.setIntParam(PROFILE_SELECTED_POS,0);
            mPosselected = 0;
        }else{
            // Otherwise the stored selection is used; when the key is missing, 9999 matches no row
            // of a shorter list, so no radio starts checked.
            mPosselected = mSettingsProfile.getInt(PROFILE_SELECTED_POS, 9999);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        // The stored auto-scan flag, with a resource default, is only logged; the switch's first
        // state comes from the session attribute further down.
        boolean autoScanChecked = prefs.getBoolean(sContext.getString(R.string.pref_key_auto_scan_enabled), Boolean.parseBoolean(sContext.getString(R.string.pref_auto_scan_default_value)));
        DEBUG(AMIALCANCE_AC_SERVICE, "autoscanchecked:" + autoScanChecked);

        DEBUG(AMIALCANCE_AC_SERVICE, "MainConfigurator autoscan:" + autoScanChecked);

        // EVAISOPEN is reset to false on each creation; access type 3 in checkScanType2TurnOn only
        // starts once something later sets it to true.
        Session.setAttribute("EVAISOPEN", false);

        if ( (null != SwitchAccessService.getInstance()))
        {
            SwitchAccessService.checkExternalsScan(sContext);
        }




        if ( (Integer) Session.getAttribute("M4ALLCONECTED", 0) == 0)
        {
        }

        // The first state is set before the listener is attached, so it does not run the on or off
        // branches.
        sAutoScanSwitch.setChecked((boolean)Session.getAttribute("ACCESSIBILITY_SERVICE_ENABLED", false));
        // Both branches run only when settingPermission returns true. Otherwise that call has
        // opened the write-settings screen, and the switch keeps the user's new state with nothing
        // else changed.
        sAutoScanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pModel.getcurrentProfile().getScannerComponent();
                int mMefacilytaIconStatus = (Integer) Session.getAttribute("M4ALLCONECTED", 0);
                // accessMethod decides which mode is started below or which extra dispatch the off
                // branch makes.
                int accessMethod = pModel.getcurrentProfile().getAccesType();


                if (settingPermission()) {
                    if (isChecked) {
                        DEBUG(AMIALCANCE_AC_SERVICE, "Configurator is checked");
                        sAutoScanSwitch.setChecked(isChecked);

                        Context context = (Context) Session.getAttribute("CONTEXT", null);
                        // A setChecked(false) made inside this call does not fire this listener
                        // again, so each failure path stores pref_key_auto_scan_enabled itself, and
                        // the session flag follows the switch as the call left it.
                        checkScanType2TurnOn(context, accessMethod);
                        Session.setAttribute("ACCESSIBILITY_SERVICE_ENABLED",sAutoScanSwitch.isChecked());
                        // With no running service an uncancelable dialog is shown. Both of its
                        // buttons uncheck the switch, which runs this listener's off branch when
                        // the switch is still checked.
                        if ( null == SwitchAccessService.getInstance())
                        {  // Init alert dialog is services is off
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(sContext);
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(sContext.getString(R.string.not_enable_accessibilityService));
                            alertDialog.setMessage(sContext.getString(R.string.enable_accessibilityService));
                            alertDialog.setPositiveButton(sContext.getString(R.string.activate), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivityConfigurator.this.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                    sAutoScanSwitch.setChecked(false);
                                }
                            });
                            alertDialog.setNegativeButton(sContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    sAutoScanSwitch.setChecked(false);
                                }
                            });
                            alertDialog.show();
                        } else
                        {
                            // Called after checkScanType2TurnOn, so enableScanning sees the
                            // scan_by_app_now value that call stored. For type 0 that value is 0,
                            // the only case in which auto scan is activated.
                            checkPermission();
                            // SwitchAccessService is on
                            SwitchAccessService.checkExternalsScan(sContext);

                            SwitchAccessService.getInstance().checkOverlay();

                        }

                    } else {


                        // Off branch: clears the session flags and the stored preference first,
                        // dispatches three processes, stops the running service's scan, sends a
                        // stop event and hides the overlay.
                        Session.setAttribute("ACCESSIBILITY_SERVICE_ENABLED", false);
                        Session.setAttribute("scan_by_app_now", -1);

                        ProcessManager.disptachProcess(10011004, null);
                        ProcessManager.disptachProcess(10061002, null);
                        ProcessManager.disptachProcess(10031106, null);
                        pModel.setBooleanParam("pref_key_auto_scan_enabled", false);
                        Session.setAttribute("SWITCH_ACCESS", false);

                        if (null != SwitchAccessService.getInstance()) {
                            // Stopping the scan needs settingPermission again, so without write
                            // permission this call can open the write-settings screen a second
                            // time.
                            if (settingPermission()) {
                                SwitchAccessService.getInstance().restartinitialTime();
                                SwitchAccessService.getInstance().clearFLAG();
                                SwitchAccessService.getAutoScanInstance().stopScan();

                            }
                        }

                        if (accessMethod == 1 || accessMethod == 4) {
                            Context context = (Context) Session.getAttribute("CONTEXT", null);
                            ProcessManager.disptachProcess(10011004, null);
                        }
                        // The stop event is sent for every access type, not only for type 3, which
                        // sent the matching start event.
                        Context context = (Context) Session.getAttribute("CONTEXT", null);
                        CommunicationIntent ci;
                        ci = new CommunicationIntent(context, "amialcance.evafacialmouse", 10031002, "stop");
                        ci.sendEvent(context);
                        if (null != SwitchAccessService.getInstance()) {
                            SwitchAccessService.getInstance().hideOverlay();
                        }

                    }
                }
            }
        });


        // The adapter copies mPosselected at construction, but row highlighting later reads the
        // outer field directly.
        mAdapter = new myAdapter(this, mProfilesList);
        mProfileListView = (ListView) findViewById(R.id.listViewProfiles);
        mProfileListView.setAdapter(mAdapter);

        if (null != SwitchAccessService.getInstance())
        {
            SwitchAccessService.checkExternalsScan(MainActivityConfigurator.this);
        }
    }
    /**
     * Starts the mode for the given access type. On each failure path it unchecks the switch and
     * stores false for pref_key_auto_scan_enabled; types other than 0, 1, 3 and 4 do nothing. The
     * context comes from the CONTEXT session attribute and only type 3 uses it.
     */
    public void checkScanType2TurnOn(Context context, final int accessMethod)
    {
        switch(accessMethod)
        {
            // Type 0 needs only a running service. It records the mode in the session, keeps this
            // window's screen on and asks the service to keep it awake, resets the service's
            // initial timeout and dispatches a process.
            case 0:

                pModel.setBooleanParam("pref_key_auto_scan_enabled", true);
                Session.setAttribute("SWITCH_ACCESS", true);

                Session.setAttribute("ACCESSMETHOD", 0);
                if (null != SwitchAccessService.getInstance())
                {
                    Session.setAttribute("scan_by_app_now", 0);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    SwitchAccessService.getInstance().setmDefInitialTimeOut();


                    SwitchAccessService.getInstance().keepScreenAwake();  // Set keep screen On
                    ProcessManager.disptachProcess(10061001, null);




                }else
                {
                    sAutoScanSwitch.setChecked(false);
                    Session.setAttribute("SWITCH_ACCESS", false);
                    pModel.setBooleanParam("pref_key_auto_scan_enabled", false);

                }
                break;
            case 1:
                // Type 1 needs overlay permission, a running service, MEFACILYTA_CLICK false and
                // M4ALLCONECTED equal to 1. checkPermission is evaluated first, so it may open the
                // overlay settings or call enableScanning even when a later condition fails.
                boolean mMefacilytaBoxMode = (boolean)Session.getAttribute("MEFACILYTA_CLICK", false);
                DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "mefacilytaclick:" + mMefacilytaBoxMode);
                if (checkPermission() && (null != SwitchAccessService.getInstance()) && !mMefacilytaBoxMode)
                {
                    if ( (Integer) Session.getAttribute("M4ALLCONECTED", 0) == 1)
                    {
                        Session.setAttribute("ACCESSMETHOD", 1);
                        ProcessManager.disptachProcess(10011003, null);
                    }else
                    {
                        sAutoScanSwitch.setChecked(false);
                        pModel.setBooleanParam("pref_key_auto_scan_enabled", false);
                    }
                }else
                {
                    sAutoScanSwitch.setChecked(false);
                    pModel.setBooleanParam("pref_key_auto_scan_enabled", false);
                }
                break;
            // Type 4 has the same checks as type 1 except the MEFACILYTA_CLICK flag. On success it
            // sets both ACCESSMETHOD and scan_by_app_now to 4 before dispatching.
            case 4:
                DEBUG(AMIALCANCE_AC_SERVICE, "MainActivityConfigurator MEFACILYTA_CLICK");
                if (checkPermission() && null != SwitchAccessService.getInstance())
                {
                    if ( (Integer) Session.getAttribute("M4ALLCONECTED", 0) == 1)
                    {
                        DEBUG(AMIALCANCE_AC_SERVICE, "M4ALL CONNECTED");
                        Session.setAttribute("ACCESSMETHOD", 4);
                        Session.setAttribute("scan_by_app_now", 4);

                        // Saves the current EXECUTE_CLICK before forcing it to "1"; when
                        // EXECUTE_CLICK is unset, the saved value is also "1".
                        Session.setAttribute("PREV_EXECUTE_CLICK", Session.getAttributeString("EXECUTE_CLICK", "1"));
                        Session.setAttribute("EXECUTE_CLICK", "1");

                        ProcessManager.disptachProcess(10011003, null);
                    }else
                    {
                        DEBUG(AMIALCANCE_AC_SERVICE, "M4ALL NOT CONNECTED");
                        sAutoScanSwitch.setChecked(false);
                        Session.setAttribute("scan_by_app_now", -1);
                        pModel.setBooleanParam("pref_key_auto_scan_enabled", false);
                    }
                }else
                {
                    sAutoScanSwitch.setChecked(false);
                    pModel.setBooleanParam("pref_key_auto_scan_enabled", false);
                }
                break;
            case 3:
                // mCurrentAccessinApp stays 0 if reading or casting the session value throws.
                int mCurrentAccessinApp = 0;
                try {
                    mCurrentAccessinApp = (Integer) Session.getAttribute("scan_by_app_now", "-1");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Type 3 needs write-settings permission and a running service. When EVAISOPEN is
                // true it sends a start event and sets the mode to 3. The check after it keeps the
                // switch on only when scan_by_app_now already was 3 or was just set to 3; for
                // example, with EVAISOPEN false and a stored 0, the switch is unchecked and the
                // preference stored false.
                if (settingPermission() && null != SwitchAccessService.getInstance())
                {

                    if ((boolean)Session.getAttribute("EVAISOPEN", false)) {
                        Session.setAttribute("ACCESSMETHOD", 3);
                        Session.setAttribute("scan_by_app_now", 3);

                        mCurrentAccessinApp = 3;
                        Session.setAttributeString("EVAMODE", "0");

                        CommunicationIntent ci;
                        ci = new CommunicationIntent(context, "amialcance.evafacialmouse", 10031001, "start");
                        ci.sendEvent(context);
                        ProcessManager.disptachProcess(10031105, null);

                        sAutoScanSwitch.setChecked(true);

                    }
                    DEBUG(AMIALCANCE_AC_SERVICE, "mCurent prev EVA OPEN:" + mCurrentAccessinApp);
                    if ( mCurrentAccessinApp != 3)
                    {
                        DEBUG(AMIALCANCE_AC_SERVICE, "CHECKED EVA IS NOT OPEN");
                        sAutoScanSwitch.setChecked(false);
                        pModel.setBooleanParam("pref_key_auto_scan_enabled", false);
                    }
                }else
                {
                    DEBUG(AMIALCANCE_AC_SERVICE, " CHECKED EVA NULL");
                    sAutoScanSwitch.setChecked(false);
                    pModel.setBooleanParam("pref_key_auto_scan_enabled", false);
                }
                break;
            default:
                break;
        }


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu);
        return true;
    }

    /**
     * when select about at settings it opens the about screen
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item1 opens AboutActivity; any other item goes to the superclass, and its result is
        // returned.
        boolean value = false;
        switch (item.getItemId()) {
            case R.id.item1:
                Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
                value = true;
                break;

            default:

                value = super.onOptionsItemSelected(item);
        }

        return value;

    }


    /**
     * Adapter in order to manage the number of elements in the list
     *
     *
     */
    class myAdapter extends BaseAdapter implements OnClickListener {

        private LayoutInflater inflater = null;
        private int positionSelected;
        /**
         * Rows are built from this list, which is the list passed in and not a copy.
         */
        private List<ProfileAMiAlcance> profiles;


        public myAdapter(Context c, List<ProfileAMiAlcance> profiles) {
            this.profiles = profiles;
            positionSelected = mPosselected;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {

            return profiles != null ? profiles.size() : -1;

        }

        @Override
        public String getItem(int arg0) {

            return profiles != null ? profiles.get(arg0).getProfileName() : null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so each row's
            // listeners capture the current position.
            View vi = inflater.inflate(R.layout.row_item_profile, null);

            TextView nameProfile = (TextView) vi.findViewById(R.id.textviewprofile1);
            nameProfile.setText(profiles.get(position).getProfileName());
            TextView uuidProfile = (TextView) vi.findViewById(R.id.tv_uuidviewprofile);
            uuidProfile.setText(profiles.get(position).get_id());

            ImageButton btnProfileEdit = (ImageButton) vi.findViewById(R.id.buttonProfileEdit);
            btnProfileEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The name is read from the row's own TextView and sent with the position as a
                    // string to process 50 through ProcessManager.
                    String text = ((TextView) ((View) v.getParent()).findViewById(R.id.textviewprofile1)).getText().toString();
                    ParamValue paramValueEdit = new ParamValue();
                    paramValueEdit.setAttributeString("position", String.valueOf(position));
                    paramValueEdit.setAttributeString("name", text);

                    ProcessManager.disptachProcess(50, paramValueEdit);
                }
            });

            ImageButton btnProfileDelete = (ImageButton) vi.findViewById(R.id.buttonProfileDelete);
            // Row 0 never gets a delete button, so the first profile stays in the list.
            if (position > 0) {
                btnProfileDelete.setVisibility(View.VISIBLE);
                btnProfileDelete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try{
                        String text = ((TextView) ((View) v.getParent()).findViewById(R.id.textviewprofile1)).getText().toString();
                        showDialogDelete(text, position);}catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else{
                btnProfileDelete.setVisibility(View.GONE);
            }
            final RadioButton radioListProfiles = (RadioButton) vi.findViewById(R.id.radio_listprofile1);
            // With a single profile its radio is disabled, so the selection cannot be changed by
            // tapping.
            if (profiles.size() == 1) {
                radioListProfiles.setEnabled(false);

            }

            radioListProfiles.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton radio, boolean isChecked) {
                    // The profile is found by the id shown in the row rather than by position; if
                    // ids repeat, the last match wins.
                    String uuid = ((TextView) ((View) radio.getParent()).findViewById(R.id.tv_uuidviewprofile)).getText().toString();
                    if (isChecked == true) {

                        for (int i = 0; i < mProfilesList.size(); i++){
                            if (mProfilesList.get(i).get_id().equals(uuid)){
                                mPosselected = i;
                            }
                        }
                        ((BaseAdapter) mProfileListView.getAdapter()).notifyDataSetChanged();
                        mParamValue.setAttribute("key", PROFILE_SELECTED_POS);
                        mParamValue.setAttribute("value", String.valueOf(mPosselected));

                        // Stores the new index so the next onCreate selects the same row; the
                        // notifyDataSetChanged above redraws the rows so only that row stays
                        // checked and highlighted.
                        pModel.setIntParam(PROFILE_SELECTED_POS, mPosselected);
                        mSettingsProfile = sContext.getSharedPreferences(PROFILE_PREFERENCES, 0);




                    } else {
                        // Unchecking only redraws and leaves mPosselected unchanged.
                        notifyDataSetChanged();
                    }
                }
            });



            // The listener is attached before this call, so checking the selected row's radio runs
            // it once more with the same id, and it stores the same index again.
            if (position == mPosselected) {
                radioListProfiles.setChecked(true);


                // The selected row gets a half-transparent (alpha 125 of 255) orange-yellow
                // background; the others get white.
                vi.setBackgroundColor(Color.argb(125, 250, 185, 19));

            } else {
                radioListProfiles.setChecked(false);
                vi.setBackgroundColor((Color.WHITE));
            }
            return vi;
        }

        @Override
        public void onClick(View v) {


        }
    }


    /**
     * Returns false only on API 23 and above without overlay permission. In that case it unchecks
     * the switch and opens the overlay settings screen for this package in a new task. Otherwise
     * it returns true and, when the service is running, calls enableScanning as a side effect.
     */
    private boolean checkPermission() {
        boolean isValid = true;
        if(Build.VERSION.SDK_INT < 23)
        {
            if (null != SwitchAccessService.getInstance())
            {
                enableScanning();
            }

        } else if(!Settings.canDrawOverlays(this)) {
            sAutoScanSwitch.setChecked(false);
            Intent localIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            localIntent.setData(Uri.parse("package:" + getPackageName()));
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
            isValid = false;
        }else if (null != SwitchAccessService.getInstance()) {
            enableScanning();
        }

        return isValid;

    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without overlay permission the activity finishes; with it and a running service,
        // scanning is enabled. Any other request code is ignored.
        if(requestCode == MANAGE_OVERLAY_PERMISSION_REQUEST) {
            if (!Settings.canDrawOverlays(this)) {
                //SYSTEM_ALERT_WINDOW permission not granted...
                finish();
            }else if (null != SwitchAccessService.getInstance()) {
                enableScanning();
            }
        }
    }
    /**
     * Callers must make sure SwitchAccessService has an instance, because initOverlay is called on
     * it before the null check. Auto scan starts only when the current profile's scanner type is 0
     * and scan_by_app_now is 0; if reading that value throws, it stays -1 and auto scan is
     * skipped.
     */
    private void enableScanning()
    {
        int mCurrentAccessinApp = -1;
        try {
            mCurrentAccessinApp = (Integer) Session.getAttribute("scan_by_app_now", "-1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        SwitchAccessService.getInstance().initOverlay();
        ScannerComponent currentScanner = pModel.getcurrentProfile().getScannerComponent();

        // auto scan is activated only for switch scanning in the current app access
        if ( (null != SwitchAccessService.getInstance()) && (currentScanner.getScannerType() == 0)  && (mCurrentAccessinApp == 0))
        {


            SwitchAccessService.getAutoScanInstance().autoScanActivated(false);

        }
    }

    /**
     * Compares names after lowercasing both. For example, with General stored, "general" or
     * "GENERAL" counts as existing. The loop does not stop at the first match, but the result is
     * the same, and an empty list gives false.
     */
    public boolean checkIfProfileExists(ArrayList<ProfileAMiAlcance> profilesAux, String newProfile) {

        boolean exists = false;
        for (int i = 0; i < profilesAux.size(); i++) {
            if (profilesAux.get(i).getProfileName().toLowerCase().compareTo(newProfile.toLowerCase()) == 0) {
                exists = true;
            }
        }
        return exists;

    }

    @Override
    public void onResume() {
        super.onResume();
        // When the service is not running, the switch is looked up again and unchecked, which runs
        // the listener's off branch if it was checked. With the service running, external scanning
        // is rechecked as in onCreate.
        if ( null == SwitchAccessService.getInstance())
        { // SwitchAccessServie is off
            sAutoScanSwitch = (Switch) findViewById(R.id.mySwitch);
            sAutoScanSwitch.setChecked(false);
        }else
        {
            SwitchAccessService.checkExternalsScan(sContext);
        }
    }

    /**
     * Dialog with a text field. Its only button validates the name, appends the profile, stores
     * the whole list and rebinds the list view to a new adapter over the same list.
     */
    protected void createNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
        builder.setMessage(getString(R.string.pc_profileName));
        final EditText input = new EditText(sContext);
        builder.setView(input);


        builder.setPositiveButton(getString(R.string.pc_botonAccept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // An empty name and the name of an existing profile (case ignored) are
                    // rejected. Whitespace-only names are accepted here.
                    if (checkIfProfileExists(mProfilesList, input.getText().toString())) {
                        createToast(getResources().getString(R.string.pc_errornameexists));
                    } else if (input.getText().toString().length() > 0) {
                        // add an element to the list
                        ProfileAMiAlcance newProfile = new ProfileAMiAlcance(input.getText().toString());

                        // Appended at the end, so existing positions, including mPosselected, keep
                        // their meaning.
                        mProfilesList.add( newProfile);

                        pModel.setProfileList(mProfilesList);

                        mSettingsProfile = sContext.getSharedPreferences(PROFILE_PREFERENCES, 0);

                        mProfileListView.setAdapter(new myAdapter(sContext, mProfilesList));
                        ((BaseAdapter) mProfileListView.getAdapter()).notifyDataSetChanged();
                    } else {
                        createToast(getResources().getString(R.string.pc_errorname));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();

    }


    private void createToast(String txt) {

        // Custom toast view: the app font with light gray text on a dark red background, centred
        // vertically and shown for the long duration.
        TextView text = new TextView(this);
        text.setTypeface(mTf);
        text.setText(txt);
        text.setBackgroundColor(0xffbd0000);
        text.setTextColor(0xffd3d3d3);
        text.setPadding(5, 5, 5, 5);
        text.setTextSize(mTextSize * 1.9f);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(text);
        toast.show();
    }

    /**
     * function in order to show the dialog that asks to delete or not
     */
    protected void showDialogDelete(final String text, final int position) {
        try{
        // Deletion happens only on the confirm button; removeProfile finds the entry by position,
        // not by the name passed along with it.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.pc_deleteEntry))
                .setMessage(getString(R.string.pc_confirmDelete))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        removeProfile(text, position);

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();}catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Removes the entry at position from both the shown list and a list freshly read from
     * preferences, so both must be in the same order, and then stores the shortened list. The
     * selection index is shifted: deleting the selected row resets it to 0, and deleting a row
     * above it lowers it by one, for example selected 3 and deleted 1 gives 2. Any exception, such
     * as an index out of range, is printed and the remaining steps are skipped.
     */
    protected void removeProfile(String text, int position) {
        try {
            mProfilesList.remove(position);
            ((BaseAdapter) mProfileListView.getAdapter()).notifyDataSetChanged();
            ArrayList<ProfileAMiAlcance> listAux = pModel.getProfilesFromPreferences();
            listAux.remove(position);

            mSettingsProfile = pModel.getSharedPrefs();
            mPosselected = mSettingsProfile.getInt(PROFILE_SELECTED_POS, 9999);

            if (mPosselected == position) {
                mPosselected = 0;
            } else if (mPosselected > position) {
                mPosselected--;
            }

            pModel.setProfileList(listAux);

            mSettingsProfile = pModel.getSharedPrefs();
        }catch (Exception e){
            e.printStackTrace();
        }
    }





    // You have to keep this static to access it from other class!!!
    public static void switchOff() {
        // Unchecks the shared switch, which runs the listener's off branch when it was checked.
        // onCreate must have run first, because the field is assigned there.
        sAutoScanSwitch.setChecked(false);
    }


    /**
     * Messages are ignored by this activity.
     */
    @Override
    public void onMessageFromIG(Message msg) {

    }
    /**
     * Below API 23, or when the app may already write system settings, returns true with no side
     * effects. Otherwise it opens the write-settings screen for this package with request code 200
     * and returns false.
     */
    public boolean settingPermission() {
        boolean checkIsTrue  = true;

        if (android.os.Build.VERSION.SDK_INT >= 23 && !android.provider.Settings.System.canWrite(getApplicationContext())) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 200);
            checkIsTrue = false;
        }
        return checkIsTrue;
    }


}
