package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The host's part under Robolectric: launches ActivityMain (with the "filename" extra when
 * -Dstart.file names a project file), runs the main looper for -Dstart.millis and writes a PNG
 * of the window (and of a dialog on top of it) to -Dstart.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String file = System.getProperty("start.file", "");
        if (!file.isEmpty()) intent.putExtra("filename", file);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is laid out before it is drawn.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        // Runs every main-looper task due within start.millis (3000 by default). A value that is
        // not a number throws NumberFormatException and fails the run.
        ShadowLooper.idleMainLooper(Long.parseLong(System.getProperty("start.millis", "3000")), java.util.concurrent.TimeUnit.MILLISECONDS);
        writePng(controller.get().getWindow().getDecorView(), System.getProperty("start.png", "target/screen.png"));
    }

    /** Writes the view, with the latest showing dialog drawn over its middle, as a PNG. */
    static void writePng(View root, String path) throws Exception {
        // createBitmap throws on a zero width or height, so a view that was never laid out still
        // gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, so only one that is still showing is
        // drawn.
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // This centres the dialog. At w411dp xhdpi the root is 822 px wide, so a 600 px dialog
            // is shifted right by 111 px.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
