/*
 * Receives keyboard actions by preference id and offers start and stop hooks; all three bodies are
 * empty here.
 */
package es.mitera.amialcance.buttonsinterface.implementation;

import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.KeyboardAction;

public class Analytics implements KeyboardAction.KeyboardActionListener{
	@Override
	public void onKeyboardAction(int preferenceIdForAction) {
		
	}
	public void start(){
		//ANALYTICS START
	}
	public void stop(){
		//ANALYTICS STOP
	}
}
