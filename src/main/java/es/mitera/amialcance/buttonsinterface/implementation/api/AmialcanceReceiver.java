/*
 * Broadcast receiver that converts each incoming Intent into a CommunicationIntent and copies its
 * id/value pairs into a ParamValue. It then passes the event id and those values to
 * ProcessManager.disptachProcess. The receiving Context is first stored in Session under CONTEXT.
 * An exception outside the copy loop is printed, and the broadcast is then dropped.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;

import eu.fundacionvf.communication.CommunicationIntent;

public class AmialcanceReceiver extends BroadcastReceiver  {
	/**
	 * Created once per receiver instance, so values from earlier broadcasts remain unless a later
	 * broadcast sets the same key.
	 */
	private ParamValue data;
	private Toast mToastToShow;
	private static final String CONTEXT="CONTEXT";
	public AmialcanceReceiver() {
		data=new ParamValue();
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Session lower-cases keys, so readers find this entry under any casing of "context".
			Session.setAttribute(CONTEXT, context);
			CommunicationIntent evReceiver = CommunicationIntent.intentToCommunicationIntent(context, intent);
			TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"evreceiver:"+evReceiver.getIdEvent());			
			// A failure while copying the pairs is only printed; dispatch still runs with the
			// pairs copied so far.
			try {

				if(evReceiver.getArrayIds()!=null){
					for (String key : evReceiver.getArrayIds()) {
						TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE,"keyset key:"+key+" val:"+evReceiver.getValue(key));
						String value = evReceiver.getValue(key);
						data.setAttribute(key,value);		
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int mToastCount = 500;

			    new CountDownTimer(mToastCount, 1000) {
			        public void onTick(long millisUntilFinished) {
			            mToastToShow.show();
			        }
			        public void onFinish() {
			            mToastToShow.cancel();
			        }
			    };

			
			
			ProcessManager.disptachProcess(evReceiver.getIdEvent(), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	
}
