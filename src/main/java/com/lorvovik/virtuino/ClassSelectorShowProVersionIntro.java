/*
 * Shows a dialog listing the free version's widget limits, taken from the first two entries of
 * ActivityMain.widgetAvailableCount_free, along with a buy button.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ClassSelectorShowProVersionIntro {

    Callback callBack;

    public ClassSelectorShowProVersionIntro(Context context, int buyColor, int buyTextColor, Callback callBack) {
        this.callBack=callBack;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_pro_intro);
        Button BT_buy = (Button) dialog.findViewById(R.id.BT_buy);
        TextView TV_cell1_1 = (TextView) dialog.findViewById(R.id.TV_tableLine1Cell1);
        TextView TV_cell1_2 = (TextView) dialog.findViewById(R.id.TV_tableLine2Cell1);

        TV_cell1_1.setText(""+ ActivityMain.widgetAvailableCount_free[0]);
        TV_cell1_2.setText(""+ ActivityMain.widgetAvailableCount_free[1]);
        // Buying dismisses the dialog, opens the purchase window, and then calls the callback if
        // one was given.
        BT_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityMain.showBuyVirtuinoWindow();
                if (ClassSelectorShowProVersionIntro.this.callBack!=null) ClassSelectorShowProVersionIntro.this.callBack.onSelect();
            }
        });
        dialog.show();
    }


    /**
     * Called only from the buy button, after the purchase window has been opened.
     */
    public interface Callback{
        public void onSelect();
    }

}
