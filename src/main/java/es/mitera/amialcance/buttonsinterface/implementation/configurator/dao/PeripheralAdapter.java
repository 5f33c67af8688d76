/*
 * Binds a list of Peripheral objects to list rows for the EditPeripherals screen. Each row shows
 * the peripheral's name, an icon for its type, and delete and edit buttons. The buttons do not
 * change the list themselves; they pass the row's position back to the activity, which carries out
 * the deletion or edit. The adapter holds the list by reference, so later getView calls read
 * whatever is in the list returned by getPeripherals or passed to setPeripherals.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditPeripherals;

import java.util.ArrayList;

public class PeripheralAdapter extends BaseAdapter {

	private EditPeripherals activity;
	private ArrayList<Peripheral> peripherals;
	private LayoutInflater inflater = null;

	public PeripheralAdapter(EditPeripherals a, ArrayList<Peripheral> p) {
		activity = a;
		peripherals = p;
		// The inflater is built once from the activity and reused for every row.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return peripherals != null ? peripherals.size() : -1;
	}

	@Override
	public Peripheral getItem(int pos) {
		return peripherals != null ? peripherals.get(pos) : null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflate a new row view
		View view = inflater.inflate(R.layout.row_item_peripheral, null);

		// Name and type come from the same list entry, so position must be within the current list
		// size.
		String peripheral = peripherals.get(position).getPeripheralName();

		int peripheralType = peripherals.get(position).getPeripheralType();

		TextView nameProfile = (TextView) view.findViewById(R.id.textviewprofile1);
		nameProfile.setText(peripheral);

		ImageView image = (ImageView) view
				.findViewById(R.id.image_listperipheral1);

		// 1 = joystick, 2 = mouse, 3 = keyboard, anything else = screen
		if (peripheralType == 1) {
			image.setImageResource(R.drawable.ic_joystick);
		} else if(peripheralType == 2){
			image.setImageResource(R.drawable.ic_mouse);
		} else if(peripheralType == 3){
			image.setImageResource(R.drawable.ic_keyboard);
		} else{
			image.setImageResource(R.drawable.ic_screen);
		}

		final ImageButton btnDelete = (ImageButton) view
				.findViewById(R.id.buttonPeripheralDelete);
		// position is captured when the row is built, so a click reports the index the row had
		// when it was bound.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// removing item from the list
					activity.deletePeripheral(position);

				} catch (Exception e) {
					// A failure inside the activity's delete is printed and swallowed, so it never
					// escapes the click handler.
					e.printStackTrace();
				}
			}
		});

		final ImageButton btnEdit = (ImageButton) view
				.findViewById(R.id.buttonPeripheralEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// editing item values
					activity.editPeripheral(position);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return view;
	}

	public ArrayList<Peripheral> getPeripherals() {
		return peripherals;
	}

	public void setPeripherals(ArrayList<Peripheral> peripherals) {
		this.peripherals = peripherals;
	}
	

	
}
