/*
 * Translates switch and gamepad presses into broadcast events for a fixed set of external apps,
 * chosen by package name. The constructor loads the current profile's preferences. It also fills a
 * table of per-app event rows and a map that swaps each A-side code with its B-side partner.
 * sendEvent asks getEvents for the rows that fit the foreground package and the pressed code, then
 * sends one CommunicationIntent per row in table order. getEvents decides from the profile's
 * scanner type, the session attribute scan_by_app_now and how many peripherals count as game
 * devices, and may call itself again with a swapped code.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

import android.content.Context;

import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.Peripheral;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import eu.fundacionvf.communication.CommunicationIntent;

import java.util.ArrayList;
import java.util.HashMap;

public class ThirdPartyKeyEventMapper {
    /**
     * Code for rows not tied to a button; such rows match only when getEvents is given -1.
     */
    private final static int GAMEPAD_NONE = -1;
    public final static int GAMEPAD_B = 0;
    public final static int GAMEPAD_A = 1;
    public final static int GAMEPAD_B_LONG_CLICK = 2;
    public final static int GAMEPAD_A_LONG_CLICK = 3;
    public final static int GAMEPAD_1 = 4;
    public final static int GAMEPAD_2 = 6;
    public final static int GAMEPAD_3 = 8;
    public final static int GAMEPAD_4 = 10;
    public final static int GAMEPAD_5 = 12;
    /**
     * Press-down and release codes; like the click codes, each A code has a B partner in
     * mButtonMap.
     */
    public final static int DOWN_B = 30;
    public final static int DOWN_A = 20;
    private final static int UP_B = 35;
    private final static int UP_A = 25;

    private static final String MEFACILYTA = "es.mitera.elabora.controlador";
    private static final String MEFACILYTA_DESKTOP = "es.mitera.mefacilytadesktop.controlador";
    private static final String BOCCIA = "com.wildbit.boccia";
    private static final String WHO_IS_WHO = "com.wildbit.whoiswho";
    private static final String SPEED_STAR = "com.wildbit.speedstar";
    /**
     * Maps each A code to its B partner and back, so getEvents can redirect a press to the other
     * side; only the A/B click, long-click, down and up codes have entries.
     */
    private HashMap<Integer,Integer> mButtonMap = new HashMap();
    /**
     * getEvents scans these rows in insertion order, so the order of the adds below sets the order
     * in which matching intents are sent.
     */
    private ArrayList<Event> events = new ArrayList();
    public PreferencesModel pModel = null;
    /**
     * Field initializers run before the constructor body, so sa is already set when the
     * preferences model is built from its context.
     */
    SwitchAccessService sa = SwitchAccessService.getInstance();
    /**
     * Holds the current profile's scanner rectangle colour under color and its width under weight,
     * when the constructor's profile reads succeed.
     */
    private HashMap<String, Object> mConfig = new HashMap();

    public ThirdPartyKeyEventMapper() {
        // A failure here is printed and swallowed: if the PreferencesModel constructor throws,
        // pModel stays null; if a profile read throws, mConfig keeps only the keys already put.
        try {
            pModel = new PreferencesModel(sa.getApplicationContext());
            mConfig.put("color",pModel.getcurrentProfile().getScannerComponent().getRectangleColour());
            mConfig.put("weight",pModel.getcurrentProfile().getScannerComponent().getRectagleWidth());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: looking up GAMEPAD_A (1) gives GAMEPAD_B (0), and looking up 0 gives back 1.
        mButtonMap.put(GAMEPAD_A,GAMEPAD_B);
        mButtonMap.put(GAMEPAD_B,GAMEPAD_A);
        mButtonMap.put(GAMEPAD_A_LONG_CLICK,GAMEPAD_B_LONG_CLICK);
        mButtonMap.put(GAMEPAD_B_LONG_CLICK,GAMEPAD_A_LONG_CLICK);
        mButtonMap.put(DOWN_A,DOWN_B);
        mButtonMap.put(DOWN_B,DOWN_A);
        mButtonMap.put(UP_A,UP_B);
        mButtonMap.put(UP_B,UP_A);
        // MeFacilyta desktop
       events.add(new Event(MEFACILYTA_DESKTOP,"amialcance.webmode",8001,DOWN_A,"NEXT",null,false));
        // getEvents never redirects codes for the two web-mode packages through mButtonMap, so the
        // default flags on their rows never trigger a swap.
        events.add(new Event(MEFACILYTA_DESKTOP,"amialcance.webmode",8001,DOWN_B,"CLICK",null,true));

        events.add(new Event(MEFACILYTA_DESKTOP,"amialcance.webmode",8001,GAMEPAD_1,"GAMEPAD_1",null,false));
        events.add(new Event(MEFACILYTA_DESKTOP,"amialcance.webmode",8001,GAMEPAD_2,"GAMEPAD_2",null,false));
        events.add(new Event(MEFACILYTA_DESKTOP,"amialcance.webmode",8001,GAMEPAD_3,"GAMEPAD_3",null,false));
        events.add(new Event(MEFACILYTA_DESKTOP,"amialcance.webmode",8001,GAMEPAD_4,"GAMEPAD_4",null,false));
        events.add(new Event(MEFACILYTA_DESKTOP,"amialcance.webmode",8001,GAMEPAD_5,"GAMEPAD_5",null,false));
        events.add(new Event(MEFACILYTA_DESKTOP,"amialcance.webmode",8001,GAMEPAD_NONE,"LOAD_PARAMS",null,false));

        // Elabora
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_A,"NEXT",null,true));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_A_LONG_CLICK,"CLICK",null,false));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_B_LONG_CLICK,"CLICK",null,false));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,DOWN_B,"CLICK",null,false));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_1,"GAMEPAD_1",null,false));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_2,"GAMEPAD_2",null,false));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_3,"GAMEPAD_3",null,false));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_4,"GAMEPAD_4",null,false));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_5,"GAMEPAD_5",null,false));
        events.add(new Event(MEFACILYTA,"amialcance.webmode",8001,GAMEPAD_NONE,"LOAD_PARAMS",null,false));

        // Boccia
        events.add(new Event(BOCCIA,"amialcance.accessiblegame",8001,GAMEPAD_A,"down",null,true));
        events.add(new Event(BOCCIA,"amialcance.accessiblegame",8001,GAMEPAD_A,"click",null,true));
        events.add(new Event(BOCCIA,"amialcance.accessiblegame",8001,GAMEPAD_A_LONG_CLICK,"longclick",null,true));
        events.add(new Event(BOCCIA,"amialcance.accessiblegame",8002,GAMEPAD_B,"down",null,false));
        events.add(new Event(BOCCIA,"amialcance.accessiblegame",8002,GAMEPAD_B,"click",null,false));
        events.add(new Event(BOCCIA,"amialcance.accessiblegame",8002,GAMEPAD_B_LONG_CLICK,"longclick",null,false));

        // WhoIsWho
        events.add(new Event(WHO_IS_WHO,"amialcance.accessiblegame",8001,GAMEPAD_A,"down",null,true));
        events.add(new Event(WHO_IS_WHO,"amialcance.accessiblegame",8001,GAMEPAD_A,"click",null,true));
        events.add(new Event(WHO_IS_WHO,"amialcance.accessiblegame",8001,GAMEPAD_A_LONG_CLICK,"longclick",null,true));
        events.add(new Event(WHO_IS_WHO,"amialcance.accessiblegame",8002,GAMEPAD_B,"down",null,false));
        events.add(new Event(WHO_IS_WHO,"amialcance.accessiblegame",8002,GAMEPAD_B,"click",null,false));
        events.add(new Event(WHO_IS_WHO,"amialcance.accessiblegame",8002,GAMEPAD_B_LONG_CLICK,"longclick",null,false));

        // SpeedStar
        events.add(new Event(SPEED_STAR,"amialcance.accessiblegame",8001,DOWN_A,"down",null,true));
        events.add(new Event(SPEED_STAR,"amialcance.accessiblegame",8001,GAMEPAD_A,"click",null,true));
        events.add(new Event(SPEED_STAR,"amialcance.accessiblegame",8001,GAMEPAD_A_LONG_CLICK,"longclick",null,true));
        events.add(new Event(SPEED_STAR,"amialcance.accessiblegame",8002,DOWN_B,"down",null,false));
        events.add(new Event(SPEED_STAR,"amialcance.accessiblegame",8002,GAMEPAD_B,"click",null,false));
        events.add(new Event(SPEED_STAR,"amialcance.accessiblegame",8002,GAMEPAD_B_LONG_CLICK,"longclick",null,false));
    }

    /*
     * Sends every event mapped to the given app and action. If no event is found, nothing is sent
     */
    public void sendEvent(Context context, String currExtApp, int idAction){
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"sending event...");
        ArrayList<Event> eventsToSend = getEvents(currExtApp,idAction);
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"eventsToSend:"+eventsToSend.size());
        for (Event ev: eventsToSend) {
            TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Communication intent - intentfilter:"+ev.getIntentFilter()+" event:"+ev.getIdEvent()+" action:"+ev.getAction());
            // Each matching row becomes its own intent, built from that row's intent filter and
            // event id, so a Boccia A press yields two broadcasts.
            CommunicationIntent ci = new CommunicationIntent(context, ev.getIntentFilter(), ev.getIdEvent(), ev.getAction());
            ci.setParams("action",ev.getAction());
            ci.sendEvent(context);
        }
    }

    /**
     * Makes four independent checks per row. Every pair of them excludes the other by scanner
     * type, by scan_by_app_now or by package, so a row is added at most once per call. A redirect
     * returns the recursive call's result at once and discards any rows already collected.
     */
    private ArrayList<Event> getEvents(String pkgName, int idGameAction) {
        ArrayList<Event> eventsList = new ArrayList<Event>();
        int mScannerType= pModel.getcurrentProfile().getScannerComponent().getScannerType();
        int numGameDevices = 0;
        int mButtonA = 11;
        int mButtonB = 12;
        ArrayList<Peripheral> peripheralList=pModel.getcurrentProfile().getPeripheralSettings().getPeripheralsList();
        // Counts peripherals whose click value is 11 or 12. With at most one such peripheral,
        // non-default presses are redirected; with two or more, they are sent as they are.
        for(int i =0; i < peripheralList.size();i++) {
            if (peripheralList.get(i).getClick() == mButtonA || peripheralList.get(i).getClick() == mButtonB) {
                numGameDevices++;
            }
        }
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"num_peripheral:"+numGameDevices);
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"idGameAction:"+idGameAction);
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"mScanner:"+mScannerType);
        for (Event ev:events) {

            // Automatic scanning with scan_by_app_now equal to 0; the attribute defaults to -1
            // when unset, which passes neither this check nor the last one.
            if( mScannerType==0 && ev.getCurrentPkg().equalsIgnoreCase(pkgName) && ev.getIdGamePad() == idGameAction && Session.getAttribute("scan_by_app_now", "-1").equals(0)) {
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"AUTOMATIC_SCANNING");
                // Only use default button click (default plug in the panel). Another buttons doesn't work
                if(!ev.isDefaultButton() && !(numGameDevices>1) && !ev.getCurrentPkg().equalsIgnoreCase(MEFACILYTA) && !ev.getCurrentPkg().equalsIgnoreCase(MEFACILYTA_DESKTOP)) {
                    eventsList = getEvents(pkgName,mButtonMap.get(idGameAction));
                    return eventsList;
                }else{
                   eventsList.add(ev);
                }

            }
            // Manual scanning outside the web-mode apps, when scan_by_app_now is neither 1 nor 4.
            if( mScannerType==1 && ev.getCurrentPkg().equalsIgnoreCase(pkgName) && ev.getIdGamePad() == idGameAction && !Session.getAttribute("scan_by_app_now", "-1").equals(1) && !Session.getAttribute("scan_by_app_now", "-1").equals(4) && !ev.getCurrentPkg().equalsIgnoreCase(MEFACILYTA) && !ev.getCurrentPkg().equalsIgnoreCase(MEFACILYTA_DESKTOP)) {
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"MANUAL_SCANNING");
                // Only use default button click (default plug in the panel). Another buttons doesn't work
               if(!ev.isDefaultButton() && !(numGameDevices>1) && !Session.getAttribute("scan_by_app_now", "-1").equals(3)) {
                    eventsList = getEvents(pkgName, mButtonMap.get(idGameAction));
                    return eventsList;
                }else{
                    eventsList.add(ev);
                    }
            }
            // Is scanning working manually with elabora.
            if( mScannerType==1 && ev.getCurrentPkg().equalsIgnoreCase(pkgName) && Session.getAttribute("scan_by_app_now", "-1").equals(0) && ev.getCurrentPkg().equalsIgnoreCase(MEFACILYTA)) {
                TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"MANUAL_SCANNING");
                // Click from elabora apps too
                 if(numGameDevices>1 && ev.getIdGamePad() == idGameAction) {
                    eventsList.add(ev);
                }else{
                     TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"Entramos a numero dispositivos =1 evIdGamepad="+ev.getIdGamePad());
                     // Click from left button from touch panel
                     if(numGameDevices==1 && ev.getIdGamePad() == GAMEPAD_A && idGameAction == GAMEPAD_B) {
                        eventsList.add(ev);
                    }
                    if(numGameDevices==1 && ev.getIdGamePad() == GAMEPAD_A_LONG_CLICK && idGameAction == GAMEPAD_A_LONG_CLICK) {
                        eventsList.add(ev);
                    }
                     if(numGameDevices==1 && ev.getIdGamePad() == GAMEPAD_B_LONG_CLICK && idGameAction == GAMEPAD_B_LONG_CLICK) {
                        eventsList.add(ev);
                    }

                         // Click from elabora apps right panel touch
                    if(numGameDevices==1 && ev.getIdGamePad() == GAMEPAD_B && idGameAction == GAMEPAD_B) {
                        // Re-runs the whole lookup as an A press and returns only that result.
                        eventsList = getEvents(pkgName,GAMEPAD_A);
                        return eventsList;
                    }

                }
            }
            // Automatic scanning with scan_by_app_now equal to 3 takes exact matches only, for any
            // package, with no redirect.
            if( mScannerType==0 && ev.getCurrentPkg().equalsIgnoreCase(pkgName) && ev.getIdGamePad() == idGameAction && Session.getAttribute("scan_by_app_now", "-1").equals(3)) {
                eventsList.add(ev);
            }

        }
        // Rows keep the table's order, which is the order in which sendEvent broadcasts them.
        return  eventsList;
    }
}
