/*
 * Holds a profile's scanning settings: automatic or manual scanning, the jump and select times,
 * the repeat count, and the width and colour of the rectangle.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

public class ScannerComponent {
	
	/**
	 * These are the values for scannerType; the default profile in ProfileAMiAlcance uses
	 * AUTOMATIC_SCANNING.
	 */
	public static final int AUTOMATIC_SCANNING = 0;
	public static final int MANUAL_SCANNING = 1;
	
	private int scannerType;
	private double jumpTime;
	private double selectTime;
	private int numberRepeat;
	private int rectagleWidth;
	/**
	 * Stored as a colour string such as "#FF0000"; this class does not parse it.
	 */
	private String rectangleColour;

	
	/**
	 * All six values are stored as given, with no range checks.
	 */
	public ScannerComponent(int scannerType, double jumpTime,
			double selectTime, int numberRepeat, int rectagleWidth,
			String rectangleColour) {
		super();
		this.scannerType = scannerType;
		this.jumpTime = jumpTime;
		this.selectTime = selectTime;
		this.numberRepeat = numberRepeat;
		this.rectagleWidth = rectagleWidth;
		this.rectangleColour = rectangleColour;
	}
	
	/**
	 * Fills every field except the type with defaults: jump and select times of 3, 2 repeats,
	 * width 1 and the hex colour "#FF0000".
	 */
	public ScannerComponent(int scannerType){
		this.scannerType = scannerType;
		this.jumpTime = 3;
		this.selectTime = 3;
		this.numberRepeat = 2;
		this.rectagleWidth = 1;
		this.rectangleColour = "#FF0000";
	}

	public int getScannerType() {
		return scannerType;
	}

	public void setScannerType(int scannerType) {
		this.scannerType = scannerType;
	}

	public double getJumpTime() {
		return jumpTime;
	}

	public void setJumpTime(double jumpTime) {
		this.jumpTime = jumpTime;
	}

	public double getSelectTime() {
		return selectTime;
	}

	public void setSelectTime(double selectTime) {
		this.selectTime = selectTime;
	}

	public int getNumberRepeat() {
		return numberRepeat;
	}

	public void setNumberRepeat(int numberRepeat) {
		this.numberRepeat = numberRepeat;
	}

	public int getRectagleWidth() {
		return rectagleWidth;
	}

	public void setRectagleWidth(int rectagleWidth) {
		this.rectagleWidth = rectagleWidth;
	}

	public String getRectangleColour() {
		return rectangleColour;
	}

	public void setRectangleColour(String rectangleColour) {
		this.rectangleColour = rectangleColour;
	}
	
}
