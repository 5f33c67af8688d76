package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

/**
 * Cuando se pierde un dispositivo Bluetooth, pide de nuevo su estado a los dispositivos externos.
 *
 */
public class BluetoothLostReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
			SwitchAccessService.checkExternalsScan(context);
		}
	}
}
