/*
 * Runs as an Android accessibility service that turns switch, key and mouse input into scanning of
 * on-screen controls, and records and replays sequences of clicks and global actions. init, called
 * from onCreate, resets session flags, registers broadcast receivers and builds the overlay,
 * tree-builder, auto-scan and keyboard objects. onServiceConnected then creates the wake lock,
 * ActionProcessor and UiChangeDetector, which the key and accessibility-event paths rely on. Most
 * paths read the session attribute "scan_by_app_now" and branch on it: -1 when unset, 0 automatic,
 * and 1, 3 and 4 as distinct modes. Other classes reach the live instance and its controllers
 * through static getters until onDestroy tears everything down.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ModuleFactory;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessFactory;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.Analytics;
import es.mitera.amialcance.buttonsinterface.implementation.api.MouseEvent;
import es.mitera.amialcance.buttonsinterface.implementation.api.MouseListener;
import es.mitera.amialcance.buttonsinterface.implementation.api.ThirdPartyInitconfiguration;
import es.mitera.amialcance.buttonsinterface.implementation.api.ThirdPartyKeyEventMapper;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Coordinates;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScanByApp;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver.BluetoothLostReceiver;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver.ScreenOrientationReceiver;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver.ScreenReceiver;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver.UsbAttachReceiver;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver.UsbDetachReceiver;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils.LogUtils;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils.SimpleOverlay;

import eu.fundacionvf.communication.CommunicationIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the running service in sInstance and listens both to default shared-preference changes and
 * to the UI-changed callback of the ActionProcessor it builds with itself.
 */
@TargetApi(21)
public class SwitchAccessService extends AccessibilityService implements SharedPreferences.OnSharedPreferenceChangeListener, ActionProcessor.UiChangedListener{

    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    private String TAG=getClass().getSimpleName();
    /**
     * Assigned inside init and set back to null in onDestroy, so getInstance returns null before
     * init and after teardown.
     */
    private static SwitchAccessService sInstance = null;

    private static final String ANDROID_UI_TEXTVIEW = "android.widget.TextView";
    private static final String ANDROID_UI_LINEARLAYOUT = "android.widget.LinearLayout";
    private static final String ANDROID_UI_FRAMELAYOUT = "android.widget.FrameLayout";
    private static final String ANDROID_UI_VIEW="android.view.View";
    /**
     * These package names, with the input-method package literal, are the ones whose accessibility
     * events never replace pkgName in onAccessibilityEvent.
     */
    private static final String ANDROID_UI_PACKAGE="com.android.systemui";
    private static final String ANDROID_UI_MOUSE4ALL="com.mouse4all.global";
    private static final String ANDROID_UI_EVA="com.crea_si.eviacam.service";
    private static final String GOOGLE_QUICK_SEARCH = "com.google.android.googlequicksearchbox";
    /**
     * Zero is compared both with the profile's scanner type and with the "scan_by_app_now" mode,
     * so it stands for automatic scanning in both places.
     */
    private static final int AUTOMATIC_SCANNING = 0;
    /**
     * Serves as the timer tick in milliseconds and as the unit that turns the profile's long-click
     * setting into a duration.
     */
    private static int TIME_PERIOD = 1000;
    /**
     * These static objects are rebuilt on each init call and handed out by static getters, so
     * callers always get those of the most recent init.
     */
    private static AutoScanController autoScanController;
    private static KeyboardEventManager mKeyboardEventManager;
    private static MouseEvent mouseEvent;
    private static ThirdPartyKeyEventMapper thirdPartyKeyEventMapper;

    private ArrayList<String> trustedApps=null;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Reloaded from preferences each time a recording is stopped, then written back with the
     * edited profile.
     */
    ArrayList<ProfileAMiAlcance> profilesList;

    private ArrayList<ScanByApp> scanByApps;
    private boolean isFocusEnabled = true;
    private boolean overlayEnabled = false;
    /**
     * pkgName and mClassName hold the last foreground package and class that passed the filter in
     * onAccessibilityEvent; key handling, setFlag and checkOverlay read them.
     */
    private String pkgName="";
    private String mClassName="";
    private String hiddenOverlayPackage= "";

    private ActionProcessor mActionProcessor;
    private Analytics mAnalytics = new Analytics();

    private UiChangeDetector mEventProcessor;
    private MultiWindowTreeBuilder mMultiWindowTreeBuilder;
    private static TalkBackOrderNDegreeTreeBuilder mTalkBackOrderNDegreeTreeBuilder;
    private OptionManager mOptionManager;
    private OverlayController mOverlayController;

    /**
     * Switched by setFlag according to which activity class is in front.
     */
    private boolean bridgeMode = false;
    private String currentExternalApp = "";

    /**
     * Created in init and handed out by getKeyTimer; its onFinish synthesises a key-up event and
     * sets keyTimerIsFinished.
     */
    private CountDownTimer keyTimer;
    private int currentKeyCode;

    private boolean keyTimerIsFinished = false;

    /**
     * Only setFlagValue writes this; onUiChangedAndIsNowStable compares it with mClassName.
     */
    private String mFlag="";


    private static PreferencesModel pModel;

    /**
     * mDefTimeOut is what lockScreen writes as the screen-off timeout; mDefInitialTimeOut is what
     * restartinitialTime restores.
     */
    private int mDefTimeOut = 0;
    private int mDefInitialTimeOut = 0;

    private boolean mAutoScanning = false;

    /**
     * mCoordinatesAutomat, milisecondsAutoma and actionAutoma are parallel lists: index i holds
     * the point, delay and action code of one recorded step. Every recording path appends to all
     * three so their lengths stay equal.
     */
    private ArrayList<Coordinates> mCoordinatesAutomat;

