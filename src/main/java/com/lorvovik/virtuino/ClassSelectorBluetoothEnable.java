/*
 * Turns the Bluetooth adapter on if it is off, then reports through the callback whether it ended
 * up enabled. If the adapter is already on, the constructor reports true at once. Otherwise it
 * calls enable(), shows a toast and posts the enableBluetooth runnable one second later. The
 * runnable re-checks and re-enables each second. The tries counter is shared by the constructor
 * and the runnable, and the runnable ends with true once the adapter is on, or false once tries
 * passes 5.
 */
package com.lorvovik.virtuino;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

public class ClassSelectorBluetoothEnable {
    int index=0;
    public interface callbackInterface {
        void onSelect(boolean enabled);
    }

    callbackInterface callBack;
    Context context;
    BluetoothAdapter bluetoothAdapter=null;

    /**
     * The callback may fire before the constructor returns when the adapter is already on, so the
     * caller must be ready to receive it during construction.
     */
    public ClassSelectorBluetoothEnable(Context context, BluetoothAdapter bluetoothAdapter, callbackInterface callBack) {
        this.callBack=callBack;
        this.context=context;
        this.bluetoothAdapter=bluetoothAdapter;
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            tries++;
            PublicVoids.showToast(ActivityMain.appContext,context.getResources().getString(R.string.bluetooth_enabling));
            new Handler().postDelayed(enableBluetooth,1000);


        }
        else{//bluetooth is enabled
            if (this.callBack!=null) this.callBack.onSelect(true);
        }

    }
    /**
     * The constructor's first attempt counts as 1, so the runnable's attempts continue from 2.
     */
    int tries=0;
    // retries enabling once a second and gives up after more than 5 tries
    public Runnable enableBluetooth = new Runnable(){
        @Override
        public void run() {
            if (!bluetoothAdapter.isEnabled()){
                bluetoothAdapter.enable();
                tries++;
                PublicVoids.showToast(ActivityMain.appContext,context.getResources().getString(R.string.bluetooth_enabling)+"  tries="+tries);
                // The check comes after the enable call and its toast. Traced: the constructor
                // makes tries 1, then runs at about 1s to 5s make it 2 to 6, and at 6 false is
                // reported, after six enable calls.
                if (tries>5) {
                    if (callBack!=null) callBack.onSelect( false);
                    return;
                }
                // The no-argument Handler binds to the current thread's Looper, so this must run
                // on a thread that has one, as the constructor must.
                new Handler().postDelayed(enableBluetooth,1000);
            }
            else if (callBack!=null) callBack.onSelect(true);
        }
    };


}
