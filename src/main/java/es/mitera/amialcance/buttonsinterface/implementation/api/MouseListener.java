/*
 * Callback that receives each KeyEvent forwarded by MouseEvent.doEvent.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

import android.view.KeyEvent;

public interface MouseListener {
	public void onEvent(KeyEvent event);

}
