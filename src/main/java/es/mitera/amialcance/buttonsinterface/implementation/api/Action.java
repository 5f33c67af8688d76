/*
 * Plain holder for an action: an app context string, an event id and an optional scan mode, each
 * with a getter and setter.
 */
package es.mitera.amialcance.buttonsinterface.implementation.api;

public class Action {
	private String ctxApp;
	private int idEvent;
	private String scanMode;

	/**
	 * Leaves scanMode null until setScanMode is called.
	 */
	public Action(String ctxApp, int idEvent) {
		super();
		this.ctxApp = ctxApp;
		this.idEvent = idEvent;
	}

	public Action(String ctxApp, int idEvent, String scanMode) {
		super();
		this.ctxApp = ctxApp;
		this.idEvent = idEvent;
		this.scanMode = scanMode;
	}

	public String getScanMode() {
		return scanMode;
	}

	public void setScanMode(String scanMode) {
		this.scanMode = scanMode;
	}

	public String getCtxApp() {
		return ctxApp;
	}

	public void setCtxApp(String ctxApp) {
		this.ctxApp = ctxApp;
	}

	public int getIdEvent() {
		return idEvent;
	}

	public void setIdEvent(int idEvent) {
		this.idEvent = idEvent;

	}

}
