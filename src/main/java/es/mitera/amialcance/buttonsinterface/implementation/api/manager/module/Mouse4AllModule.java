/*
 * Handles named operations, each method tagged with an operation string, that configure a separate
 * component reached through CommunicationIntent messages and that run Android global actions, key
 * events and clicks. Most handlers copy the request parameters into the response, mark it with
 * COMMANDS.HAY_DATOS, read shared state from Session and send a CommunicationIntent to one of two
 * intent filters. Session keys tie the handlers together: mouse4Allconfig writes MEFACILYTA_CLICK
 * and M4ALLCONECTED, enableM4All turns MEFACILYTA_CLICK into scan_by_app_now (4 or 1), and the
 * menu, click and overlay handlers read scan_by_app_now to pick the filter. Handlers that send
 * intents take their Context from the Session key CONTEXT, so it must be stored there before they
 * run.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.accessibilityservice.AccessibilityService;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.api.ThirdPartyInitconfiguration;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.DialogNewPeripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.NewPeripheral;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import eu.fundacionvf.communication.CommunicationIntent;

/**
 * The Class Mouse4AllModule.
 */
@es.mitera.amialcance.buttonsinterface.architecture.annotations.Module(name = "MOUSE4ALLMODULE")
public class Mouse4AllModule extends AbstractModule {

    /**
     * Session key under which the Android Context used to build and send each CommunicationIntent
     * is looked up.
     */
    private static String CONTEXT = "CONTEXT";

    // Action types
    //Menu
    public static final String BACK = "BACK_ANDROID";
    /**
     * Values of the ActionType parameter matched by menuOption; each of the four menu values
     * selects a global action or the home launch, and CLICK selects a coordinate click.
     */
    private static final String HOME = "HOME";
    public static final String RECENT_TASKS = "RECENT_TASKS";
    public static final String NOTIFICATIONS = "NOTIFICATIONS";
    public static final String CLICK = "CLICK";

    /**
     * The two possible targets of every intent sent here; handlers pick
     * INTENT_FILTER_MEFACILYTA_CLICK when scan_by_app_now is 4 (or, in enableM4All, when
     * MEFACILYTA_CLICK is true) and INTENT_FILTER_M4ALL otherwise.
     */
    private static final String INTENT_FILTER_MEFACILYTA_CLICK = "amialcance.mefacilytaClick";
    private static final String INTENT_FILTER_M4ALL = "amialcance.mouse4all";
    /**
     * Session key holding the current access method; enableM4All compares it with 4, the overlay
     * handlers with BAR_SCANNER.
     */
    private static final String ACCESS_METHOD = "ACCESSMETHOD";

    //IDs for CommunicationIntent
    private static final int  AMIALCANCE = 10021002;

    //Scanner Types
    private static final int COMPONENTS_SCANNER = 0;
    /**
     * BAR_SCANNER is the access method value for which the overlay handlers send SetFeature.
     */
    private static final int BAR_SCANNER = 1;

    //Enabled-Disabled
    private static final int ENABLED = 1;
    /**
     * Together with ENABLED, used both as flag values stored in Session (M4ALLSCAN_ENABLED,
     * M4ALLCONECTED) and, through String.valueOf, as the "1" and "0" values of the Events and
     * NativeGUI parameters.
     */
    private static final int DISABLED = 0;

    //Variable to Expose M4all from Mefacilyta configuration
    private static final int MOUSE4ALL = 0;

    /**
     * Reassigned from SwitchAccessService.getInstance() at the start of generateButtonClick and
     * menuOption before each use.
     */
    SwitchAccessService sa = null;

    /**
     * Required override from AbstractModule; it does no work and yields null rather than a
     * Response.
     */
    @Override
    public Response generic(Request request, Response response) {
        return null;
    }

