/*
 * Describes a button event: the current package, an intent filter string, an event id, a gamepad
 * id, an action name, a parameter map and a default-button flag, each with a getter and setter.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

import java.util.HashMap;

public class Event {
	private String currentPkg,action,intentFilter;
	private int idEvent;
	private HashMap<String, Object> params =new HashMap<String, Object>();
	private int idGamePad;
	private boolean defaultButton;
	/**
	 * params is stored as given and replaces the field initializer's empty map, so a null argument
	 * leaves params null.
	 */
	public Event(String currentPkg,  String intentFilter, int idEvent,
			int idGamePad,String action,HashMap<String, Object> params,boolean defaultButton) {
		super();
		this.currentPkg = currentPkg;
		
		this.intentFilter = intentFilter;
		this.idEvent = idEvent;
		this.idGamePad = idGamePad;
		this.action=action;
		this.params=params;
		this.defaultButton=defaultButton;
	}
	public String getCurrentPkg() {
		return currentPkg;
	}
	public void setCurrentPkg(String currentPkg) {
		this.currentPkg = currentPkg;
	}
	public String getIntentFilter() {
		return intentFilter;
	}
	public void setIntentFilter(String intentFilter) {
		this.intentFilter = intentFilter;
	}
	public int getIdEvent() {
		return idEvent;
	}
	public void setIdEvent(int idEvent) {
		this.idEvent = idEvent;
	}
	public int getIdGamePad() {
		return idGamePad;
	}
	public void setIdGamePad(int idGamePad) {
		this.idGamePad = idGamePad;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * Returns the stored map itself, so changes to it change this Event.
	 */
	public HashMap<String, Object> getParams() {
		return params;
	}
	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	public boolean isDefaultButton() {
		return defaultButton;
	}
	public void setDefaultButton(boolean defaultButton) {
		this.defaultButton = defaultButton;
	}
	
}
