/*
 * Keeps a static flag telling whether the screen is on, shared by every instance of this receiver,
 * and sets it from the screen-off and screen-on broadcasts. When the screen comes on, it also asks
 * the running SwitchAccessService instance to check its overlay.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

/**
 * Guarda el estado de la pantalla y revisa el overlay del servicio al encenderla.
 *
 */
public class ScreenReceiver extends BroadcastReceiver {
	
	public static boolean wasScreenOn = true;     //always true on startup
	
	public PreferencesModel pModel;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		pModel = new PreferencesModel(context);
		
		// Any other action matches neither branch, so wasScreenOn keeps its previous value.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			
			wasScreenOn = false;
			
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			
			wasScreenOn = true;
			SwitchAccessService.getInstance().checkOverlay();
		}
	}
}
