/*
 * Shows one row per pin number in the list, and each row loads that pin's settings from the
 * database using pinType, the pin, serverID, boardID and boardID2. Callers set those public fields
 * and isIoTServer before the list draws, because getView reads them for every row. A row shows a
 * pin label, the stored info text, the size of the pin's data file when it exists, and a storage
 * filename. Its icon is visible only when recording is on.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ListAdapterEmulatorPins extends BaseAdapter {

    /**
     * One database helper per adapter, queried once for every row drawn, including each time a row
     * scrolls back into view.
     */
    ClassDatabase controller  ;
    private ArrayList<Integer> listData;
    private LayoutInflater layoutInflater;
    public boolean isIoTServer=false;
    /**
     * Lookup keys shared by every row; only the pin number differs from row to row.
     */
    public int serverID,pinType,boardID,boardID2;



    public ListAdapterEmulatorPins(Context aContext, ArrayList<Integer> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        controller = new ClassDatabase(aContext);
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

    /******** Depending upon data size called for each row , Create each ListView row *****/
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        int pin=listData.get(position);


        // The settings are read before any view is bound, on every call of getView.
        ClassVirtuinoServerPinSettings theClassPinSettings= controller.getOnePinSettings(pinType,pin,serverID,boardID,boardID2);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_emulator_pin, null);
            holder.TV_pinText = (TextView) convertView.findViewById(R.id.TV_pinText);
            holder.TV_pinInfo = (TextView) convertView.findViewById(R.id.TV_pinInfo);
            holder.TV_fileInfo = (TextView) convertView.findViewById(R.id.TV_fileInfo);
            holder.TV_sizeInfo = (TextView) convertView.findViewById(R.id.TV_sizeInfo);
            holder.IV_icon = (ImageView) convertView.findViewById(R.id.IV_icon);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Board pin labels: type 0 asks the board settings for an analog name and type 2 for a
        // digital name, while types 1 and 3 join a prefix and the number, so type 3 pin 7 gives
        // "DV7". Any other type leaves the label empty.
        if (!isIoTServer) {
            String name = "";
            switch (theClassPinSettings.pinType) {
                case 0:
                    name = ClassArduinoBoardSettings.getAnalogPinName(boardID, theClassPinSettings.pin,boardID2);
                    break;
                case 1:
                    name = "V" + theClassPinSettings.pin;
                    break;
                case 2:
                    // This lookup passes the list's pin value rather than the pin read from the
                    // loaded settings.
                    name = ClassArduinoBoardSettings.getDigitalpinName(boardID, pin,boardID2);
                    break;
                case 3:
                    name = "DV" + theClassPinSettings.pin;
                    break;
            }


            holder.TV_pinText.setText(name);
        }
        else {
            // IoT server rows number fields from one, so pin 0 shows as "Field 1".
            holder.TV_pinText.setText("Field "+(theClassPinSettings.pin+1));
        }

       holder.TV_pinInfo.setText(theClassPinSettings.info);


        String size="";
        File file=new File(theClassPinSettings.dbFilename);
        // The division is done in integers before the cast, so the size is in whole units of 1000
        // bytes: 2500 bytes gives " 2.0Kb" and 999 bytes gives " 0.0Kb". A missing file shows no
        // size.
        if (file.exists()) size=" "+((double)(file.length()/1000))+"Kb";  //size in Kb


        holder.TV_sizeInfo.setText(size);
        // The displayed filename is built by ActivityMain from the same keys, not taken from the
        // dbFilename checked above.
        holder.TV_fileInfo.setText(ActivityMain.getStorageFilename(theClassPinSettings.pinType,theClassPinSettings.pin,serverID,boardID,boardID2));

        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not
        // recording is on.
        if (theClassPinSettings.rec==1)  holder.IV_icon.setVisibility(View.VISIBLE);
        else holder.IV_icon.setVisibility(View.INVISIBLE);

        return convertView;
    }


    static class ViewHolder {
        TextView TV_pinText;
        TextView TV_pinInfo;
        TextView TV_fileInfo;
        TextView TV_sizeInfo;
        ImageView IV_icon;

    }
}
