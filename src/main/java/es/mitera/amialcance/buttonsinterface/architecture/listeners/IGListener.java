/*
 * Single callback that hands an android.os.Message to whoever implements it.
 */
package es.mitera.amialcance.buttonsinterface.architecture.listeners;

import android.os.Message;

public interface IGListener {
	public void onIGLisneter( Message msg);
}
