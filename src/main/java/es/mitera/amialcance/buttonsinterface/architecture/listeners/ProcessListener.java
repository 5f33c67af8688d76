/*
 * Wraps a finished Response in a NEXT_TASK message and hands it to ProcessManager's handler, so
 * the next task can run.
 */
package es.mitera.amialcance.buttonsinterface.architecture.listeners;

import android.os.Handler;
import android.os.Message;

import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Response;
import es.mitera.amialcance.buttonsinterface.architecture.utils.COMMANDS;

public class ProcessListener {
	/**
	 * Casts msg.obj to Response before running the next task, so any other object type fails the
	 * cast.
	 */
	Handler h = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ProcessManager.executeNextTask((Response)msg.obj);
		}
	};
	
	
     /**
      * dispatchMessage runs the handler at once on the calling thread rather than queuing it, and
      * synchronized stops calls on one instance from overlapping.
      */
     public synchronized void onEventBackgroundThread(  final Response response) {
    	
        Message msg = new Message();
        msg.obj = response;
        msg.what=COMMANDS.NEXT_TASK;
        ProcessManager.handler.dispatchMessage(msg);
        
    }
}
