/*
 * Shows a list of colour values, each row a text strip whose background is the colour and whose
 * text is its integer value in a contrasting colour. Rows are recycled through a ViewHolder stored
 * in the view tag. getView paints the background, then either labels a zero value as transparent
 * or prints the number in the RGB inverse computed by getInvertedColor.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterColor extends BaseAdapter {
    private ArrayList<Integer> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterColor(Context aContext, ArrayList<Integer> listData) {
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
    public boolean isEnabled(int position) {
        return super.isEnabled(position);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        int colordata=listData.get(position);


        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_color, null);
            holder.colorText= (TextView) convertView.findViewById(R.id.colorText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

         holder.colorText.setBackgroundColor(colordata);

        // Zero is ARGB 0x00000000, fully transparent, so it gets a name instead of a number; other
        // values print in decimal, e.g. opaque black as -16777216.
        if (colordata==0) holder.colorText.setText("TRANSPARENT");
        else  {holder.colorText.setText(colordata+" ");  holder.colorText.setTextColor(getInvertedColor(colordata));}

        return convertView;
    }
    /**
     * Subtracts each RGB channel from 255 and drops the source alpha, since Color.rgb makes the
     * result opaque: 0x80102030 gives r,g,b 16,32,48, which become 239,223,207, i.e. 0xFFEFDFCF.
     */
    int getInvertedColor(int color){
        //get the rgb values from color
        int r=Color.red(color);
        int g=Color.green(color);
        int b=Color.blue(color);

        //find inverse by subtracting each of rgb from 255
        int r1=255-r;
        int g1=255-g;
        int b1=255-b;

        //return the inverse color
        return Color.rgb(r1,g1,b1);
    }

    static class ViewHolder {
        TextView colorText;
    }
}