    private ArrayList<Long> milisecondsAutoma;

    /**
     * Set once when recording starts and never advanced, so each stored delay counts from the
     * start of the recording, not from the previous step.
     */
    private long mPrevEventTime;
    private ArrayList<Integer> actionAutoma;

    private boolean actionRecording = false;

    private String nameReecord;
    private int posSelectedEdited;


    public boolean isActionRecording() {
        return actionRecording;
    }

    /**
     * Passing true starts a recording with fresh lists and a new start time. Passing false packs
     * the lists into an ActionBasic and stores it in the profile at the position given at start. A
     * stop call therefore expects an earlier start call to have filled the name, position and
     * lists.
     */
    public void setActionRecording(boolean actionRecording, String nameRecord, int posSelectedEdited, boolean return2Plafones, long milliseconds) {
        this.actionRecording = actionRecording;
        if(actionRecording){
            mCoordinatesAutomat=new ArrayList<>();
            milisecondsAutoma=new ArrayList<>();
            mPrevEventTime = System.currentTimeMillis();
            actionAutoma = new ArrayList<>();

            // Makes the first step the 1001 action with zero coordinates and the caller's delay,
            // so replay begins by launching that package.
            if(return2Plafones){
                mCoordinatesAutomat.add(new Coordinates(0,0,0,0));
                milisecondsAutoma.add(milliseconds);
                // 1001: open the plaphones app
                actionAutoma.add(1001);
                TAGS.DEBUG("SAS", "mill " +milisecondsAutoma + " actionautoma " + mCoordinatesAutomat );
                TAGS.DEBUG("SAS", "millprev " +milliseconds );
            }
            nameReecord = nameRecord;
            this.posSelectedEdited = posSelectedEdited;

            // Recording starts from the home screen, matching performBasicsAction, which calls
            // launchHome before it schedules any step.
            launchHomeScreen();

        }else{
            // Uses the name, position and lists captured by the last start call.
            ActionBasic actionBasic= new ActionBasic(nameReecord, milisecondsAutoma, mCoordinatesAutomat, actionAutoma);

            // Drop the last recorded action when it is a click
            if(actionBasic.getCoordinates().size() > 1){
                // With steps [1001, click, click], the final click is dropped and two steps
                // remain. A recording of a single click keeps it, because the check needs more
                // than one step.
                if(actionBasic.getTypeAction().get((actionBasic.getTypeAction().size()-1)) == AccessibilityEvent.TYPE_VIEW_CLICKED){
                    actionBasic.getCoordinates().remove(actionBasic.getCoordinates().size()-1);
                    actionBasic.getMiliseconds().remove(actionBasic.getMiliseconds().size()-1);
                    actionBasic.getTypeAction().remove(actionBasic.getTypeAction().size()-1);
                }
            }

            TAGS.DEBUG("SAS", "Action Basic " +actionBasic.toString());
            // The profiles are read fresh, so other edits made during recording are kept.
            // posSelectedEdited must index an existing profile. The action is stored under its
            // unique ID, so each stop adds a new automated action rather than overwriting one.
            profilesList = pModel.getProfilesFromPreferences();
            ProfileAMiAlcance profileAMiAlcance= profilesList.get(this.posSelectedEdited);
            profileAMiAlcance.getmActionsAutomat().put(actionBasic.getUniqueID(),actionBasic);
            profilesList.remove(this.posSelectedEdited);
            profilesList.add(this.posSelectedEdited,profileAMiAlcance);
            pModel.setProfileList(profilesList);
        }
    }

    /**
     * Codes stored by onKeyEvent for the four global keys during recording, and mapped back to
     * global actions in performBasicsAction.
     */
    public static final int PARSE_KEYCODE_APP_SWITCH = 3000;
    public static final int PARSE_HOME = 3001;
    public static final int PARSE_NOTIFICATION = 3002;
    public static final int PARSE_BACK = 3004;

