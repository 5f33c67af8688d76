/*
 * Handles module requests named EVAFACIALMOUSE by turning each annotated operation into a side
 * effect and an acknowledgement. Start, stop and mode operations record flags in the shared
 * Session and send a CommunicationIntent event on the "amialcance.evafacialmouse" channel, using
 * the Android Context stored under the "CONTEXT" session key, so that key must be set before these
 * calls. Gamepad and menu operations act through the running SwitchAccessService instance instead.
 * Key events go to the service's current external app, and menu options become global
 * accessibility actions or a keyboard toggle.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;
import es.mitera.amialcance.buttonsinterface.implementation.api.ThirdPartyKeyEventMapper;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import eu.fundacionvf.communication.CommunicationIntent;

/**
 * Clase para manejar eventos del modo EVA en Mefacilyta
 */
@es.mitera.amialcance.buttonsinterface.architecture.annotations.Module(name = "EVAFACIALMOUSE")
public class EvaFacialMouse extends AbstractModule {
	/**
	 * Button codes read from the "button" parameter of GAMEPADACTION; LEFT and RIGHT share the
	 * values 2 and 6 with HOME and CONTEXT_MENU below, but the two groups are read from different
	 * parameters ("button" vs "option"), so they are never compared with each other.
	 */
	private static final int LEFT              = 2;
	private static final int RIGHT             = 6;
    /**
     * Menu option codes read from the "option" parameter; BACK, RECENTS and NOTIFICATIONS are
     * passed straight to performGlobalAction, so they must stay equal to Android's
     * GLOBAL_ACTION_BACK (1), GLOBAL_ACTION_RECENTS (3) and GLOBAL_ACTION_NOTIFICATIONS (4).
     */
    private final static int BACK              = 1;
    private final static int HOME              = 2;
    private final static int RECENTS           = 3;
    private final static int NOTIFICATIONS     = 4;
    private final static int KEYBOARD          = 5;
    private final static int CONTEXT_MENU      = 6;
    private final static int REST_MODE         = 7;

    @Override
    public Response generic(Request request, Response response) {
        return null;
    }
    

    @MethodModule(operation = "DISABLE_EVA")
    public Response disableEvaScan(Request r, Response resp) {
        // Every handler in this class sets what to HAY_DATOS and echoes the request parameters back in the
        // response.
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        
        // Flag 0 records that scanning is off; the "stop" event below pairs that action name with
        // id 10031002.
        Session.setAttribute("EVASCAN_ENABLED",0);
        // Falls back to null when no Context was stored under "CONTEXT", which is why that
        // attribute must be set before these operations run.
        Context context = (Context) Session.getAttribute("CONTEXT", null);
        
        CommunicationIntent ci = new CommunicationIntent(context,
				"amialcance.evafacialmouse", 10031002, "stop");
		ci.sendEvent(context);
        
        return resp;
    }

    @MethodModule(operation = "ENABLE_EVA")
    public Response enableEvaScan(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        
        Context context = (Context) Session.getAttribute("CONTEXT", null);
        
        // Mirror of disableEvaScan: flag 1, then the "start" event with id 10031001.
        Session.setAttribute("EVASCAN_ENABLED",1);
        CommunicationIntent ci = new CommunicationIntent(context,
				"amialcance.evafacialmouse", 10031001, "start");
		ci.sendEvent(context);
        return resp;
    }
    
    @MethodModule(operation = "RESETMODE")
    public Response resetMode(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        
        // The mode is fixed to "1" here, whereas evaReady forwards the stored EVAMODE; both mark
        // EVAISOPEN true and use the same set_mode id 10031003.
        String mEvaMode = "1";
        Session.setAttribute("EVAISOPEN", true);
        Context context = (Context) Session.getAttribute("CONTEXT", null);
        CommunicationIntent ci = new CommunicationIntent(context,
				"amialcance.evafacialmouse", 10031003, "set_mode");
		ci.setParams("arg", mEvaMode);
		ci.sendEvent(context);
        return resp;
    }
    
