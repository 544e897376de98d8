/*
 * Lets the user pick one already-paired Bluetooth device and returns it through the callback. The
 * constructor takes the default adapter. With no adapter it shows an info dialog and reports null.
 * With the adapter off it hands off to ClassSelectorBluetoothEnable and opens the list only if
 * that reports success. Otherwise it opens the list at once. showListDialog fills a ListView with
 * the bonded devices, and a tap dismisses the dialog and passes the device on.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

public class ClassSelectorBluetoothPair {
    int index=0;
    public interface callbackInterface {
        void onSelect(BluetoothDevice device);
    }

    callbackInterface callBack;
    Context context;
    BluetoothAdapter bluetoothAdapter=null;

    /**
     * Callers must accept a null device, which means Bluetooth is unsupported. If enabling fails
     * or the list is closed without a tap, the callback is never called.
     */
    public ClassSelectorBluetoothPair(Context context, callbackInterface callBack) {
        this.callBack=callBack;
        this.context=context;
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter==null) {//bluetooth is not supported
            PublicVoids.showInfoDialog(context, context.getResources().getString(R.string.bluetooth_not_supported));
            if (callBack!=null) this.callBack.onSelect(null);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            new ClassSelectorBluetoothEnable(this.context, bluetoothAdapter,new ClassSelectorBluetoothEnable.callbackInterface() {
                @Override
                public void onSelect(boolean enabled) {
                    // A false result is dropped here, so no dialog opens and the outer callback
                    // stays silent.
                    if (enabled) showListDialog();
                }
            });


        }
        else{//bluetooth is enabled
            showListDialog();
        }

    }
    /**
     * Needs bluetoothAdapter to be non-null and enabled, which both call paths in the constructor
     * ensure before calling it.
     */
    private void showListDialog(){

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_bluetooth_pair);
        ListView LV_mainlist=(ListView) dialog.findViewById(R.id.LV_list);

        ArrayList<BluetoothDevice> bluetoothDeviceList = new ArrayList<>();
        // The bonded set is copied into a list because the list adapter takes an ArrayList. An
        // empty set gives a dialog with no rows.
        Set<BluetoothDevice> pairedBluetooth = bluetoothAdapter.getBondedDevices();
        if (pairedBluetooth.size() > 0) {
            // Collect the paired devices.
            for (BluetoothDevice device : pairedBluetooth) {
                bluetoothDeviceList.add(device);
            }
        }


        LV_mainlist.setAdapter(new ListAdapterBluetoothPairSelect(context,bluetoothDeviceList));
        LV_mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed before the callback runs, so the callback can open
                // another dialog without this one staying on top.
                dialog.dismiss();
                // The cast relies on the list adapter returning the BluetoothDevice at position i
                // from its item lookup.
                BluetoothDevice item =(BluetoothDevice) LV_mainlist.getItemAtPosition(i);
                if (callBack!=null) callBack.onSelect(item);
            }
        });





        dialog.show();

    }



}
