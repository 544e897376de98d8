/*
 * Feeds a list of Bluetooth devices to a list view, showing each device's name and address in a
 * row. Rows are inflated once and then reused through a ViewHolder kept in the view's tag, and the
 * list position doubles as the item ID.
 */
package com.lorvovik.virtuino;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterBluetoothPairSelect extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<BluetoothDevice> listData;
	private Context context;

	public ListAdapterBluetoothPairSelect(Context context, ArrayList<BluetoothDevice> listData) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
		this.context=context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}


	@Override
	public boolean isEnabled(int position) {

		return super.isEnabled(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final BluetoothDevice b =  listData.get(position);
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.list_row_bluetooth_pair_select, null);

			holder.TV_text = (TextView) convertView
					.findViewById(R.id.text);
			holder.TV_code = (TextView) convertView.findViewById(R.id.code);


			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
 		}
		// The list may contain null entries; for those the name field is set to empty text.
		if (b!=null) {
			holder.TV_text.setText(b.getName());
			// The hardware address is shown in the second text field beneath the name.
			holder.TV_code.setText(b.getAddress());

        }else {
            holder.TV_text.setText("");

        }

 
		
 
		
		return convertView;
	}

	static class ViewHolder {
		TextView  TV_text,TV_code;

	}
}
