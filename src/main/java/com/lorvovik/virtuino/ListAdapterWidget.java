/*
 * Lists a panel's widgets for a selector dialog: each row shows a ClassWidgetInfo name and five
 * image buttons whose clicks forward that row's widgetView to the matching CallbackInterface
 * method. callBack and dialog are package fields filled in after construction; while either is
 * null its step is skipped, so a click with both unset only gives the touch feedback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the panel widget list: the widget name plus settings and stacking-order buttons. A button
 * calls callBack for its widget and then closes dialog.
 */
public class ListAdapterWidget extends BaseAdapter {
    /**
     * May stay null; onClick then makes no call but still dismisses the dialog if one is set.
     */
    ClassSelectorPanelWidgets.CallbackInterface callBack = null;
    Dialog dialog = null;
    private ArrayList<ClassSelectorPanelWidgets.ClassWidgetInfo> listData;
    private LayoutInflater layoutInflater;

    public ListAdapterWidget(Context aContext, ArrayList<ClassSelectorPanelWidgets.ClassWidgetInfo> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = layoutInflater.inflate(R.layout.small_list_row_widget, parent, false);
        final ClassSelectorPanelWidgets.ClassWidgetInfo info = listData.get(position);
        ((TextView) convertView.findViewById(R.id.TV_name)).setText(info.name);
        // This array only decides which icons get listeners; the if-chain in onClick maps each id,
        // and any id not matched there falls through to onFront, so a new id here also needs its
        // own branch.
        int[] ids = {R.id.IV_settings, R.id.IV_back, R.id.IV_backOne, R.id.IV_frontOne, R.id.IV_front};
        // id and info are final so each anonymous listener keeps the values of its own row; on a
        // recycled row, setOnClickListener replaces the earlier row's listeners.
        for (final int id : ids) {
            ImageView IV = (ImageView) convertView.findViewById(id);
            // The shared touch listener only dims the icon while pressed and returns false, so the
            // click listener below still fires.
            IV.setOnTouchListener(PublicVoids.imageViewTouchListener);
            IV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        if (id == R.id.IV_settings) callBack.onSettings(info.widgetView);
                        else if (id == R.id.IV_back) callBack.onBack(info.widgetView);
                        else if (id == R.id.IV_backOne) callBack.onBackOne(info.widgetView);
                        else if (id == R.id.IV_frontOne) callBack.onFrontOne(info.widgetView);
                        else callBack.onFront(info.widgetView);
                    }
                    // Runs after the callback, whether or not a callback was set, so the dialog
                    // closes on any button.
                    if (dialog != null) dialog.dismiss();
                }
            });
        }
        return convertView;
    }
}