    @MethodModule(operation = "EVA_READY")
    public Response evaReady(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        
        Session.setAttribute("EVAISOPEN", true);
        // Resends whatever mode the session holds, defaulting to "0" when EVAMODE was never
        // stored.
        String mEvaMode = Session.getAttributeString("EVAMODE", "0");
        Context context = (Context) Session.getAttribute("CONTEXT", null);
        CommunicationIntent ci = new CommunicationIntent(context,
				"amialcance.evafacialmouse", 10031003, "set_mode");
		ci.setParams("arg", mEvaMode);
		ci.sendEvent(context);
        return resp;
    }
    
    /**
     * Triggers game button according to the integer values:
     * 			LEFT  = 2
     * 			RIGHT = 6
     * And the status (integer) pressed/released in bAction.
     */
    @MethodModule(operation = "GAMEPADACTION")
    public Response triggerGameButton(Request r, Response resp){
    
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        
        // A missing parameter takes the default "-1", which matches no case, so nothing is sent; a
        // non-numeric value makes parseInt throw NumberFormatException.
        int bAction = Integer.parseInt(r.getParameters().getAttribute("bAction", "-1").toString());
        int button = Integer.parseInt(r.getParameters().getAttribute("button", "-1").toString());
        switch (button) {
        case LEFT:
        	// Only a press (bAction 1) acts; a release or any other value sends nothing. A LEFT
        	// press sends GAMEPAD_A and then DOWN_A, in that order, to the app the service reports
        	// as current.
        	if(bAction == 1){ // Pressed
				SwitchAccessService.getThirdPartyKeyEventMapper()
				.sendEvent(SwitchAccessService.getInstance(),SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_A);
				SwitchAccessService.getThirdPartyKeyEventMapper()
				.sendEvent(SwitchAccessService.getInstance(),SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.DOWN_A);
			}
        	break;
        case RIGHT:
        	// Same pattern as LEFT, sending GAMEPAD_B and then DOWN_B.
        	if(bAction == 1){ // Pressed
				SwitchAccessService.getThirdPartyKeyEventMapper()
				.sendEvent(SwitchAccessService.getInstance(),SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.GAMEPAD_B);
				SwitchAccessService.getThirdPartyKeyEventMapper()
				.sendEvent(SwitchAccessService.getInstance(),SwitchAccessService.getInstance().getCurrentExternalApp(), ThirdPartyKeyEventMapper.DOWN_B);
			}
        	break;
        default:
			break;
		}
        
        return resp;
    }
    
    
    /**
     * Acknowledges the load request only; no session attribute or event is touched.
     */
    @MethodModule(operation = "LOADEVA")
    public Response loadEva(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        
        return resp;
    }
    
    @MethodModule(operation = "MENUOPTION")
    public Response triggerMenuOption(Request r, Response resp) {
        resp.what = COMMANDS.HAY_DATOS;
        resp.setParameters(r.getParameters());
        // An absent option defaults to -1 and falls through to the default case with no action.
        int mMenuOption = Integer.parseInt(r.getParameters().getAttribute("option", "-1").toString());
        SwitchAccessService mSa = SwitchAccessService.getInstance();
		switch (mMenuOption) {
		case NOTIFICATIONS:
			mSa.performGlobalAction(NOTIFICATIONS);
			break;
		// HOME goes through the service's launchHomeScreen rather than performGlobalAction.
		case HOME:
			mSa.launchHomeScreen();
			break;
		case RECENTS:
			mSa.performGlobalAction(RECENTS);
			break;
		case BACK:
			mSa.performGlobalAction(BACK);
			break;
		case CONTEXT_MENU:
			break;
		// toggleSoftInput flips the keyboard's state: shown if hidden, hidden if shown, with
		// SHOW_FORCED as the show flag.
		case KEYBOARD:
			((InputMethodManager) SwitchAccessService.getInstance().getApplicationContext()
	                .getSystemService(Context.INPUT_METHOD_SERVICE))
	                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			break;
		case REST_MODE:
			break;
		default:
			break;
		}
        return resp;
    }
    
}
