package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;

/**
 * Notifica al proceso de scan cuando cambia la configuracion (orientacion) de la pantalla.
 *
 */
public class ScreenOrientationReceiver extends BroadcastReceiver {
	
	private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(BCAST_CONFIGCHANGED)) {
			
			int fromappNow = 0;
			try {
				// If the attribute can't be read or isn't an Integer, the exception is swallowed
				// and fromappNow stays 0, so nothing is dispatched.
				fromappNow = (Integer)Session.getAttribute("scan_by_app_now", "-1");
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			//Solo se notifica para los estados 1 y 4 del scan por aplicacion.
			if(fromappNow == 1 || fromappNow == 4) {
				
				ProcessManager.disptachProcess(10011003, null);
			}
			
			Configuration newConfig = context.getResources().getConfiguration();
	        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        }
		}
	}
}
