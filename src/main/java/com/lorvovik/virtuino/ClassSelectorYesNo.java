/*
 * Shows a yes/no confirmation dialog with an HTML-rendered message and reports the tapped choice
 * to the callback as ID_OK or ID_NO.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ClassSelectorYesNo {

    /**
     * Result codes passed to onSelect: 100 for yes, 101 for no.
     */
    public static int ID_OK=100;
    public static int ID_NO=101;
    YesNoSelectorCallbackInterface callBack;

    public ClassSelectorYesNo(Context context, String message, YesNoSelectorCallbackInterface callback) {
        this.callBack = callback;

        final Dialog dialog_yes_no = new Dialog(context);
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);

        TextView bodyText = (TextView) dialog_yes_no.findViewById(R.id.body);
        // Html.fromHtml interprets tags in message, so markup such as bold text or line breaks
        // appears formatted.
        bodyText.setText(Html.fromHtml(message));

        TextView button_yes=(TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        TextView button_no=(TextView) dialog_yes_no.findViewById(R.id.TV_NO);
        button_yes.setOnTouchListener(PublicVoids.colorEffeTouchListener);
         button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog closes. With a null callback the button only
                // dismisses.
                if(callBack!=null) callBack.onSelect(ID_OK);
                dialog_yes_no.dismiss();

            }
        });
        button_no.setOnTouchListener(PublicVoids.colorEffeTouchListener);
         button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the yes button, but reports ID_NO.
                if(callBack!=null) callBack.onSelect(ID_NO);
                dialog_yes_no.dismiss();
            }
        });
        // Closing the dialog any other way, such as with the back key, reports nothing to the
        // callback.
        dialog_yes_no.show();
    }

    public interface YesNoSelectorCallbackInterface {
        public void onSelect(int IDM);
    }

}
