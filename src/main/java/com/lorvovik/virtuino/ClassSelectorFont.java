/*
 * Maps font IDs to Typefaces and binds one TextView to a font pick. getFontByID is the single
 * mapping used for the TextView, for every row of the pick list and for outside callers: ID 2
 * loads the Digital asset once into a static cache, IDs 3 and up index FAMILIES, and anything else
 * gets the default typeface. The constructor clamps the stored ID into the range of
 * R.array.pv_font_names and shows that name in its font. A row tap stores position + 1, redraws
 * the TextView and calls the optional callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Font list of the widgets. A font ID is stored with the widget (0 means unset), the TextView shows
 * the chosen font in its own typeface and a tap opens the list.
 */
public class ClassSelectorFont {
    /**
     * List IDs are 1-based; IDs 1 and 2 have no FAMILIES entry and are handled by their own
     * branches in getFontByID.
     */
    public static final int fontID_Default = 1;
    public static final int fontID_Digital = 2;
    private static final String DIGITAL_FONT_ASSET = "fonts/digital-7 (mono).ttf";
    // System font families by ID (index 0 unused); the names are R.array.pv_font_names in the same order.
    private static final String[] FAMILIES = {null, null, null, "sans-serif-condensed", "sans-serif-light",
            "sans-serif-thin", "sans-serif-medium", "serif", "monospace", "casual", "cursive", "sans-serif-smallcaps"};
    /**
     * Shared by all instances and filled on the first Digital request; after a failed asset load
     * it holds MONOSPACE, so the load is not tried again.
     */
    private static Typeface digitalTypeface;

    /**
     * After the constructor this is 1 .. the number of font names; showFont reads names.get(fontID
     * - 1), so ID 1 is the first name.
     */
    public int fontID;
    /**
     * May be null; both the constructor's caller and the click handler allow that, and it is
     * checked before each call.
     */
    FontSelectorCallbackInterface callBack;

    public interface FontSelectorCallbackInterface {
        void onSelect(int fontID);
    }

    public static Typeface getFontByID(Context context, int fontID, int style) {
        // Styles outside NORMAL .. BOLD_ITALIC fall back to NORMAL, so every Typeface.create below
        // gets one of the four style constants.
        if (style < Typeface.NORMAL || style > Typeface.BOLD_ITALIC) style = Typeface.NORMAL;
        Typeface base = Typeface.DEFAULT;
        if (fontID == fontID_Digital) {
            if (digitalTypeface == null) {
                try {
                    digitalTypeface = Typeface.createFromAsset(context.getAssets(), DIGITAL_FONT_ASSET);
                } catch (Exception e) {
                    // Any failure, such as a missing asset, substitutes MONOSPACE and caches it,
                    // so the caller still gets a typeface and later calls skip the asset.
                    digitalTypeface = Typeface.MONOSPACE;
                }
            }
            base = digitalTypeface;
        } else if (fontID > fontID_Digital && fontID < FAMILIES.length) {
            // IDs 3 up to FAMILIES.length - 1 create the named family with the style; ID 1, 0,
            // negatives and IDs past the table fall through to DEFAULT with the style, e.g. ID 20
            // gives DEFAULT.
            return Typeface.create(FAMILIES[fontID], style);
        }
        return Typeface.create(base, style);
    }

    public ClassSelectorFont(final Context context, int fontID, final TextView TV_font, FontSelectorCallbackInterface callBack) {
        this.callBack = callBack;
        final ArrayList<String> names = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.pv_font_names)));
        // A stored 0 (unset) or an ID past the name list becomes ID 1, e.g. 0 gives 1, which keeps
        // names.get(fontID - 1) in showFont in range.
        if (fontID < 1 || fontID > names.size()) fontID = fontID_Default;
        this.fontID = fontID;
        showFont(context, TV_font, names);

        TV_font.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
                TV_title.setText(context.getResources().getString(R.string.pv_font_title));
                ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
                LV_list.setAdapter(new ListAdapterText(context, names) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Row position p is drawn in font ID p + 1, the same mapping the click
                        // handler uses when it stores the pick, so each row previews the font it
                        // selects.
                        View row = super.getView(position, convertView, parent);
                        ((ViewHolder) row.getTag()).TV_text.setTypeface(getFontByID(context, position + 1, Typeface.NORMAL));
                        return row;
                    }
                });
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // The field is updated before showFont and before the callback, so both
                        // the TextView and the callback see the new ID.
                        ClassSelectorFont.this.fontID = position + 1;
                        showFont(context, TV_font, names);
                        if (ClassSelectorFont.this.callBack != null)
                            ClassSelectorFont.this.callBack.onSelect(ClassSelectorFont.this.fontID);
                    }
                });
                ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
                if (IV_back != null) {
                    IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                    IV_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    private void showFont(Context context, TextView TV_font, ArrayList<String> names) {
        TV_font.setText(names.get(fontID - 1));
        TV_font.setTypeface(getFontByID(context, fontID, Typeface.NORMAL));
    }
}
