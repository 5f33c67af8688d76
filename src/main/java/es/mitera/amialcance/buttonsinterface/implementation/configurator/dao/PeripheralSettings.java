/*
 * Holds a profile's peripheral options: the click and long-click time thresholds, the full-screen
 * flag and the list of configured peripherals.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

import java.util.ArrayList;

public class PeripheralSettings {
	
	private double minimumTimeClick;
	private double minimunTimeLongClick;
	private boolean fullScreen;
	private ArrayList<Peripheral> peripheralsList;
	
	/**
	 * The long-click threshold is the second argument, and the list is stored as given, without a
	 * copy.
	 */
	public PeripheralSettings(double minimumTimeClick, double minimunTimeLongClikc, boolean fullScreen,
			ArrayList<Peripheral> peripheralsList) {
		super();
		this.minimumTimeClick = minimumTimeClick;
		this.minimunTimeLongClick = minimunTimeLongClikc;
		this.fullScreen = fullScreen;
		this.peripheralsList = peripheralsList;
	}
	
	/**
	 * Defaults are a click threshold of 0, a long-click threshold of 3, full screen off, and a new
	 * empty peripheral list, so the list is not null at the start.
	 */
	public PeripheralSettings(){
		this.minimumTimeClick = 0;
		this.minimunTimeLongClick = 3;
		this.fullScreen = false;
		this.peripheralsList = new ArrayList<>();
	}
	
	public double getMinimumTimeClick() {
		return minimumTimeClick;
	}

	public void setMinimumTimeClick(double minimumTimeClick) {
		this.minimumTimeClick = minimumTimeClick;
	}

	public double getMinimunTimeLongClick() {
		return minimunTimeLongClick;
	}

	public void setMinimunTimeLongClick(double minimunTimeLongClik) {
		this.minimunTimeLongClick = minimunTimeLongClik;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public ArrayList<Peripheral> getPeripheralsList() {
		return peripheralsList;
	}

	public void setPeripheralsList(ArrayList<Peripheral> peripheralsList) {
		this.peripheralsList = peripheralsList;
	}
}
