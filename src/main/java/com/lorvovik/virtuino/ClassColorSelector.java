/*
 * Turns a TextView into a color swatch that opens a picker dialog when tapped. The picked value
 * lives in the color field, which the palette list, the hex field and the clear button all write,
 * and the swatch background is repainted from it. The palette comes from the R.array.colors string
 * resource, parsed once in the constructor. Color.TRANSPARENT means no color and is shown with a
 * clear border drawable; the code makes the clear button visible only when showClearColor is true.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassColorSelector {
    int color = Color.parseColor("#000000");
    EditText ET_hex;
    TextView TV_intColor;
    TextView TV_sample;
    /**
     * Read each time the swatch is tapped, so it can be set after construction and before the
     * first tap.
     */
    public boolean showClearColor=false;
    /**
     * Every palette entry must be a string Color.parseColor accepts, or the constructor throws.
     */
    public ClassColorSelector(final Context context_, final TextView TV_color_, final int color) {
        final String[] colorArray = context_.getResources().getStringArray(R.array.colors);
        final ArrayList<Integer> colorsList = new ArrayList<Integer>();
        for (int i = 0; i < colorArray.length; i++) {
            colorsList.add(Color.parseColor(colorArray[i]));
        }
        this.color = color;
        Log.e("error","======================color="+this.color+"    Color.TRANSPARENT="+ Color.TRANSPARENT);
        // A transparent starting color leaves the swatch background as it is.
        if(this.color!=Color.TRANSPARENT) TV_color_.setBackgroundColor(color);
        TV_color_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialogSelect = new Dialog(context_);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_color_selector);
                TV_sample = (TextView) dialogSelect.findViewById(R.id.TV_sample);
                TV_intColor = (TextView) dialogSelect.findViewById(R.id.TV_intColor);
                 ET_hex = (EditText) dialogSelect.findViewById(R.id.ET_hex);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                ImageView IV_OK = (ImageView) dialogSelect.findViewById(R.id.IV_OK);
                ImageView IV_clear = (ImageView) dialogSelect.findViewById(R.id.IV_clear);
                if(showClearColor) IV_clear.setVisibility(View.VISIBLE);

                TV_sample.setBackgroundColor(ClassColorSelector.this.color);
                TV_intColor.setText(""+ClassColorSelector.this.color);
                try {
                    // An opaque color's hex starts with FF, which is dropped, so 0xFF336699 shows
                    // as "336699"; other alpha values keep all eight digits, and transparent (0)
                    // shows as "0".
                    String x = Integer.toHexString(ClassColorSelector.this.color).toUpperCase();
                    if (x.startsWith("FF")) x = x.substring(2);
                    // The text is set before the watcher is attached below, so filling it in does
                    // not trigger afterTextChanged.
                    ET_hex.setText(x);
                } catch (Exception e) {
                }



                ListAdapterColor adapterLedIcons = new ListAdapterColor(context_, colorsList);
                LV_list.setAdapter(adapterLedIcons);

                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Palette picks repaint the swatch at once, without OK. substring(2) drops
                        // the two alpha digits, and setting the hex text fires the watcher, which
                        // parses the same value again.
                        ClassColorSelector.this.color = Color.parseColor(colorArray[arg2]);
                        TV_color_.setBackgroundColor(ClassColorSelector.this.color);
                        TV_sample.setBackgroundColor(ClassColorSelector.this.color);
                        TV_intColor.setText(""+ClassColorSelector.this.color);
                        ET_hex.setText(Integer.toHexString(ClassColorSelector.this.color).toUpperCase().substring(2));
                    }
                });
                IV_clear.setOnTouchListener(PublicVoids.imageViewTouchListener);
                IV_clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSelect.dismiss();
                        ClassColorSelector.this.color = Color.TRANSPARENT;
                        TV_color_.setBackground(context_.getResources().getDrawable(R.drawable.border_background_clear));
                        TV_color_.invalidate();
                    }
                });
                IV_OK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSelect.dismiss();
                        // OK only repaints the swatch; typed hex values are already in color by
                        // the time it is pressed.
                        TV_color_.setBackgroundColor(ClassColorSelector.this.color);
                    }
                });

                IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);

                TextWatcher textWatcher=new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String hex = ET_hex.getText().toString();
                        // Only complete 6 or 8 digit input is parsed, as RRGGBB or AARRGGBB;
                        // partial input and parse failures leave color unchanged.
                        if (hex.length() == 6 || hex.length() == 8) {
                            try {
                                ClassColorSelector.this.color = Color.parseColor("#" + hex);

                                TV_sample.setBackgroundColor(ClassColorSelector.this.color);
                                TV_intColor.setText(""+ClassColorSelector.this.color);
                            } catch (Exception e) {
                            }
                        }

                    }
                };
                ET_hex.addTextChangedListener(textWatcher);
                ImageView IV_back=(ImageView) dialogSelect.findViewById(R.id.IV_back);
                IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                IV_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back closes without repainting the swatch, but color keeps any value
                        // picked or typed.
                        dialogSelect.dismiss();
                    }
                });
                dialogSelect.show();
            }
        });

        TV_color_.setOnTouchListener(PublicVoids.textViewTouchListener);
    }
}
