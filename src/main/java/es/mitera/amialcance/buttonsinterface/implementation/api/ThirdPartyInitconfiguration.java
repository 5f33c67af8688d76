/*
 * Chooses which input method is active for a given app package: an M4ALL scan, the EVA facial
 * mouse, or the component scanner of SwitchAccessService. The constructor turns each per-app entry
 * of the current preferences profile into an enable action and a matching disable action.
 * sendActionsByContext applies the enable action for a package, or the ACCESSMETHOD default if
 * none matches, and finishActionsByContext applies the disable actions. The try* helpers do the
 * switching by dispatching event codes through ProcessManager and by updating shared Session
 * attributes, mainly scan_by_app_now and its saved previous value, which the disable path
 * restores. Most of this state lives in Session, so each call depends on what earlier calls stored
 * there.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

import android.content.Context;
import android.os.Build;

import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ScanByApp;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import eu.fundacionvf.communication.CommunicationIntent;

import java.util.ArrayList;

public class ThirdPartyInitconfiguration {

    /**
     * Package names treated specially: for these apps the component scanner is put in bridge mode
     * with focus off rather than started, and checkAppContext restores it on finish.
     */
    private static final String MEFACILYTA_DESKTOP = "es.mitera.mefacilytadesktop.controlador";
    private static final String MEFACILYTA = "es.mitera.elabora.controlador";
    private static final String BOCCIAPP = "com.wildbit.boccia";
    private static final String SPEEDSTAR = "com.wildbit.speedstar";

    private PreferencesModel    mPModel;
    /**
     * Index i here and in actionsToFinish comes from the same ScanByApp entry, with its enable or
     * disable code and the same scan mode.
     */
    private ArrayList<Action>   actions = new ArrayList<Action>();
    private ArrayList<Action>   actionsToFinish = new ArrayList<Action>();

    /**
     * Session key under which the Android Context is stored; the constructor and tryEnableEVA both
     * read it.
     */
    final private String CONTEXT = "CONTEXT";

    /**
     * Session must already hold a Context under CONTEXT, or getApplicationContext throws a
     * NullPointerException. The lists are built once here, so later profile changes do not reach
     * them.
     */
    public ThirdPartyInitconfiguration() {

        Context context = (Context) Session.getAttribute(CONTEXT, null);
        mPModel = new PreferencesModel(context.getApplicationContext());

        ArrayList<ScanByApp> applicationsScan = mPModel.getcurrentProfile().getmScanerByApp();
        for (int i = 0; i < applicationsScan.size(); i++) {
            actions.add(new Action(applicationsScan.get(i).getAppPackageName(), applicationsScan.get(i).getEnableCode(), applicationsScan.get(i).getScanMode()));
            actionsToFinish.add(new Action(applicationsScan.get(i).getAppPackageName(), applicationsScan.get(i).getDisableCode(), applicationsScan.get(i).getScanMode()));
        }

    }

    /**
     * Does nothing unless ACCESSIBILITY_SERVICE_ENABLED is true. Only the first action whose
     * package equals ctx (ignoring case) is applied, and the method then returns even if its code
     * matches none of the three branches. The default access method is used only when no entry
     * matches.
     */
    public void sendActionsByContext(String ctx) {

        if ((Boolean) Session.getAttribute("ACCESSIBILITY_SERVICE_ENABLED", false)) {


            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "sendActionsbycontext");
            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, " / " + ctx);
            SwitchAccessService.getInstance().setCurrentExternalApp(ctx);

            // If ACCESSMETHOD is unset, the fallback 10061001 matches none of the default branches
            // below (3, 1 or 4, 0), so an unmatched package then changes nothing.
            int defaultScan = (Integer) Session.getAttribute("ACCESSMETHOD", 10061001);

            for (Action action : actions) {

                if (action.getCtxApp().equalsIgnoreCase(ctx)) {

                    if (action.getIdEvent() == 10011003) {


                        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "ThirdParty action ENABLEM4SCAN");

                        // Order matters: the click values must be updated before tryEnableM4ALL
                        // compares EXECUTE_CLICK with PREV_EXECUTE_CLICK.
                        disableMefacilytaClickCursor();
                        tryEnableM4ALL(action);
                        tryDisableSwitchAccess();

                    } else if (action.getIdEvent() == 10031105) {

                        // Bridge mode and focus change only when EVA actually started, which needs
                        // EVAISOPEN true, and the service instance exists.
                        if (tryEnableEVA(action) && SwitchAccessService.getInstance() != null) {
                            SwitchAccessService.getInstance().setBridgeMode(true);
                            SwitchAccessService.getInstance().setFocusEnabled(false);
                            tryDisableSwitchAccess();

                        }
                    } else if (action.getIdEvent() == 10061001) {

                        //CHECK IF MEPROPIETARY

                        if (ctx.equalsIgnoreCase(MEFACILYTA) ||
                                ctx.equalsIgnoreCase(MEFACILYTA_DESKTOP) ||
                                ctx.equalsIgnoreCase(BOCCIAPP) ||
                                ctx.equalsIgnoreCase(SPEEDSTAR)) {

                            // For these apps the scanner is not started. It runs in bridge mode
                            // with focus off, the M4ALL and EVA disable codes are sent, the
                            // current mode is saved as previous and set to 0, and auto scan is
                            // marked in progress only when the profile's scanner type is 0.
                            if (SwitchAccessService.getInstance() != null) {
                                SwitchAccessService.getInstance().setBridgeMode(true);
                                SwitchAccessService.getInstance().setFocusEnabled(false);
                                ProcessManager.disptachProcess(10011004, null);
                                ProcessManager.disptachProcess(10031106, null);
                                Session.setAttribute("scan_by_app_now_prev", Session.getAttribute("scan_by_app_now", -1));
                                Session.setAttribute("scan_by_app_now", 0);
                                if (mPModel.getcurrentProfile().getScannerComponent().getScannerType()== 0)
                                    SwitchAccessService.getAutoScanInstance().setmIsScanInProgress(true);
                                else
                                    SwitchAccessService.getAutoScanInstance().setmIsScanInProgress(false);

                            }

                        } else {

                            // Other apps get the component scanner started, and then both other
                            // methods switched off.
                            tryEnableSwitchAccess(action);
                            ProcessManager.disptachProcess(10031106, null);
                            ProcessManager.disptachProcess(10011004, null);
                        }
                    }
                    return;
                }

            }


            // No app-specific action matched: apply the default access method
            if (defaultScan == 3) {
                // Default method 3 starts EVA with scan mode "0"; if EVA is not open, nothing else
                // happens.
                tryEnableEVA(new Action("", 10031105, "0"));


            } else if (defaultScan == 1 || defaultScan == 4) {

                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "ThirdParty default ENABLEM4SCAN");

                // Saves EXECUTE_CLICK and forces it to "1". Example: "0" becomes PREV "0" with
                // EXECUTE_CLICK "1"; the values differ, so tryEnableM4ALL dispatches. If it was
                // already "1", both match and the dispatch is skipped when M4ALLSCAN_ENABLED is
                // nonzero.
                Session.setAttribute("PREV_EXECUTE_CLICK", Session.getAttributeString("EXECUTE_CLICK", "1"));
                Session.setAttribute("EXECUTE_CLICK", "1");

                // The component scanner is switched off only when M4ALL is connected.
                if (tryEnableM4ALL(new Action("", 10011003))) {
                    tryDisableSwitchAccess();
                }


            } else if (defaultScan == 0) {

                tryEnableSwitchAccess(new Action("", 10061001));
                ProcessManager.disptachProcess(10011004, null);
                ProcessManager.disptachProcess(10031106, null);

            }

        }

    }

    //Evitamos el click del módulo de proceso a través de las entradas Java con la propiedad EXECUTE_CLICK.
    private void disableMefacilytaClickCursor() {
        int scan_by_app_now_prev = (Integer) Session.getAttribute("scan_by_app_now_prev", -1);

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "disableMefacilytaClickCursor");


        // The previous value is kept in PREV_EXECUTE_CLICK either way. Example: with EXECUTE_CLICK
        // "1" on API 24+, PREV becomes "1" and EXECUTE_CLICK "0". The next tryEnableM4ALL then
        // sees them differ and dispatches its enable code.
        if (Build.VERSION.SDK_INT >= 24) {
            Session.setAttribute("PREV_EXECUTE_CLICK", Session.getAttributeString("EXECUTE_CLICK", "1"));
            Session.setAttribute("EXECUTE_CLICK", "0");
        } else {
            Session.setAttribute("PREV_EXECUTE_CLICK", Session.getAttributeString("EXECUTE_CLICK", "1"));
            Session.setAttribute("EXECUTE_CLICK", "1");
        }

    }

    /**
     * Applies every disable action whose package matches ctx, with no early return. EVA is
     * disabled only when scan_by_app_now isn't 3, and M4ALL only when it is neither 1 nor 4.
     */
    public void finishActionsByContext(String ctx) {

        int DISABLEM4ALLSCAN = 10011004;
        int DISABLEEVAFACIALMOUSE = 10031106;
        int DISABLECOMPONENTSSCANNER = 10061002;
        // Read once before the loop; scanner type 0 is the case that turns automatic scanning back
        // on below.
        int  mScannerType = mPModel.getcurrentProfile().getScannerComponent().getScannerType();

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "finishActionsbycontext");

        for (Action action : actionsToFinish) {

            if (action.getCtxApp().equalsIgnoreCase(ctx)) {

                int scan_by_app_now_prev = (Integer) Session.getAttribute("scan_by_app_now_prev", -1);
                int scan_by_app_now = (Integer) Session.getAttribute("scan_by_app_now", -1);

                if (action.getIdEvent() == DISABLEEVAFACIALMOUSE && scan_by_app_now != 3) {
                    tryDisableEva();
                    checkAppContext(ctx);
                } else if (action.getIdEvent() == DISABLEM4ALLSCAN && scan_by_app_now != 1 && scan_by_app_now !=4) {
                    tryDisableM4All();
                    checkAppContext(ctx);
                } else if (action.getIdEvent() == DISABLECOMPONENTSSCANNER) {


                    checkAppContext(ctx);
                }

                // Session is read again instead of using the local copy, because tryDisableEva and
                // tryDisableM4All restore scan_by_app_now from scan_by_app_now_prev. Example: with
                // now 2, prev 0 and a disable-EVA action, tryDisableEva sets now to 0. This check
                // then passes while the local copy still holds 2.
                if ((Integer)Session.getAttribute("scan_by_app_now", -1)== 0 && mScannerType == 0){

                    TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Activa el autoscan");
                    // Turns the auto-scan preference on, restarts the component scanner, then asks
                    // the service to recheck automatic scanning.
                    mPModel.setBooleanParam("pref_key_auto_scan_enabled", true);
                    tryEnableSwitchAccess(action);


                    if (SwitchAccessService.getInstance() != null)
                        SwitchAccessService.getInstance().checkAutomaticScanning();
                }

            }

        }

    }

    /**
     * Undoes what sendActionsByContext did for the four special packages: bridge mode off, focus
     * on, and the package set again as the current external app. Any other package gets the
     * component scanner disable code 10061002 instead.
     */
    private void checkAppContext(String ctx) {
        if (ctx.equalsIgnoreCase(MEFACILYTA) ||
                ctx.equalsIgnoreCase(MEFACILYTA_DESKTOP) ||
                ctx.equalsIgnoreCase(BOCCIAPP) ||
                ctx.equalsIgnoreCase(SPEEDSTAR)) {

            if (SwitchAccessService.getInstance() != null){

                SwitchAccessService.getInstance().setBridgeMode(false);
                SwitchAccessService.getInstance().setFocusEnabled(true);
                SwitchAccessService.getInstance().setCurrentExternalApp(ctx);
            }

        } else {
            ProcessManager.disptachProcess(10061002, null);
        }
    }

    /**
     * Sends the EVA disable code and restores scan_by_app_now from the saved previous value, or -1
     * if none was saved; always returns true.
     */
    public boolean tryDisableEva() {

        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Disable EVA");
        ProcessManager.disptachProcess(10031106, null);
        Session.setAttribute("scan_by_app_now", Session.getAttribute("scan_by_app_now_prev", -1));
        return true;
    }

    /**
     * Returns false and changes nothing unless EVAISOPEN is true. On success it records mode 3 as
     * current and sends EVA a set_mode event carrying the action's scan mode. It then stores that
     * mode as EVAMODE, dispatches the EVA enable code, and switches off M4ALL and the component
     * scanner.
     */
    public boolean tryEnableEVA(Action action) {

        boolean mResult;
        int scan_by_app_now = (Integer) Session.getAttribute("scan_by_app_now", -1);

        if ((Boolean) Session.getAttribute("EVAISOPEN", false)) {

            // With no current mode (-1), the value 3 is written under scan_by_app_prev. Otherwise
            // the current mode is copied to scan_by_app_now_prev, which tryDisableEva later
            // restores.
            if (scan_by_app_now == -1)
                Session.setAttribute("scan_by_app_prev", 3);
            else
                Session.setAttribute("scan_by_app_now_prev", Session.getAttribute("scan_by_app_now", -1));

            Session.setAttribute("scan_by_app_now", 3);

            Context context = (Context) Session.getAttribute(CONTEXT, null);
            CommunicationIntent eventSetMode = new CommunicationIntent(context, "amialcance.evafacialmouse", 10031003, "set_mode");
            eventSetMode.setParams("arg", action.getScanMode());
            eventSetMode.sendEvent(context);

            Session.setAttributeString("EVAMODE",action.getScanMode());
            ProcessManager.disptachProcess(10031105, null);
            ProcessManager.disptachProcess(10011004, null);
            tryDisableSwitchAccess();

            mResult = true;
        } else {

            mResult = false;

        }

        return mResult;
    }


    /**
     * Restores scan_by_app_now from scan_by_app_now_prev before sending the M4ALL disable code;
     * always returns true.
     */
    public boolean tryDisableM4All() {


        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Disable M4ALL");


        Session.setAttribute("scan_by_app_now", Session.getAttribute("scan_by_app_now_prev", -1));

        ProcessManager.disptachProcess(10011004, null);


        return true;
    }

    /**
     * Returns true whenever M4ALLCONECTED is 1, even if no event is dispatched; otherwise returns
     * false with no side effects. Both click values must be numeric strings, or parseInt throws.
     * Unlike tryEnableEVA, this leaves scan_by_app_now unchanged.
     */
    public boolean tryEnableM4ALL(Action action) {

        boolean mResult;
        int scannerType = mPModel.getcurrentProfile().getScannerComponent().getScannerType();
        int mexecute_click =  Integer.parseInt(Session.getAttributeString("EXECUTE_CLICK", "1"));
        int mprev_execute_click =  Integer.parseInt(Session.getAttributeString("PREV_EXECUTE_CLICK","1"));


        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "tryeEbavleM4ALL:" + Session.getAttribute("M4ALLCONECTED", 0));

        if (((Integer) Session.getAttribute("M4ALLCONECTED", 0) == 1)) {

            // The action's event is skipped only when EXECUTE_CLICK equals PREV_EXECUTE_CLICK and
            // M4ALLSCAN_ENABLED is nonzero. Otherwise EVA is switched off too, and for scanner
            // type 0 automatic scanning stops.
            if (! (mprev_execute_click == mexecute_click &&  ((Integer) Session.getAttribute("M4ALLSCAN_ENABLED", 0) != 0 ))) {
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "");

                ProcessManager.disptachProcess(action.getIdEvent(), null);
                ProcessManager.disptachProcess(10031106, null);
                if (scannerType == 0)
                    SwitchAccessService.getAutoScanInstance().stopScan();

            }

            mResult = true;
        } else {

            mResult = false;
        }

        return mResult;

    }

    /**
     * Sends the component scanner disable code; always returns true.
     */
    public boolean tryDisableSwitchAccess() {


        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "Disable Component Scanner");
        ProcessManager.disptachProcess(10061002, null);

        return true;
    }

    /**
     * Records mode 0 as current with the same bookkeeping as tryEnableEVA, then starts the
     * component scanner with 10061001. If the service exists, it gets focus with bridge mode off.
     * Always returns true.
     */
    public boolean tryEnableSwitchAccess(Action action) {

        int scan_by_app_now = (Integer) Session.getAttribute("scan_by_app_now", -1);
        if (scan_by_app_now == -1)
            Session.setAttribute("scan_by_app_prev", 0);
        else {
            Session.setAttribute("scan_by_app_now_prev", Session.getAttribute("scan_by_app_now", -1));

        }
        Session.setAttribute("scan_by_app_now", 0);
        ProcessManager.disptachProcess(10061001, null);
        if (SwitchAccessService.getInstance() != null) {
            SwitchAccessService.getInstance().setFocusEnabled(true);
            SwitchAccessService.getInstance().setBridgeMode(false);
        }
        return true;
    }
}
