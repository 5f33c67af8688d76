package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

/**
 * Cuando se conecta un dispositivo USB, pide de nuevo su estado a los dispositivos externos.
 *
 */
public class UsbAttachReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
			SwitchAccessService.checkExternalsScan(context);
		}
	}
}
