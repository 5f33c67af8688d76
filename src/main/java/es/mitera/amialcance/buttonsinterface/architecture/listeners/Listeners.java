/*
 * Groups two nested callback interfaces, each of which receives one android.os.Message from its
 * sender.
 */
package es.mitera.amialcance.buttonsinterface.architecture.listeners;

import android.os.Message;

public class Listeners {
    public interface IGReceiver {
        void onIGReceive(Message obj);
    }
   public interface FacadeReceiver {
        void onFacadeReceive(Message obj);
    }
}
