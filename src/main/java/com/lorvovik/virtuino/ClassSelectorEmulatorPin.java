/*
 * Binds a TextView to a choice of virtual pin. The label shows the current pin, and a click opens
 * an untitled dialog listing V0 up to ActivityMain.numberOfAnalogMemoryValues minus one, with a
 * clear entry first when clearState is set. Picking a row turns the list position back into a pin,
 * stores it in the pin field, updates the label and notifies the callback. clearState is read at
 * each click, so setting it after construction still takes effect.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Picks one virtual (V) pin of the emulator, shown as "V"+pin. pin -1 means none; with clearState
 * the list starts with an entry that clears the choice.
 */
public class ClassSelectorEmulatorPin {
    public int pin;
    public boolean clearState = false;

    public interface CallbackInterface {
        void onSelect(int pin);
    }

    public ClassSelectorEmulatorPin(final Context context, int pin, final TextView textView, final CallbackInterface callback) {
        this.pin = pin;
        // A negative pin, such as -1, shows an empty label.
        textView.setText(pin >= 0 ? "V" + pin : "");
        textView.setOnTouchListener(PublicVoids.textViewTouchListener);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset skips the clear entry. With clearState set, position 0 gives pin -1
                // (cleared) and position 3 gives V2.
                final int offset = clearState ? 1 : 0;
                ArrayList<String> items = new ArrayList<>();
                if (clearState) items.add(context.getResources().getString(R.string.small_clear_selection));
                for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++) items.add("V" + i);
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.small_dialog_list);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                LV_list.setAdapter(new ListAdapterText(context, items));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialogSelect.dismiss();
                        ClassSelectorEmulatorPin.this.pin = position - offset;
                        textView.setText(ClassSelectorEmulatorPin.this.pin >= 0 ? "V" + ClassSelectorEmulatorPin.this.pin : "");
                        // The callback is optional; when it is null, no one is notified.
                        if (callback != null) callback.onSelect(ClassSelectorEmulatorPin.this.pin);
                    }
                });
                dialogSelect.show();
            }
        });
    }
}