    /**
     * Replays a recorded ActionBasic by returning home and scheduling every step on the main
     * looper at its stored delay.
     */
    public void performBasicsAction(ActionBasic actionBasic) {

        TAGS.DEBUG(TAG, actionBasic.toString());

        Iterator<Coordinates> coordinatesIt = actionBasic.getCoordinates().iterator();
        Iterator<Long> millisIt = actionBasic.getMiliseconds().iterator();
        Iterator<Integer> typeActionIt = actionBasic.getTypeAction().iterator();

        // Recorded coordinates were captured starting from the home screen, so replay starts from
        // there too.
        launchHome();

        // The three iterators advance in lockstep, but only the delay list is checked, so the
        // coordinate and type lists must be at least as long.
        while (millisIt.hasNext()) {
            final Coordinates coordenadas = coordinatesIt.next();
            final int actionType = typeActionIt.next();
            long millis = millisIt.next();

            TAGS.DEBUG("performBasicsAction", "ENTRO EN EL WHILEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");

            try {
                // All steps are posted in the same pass with delays measured from the start of the
                // recording. Steps stored as 2000 and 5000 therefore fire 2 and 5 seconds after
                // this call, not 5 seconds apart.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TAGS.DEBUG(TAG, "Handler action action ");
                        switch(actionType) {
                            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                                // Below API 24 the click is made by searching nodes in
                                // clickOnPointSA. From API 24 the point is passed as "x" and "y"
                                // to process 10061003 instead.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    clickOnPointSA(coordenadas.getAxisX(), coordenadas.getAxisY());
                                } else {
                                    ParamValue datos = new ParamValue();
                                    datos.setAttribute("x", coordenadas.getAxisX());
                                    datos.setAttribute("y", coordenadas.getAxisY());
                                    ProcessManager.disptachProcess(10061003, datos);
                                }
                                break;
                            case 1001:
                                Intent intent = getPackageManager().getLaunchIntentForPackage("es.mitera.plaphones");
                                if (intent == null) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=es.mitera.plaphones"));
                                }

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;

                            case PARSE_BACK:
                                performGlobalAction(SwitchAccessService.GLOBAL_ACTION_BACK);
                                break;
                            case PARSE_HOME:
                                performGlobalAction(SwitchAccessService.GLOBAL_ACTION_HOME);
                                break;
                            case PARSE_NOTIFICATION:
                                performGlobalAction(SwitchAccessService.GLOBAL_ACTION_NOTIFICATIONS);
                                break;
                            case PARSE_KEYCODE_APP_SWITCH:
                                performGlobalAction(SwitchAccessService.GLOBAL_ACTION_RECENTS);
                                break;


                            // These twelve codes are passed unchanged as the "direction" attribute
                            // to process 10061008. Codes not listed fall to default and do
                            // nothing.
                            case 2000:
                            case 2001:
                            case 2002:
                            case 2003:
                            case 2100:
                            case 2101:
                            case 2102:
                            case 2103:
                            case 2200:
                            case 2201:
                            case 2202:
                            case 2203:
                                ParamValue paramValue = new ParamValue();
                                paramValue.setAttribute("direction", actionType);
                                ProcessManager.disptachProcess(10061008, paramValue);
                                break;

                            default:break;
                        }}
                }, millis);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public int getmDefTimeOut() {
        return mDefTimeOut;
    }

    public int getmDefInitialTimeOut() {
        return mDefInitialTimeOut;
    }

    public void setmDefInitialTimeOut(int mDefInitialTimeOut) {
        this.mDefInitialTimeOut = mDefInitialTimeOut;
    }


    @Override
    public void onCreate(){
        super.onCreate();
        // The service's processes need the registries even when no screen has been opened.
        ModuleFactory.buildModules(getPackageName(), this);
        ProcessFactory.buildProcesses(getPackageName(), this);
        init();
    }

    /**
     * Called from onCreate. The order matters: pModel must exist before the mouse listener and key
     * timer read the current profile, and the scanning objects must exist before
     * checkExternalsScan.
     */
    public void init(){

        // To indicate M4ALL you're connected or not
        Session.Instance().setAttribute("M4ALLCONECTED", 0);

        // Whether EVA is open
        Session.Instance().setAttribute("EVAISOPEN", false);

        // These session keys are reset to their defaults each time init runs.
        Session.Instance().setAttribute("KEYPRESSED", true);
        Session.Instance().setAttribute("SWITCH_ACCESS",false);
        Session.Instance().setAttribute("MEFACILYTA_CLICK",false);
        Session.Instance().setAttribute("PREV_PACKAGE","");
        Session.Instance().setAttribute("SCROLL_MENU",false);

        Session.Instance().setAttribute("EXECUTE_CLICK","1");
        Session.Instance().setAttribute("PREV_EXECUTE_CLICK","1");


        // Each receiver registered here is unregistered in onDestroy, so adding a receiver needs a
        // matching unregister there.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);

        IntentFilter bluetoothLostFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mBluetoothLostReceiver = new BluetoothLostReceiver();
        registerReceiver(mBluetoothLostReceiver, bluetoothLostFilter);

        IntentFilter usbAttachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mUsbAttachReceiver = new UsbAttachReceiver();
        registerReceiver(mUsbAttachReceiver, usbAttachFilter);

        IntentFilter usbDetachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mUsbDetachReceiver = new UsbDetachReceiver();
        registerReceiver(mUsbDetachReceiver, usbDetachFilter);
        mScreenOrientationReceiver = new ScreenOrientationReceiver();
        registerReceiver(mScreenOrientationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

        ProcessManager.disptachProcess(10011004, null);

        pModel = new PreferencesModel(getApplicationContext());

        mouseEvent = new MouseEvent();
        // Mouse key events go through the same shared handler as keyboard events, except in modes
        // 1 and 4 and when no mode is set.
        mouseEvent.setOnEventListener(new MouseListener() {
            @Override
            public void onEvent(KeyEvent event) {

                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Mouse Listener...");
                boolean isLongPress = false;

                long minimunTimeLongClick = (long)pModel.getcurrentProfile().getPeripheralSettings().getMinimunTimeLongClick();


                int mScanbyNow = 0;
                try {
                    // A missing key yields -1. A non-Integer value throws ClassCastException,
                    // which is caught and leaves 0, so automatic mode is assumed.
                    mScanbyNow = (Integer) Session.Instance().getAttribute("scan_by_app_now",-1);
                }catch(Exception e){
                    e.printStackTrace();
                }


                // Only modes 0, 2, 3 and higher values other than 4 reach the shared handler. For
                // example, -1, 1 and 4 skip it.
                if(mScanbyNow != 1 && mScanbyNow != 4 && mScanbyNow >= 0) {

                    isLongPress = onKeyEventShared(event);

                    // On key-up with automatic scanning, either from the profile's scanner type or
                    // from the current mode, the event is also forwarded to the third-party mapper
                    // with the current external app and 0.
                    if (event.getAction() == KeyEvent.ACTION_UP && (pModel.getcurrentProfile().getScannerComponent().getScannerType() == AUTOMATIC_SCANNING || mScanbyNow == AUTOMATIC_SCANNING )) { //AUTOMATIC SCANNING
                        getThirdPartyKeyEventMapper().sendEvent(getInstance(), getInstance().getCurrentExternalApp(), 0);
                    }
                }

                // Rebuilds the scan tree from all windows when auto-scan is enabled and the shared
                // handler consumed the key.
                if(SwitchAccessPreferenceActivity.isAutoScanEnabled(getInstance()) && isLongPress) {
                    mOptionManager.clearFocusIfNewTree(mMultiWindowTreeBuilder
                            .buildTreeFromWindowList(getWindows(), SwitchAccessService.this));
                }

            }
        });

        // If the profile's long-click setting is 3, the timer runs 3 × 1000 = 3000 ms, ticking
        // each second.
        long TIME_LONG_CLICK = (long)pModel.getcurrentProfile().getPeripheralSettings().getMinimunTimeLongClick();

        keyTimer = new CountDownTimer(TIME_PERIOD * TIME_LONG_CLICK,TIME_PERIOD) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                // Synthesises a key-up for the last key seen in onKeyEventShared, with downTime 0
                // and eventTime (3+1)×1000 = 4000 ms in the example above.
                onKeyEventShared(new KeyEvent(0, (TIME_LONG_CLICK+1)*TIME_PERIOD, KeyEvent.ACTION_UP,currentKeyCode,0));
                keyTimerIsFinished = true;
            }};

        trustedApps =new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.amialcance_apps_entries)));

        ProfileAMiAlcance currentProfile= pModel.getcurrentProfile();
        scanByApps= pModel.getcurrentProfile().getmScanerByApp();

        sInstance = this;

        // The overlay controller feeds the option manager, which the tree builders and the
        // auto-scan controller use. The auto-scan controller gets the profile's repeat count, and
        // the keyboard manager combines the option manager and the auto-scan controller.
        mOverlayController = new OverlayController(new SimpleOverlay(this));

        mOptionManager = new OptionManager(mOverlayController);
        mTalkBackOrderNDegreeTreeBuilder = new TalkBackOrderNDegreeTreeBuilder(this);
        mMultiWindowTreeBuilder = new MultiWindowTreeBuilder(this,
                new LinearScanTreeBuilder(), new RowColumnTreeBuilder(), mTalkBackOrderNDegreeTreeBuilder);

        autoScanController = new AutoScanController(mOptionManager, new Handler(),
                this, currentProfile.getScannerComponent().getNumberRepeat());
        mKeyboardEventManager = new KeyboardEventManager(this,
                mOptionManager, autoScanController);
        thirdPartyKeyEventMapper = new ThirdPartyKeyEventMapper();

        // Asks external apps for their configuration as soon as the service is set up.
        checkExternalsScan(this);

    }


    /**
     * Action strings that CommunicationIntent uses to address the external apps.
     */
    private static final String INTENT_FILTER_M4ALL = "amialcance.mouse4all";
    private static final String INTENT_FILTER_MEFACILYTA_CLICK="amialcance.mefacilytaClick";
    /**
     * Reads the current mode, sends a "GetConfig" request with Events and NativeGUI set to "1",
     * then sends an "is_running" query. It always returns true.
     */
    public static boolean checkExternalsScan(Context context){
        int mScanbyNow = 0;
        try {
            mScanbyNow = (Integer) Session.Instance().getAttribute("scan_by_app_now",-1);
        }catch(Exception e){
            e.printStackTrace();
        }

        String mIntentFilter = INTENT_FILTER_M4ALL;

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"SA currentAccessinApp:"+mScanbyNow);

        // Mode 4 switches the GetConfig request to the alternate action string.
        if ( mScanbyNow  == 4 ) {
            mIntentFilter = INTENT_FILTER_MEFACILYTA_CLICK;
        }

        if(mScanbyNow != 1 || mScanbyNow != 4) {
            CommunicationIntent ci = new CommunicationIntent(context.getApplicationContext(),
                    mIntentFilter, 10021002, "GetConfig");
            ci.setParams("Events", "1");
            ci.setParams("NativeGUI", "1");
            ci.sendEvent(context.getApplicationContext());
        }

        // The "is_running" query is sent whatever the mode.
        CommunicationIntent ci = new CommunicationIntent(context.getApplicationContext(),
                "amialcance.evafacialmouse", 10031005, "is_running");
        ci.sendEvent(context.getApplicationContext());

        return true;
    }

    /**
     * Sets up the overlay and turns on the overlayEnabled gate that checkOverlay tests. Nothing in
     * this class sets that gate back to false.
     */
    public void initOverlay(){
        mOverlayController.configureOverlay();
        overlayEnabled=true;
    }


    /**
     * Restores the screen timeout and window flag before shutting down the scanning objects, then
     * clears sInstance, unregisters the five receivers and dispatches three processes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // A failure while switching off the configurator is logged and does not stop the rest
            // of teardown.
            MainActivityConfigurator.switchOff();
        } catch (Exception e) {
            e.printStackTrace();
        }

        restartinitialTime();
        clearFLAG();


        mOptionManager.shutdown();
        mOverlayController.shutdown();
        mMultiWindowTreeBuilder.shutdown();
        // From here on, getInstance returns null for other classes.
        sInstance = null;

        unregisterReceiver(mBluetoothLostReceiver);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mUsbDetachReceiver);
        unregisterReceiver(mScreenOrientationReceiver);
        unregisterReceiver(mUsbAttachReceiver);

        // 10011004 is the same process that init dispatches during setup.
        ProcessManager.disptachProcess(10031106, null);

        ProcessManager.disptachProcess(10011004, null);

        ProcessManager.disptachProcess(10061002, null);



    }


    BroadcastReceiver mReceiver;
    BroadcastReceiver mBluetoothLostReceiver;
    BroadcastReceiver mUsbAttachReceiver;
    BroadcastReceiver mUsbDetachReceiver;
    BroadcastReceiver mScreenOrientationReceiver;


    /**
     * Only logs the gesture id and returns the base class result.
     */
    @Override
    protected boolean onGesture(int gestureId) {
        TAGS.DEBUG("onGesture", "Gesture " + gestureId);
        return super.onGesture(gestureId);
    }

    /**
     * Appends one step with zero coordinates, the given id and the delay since the recording
     * started. It expects a recording to have been started so the lists exist.
     */
    public void saveSwipeintoActionBasic(int eventSwipeId){
        mCoordinatesAutomat.add(new Coordinates(0,0,0,0));
        milisecondsAutoma.add(System.currentTimeMillis()-mPrevEventTime);
        actionAutoma.add(eventSwipeId);
        TAGS.DEBUG("save Action", mCoordinatesAutomat.toString()+ " " + milisecondsAutoma.toString() + " " + actionAutoma.toString());

    }

    /**
     * Records clicks while recording, forwards every event to UiChangeDetector, switches auto-scan
     * with the lock screen, and tracks the foreground package and class.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if(actionRecording) {

            Rect rect = new Rect();

            // Only click events with a source node are recorded.
            if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED && event.getSource() != null){

                TAGS.DEBUG(TAG, "Action se va a guardar");

                // A click on a node whose content description is "mustQuitRecording" is not
                // recorded. A node with no content description is always recorded.
                if(event.getSource().getContentDescription()!=null) {

                    if (!event.getSource().getContentDescription().equals("mustQuitRecording")) {
                        event.getSource().getBoundsInScreen(rect);
                        // The step stores the centre of the node's screen bounds. For example,
                        // bounds (100,200)–(300,400) are stored as point (200,300).
                        mCoordinatesAutomat.add(new Coordinates(rect.centerX(), rect.centerY(), 0, 0));
                        milisecondsAutoma.add(System.currentTimeMillis() - mPrevEventTime);
                        actionAutoma.add(event.getEventType());

                    }
                }else{
                    event.getSource().getBoundsInScreen(rect);
                    mCoordinatesAutomat.add(new Coordinates(rect.centerX(), rect.centerY(), 0, 0));
                    milisecondsAutoma.add(System.currentTimeMillis() - mPrevEventTime);
                    actionAutoma.add(event.getEventType());

                }
            }
        }

        // Every event reaches the detector, so onServiceConnected must already have created
        // mEventProcessor.
        mEventProcessor.onAccessibilityEvent(event);

        AccessibilityNodeInfo source = event.getSource();

        KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // While the SWITCH_ACCESS session flag is true, auto-scan is turned off when the keyguard
        // is showing. It is turned back on, and the initial screen timeout restored, on every
        // event received while unlocked.
        if( myKM.inKeyguardRestrictedInputMode() ) {

            if((Boolean)Session.getAttribute("SWITCH_ACCESS",false)){
                pModel.setBooleanParam("pref_key_auto_scan_enabled", false);
            }

        } else {

            if((Boolean)Session.getAttribute("SWITCH_ACCESS",false)){
                pModel.setBooleanParam("pref_key_auto_scan_enabled", true);
                restartinitialTime();}
        }

        if(source!=null){

            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"pkg received:"+event.getPackageName().toString() + " class:" + event.getClassName());

            // Because && binds tighter than ||, the quick-search package is always accepted. Any
            // other package is accepted only if it is not excluded and its class does not start
            // with "android". For example, class "x.y.MainActivity" is tracked, while
            // "android.widget.Button" is ignored.
            if(event.getPackageName().toString().contentEquals(GOOGLE_QUICK_SEARCH) ||
                    !event.getPackageName().toString().contentEquals(ANDROID_UI_PACKAGE) &&
                    !event.getPackageName().toString().contentEquals(ANDROID_UI_MOUSE4ALL) &&
                    !event.getPackageName().toString().contentEquals(ANDROID_UI_EVA) &&
                    !event.getPackageName().toString().contentEquals("com.google.android.inputmethod.latin") &&
                    !event.getClassName().toString().startsWith("android") &&
                    !event.getClassName().toString().contentEquals(ANDROID_UI_FRAMELAYOUT)
                    ) {

                pkgName = event.getPackageName().toString();
                mClassName = event.getClassName().toString();

                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"mapped pkg:" + pkgName + "mClass:"+ mClassName);
            }

        }
    }

    @Override
    public void onInterrupt() {

    }


    public static SwitchAccessService getInstance() {
        return sInstance;
    }

    public static AutoScanController getAutoScanInstance() {
        return autoScanController;
    }

    public static KeyboardEventManager getKeyboardEventManager() {
        return  mKeyboardEventManager;
    }

    public static TalkBackOrderNDegreeTreeBuilder getTalkBackOrderNDegreeTree() {
        return  mTalkBackOrderNDegreeTreeBuilder;
    }

    /**
     * Returns true when the key is consumed. HOME always opens the launcher. With no mode set the
     * key is passed on. Otherwise KeyboardEventManager decides, and the result counts only while
     * auto-scan is enabled.
     */
    public boolean onKeyEventShared(KeyEvent keyEvent) {


        // Stored before any branch so keyTimer's synthesised key-up repeats this key.
        currentKeyCode = keyEvent.getKeyCode();


        if(currentKeyCode == KeyEvent.KEYCODE_HOME) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

            return true;

        } else {

            int mScanbyNow = 0;
            try{
                mScanbyNow = (Integer) Session.Instance().getAttribute("scan_by_app_now",-1);
            } catch(Exception e){
                e.printStackTrace();
            }

            // -1 means no mode was ever set, so the key is left to the system.
            if(mScanbyNow==-1)
                return false;

            // mActionProcessor and mWakeLock are created in onServiceConnected, so this path needs
            // that call to have happened.
            boolean handled = mKeyboardEventManager.onKeyEvent(keyEvent, mActionProcessor, mAnalytics);
            if(isFocusEnabled()) {

                // Acquiring and immediately releasing a FULL_WAKE_LOCK with ON_AFTER_RELEASE turns
                // the screen on and keeps it lit briefly after release.
                mWakeLock.acquire();
                mWakeLock.release();
            }

            if (handled
                    && SwitchAccessPreferenceActivity.isAutoScanEnabled(sInstance)) {
                mWakeLock.acquire();
                mWakeLock.release();
                return true;
            }

            return false;
        }

    }

    /**
     * Builds the objects the event paths need: the wake lock, the preference listener, the
     * ActionProcessor and the UiChangeDetector wrapping it. It also reloads the per-app scan
     * settings.
     */
    @Override
    protected void onServiceConnected() {

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "SwitchAccess");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Loads the current preferences once, because the listener only fires on later changes.
        mKeyboardEventManager.reloadPreferences(this);

        mActionProcessor = new ActionProcessor(this);

        mEventProcessor = new UiChangeDetector(mActionProcessor);

        scanByApps = pModel.getcurrentProfile().getmScanerByApp();

    }

    @Override
    protected boolean onKeyEvent(KeyEvent keyEvent) {

        // While recording, each press of these four keys is stored once, on its key-up, as a
        // global-action code with zero coordinates and the delay since recording started.
        if(actionRecording && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            TAGS.DEBUG(TAG, "Key Event: " + keyEvent.toString());
            //HOME
            if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME) {

                actionAutoma.add(PARSE_HOME);
                mCoordinatesAutomat.add(new Coordinates(0,0,0,0));
                milisecondsAutoma.add(System.currentTimeMillis()-mPrevEventTime);
            }else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                actionAutoma.add(PARSE_BACK);
                mCoordinatesAutomat.add(new Coordinates(0,0,0,0));
                milisecondsAutoma.add(System.currentTimeMillis()-mPrevEventTime);
            }else if(keyEvent.getKeyCode() ==  KeyEvent.KEYCODE_APP_SWITCH) {

                actionAutoma.add(PARSE_KEYCODE_APP_SWITCH);
                mCoordinatesAutomat.add(new Coordinates(0,0,0,0));
                milisecondsAutoma.add(System.currentTimeMillis()-mPrevEventTime);
            }else if(keyEvent.getKeyCode() ==  KeyEvent.KEYCODE_NOTIFICATION) {

                actionAutoma.add(PARSE_NOTIFICATION);
                mCoordinatesAutomat.add(new Coordinates(0,0,0,0));
                milisecondsAutoma.add(System.currentTimeMillis()-mPrevEventTime);
            }
        }


        boolean isLongPress = false;

        // Unlike the other reads of this key, this cast is not guarded, so a non-Integer value
        // throws out of onKeyEvent.
        int mScanbyNow = (Integer) Session.Instance().getAttribute("scan_by_app_now",-1);

        final String MEFACILYTA_DESKTOP = "es.mitera.mefacilytadesktop.controlador";
        final String MEFACILYTA = "es.mitera.elabora.controlador";

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"SA mScanBynow:"+mScanbyNow);

        // In mode 4, process 10021004 is dispatched and every key except HOME is consumed, so HOME
        // still reaches the system.
        if ( mScanbyNow == 4) {

            ProcessManager.disptachProcess(10021004,null);

            currentKeyCode = keyEvent.getKeyCode();

            if(currentKeyCode == KeyEvent.KEYCODE_HOME) {
                isLongPress = false;
            }else{
                isLongPress = true;
            }
        }
        else {


                isLongPress = onKeyEventShared(keyEvent);

            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Keyboard Listener:"+isLongPress + " pkg:"+pkgName);

                // Without auto-scan, keys pass to the system unless the foreground package is
                // MEFACILYTA or MEFACILYTA_DESKTOP. For those two packages keys are always
                // consumed, even when the shared handler returned false.
                if (!SwitchAccessPreferenceActivity.isAutoScanEnabled(getInstance()) &&
                        !pkgName.equalsIgnoreCase(MEFACILYTA) && !pkgName.equalsIgnoreCase(MEFACILYTA_DESKTOP)) {

                    isLongPress = false;

                } else {
                    TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"pkjg:"+pkgName);
                    if (pkgName.equalsIgnoreCase(MEFACILYTA) || pkgName.equalsIgnoreCase(MEFACILYTA_DESKTOP) ) {
                        isLongPress = true;
                    }

                // A consumed key rebuilds the scan tree from the current window list.
                if (isLongPress) {
                    mOptionManager.clearFocusIfNewTree(mMultiWindowTreeBuilder
                            .buildTreeFromWindowList(getWindows(), this));

                }
            }

        }


        // Returning true consumes the key so apps and the system do not receive it.
        return isLongPress;
    }

    /**
     * Any changed key reloads both the keyboard mapping and the tree builder's settings.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        LogUtils.log(this, Log.DEBUG, "A shared preference changed: %s", key);
        mKeyboardEventManager.reloadPreferences(this);
        mTalkBackOrderNDegreeTreeBuilder.reloadPreferences(this);
    }

    /**
     * Updates the package-context actions, rebuilds the scan tree and re-evaluates auto-scanning
     * once the UI has stopped changing.
     */
    @Override
    public void onUiChangedAndIsNowStable() {

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"mFlag:"+mFlag+ " mClassName:" + mClassName);

        // When mFlag equals the current class name, the literal "null" is passed to setFlag in
        // place of the package, and CURRENT_PKGNAME is left unchanged.
        if(mFlag.equalsIgnoreCase(mClassName)){
            setFlag("null");
        }else {
            setFlag(pkgName);
            Session.Instance().setAttributeString("CURRENT_PKGNAME",pkgName);
        }

        mOptionManager.clearFocusIfNewTree(mMultiWindowTreeBuilder.buildTreeFromWindowList(
                getWindows(), this));

        checkOverlay();
    }

    /**
     * Decides from the foreground package and the mode whether auto-scanning should run.
     */
    public void checkOverlay(){
        final String BOCCIAPP = "com.wildbit.boccia";
        final String SPEEDSTAR = "com.wildbit.speedstar";
        final String MEFACILYTA_DESKTOP = "es.mitera.mefacilytadesktop.controlador";
        final String MEFACILYTA = "es.mitera.elabora.controlador";

        // accessMethod is only logged here.
        int accessMethod = pModel.getcurrentProfile().getAccesType();
        int mScanbyNow = 0;
        try {
            mScanbyNow = (Integer) Session.Instance().getAttribute("scan_by_app_now",-1);
        }catch(Exception e){e.printStackTrace();}

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"checkOverlay accessmethod:"+accessMethod +" cur_access:"+mScanbyNow);

        // With the overlay on, mode 0 and a package other than BOCCIAPP or SPEEDSTAR,
        // auto-scanning is flagged on and started. Those two packages flag it off. The last check
        // applies even without the overlay.
        if(isOverlayEnabled() && !pkgName.equalsIgnoreCase(BOCCIAPP) &&
                !pkgName.equalsIgnoreCase(SPEEDSTAR) && mScanbyNow == 0 ) {


            setmAutoScanning(true);
            checkAutomaticScanning();


        }

        if(isOverlayEnabled() && (pkgName.equalsIgnoreCase(BOCCIAPP) ||
                pkgName.equalsIgnoreCase(SPEEDSTAR))) {


            setmAutoScanning(false);

        }

        if((pkgName.equalsIgnoreCase(MEFACILYTA) ||
                pkgName.equalsIgnoreCase(MEFACILYTA_DESKTOP)) &&  mScanbyNow == 3){

            setmAutoScanning(false);
        }

    }

    /**
     * The only writer of mFlag.
     */
    public void setFlagValue(String value){
        mFlag=value;
    }

    /**
     * When the package differs from PREV_PACKAGE and a mode is set, it finishes the previous
     * package's context actions and starts those of the new one. It then sets bridge mode and
     * focus from the current class name.
     */
    private void setFlag(String pkgName){
        ThirdPartyInitconfiguration thirdInitConfig;
        try {
            thirdInitConfig = new ThirdPartyInitconfiguration();
            String prevPackage = Session.Instance().getAttributeString("PREV_PACKAGE","");

            int scanbyNow = (Integer) Session.Instance().getAttribute("scan_by_app_now",-1);

            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "scanbynow:" + scanbyNow + " prevpackage:" + prevPackage + " pkgName:"+ pkgName + " classname:" + mClassName);

            if(!prevPackage.equals(pkgName) && scanbyNow >= 0) {

                thirdInitConfig.finishActionsByContext(prevPackage);
                thirdInitConfig.sendActionsByContext(pkgName);
            }

            // These two classes turn bridge mode off and focus on. The class in the next check
            // turns bridge mode on and focus off. Any other class leaves both unchanged.
            if (mClassName.equalsIgnoreCase("es.mitera.elabora.android.controlador.ActivityFondoHora_tiempo") ||
                    mClassName.equalsIgnoreCase("es.mitera.mfacilyta.android.camera.CameraActivity") ){

                getInstance().setBridgeMode(false);
                setFocusEnabled(true);
            }

            if (mClassName.equalsIgnoreCase("es.mitera.elabora.android.controlador.Inicio")) {

                getInstance().setBridgeMode(true);
                setFocusEnabled(false);
            }

            // Inside the try block, so an earlier exception leaves PREV_PACKAGE unchanged.
            Session.Instance().setAttribute("PREV_PACKAGE",pkgName);

        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Starts auto-scan with the profile's repeat count when the scanner type is automatic and the
     * mode is 0.
     */
    public void checkAutomaticScanning(){
        int mScannerType = 0;
        int mAccessMethod = 0;
        int mCurrentAccessinApp = 0;

        mScannerType = pModel.getcurrentProfile().getScannerComponent().getScannerType();
        mAccessMethod = pModel.getcurrentProfile().getAccesType();

        try {
            mCurrentAccessinApp = (Integer) Session.Instance().getAttribute("scan_by_app_now",-1);
        }catch(Exception e){
            e.printStackTrace();
        }

        if (mScannerType == AUTOMATIC_SCANNING && mCurrentAccessinApp == 0) {
            // Autoscan is launched immediately
            autoScanController.setLoopNumber(pModel.getcurrentProfile().getScannerComponent().getNumberRepeat());
            autoScanController.autoScanActivated(false);
        }

        // For access methods 1, 3 or 4 this block also sets the auto-scan preference. Because both
        // conditions then hold, setLoopNumber and autoScanActivated run once in each block.
        if (( mAccessMethod ==1 || mAccessMethod == 3 || mAccessMethod == 4 ) && mCurrentAccessinApp == 0 && mScannerType == AUTOMATIC_SCANNING){

            pModel.setBooleanParam("pref_key_auto_scan_enabled", true);
            autoScanController.setLoopNumber(pModel.getcurrentProfile().getScannerComponent().getNumberRepeat());
            autoScanController.autoScanActivated(false);
        }
    }


    public boolean isBridgeMode(){
        return bridgeMode;
    }

    public void setBridgeMode(boolean bridge){
        bridgeMode = bridge;
    }

    public String getCurrentExternalApp(){
        return currentExternalApp;
    }

    public void setCurrentExternalApp(String pkg){
        currentExternalApp = pkg;
    }

    private boolean isOverlayEnabled() { return overlayEnabled; }


    /**
     * Clears what the overlay shows without changing overlayEnabled.
     */
    public void hideOverlay(){
        mOverlayController.clearOverlay();
    }


    public boolean isFocusEnabled() {
        return isFocusEnabled;
    }

    public void setFocusEnabled(boolean value){

        isFocusEnabled=value;

    }

    public OptionManager getOptionManager() {
        return mOptionManager;
    }

    public OverlayController getOverlayController() {
        return mOverlayController;
    }

    public static ThirdPartyKeyEventMapper getThirdPartyKeyEventMapper() { return  thirdPartyKeyEventMapper; }

    public CountDownTimer getKeyTimer() {
        return keyTimer;
    }


    public boolean isKeyTimerIsFinished() {
        return keyTimerIsFinished;
    }

    public void setKeyTimerIsFinished(boolean value) {
        this.keyTimerIsFinished = value;
    }

    public boolean ismAutoScanning() {
        return mAutoScanning;
    }

    public void setmAutoScanning(boolean mAutoScanning) {
        this.mAutoScanning = mAutoScanning;
    }

    public int getCurrentKeyCode() {
        return currentKeyCode;
    }

    public void setmDefTimeOut(int mDefTimeOut) {
        this.mDefTimeOut = mDefTimeOut;
    }

    /**
     * Captures the current system screen-off timeout, or 5×60×1000 = 300000 ms if the setting is
     * absent, so restartinitialTime can restore it later.
     */
    public void setmDefInitialTimeOut() {
        mDefInitialTimeOut = Settings.System.getInt(getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5*60*1000);
    }

    /**
     * A value under 300, including the default 0 when nothing was captured, is replaced by 300000
     * ms before it is written. Writing Settings.System requires permission to modify system
     * settings.
     */
    public void restartinitialTime(){

        if(mDefInitialTimeOut < 300)
            mDefInitialTimeOut = 5*60*1000;

        Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT,mDefInitialTimeOut);
    }

    /**
     * Writes the value last given to setmDefTimeOut as the screen-off timeout.
     */
    public void lockScreen(){
        Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT,mDefTimeOut);
    }

    /**
     * 300×60×1000 = 18,000,000 ms, which is five hours.
     */
    public void keepScreenAwake(){
            Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT,300*60*1000);
    }

    public void testProcess(){
        ProcessManager.disptachProcess(10011003,null);
    }

    public void clearFLAG(){
        // With no configurator screen there is no window flag to clear.
        if(MainActivityConfigurator.sContext != null)
            MainActivityConfigurator.sContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static MouseEvent getMouseInstance(){
        return mouseEvent;
    }

    /**
     * Also sets RESET_TASK_IF_NEEDED. launchHome below uses only NEW_TASK.
     */
    public void launchHomeScreen(){
        Intent homeIntent = new Intent( Intent.ACTION_MAIN, null);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(homeIntent);
    }

    public void launchHome(){
        Intent homeIntent = new Intent( Intent.ACTION_MAIN, null);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }


    public void performBack(){
        performGlobalAction(GLOBAL_ACTION_BACK);
    }


    /**
     * Collects the clickable nodes of the active window and performs a click on every one whose
     * screen bounds contain the point.
     */
    public void clickOnPointSA(int x, int y) {
        AccessibilityNodeInfo ani = getRootInActiveWindow();
        List<AccessibilityNodeInfo> accessibilityNodeInfoList = new ArrayList<>();

        // The search goes down from the root's children and stops at the first clickable node on
        // each branch, so clickable nodes nested inside a clickable node are not collected.
        for(int i = 0; i < ani.getChildCount(); ++i) {
            if(ani.getChild(i).isClickable()) {
                accessibilityNodeInfoList.add(ani.getChild(i));
            } else if(ani.getChild(i).getChildCount() > 0) {
                accessibilityNodeInfoList.addAll(findChildsNodes(ani.getChild(i)));
            }
        }

        // Click every clickable node whose bounds contain the point
        for (AccessibilityNodeInfo accessibilityNodeInfo : accessibilityNodeInfoList) {
            Rect rectAccNodeInf = new Rect();
            accessibilityNodeInfo.getBoundsInScreen(rectAccNodeInf);
            // Edges count as inside. For example, (300,400) hits bounds (100,200)–(300,400).
            // Overlapping nodes that both contain the point are each clicked.
            if (x >= rectAccNodeInf.left && x <= rectAccNodeInf.right && y >= rectAccNodeInf.top
                    && y <= rectAccNodeInf.bottom) {
                accessibilityNodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
    }


    /**
     * Recursive helper for clickOnPointSA that applies the same rule: a clickable child is taken,
     * and a non-clickable child with children is searched further.
     */
    public ArrayList<AccessibilityNodeInfo> findChildsNodes(AccessibilityNodeInfo accessibilityNodeInfo){
        ArrayList<AccessibilityNodeInfo> childsNodeInfo = new ArrayList<>();
        for( int i = 0; i< accessibilityNodeInfo.getChildCount();i++){
            if(accessibilityNodeInfo.getChild(i).isClickable()){
                childsNodeInfo.add(accessibilityNodeInfo.getChild(i));
            }else{
                if(accessibilityNodeInfo.getChild(i).getChildCount()>0){
                    childsNodeInfo.addAll(findChildsNodes(accessibilityNodeInfo.getChild(i)));
                }
            }
        }
        return childsNodeInfo;
    }

}
