package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Opens the image file list of CommandsDialogs.loadBitmapDialog and hands the loaded bitmap to the
 * callback instead of an ImageView.
 */
public class ClassSelectorLoadImageDialog {

    public interface LoadImageSelectorCallbackInterface {
        void onSelect(Bitmap bitmap);
    }

    public ClassSelectorLoadImageDialog(Context context, final LoadImageSelectorCallbackInterface callback) {
        // This ImageView is never added to a layout. It only overrides setImageBitmap, so the
        // bitmap handed to it goes to the callback instead of a view, and a null callback drops
        // it.
        CommandsDialogs.loadBitmapDialog(context, new ClassImageHolder(null), new ImageView(context) {
            @Override
            public void setImageBitmap(Bitmap bitmap) {
                if (callback != null) callback.onSelect(bitmap);
            }
        }, null);
    }
}
