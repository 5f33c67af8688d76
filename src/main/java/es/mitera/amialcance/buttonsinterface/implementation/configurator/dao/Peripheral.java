package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

/**
 * A switch/button of a profile. Kept by Gson inside PeripheralSettings' list.
 * peripheralType: 1 joystick, 2 mouse, 3 keyboard, any other value screen.
 */
public class Peripheral {

	private String peripheralName;
	private int event; // key event code
	private int click; // click action (position in the click spinner)
	private int longClick; // long-click action
	private int index; // position in the profile's list when it was added
	private int peripheralType;

	public Peripheral(String peripheralName, int event, int click, int longClick, int index, int peripheralType) {
		this.peripheralName = peripheralName;
		this.event = event;
		this.click = click;
		this.longClick = longClick;
		this.index = index;
		this.peripheralType = peripheralType;
	}

	public String getPeripheralName() {
		return peripheralName;
	}

	public void setPeripheralName(String peripheralName) {
		this.peripheralName = peripheralName;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int getLongClick() {
		return longClick;
	}

	public void setLongClick(int longClick) {
		this.longClick = longClick;
	}

	public int getPeripheralType() {
		return peripheralType;
	}

	public void setPeripheralType(int peripheralType) {
		this.peripheralType = peripheralType;
	}

}
