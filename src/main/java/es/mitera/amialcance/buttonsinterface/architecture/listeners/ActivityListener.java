/*
 * Callback contract for handing on activity results and handler messages, each tagged with a what
 * string.
 */
package es.mitera.amialcance.buttonsinterface.architecture.listeners;

import android.content.Intent;
import android.os.Message;

public interface ActivityListener {
	public void onActivityForResultListener(int requestcode,int responseCode,Intent data,String what);
	public void onActivityListener(Message msg,String what);
}
