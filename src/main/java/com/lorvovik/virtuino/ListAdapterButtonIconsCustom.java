/*
 * Lists custom button files, each row showing the four sample images read from its file and a
 * delete icon. For every row it opens the file as a custom button database on each getView call
 * and loads the samples, so nothing is cached between calls. Row views are reused through a
 * ViewHolder tag. The delete icon asks for confirmation, then removes the entry from the shared
 * list, refreshes the list view and deletes the file.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ListAdapterButtonIconsCustom  extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<File> listData;
	private Context context;

	public ListAdapterButtonIconsCustom(Context context, ArrayList<File> listData) {
		this.listData = listData;
		this.context=context;
		layoutInflater = LayoutInflater.from(this.context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The file and position are final so that the delete listeners created below can still use
		// them after getView returns.
		final File pairFile =  listData.get(position);
		final ViewHolder holder;

        ClassDatabaseCustomButton db=null;
        // If the file cannot be opened, db stays null and the row shows no images.
        try{db=new ClassDatabaseCustomButton(context,pairFile.getAbsolutePath());}catch (Exception e){}
		ArrayList<Bitmap> imageList=null;
		if (db!=null)imageList= db.loadCustomButtonImagesSamples();
		// Images are set only when exactly four samples load; otherwise the row's images are
		// left empty.
		boolean isFileFull=imageList!=null && imageList.size()==4;
 		if (convertView == null) {

			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.list_row_four_icons, null);

			holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.IV_icon4 = (ImageView) convertView.findViewById(R.id.image4);
			holder.IV_delete = (ImageView) convertView.findViewById(R.id.IV_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
 		}
		// A reused row may still hold the previous row's images, so all four are cleared before
		// the new ones are set.
		holder.IV_icon1.setImageBitmap(null);
		holder.IV_icon2.setImageBitmap(null);
		holder.IV_icon3.setImageBitmap(null);
		holder.IV_icon4.setImageBitmap(null);
		if (isFileFull){
            Bitmap icon=imageList.get(0);
            // Null samples leave their slot empty while the other slots are still filled.
            if (icon!=null) holder.IV_icon1.setImageBitmap(icon);

            icon=imageList.get(1);
            if (icon!=null) holder.IV_icon2.setImageBitmap(icon);

            icon=imageList.get(2);
            if (icon!=null) holder.IV_icon3.setImageBitmap(icon);

            icon=imageList.get(3);
            if (icon!=null) holder.IV_icon4.setImageBitmap(icon);

 		}
		// A new listener is attached on every bind, replacing the one the reused row had for an
		// earlier position.
		holder.IV_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				//	confirm deletion dialog

				final Dialog dialog_yes_no= new Dialog(context);
				dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);


				TextView TV_text=(TextView)  dialog_yes_no.findViewById(R.id.body);
				TV_text.setText(context.getResources().getString(R.string.image_delete_intro)+"\n"+ pairFile.getName()+" ?");
				TextView TV_YES=(TextView)  dialog_yes_no.findViewById(R.id.TV_YES);
				TextView TV_NO=(TextView)  dialog_yes_no.findViewById(R.id.TV_NO);

				TV_YES.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_yes_no.dismiss();
						// The entry is removed from the list and the view refreshed before the
						// file itself is deleted; the result of the delete call is not checked.
						listData.remove(position);
						notifyDataSetChanged();
						pairFile.delete();
						dialog_yes_no.dismiss();

					}
				});
				TV_NO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog_yes_no.dismiss();
					}
				});
				dialog_yes_no.show();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView IV_icon1,IV_icon2,IV_icon3,IV_icon4,IV_delete;

	}


}
