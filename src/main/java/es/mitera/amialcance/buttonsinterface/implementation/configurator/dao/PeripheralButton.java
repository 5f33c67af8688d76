/*
 * Names one button of one peripheral, both as strings, and defines equality on the pair.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

public class PeripheralButton {
	
	private String peripheral;
	private String button;
	
	public PeripheralButton(String peripheral, String button) {
		this.peripheral = peripheral;
		this.button = button;
	}

	public String getPeripheral() {
		return peripheral;
	}

	public void setPeripheral(String peripheral) {
		this.peripheral = peripheral;
	}

	public String getButton() {
		return button;
	}

	public void setButton(String button) {
		this.button = button;
	}

	@Override
	public boolean equals(Object o) {
		PeripheralButton p = (PeripheralButton) o;
		// Both fields must match exactly and case-sensitively: ("mouse", "left") equals ("mouse",
		// "left") but not ("mouse", "Left").
		return (p.getButton().equals(button)) && (p.getPeripheral().equals(peripheral));
	}

	@Override
	public String toString() {
		return "PeripheralButton [peripheral=" + peripheral + ", button="
				+ button + "]";
	}
	
	

}
