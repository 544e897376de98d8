/*
 * Builds and shows a colour picker dialog whose three seek bars edit one shared HSV array, seeded
 * from the starting colour. One change listener serves all three bars and rebuilds the whole array
 * from their positions, so the preview, the live reports, the delayed resend and the OK button all
 * read the same current colour.
 */
package com.lorvovik.virtuino;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

/**
 * HSV colour dialog with hue, saturation and brightness bars; it shows itself. OK reports
 * (0, color). With liveUpdate every change also reports (1, color), and the final colour of a drag
 * is reported once more 250 ms after release, so a receiver that throttles live updates still gets
 * it.
 */
public class ColorPickerDialogWidget {

    public interface OnColorSelectedListener {
        void onColorSelected(int type, int color);
    }

    /**
     * Hue is in degrees from 0 to 359; saturation and value run from 0 to 1.
     */
    private final float[] colorHSV = new float[3];

    public ColorPickerDialogWidget(Context context, int initialColor, String title, final boolean liveUpdate, final OnColorSelectedListener listener) {
        Color.colorToHSV(initialColor, colorHSV);
        View view = LayoutInflater.from(context).inflate(R.layout.small_dialog_color_picker, null);
        final View V_preview = view.findViewById(R.id.V_preview);
        final SeekBar SB_hue = (SeekBar) view.findViewById(R.id.SB_hue);
        final SeekBar SB_saturation = (SeekBar) view.findViewById(R.id.SB_saturation);
        final SeekBar SB_value = (SeekBar) view.findViewById(R.id.SB_value);
        SB_hue.setMax(360);
        SB_saturation.setMax(100);
        SB_value.setMax(100);
        // The bars hold whole degrees and percents, so for example a saturation of 0.456 becomes
        // 46. The listener is not attached yet, so seeding the bars sends no report.
        SB_hue.setProgress(Math.round(colorHSV[0]));
        SB_saturation.setProgress(Math.round(colorHSV[1] * 100));
        SB_value.setProgress(Math.round(colorHSV[2] * 100));
        V_preview.setBackgroundColor(Color.HSVToColor(colorHSV));

        // The Handler binds to the constructing thread's looper, so the constructor must run on a
        // thread with one, such as the UI thread.
        final Handler handler = new Handler();
        final Runnable sendLast = new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onColorSelected(1, Color.HSVToColor(colorHSV));
            }
        };
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The hue bar reaches 360, and % 360 folds that end to 0, which is the same red.
                colorHSV[0] = SB_hue.getProgress() % 360;
                colorHSV[1] = SB_saturation.getProgress() / 100f;
                colorHSV[2] = SB_value.getProgress() / 100f;
                int color = Color.HSVToColor(colorHSV);
                V_preview.setBackgroundColor(color);
                // fromUser skips progress changes made in code.
                if (liveUpdate && fromUser && listener != null) listener.onColorSelected(1, color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A new drag cancels any pending resend, so it fires only 250 ms after the last
                // release.
                handler.removeCallbacks(sendLast);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // sendLast reads colorHSV when it runs, not at release.
                if (liveUpdate) handler.postDelayed(sendLast, 250);
            }
        };
        SB_hue.setOnSeekBarChangeListener(seekListener);
        SB_saturation.setOnSeekBarChangeListener(seekListener);
        SB_value.setOnSeekBarChangeListener(seekListener);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onColorSelected(0, Color.HSVToColor(colorHSV));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
