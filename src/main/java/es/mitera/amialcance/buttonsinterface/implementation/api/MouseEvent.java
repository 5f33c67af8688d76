/*
 * Holds at most one MouseListener and forwards each KeyEvent to it; when no listener is set,
 * doEvent drops the event.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

import android.view.KeyEvent;

public class MouseEvent {

    private MouseListener mOnEventListener;

    public void setOnEventListener(MouseListener listener) {
        this.mOnEventListener = listener;
    }

    public void doEvent(KeyEvent eventKey) {
        if (mOnEventListener != null) {
            mOnEventListener.onEvent(eventKey);
        }
    }

}
