/*
 * Handles module requests named MEF_MODULE, each answered with the given Response marked
 * HAY_DATOS. GETSWIPEPARAMS reads the scanner rectangle colour and width from the current
 * preferences profile and sends them as a LOAD_PARAMS event on the "amialcance.webmode" channel.
 * HIDEKEYBOARD closes a visible input-method window. Both look up the SwitchAccessService instance
 * on every call and only acknowledge when it is null.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api.manager.module;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityWindowInfo;

import es.mitera.amialcance.buttonsinterface.architecture.abstractclasses.AbstractModule;
import es.mitera.amialcance.buttonsinterface.architecture.annotations.MethodModule;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Request;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import eu.fundacionvf.communication.CommunicationIntent;

/**
 * Clase para manejar eventos del módulo desarrollado para el proyecto MeFacilyta
 */
@es.mitera.amialcance.buttonsinterface.architecture.annotations.Module(name = "MEF_MODULE")
public class MefacilytaModule extends AbstractModule {

	/**
	 * Rebuilt from the service's application context on each GETSWIPEPARAMS call, so it reflects
	 * the preferences as of the latest such call.
	 */
	public PreferencesModel pModel = null;

	private static String CONTEXT 	= "CONTEXT";

	/**
	 * Reassigned from SwitchAccessService.getInstance() by every handler, so each call works with
	 * the current instance.
	 */
	SwitchAccessService sa = null;

	@Override
	public Response generic(Request request, Response response) {
		return null;
	}


	@MethodModule(operation = "GETSWIPEPARAMS")
	public Response getAmialcanceParams(Request r, Response resp) {
		resp.what = COMMANDS.HAY_DATOS;
		resp.setParameters(r.getParameters());

		sa = SwitchAccessService.getInstance();
		if(sa != null){
			// The event is sent through the Context stored in the session, while the preferences
			// are read through the service's application context.
			Context context = (Context) Session.getAttribute(CONTEXT, null);
			pModel = new PreferencesModel(sa.getApplicationContext());
			CommunicationIntent ci = new CommunicationIntent(context,
					"amialcance.webmode", 8001, "LOAD_PARAMS");
			ci.setParams("action", "LOAD_PARAMS");
			ci.setParams("color", pModel.getcurrentProfile().getScannerComponent().getRectangleColour());
			// The width is converted with String.valueOf (for example 5 becomes "5"), so both
			// values travel as text.
			ci.setParams("weight",String.valueOf(pModel.getcurrentProfile().getScannerComponent().getRectagleWidth()));
			ci.sendEvent(context);
		}
		return resp;
	}

	@MethodModule(operation = "ENABLEFOCUS")
	public Response enableFocus(Request r, Response resp) {
		resp.what = COMMANDS.HAY_DATOS;
		resp.setParameters(r.getParameters());

		TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "EnableFocuuus");
		TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "value rec:"+r.getParameters().getAttributeString("className", ""));
		r.getParameters().getAttributeString("className", "");
		sa = SwitchAccessService.getInstance();

		return resp;
	}
	@MethodModule(operation = "HIDEKEYBOARD")
	public Response hideKeyboard(Request r, Response resp) {
		resp.what = COMMANDS.HAY_DATOS;
		resp.setParameters(r.getParameters());

		sa = SwitchAccessService.getInstance();
		// Back dismisses the on-screen keyboard, which can show again later; without one it is not sent.
		if(sa != null){
			// The loop stops at the first input-method window, so at most one back action is sent
			// per call even if several such windows are listed.
			for (AccessibilityWindowInfo window : sa.getWindows()) {
				if (window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
					sa.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
					break;
				}
			}
		}
		return resp;
	}



}
