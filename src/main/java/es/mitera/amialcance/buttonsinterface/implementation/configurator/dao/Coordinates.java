package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

/**
 * Point of a recorded step of an automatism (see ActionBasic). The service builds it with four
 * ints: the screen point and two more values that it leaves at 0. Steps that are not taps (global
 * actions, swipes, opening an app) are stored with all four at 0.
 */
public class Coordinates {

	private int axisX;
	private int axisY;
	private int axisX2;
	private int axisY2;

	public Coordinates(int axisX, int axisY, int axisX2, int axisY2) {
		this.axisX = axisX;
		this.axisY = axisY;
		this.axisX2 = axisX2;
		this.axisY2 = axisY2;
	}

	public int getAxisX() {
		return axisX;
	}

	public int getAxisY() {
		return axisY;
	}

	@Override
	public String toString() {
		return "(" + axisX + "," + axisY + "," + axisX2 + "," + axisY2 + ")";
	}
}
