/*
 * Feeds a list of bitmaps to a list view with one image per row, using the list position as each
 * item's ID. Row views are reused through a ViewHolder stored in the view's tag, so each row is
 * inflated only once.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ListAdapterBitmap extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<Bitmap> listData;

	public ListAdapterBitmap(Context context, ArrayList<Bitmap> listData) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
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

		// A reused row only has its image replaced, so every call sets the bitmap for the current
		// position.
		final Bitmap b =  listData.get(position);
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.list_row_bitmap, null);

			holder.IV_icon = (ImageView) convertView.findViewById(R.id.image);
 			convertView.setTag(holder);
		} else {

 			holder = (ViewHolder) convertView.getTag();
		}

 		holder.IV_icon.setImageBitmap(b);
 		return convertView;
	}

	static class ViewHolder {
		ImageView IV_icon;
	}
}
