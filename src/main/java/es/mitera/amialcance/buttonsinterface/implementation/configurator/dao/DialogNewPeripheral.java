package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

import android.app.Dialog;
import android.view.InputDevice;
import android.view.KeyEvent;

import es.mitera.amialcance.buttonsinterface.implementation.api.MouseEvent;
import es.mitera.amialcance.buttonsinterface.implementation.api.MouseListener;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.NewPeripheral;

/**
 * Detect dialog of NewPeripheral: waits for a press and reports it through
 * NewPeripheral.getNewPeripheralFromDialog(keyCode, peripheralType).
 * Types: 1 joystick/gamepad, 2 mouse box, 3 keyboard (any other key source).
 */
public class DialogNewPeripheral extends Dialog {

	/**
	 * The mouse box's button clicks arrive here (Mouse4AllModule BUTTON_CLICK). One instance for
	 * the app; each new dialog takes it over.
	 */
	private static final MouseEvent mouseEvent = new MouseEvent();

	private final NewPeripheral newPeripheral;

	public DialogNewPeripheral(NewPeripheral newPeripheral) {
		super(newPeripheral);
		this.newPeripheral = newPeripheral;
		mouseEvent.setOnEventListener(new MouseListener() {
			@Override
			public void onEvent(KeyEvent event) {
				DialogNewPeripheral.this.newPeripheral.getNewPeripheralFromDialog(event.getKeyCode(), 2);
			}
		});
	}

	public static MouseEvent getMouseInstance() {
		return mouseEvent;
	}

	/**
	 * Every key press goes to NewPeripheral before the views see it, back included (NewPeripheral
	 * decides whether to take it and closes the dialog).
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			newPeripheral.getNewPeripheralFromDialog(event.getKeyCode(), getPeripheralType(event));
		}
		return true;
	}

	private static int getPeripheralType(KeyEvent event) {
		// A keyboard with arrow keys also reports SOURCE_DPAD, so only gamepad/joystick mean 1.
		if (event.isFromSource(InputDevice.SOURCE_GAMEPAD) || event.isFromSource(InputDevice.SOURCE_JOYSTICK)) {
			return 1;
		}
		return 3;
	}
}