    /**
     * Marks the scan as enabled, records the previously active scanner in scan_by_app_prev, sets
     * scan_by_app_now to 4 or 1 from MEFACILYTA_CLICK and sends SetFeature to the matching filter.
     * Example: with scan_by_app_now unset (-1) and ACCESSMETHOD 4, scan_by_app_prev becomes 4; if
     * MEFACILYTA_CLICK is true, scan_by_app_now becomes 4 and the intent goes to
     * INTENT_FILTER_MEFACILYTA_CLICK.
     */
    @MethodModule(operation = "ENABLE_M4A")
    public Response enableM4All(Request r, Response resp){
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        Context context = (Context) Session.getAttribute(CONTEXT, null);
        String mIntentFilter;
        Session.setAttribute("M4ALLSCAN_ENABLED", ENABLED);
        //Por ahora se pone escuchar siempre.
        int mEvents = ENABLED;
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Enable Mouse4All");
        /*Arrancar MeFacilyta Click*/
        int mscanbynow = (int) Session.getAttribute("scan_by_app_now", -1);
        int mAccessMethd = (int) Session.getAttribute(ACCESS_METHOD, -1);
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Mouse4AllModule mAccessMethd:"+mAccessMethd+" mscanbynow:" +mscanbynow);

        // With no scanner chosen yet, the previous one is derived from the access method: 4 stays
        // 4, any other value, including the default -1, maps to 1. Otherwise the current value is
        // copied to scan_by_app_prev before it is overwritten below.
        if(mscanbynow == -1){
            if(mAccessMethd == 4){
                Session.setAttribute("scan_by_app_prev", 4);
            }else{
                Session.setAttribute("scan_by_app_prev", 1);
            }
        }else{
            Session.setAttribute("scan_by_app_prev", Session.getAttribute("scan_by_app_now", -1));
        }
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Mef click connected:"+ Session.getAttribute("MEFACILYTA_CLICK", false));
        // Must come after scan_by_app_prev is saved, since it overwrites scan_by_app_now.
        if((boolean)Session.getAttribute("MEFACILYTA_CLICK", false)){
            Session.setAttribute("scan_by_app_now", 4);
            mIntentFilter = INTENT_FILTER_MEFACILYTA_CLICK;
        }else{
            Session.setAttribute("scan_by_app_now", 1);
            mIntentFilter = INTENT_FILTER_M4ALL;
        }
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Arranca Mefacilyta Click");
        // EXECUTE_CLICK defaults to "1" and is passed through unchanged as the ExecuteClick
        // parameter.
        String mExecuteClick = Session.getAttributeString("EXECUTE_CLICK","1");
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "ExecuteClick:"+mExecuteClick);
        // Intent id 10021003 is the one every SetFeature message in this module uses; NativeGUI is
        // "1" here and "0" in disableM4All and disableOverlay.
        CommunicationIntent ci = new CommunicationIntent(context, mIntentFilter, 10021003, "SetFeature");
        ci.setParams("Events", String.valueOf(mEvents));
        ci.setParams("NativeGUI", "1");
        ci.setParams("ExecuteClick", mExecuteClick);
        ci.sendEvent(context);
        return resp;
    }

    /**
     * Clears M4ALLSCAN_ENABLED and, without consulting scan_by_app_now to choose a filter, sends
     * the same SetFeature message with NativeGUI "0" and ExecuteClick "1" to both filters in turn.
     * Events stays "1" as in enableM4All; scan_by_app_now is read only for the log and is left
     * unchanged.
     */
    @MethodModule(operation = "DISABLE_M4A")
    public Response disableM4All(Request r, Response resp){
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        Session.setAttribute("M4ALLSCAN_ENABLED", DISABLED);

        String mIntentFilter[] = {INTENT_FILTER_M4ALL, INTENT_FILTER_MEFACILYTA_CLICK};
        //por ahora escuchar siempre.
        int mEvents = ENABLED;
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Mouse4AllModule disable m4all");
        Context context = (Context) Session.getAttribute(CONTEXT, null);
        int scanbynow = (int) Session.getAttribute("scan_by_app_now",-1);
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"scanbynow:"+scanbynow);
        for (int i = 0; i<mIntentFilter.length; i++){
            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Disable M4ALL:"+mIntentFilter[i]);
            CommunicationIntent ci = new CommunicationIntent(context, mIntentFilter[i], 10021003, "SetFeature");
            ci.setParams("Events", String.valueOf(mEvents));
            ci.setParams("NativeGUI", String.valueOf(DISABLED));
            ci.setParams("ExecuteClick", "1");
            ci.sendEvent(context);
        }
        return resp;
    }

    /**
     * Sends a ClickMenu intent with id 10021004 and fixed ButtonId and ButtonEvent of "1" to the
     * filter chosen by scan_by_app_now: 4 picks INTENT_FILTER_MEFACILYTA_CLICK, anything else,
     * including the unset -1, picks INTENT_FILTER_M4ALL. The local AMIALCANCE shadows the field of
     * the same name.
     */
    @MethodModule(operation = "CLICK_MENU")
    public Response clickOnMenu(Request r, Response resp){
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"CLICK_MENU_MOUSE4_ALL");

        String mIntentFilter;
        Context context = (Context) Session.getAttribute(CONTEXT, null);
        int scan_by_app_now = (int)Session.getAttribute("scan_by_app_now", -1);
        if(scan_by_app_now == 4){
            mIntentFilter = INTENT_FILTER_MEFACILYTA_CLICK;
        }else{
            mIntentFilter = INTENT_FILTER_M4ALL;
        }
        //IDs for CommuntationIntent
        int  AMIALCANCE = 10021004;
        CommunicationIntent ci = new CommunicationIntent(context, mIntentFilter, AMIALCANCE, "ClickMenu");
        ci.setParams("ButtonId", "1");
        ci.setParams("ButtonEvent", "1");
        ci.sendEvent(context);
        return resp;
    }

    /**
     * Takes a status report, stores its connection state and which filter later commands should
     * use, refreshes actions for the package stored in CURRENT_PKGNAME, and, when Originator is 0
     * and ConnectionState is 1, sends SetFeature with NativeGUI "0".
     */
    @MethodModule(operation = "MOUSE4ALLCONFIG")
    public Response mouse4Allconfig(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        String mIntentFilter;
        // Each parameter defaults to "-1" when absent; a present value that is not an integer
        // makes parseInt throw NumberFormatException. Events and NativeGUI are parsed only for the
        // log.
        int originator = Integer.parseInt(r.getParameters().getAttribute("Originator", "-1").toString());
        int conn = Integer.parseInt(r.getParameters().getAttribute("ConnectionState", "-1").toString());
        int eve = Integer.parseInt(r.getParameters().getAttribute("Events", "-1").toString());
        int natiGui = Integer.parseInt(r.getParameters().getAttribute("NativeGUI", "-1").toString());
        int box = Integer.parseInt(r.getParameters().getAttribute("Box", "-1").toString());

        //Guarda el estado de conectado o no
        Session.setAttribute("M4ALLCONECTED", conn);

        /*filtro para enviar eventos sobre mouse4all o Mefacilyta*/
        if(box==MOUSE4ALL){
            // Box 0 (MOUSE4ALL) sets MEFACILYTA_CLICK and forces M4ALLCONECTED to ENABLED,
            // replacing the ConnectionState just stored; any other Box, including the -1 default,
            // clears MEFACILYTA_CLICK and leaves M4ALLCONECTED as reported.
            Session.setAttribute("MEFACILYTA_CLICK", true);
            Session.setAttribute("M4ALLCONECTED", ENABLED);
            mIntentFilter = INTENT_FILTER_MEFACILYTA_CLICK;
        }else{
            Session.setAttribute("MEFACILYTA_CLICK", false);
            mIntentFilter = INTENT_FILTER_M4ALL;
        }
        //actualizar las configuraciones NEW
        ThirdPartyInitconfiguration tpi = new ThirdPartyInitconfiguration();
        // Passes the stored current package name, or null when none is stored, to
        // ThirdPartyInitconfiguration.
        tpi.sendActionsByContext(Session.getAttributeString("CURRENT_PKGNAME", null));
        Context context = (Context) Session.getAttribute(CONTEXT, null);
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "mousemodule orig:" + originator + " conn:" + conn + " eve:"
                + eve + " natiGui:" + natiGui + " box:" + box);
        // Only Originator 0 is handled, and it tests the parsed conn rather than the Session
        // value; the filter comes from Box, so Originator 0, ConnectionState 1 and Box 0 send to
        // INTENT_FILTER_MEFACILYTA_CLICK.
        switch (originator) {
            //Se desactiva el m4all siempre y cuando me haya conectado al mismo.
            case MOUSE4ALL:
                if (conn == ENABLED) {
                    TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"DEEP IN Desactiva M4ALL:" + mIntentFilter);
                    CommunicationIntent ci = new CommunicationIntent(context, mIntentFilter, 10021003, "SetFeature");
                    ci.setParams("Events", String.valueOf(ENABLED));
                    ci.setParams("NativeGUI", String.valueOf(DISABLED));
                    ci.sendEvent(context);
                }
                break;
        }
        return resp;
    }

    /**
     * Clicks at the request's x and y (each defaulting to "0") by one of three routes. Before API
     * 24 (Build.VERSION_CODES.N), if M4ALLCONECTED is ENABLED a ClickOnPoint intent with id
     * 10021001 carries X and Y to the filter chosen by scan_by_app_now, otherwise
     * SwitchAccessService.clickOnPointSA performs it; from API 24 on, the coordinates are
     * dispatched as process 10061003.
     */
    @MethodModule(operation = "CLICK_ON_POINT")
    public Response clickOnPoint(Request r, Response resp){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if ((int) Session.getAttribute("M4ALLCONECTED", DISABLED) == ENABLED) {
                resp.what = COMMANDS.HAY_DATOS;
                resp.setParameters(r.getParameters());
                String mIntentFilter;

                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "CLickOnPoint x:" + r.getParameters().getAttribute("x", "0").toString() + " y:" + r.getParameters().getAttribute("y", "0").toString());
                Context context = (Context) Session.getAttribute(CONTEXT, null);
                if ((int) Session.getAttribute("scan_by_app_now", -1) == 4) {
                    mIntentFilter = INTENT_FILTER_MEFACILYTA_CLICK;
                } else {
                    mIntentFilter = INTENT_FILTER_M4ALL;
                }
                int AMIALCANCE = 10021001;
                CommunicationIntent ci = new CommunicationIntent(context, mIntentFilter, AMIALCANCE, "ClickOnPoint");
                ci.setParams("action", "ClickOnPoint");
                ci.setParams("X", r.getParameters().getAttribute("x", "0").toString());
                ci.setParams("Y", r.getParameters().getAttribute("y", "0").toString());
                ci.sendEvent(context);
            } else {
                //Llamar a SwitchAccessService para simular el click
                SwitchAccessService.getInstance().clickOnPointSA(Integer.parseInt(r.getParameters().getAttributeString("x", "0")),
                        Integer.parseInt(r.getParameters().getAttributeString("y", "0")));
            }
        }else{
            // Coordinates stay strings in the ParamValue; menuOption's delayed click dispatches
            // the same process id 10061003 with the same keys.
            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Android Nougat");
            ParamValue datos = new ParamValue();
            datos.setAttribute("x", r.getParameters().getAttribute("x", "0").toString());
            datos.setAttribute("y", r.getParameters().getAttribute("y", "0").toString());
            ProcessManager.disptachProcess(10061003, datos);
        }
            // Set on every path, so the fallback and API 24 routes also return the request
            // parameters with HAY_DATOS.
            resp.what = COMMANDS.HAY_DATOS;
            resp.setParameters(r.getParameters());
        return resp;
    }

    /**
     * Turns ButtonEvent 1 or 2 into a key down or up and delivers it to SwitchAccessService's
     * mouse instance and, when the NewPeripheral dialog is showing, to DialogNewPeripheral's mouse
     * instance. Any other ButtonEvent leaves keyAction at 0, which equals KeyEvent.ACTION_DOWN.
     */
    @MethodModule(operation = "BUTTON_CLICK")
    public Response generateButtonClick(Request r, Response resp){
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());

        int buttonEvent = Integer.parseInt(r.getParameters().getAttribute("ButtonEvent", "0").toString());
        int keyAction = 0;
        if(buttonEvent == 1){
            keyAction = KeyEvent.ACTION_DOWN;
        }
        if(buttonEvent == 2){
            keyAction = KeyEvent.ACTION_UP;
        }

        sa = SwitchAccessService.getInstance();
        if(sa != null){
            //Check if screen on or off
            PowerManager pm = (PowerManager) sa.getSystemService(Context.POWER_SERVICE);
            // Screen state decides the path: when interactive the key is delivered; when not, the
            // button only wakes and unlocks the device and no key reaches the service.
            boolean interactive = pm.isInteractive();
            if(interactive == true){
                // The key code is ButtonId plus 6, so ButtonId 1 gives key code 7
                // (KeyEvent.KEYCODE_0) and the default 0 gives 6.
                KeyEvent keyEvent = new KeyEvent(0,0, keyAction, (Integer.parseInt(r.getParameters().getAttribute("ButtonId", "0").toString()))+6,0);
                SwitchAccessService.getMouseInstance().doEvent(keyEvent);
            } else {
                PowerManager powerManager = (PowerManager) sa.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                // The acquire wakes the screen; released at once, the screen then keeps its own
                // timeout.
                wakeLock.acquire();
                wakeLock.release();
                // After waking, the keyguard is disabled through the service's KeyguardManager,
                // and the window of MainActivityConfigurator.sContext gets flags to dismiss the
                // keyguard and keep the screen on; window flags are changed on the UI thread,
                // hence runOnUiThread.
                KeyguardManager myKM = (KeyguardManager) sa.getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock keyguardLock = myKM.newKeyguardLock("TAG");
                keyguardLock.disableKeyguard();
                MainActivityConfigurator.sContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivityConfigurator.sContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
                //Disparar evento Wake up activity. no se si será válido.
                ProcessManager.disptachProcess(10061001,null);
            }
        }


        //available mouse4all
        Dialog dialog = NewPeripheral.getDialog();
        // Independent of the branch above, a showing NewPeripheral dialog receives the same key
        // event; exceptions while building or delivering it are caught and printed so the response
        // is still returned.
        if(dialog.isShowing() == true){
            //Send events
            try{
                KeyEvent keyEvent = new KeyEvent(0,0, keyAction,
                        (Integer.parseInt(r.getParameters().getAttribute("ButtonId", "0").toString()))+6,0);
                DialogNewPeripheral.getMouseInstance().doEvent(keyEvent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Maps ActionType to an action through SwitchAccessService: BACK_ANDROID, RECENT_TASKS and
     * NOTIFICATIONS call performGlobalAction, HOME calls launchHomeScreen, and CLICK may schedule
     * a coordinate click. An unknown ActionType, including the default "0", matches no case and
     * only echoes the parameters.
     */
    @MethodModule(operation = "SELECTMENUOPTION")
    public Response menuOption(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        String ActionType = r.getParameters().getAttribute("ActionType", "0").toString();
        String mActionData = r.getParameters().getAttribute("ActionData", "0").toString();
        sa = SwitchAccessService.getInstance();
        switch (ActionType) {
            // Send ACTION_BACK (BACK_ANDROID)
            case BACK:
                sa.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;

            // Send ACTION_HOME (HOME)
            case HOME:
                sa.launchHomeScreen();
                break;
            // Send ACTION_RECENTS (RECENT_TASKS)
            case RECENT_TASKS:
                sa.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            // Send ACTION_NOTIFICATIONS (NOTIFICATIONS)
            case NOTIFICATIONS:
                sa.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;

            // CLICK
            case CLICK:
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"MouseModule se hace click en:" + mActionData);
                // ActionData is read as "x,y" with all whitespace stripped from each part, so "
                // 120 , 340" yields "120" and "340"; data without a comma makes the [1] index
                // throw ArrayIndexOutOfBoundsException.
                String mX = mActionData.split(",")[0].replaceAll("\\s+","");
                String mY = mActionData.split(",")[1].replaceAll("\\s+","");
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Spliteado x:"+mX+" y:"+mY);

                // The click is scheduled only from API 24 on and when EXECUTE_CLICK parses to 0;
                // otherwise CLICK does nothing beyond logging.
                int mExecuteClick = Integer.parseInt(Session.getAttributeString("EXECUTE_CLICK","1"));
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"MouseModule EXECUTE_CLICK:"+mExecuteClick);
                //comprobar que está activada la opción de Execute Click by MOUSE4ALL
                if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && mExecuteClick == 0) {
                    // Process 10011004 is dispatched at once; the 1000 ms sleep runs on a separate
                    // thread so the later dispatch of 10061003 does not block the caller. mDatos
                    // is final so the anonymous thread can capture it.
                    final ParamValue mDatos = new ParamValue();
                    mDatos.setAttribute("x",mX);
                    mDatos.setAttribute("y",mY);
                    //Highlight component
                    ProcessManager.disptachProcess(10011004, null);
                    //Waiting to click
                    Thread thread = new Thread(){
                        @Override
                        public void run(){
                            System.out.println("Thread Running");
                            try{
                                Thread.sleep(1000);
                                ProcessManager.disptachProcess(10061003, mDatos);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                }
                break;
        }

         return resp;
    }

    /**
     * Sends SetFeature with NativeGUI "1" only when M4ALLCONECTED is ENABLED and ACCESSMETHOD
     * equals BAR_SCANNER (1); both default to DISABLED (0), so with nothing stored no intent is
     * sent. The filter is chosen from scan_by_app_now as in clickOnMenu.
     */
    @MethodModule(operation = "ENABLEOVERLAY")
    public Response enableOverlay(Request r, Response resp){
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        String mIntentFilter;
        int m4all_onnected = (int) Session.getAttribute("M4ALLCONECTED", DISABLED);
        int accessmetod =  (int) Session.getAttribute(ACCESS_METHOD, DISABLED);

        if((int) Session.getAttribute("scan_by_app_now", -1) == 4){
            mIntentFilter = INTENT_FILTER_MEFACILYTA_CLICK;
        }else{
            mIntentFilter = INTENT_FILTER_M4ALL;
        }

        if(m4all_onnected ==  ENABLED && accessmetod == BAR_SCANNER){
            Context context = (Context) Session.getAttribute(CONTEXT, null);
            CommunicationIntent ci = new CommunicationIntent(context, mIntentFilter, 10021003, "SetFeature");
            ci.setParams("Events", String.valueOf(ENABLED));
            ci.setParams("NativeGUI", String.valueOf(ENABLED));
            ci.sendEvent(context);
        }
        return resp;
    }

    /**
     * Counterpart of enableOverlay that sends NativeGUI "0"; it checks only that ACCESSMETHOD is
     * BAR_SCANNER and not the connection state, so it sends even while M4ALLCONECTED is DISABLED.
     */
    @MethodModule(operation = "DISABLE_OVERLAY")
    public Response disableOverlay(Request r, Response resp){
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        String mIntentFilter;
        int accessmetod =  (int) Session.getAttribute(ACCESS_METHOD, DISABLED);

        if((int) Session.getAttribute("scan_by_app_now", -1) == 4){
            mIntentFilter = INTENT_FILTER_MEFACILYTA_CLICK;
        }else{
            mIntentFilter = INTENT_FILTER_M4ALL;
        }

        if(accessmetod == BAR_SCANNER){
            Context context = (Context) Session.getAttribute(CONTEXT, null);
            CommunicationIntent ci= new CommunicationIntent(context, mIntentFilter, 10021003, "SetFeature");
            ci.setParams("Events", String.valueOf(ENABLED));
            ci.setParams("NativeGUI", String.valueOf(DISABLED));
            ci.sendEvent(context);
        }
        return resp;
    }

}
