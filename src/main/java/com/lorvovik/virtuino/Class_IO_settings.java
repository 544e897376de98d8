/*
 * Each public showDialog method builds a Form of rows from the widget's io, keeps the returned row
 * objects in final locals, and hands Form.show an Apply lambda that reads those rows back into an
 * io plus a Runnable that saves through ClassDatabase.updateComponent. The readers (d, i, l, pin,
 * server, check) show a toast and throw Invalid on the first refused value, which ends the OK
 * click with the dialog still open. Commands and logic gate inputs are edited as copies, and
 * picked images wait in holders or local arrays until the lambda copies them in, so Cancel leaves
 * io's lists and images as they were. Context, Resources, the shared database and the trial flag
 * are fixed at construction.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.objecthunter.exp4j.ExpressionBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings dialog of every widget. Each dialog is a list of rows (ios_row_*.xml) under a title
 * bar with Delete, Cancel and OK. The rows hold their own values; OK checks them all on a clone of
 * the widget's io, then writes them into io, saves the whole row, and lets the view rebuild itself.
 */
public class Class_IO_settings {

    /** Pin modes: 300 digital, 400 analog, 500 PWM, 1001 V, 1002 DV, 1010 M, 2001 T, 100 field. */
    private static final int[] MODES_READ = {400, 300, 500, 1001, 1002, 1010, 100};
    /**
     * MODES_READ without 400 (analog); offered for pins a widget writes to, such as switches,
     * sliders, timers and the outputs of functions and gates.
     */
    private static final int[] MODES_WRITE = {300, 500, 1001, 1002, 1010, 100};
    /**
     * MODES_WRITE without 300 (digital); offered for the analog output and for the colour pins of
     * the RGB widget.
     */
    private static final int[] MODES_PWM = {500, 1001, 1002, 1010, 100};
    /**
     * Only 2001 (T): used by the text display and the text pop-up, whose pin number is also
     * checked against ActivityMain.terminalsCount.
     */
    private static final int[] MODES_TEXT = {2001};

    /**
     * Kinds for commands(): each picks a list adapter and an edit dialog. In the adapter switch,
     * security, button and alarm share the default branch; in the editor switch the default branch
     * serves the two time kinds.
     */
    private static final int CMD_ANALOG = 0, CMD_LED = 1, CMD_SECURITY = 2, CMD_BUTTON = 3, CMD_ALARM = 4, CMD_TIME = 5, CMD_TIME_COUNTER = 6;

    private final Context context;
    private final Resources res;
    /**
     * Read once from ActivityMain.controller; every selector, sub-dialog and save in this class
     * goes through this handle.
     */
    private final ClassDatabase db;
    /**
     * Any licence value other than 1 counts as trial; the flag is passed on only to
     * ClassSelectorVirtualTextItem.
     */
    private final boolean isTrial;

    public Class_IO_settings(Context context) {
        this.context = context;
        this.res = context.getResources();
        this.db = ActivityMain.controller;
        this.isTrial = ActivityMain.version_licence != 1;
    }

    /** Thrown by the readers when a typed value is refused; the message has been shown already. */
    private static class Invalid extends Exception {
    }

    /** Writes the dialog's values into io; runs first on a clone (checks only), then on io. */
    private interface Apply<T> {
        /**
         * Runs twice per OK, on the clone and then on io, so it must only read rows and write the
         * io it is given; anything else it did would happen twice, and a throw from either run
         * stops the save.
         */
        void to(T io) throws Invalid;
    }

    //==================================================================== the dialog and its rows

    private class Form {
        final Dialog dialog;
        /**
         * Rows are appended in the order the helpers are called, so the order of helper calls in
         * each showDialog method is the order on screen.
         */
        final LinearLayout rows;
        /**
         * The widget's view: OK rebuilds it with setSettings and redraws it, Delete removes it
         * with onDelete.
         */
        final CustomView_base view;
        final LayoutInflater inflater;

        Form(int title, CustomView_base view) {
            this.view = view;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ios_dialog_settings);
            // Taps outside the window do not close it, so typed values are dropped only through
            // Cancel.
            dialog.setCanceledOnTouchOutside(false);
            inflater = LayoutInflater.from(context);
            rows = dialog.findViewById(R.id.LL_ios_rows);
            ((TextView) dialog.findViewById(R.id.TV_ios_title)).setText(title);
        }

        View row(int layout, int label) {
            // Inflated against rows for its layout params but not attached (false); addView
            // attaches it after the label is set.
            View r = inflater.inflate(layout, rows, false);
            // A check row's root is the CheckBox itself, with ID CB_ios_value, so findViewById
            // returns the root and the label goes on the box; every other row layout has a
            // separate TV_ios_label.
            TextView TV = r.findViewById(layout == R.layout.ios_row_check ? R.id.CB_ios_value : R.id.TV_ios_label);
            TV.setText(label);
            rows.addView(r);
            return r;
        }

        void header(int label) {
            // A row holding only a label, used to open a group such as alarms, notifications or
            // colours.
            row(R.layout.ios_row_header, label);
        }

        EditText text(int label, String value) {
            EditText ET = row(R.layout.ios_row_edit, label).findViewById(R.id.ET_ios_value);
            // The resolved label becomes the EditText's tag, which fail(EditText, String) puts in
            // front of its toast so the user sees which field was refused.
            ET.setTag(res.getString(label));
            // A null stored string shows as an empty field.
            ET.setText(value == null ? "" : value);
            return ET;
        }

        EditText num(int label, double value) {
            // fmt shows whole values without a fraction, e.g. 5.0 as 5 and 0.25 as 0.25; the input
            // type adds the decimal point and minus sign to the number keyboard.
            EditText ET = text(label, fmt(value));
            ET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            return ET;
        }

        EditText integer(int label, long value) {
            // Takes a long so int and long fields, and the rounded doubles from size(), all show
            // as plain whole numbers; the keyboard allows a sign but no decimal point.
            EditText ET = text(label, Long.toString(value));
            ET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            return ET;
        }

        CheckBox check(int label, int value) {
            CheckBox CB = (CheckBox) row(R.layout.ios_row_check, label);
            // Any non-zero stored flag shows checked; b() writes back 1 or 0, so e.g. a stored 2
            // becomes 1 after OK.
            CB.setChecked(value != 0);
            return CB;
        }

        TextView select(int label) {
            // Returns only the value TextView; the selector built on top of it is the object whose
            // fields are read on OK.
            return row(R.layout.ios_row_select, label).findViewById(R.id.TV_ios_value);
        }

        ClassTextSelector choice(int label, int arrayRes, int index) {
            // The string array is copied into an ArrayList; the picked position is read back on OK
            // through idx().
            return choice(label, new ArrayList<>(Arrays.asList(res.getStringArray(arrayRes))), index);
        }

        ClassTextSelector choice(int label, ArrayList<String> items, int index) {
            return new ClassTextSelector(context, select(label), index, items, res.getString(label));
        }

        /** Indexes 0..count-1 shown as numbers, for image sets and similar tables. */
        ClassTextSelector index(int label, int count, int index) {
            ArrayList<String> items = new ArrayList<>();
            // Shown one-based while the stored index stays zero-based: count 5 lists "1" .. "5",
            // and picking "3" stores index 2.
            for (int i = 0; i < count; i++) items.add(Integer.toString(i + 1));
            return choice(label, items, index);
        }

        ClassColorSelector color(int label, int color) {
            TextView TV = select(label);
            // A 60 dp minimum width gives the value area a visible size even when it shows no
            // text; the chosen colour is read from the selector's color field on OK.
            TV.setMinWidth(PublicVoids.dpToPx(60));
            return new ClassColorSelector(context, TV, color);
        }

        ClassSelectorFont font(int label, int fontID) {
            // No callback is needed: the chosen ID is read from the selector's fontID field on OK.
            return new ClassSelectorFont(context, fontID, select(label), null);
        }

        ClassSelectorPinVer5 pin(int label, int serverID, int pinMode, int pin, int[] modes, boolean optional) {
            View r = row(R.layout.ios_row_select, label);
            // The pin number gets the second value TextView, made visible here beside the server
            // view.
            TextView TV_pin = r.findViewById(R.id.TV_ios_value2);
            TV_pin.setVisibility(View.VISIBLE);
            ClassSelectorPinVer5 selector = new ClassSelectorPinVer5(context, r.findViewById(R.id.TV_ios_value), TV_pin, db, false);
            // clearState takes the optional flag; on OK the reader pin(ClassSelectorPinVer5,
            // boolean) is called with the same flag, and there an unset optional pin becomes mode
            // -1, pin 0.
            selector.clearState = optional;
            // The allowed mode list comes from the caller: MODES_READ for inputs, MODES_WRITE or
            // MODES_PWM for outputs, MODES_TEXT, or an inline list.
            selector.setServerPin(serverID, 1, pinMode, pin, modes);
            return selector;
        }

        ClassSelectorServer server(int label, int serverID) {
            // Read back on OK through server(ClassSelectorServer), which refuses an unset server.
            return new ClassSelectorServer(context, serverID, select(label), 1, null);
        }

        ImageView image(int label, Bitmap bmp) {
            View r = row(R.layout.ios_row_select, label);
            r.findViewById(R.id.TV_ios_value).setVisibility(View.GONE);
            ImageView IV = r.findViewById(R.id.IV_ios_value);
            IV.setVisibility(View.VISIBLE);
            // A grey background keeps the row visible while it has no image, e.g. a widget without
            // a custom background.
            IV.setBackgroundColor(0xFFCCCCCC);
            // pictures() and ledImages() pass null here and set a resource on the returned view
            // themselves.
            if (bmp != null) IV.setImageBitmap(bmp);
            return IV;
        }

        /** A list inside the scrolling dialog: its height follows its rows. */
        ListView list(int label, final BaseAdapter adapter, View.OnClickListener onAdd) {
            // The add text view runs onAdd; removing and editing rows is left to the item
            // listeners each caller sets on the returned ListView.
            View r = row(R.layout.ios_row_list, label);
            final ListView LV = r.findViewById(R.id.LV_ios_list);
            LV.setAdapter(adapter);
            r.findViewById(R.id.TV_ios_add).setOnClickListener(onAdd);
            // Each notifyDataSetChanged on the adapter refits the height, so an item added or
            // replaced through store(), refresh or a sub-dialog resizes the list; without the
            // observer the list would keep its first height.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    fitHeight(LV, adapter);
                }
            });
            // Fitted once now for the rows the list starts with.
            fitHeight(LV, adapter);
            return LV;
        }

        /** Shows the dialog. OK: apply on a clone (checks), apply on io, save, rebuild the view. */
        <T extends ClassComponentBase> void show(final T io, final Apply<T> apply, final Runnable save) {
            // OK is wired here, not in the constructor, because it needs the io, the apply lambda
            // and the save step.
            dialog.findViewById(R.id.TV_ios_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    try {
                        // Dry run on a clone: a refused value throws Invalid here, before io is
                        // touched, and the click returns with the dialog open for correction. The
                        // cast is unchecked because clone() is declared to return Object.
                        apply.to((T) io.clone());
                        // Second run on the real io; it reads the same rows as the dry run, so it
                        // meets the same checks.
                        apply.to(io);
                    } catch (Invalid e) {
                        return;
                    } catch (CloneNotSupportedException e) {
                        return;
                    }
                    // Reached only after both runs: the save sees io with the new values, then the
                    // view rebuilds from io and is redrawn.
                    save.run();
                    view.setSettings();
                    view.invalidate();
                    // A new size can change how tall the panel must be, so the height is
                    // recalculated after every save and every delete.
                    ActivityMain.reCalculatePanelHeight(-1);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.TV_ios_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.TV_ios_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ClassSelectorYesNo(context, res.getString(R.string.ios_delete_question), new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                        @Override
                        public void onSelect(int IDM) {
                            // Only an explicit OK in the question deletes; any other answer leaves
                            // the widget and keeps this dialog open.
                            if (IDM != ClassSelectorYesNo.ID_OK) return;
                            // Delete skips apply and save: values typed in this dialog are not
                            // written before the view removes itself.
                            view.onDelete();
                            ActivityMain.reCalculatePanelHeight(-1);
                            dialog.dismiss();
                        }
                    });
                }
            });
            dialog.show();
            // Set after show() so it applies to the window of the shown dialog, making it fill the
            // screen; getWindow is checked for null first.
            if (dialog.getWindow() != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Gives the ListView the summed height of all its rows so it shows every row inside the
     * dialog's own scrolling. Each row is built fresh with getView(i, null, LV), measured without
     * limits, and counted with one divider, e.g. 3 rows of 48 px with a 1 px divider give 3 × 49 =
     * 147 px. An empty adapter gives height 0, and the cost grows with the row count because
     * nothing is recycled.
     */
    private static void fitHeight(ListView LV, BaseAdapter adapter) {
        int h = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, LV);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            h += item.getMeasuredHeight() + LV.getDividerHeight();
        }
        ViewGroup.LayoutParams lp = LV.getLayoutParams();
        lp.height = h;
        LV.setLayoutParams(lp);
        LV.requestLayout();
    }

    //==================================================================== readers and checks

    private static String fmt(double v) {
        // Whole numbers below 1e15 in size print without ".0", e.g. 5.0 gives "5" and -3.0 gives
        // "-3"; the bound keeps the cast to long exact. Fractions go through Double.toString (2.5
        // gives "2.5"), and so do NaN and infinities, since NaN never equals rint(NaN) and
        // infinity fails the bound.
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
        return Double.toString(v);
    }

    private void fail(String message) throws Invalid {
        // The toast is the only message; the thrown Invalid carries none and is caught in
        // Form.show, which ends the OK click there.
        PublicVoids.showToast(context, message);
        throw new Invalid();
    }

    private void fail(EditText ET, String detail) throws Invalid {
        // Focus moves to the refused field before the toast, whose text is "<label>: <detail>",
        // e.g. "<label>: 8 ... 5000" from size().
        ET.requestFocus();
        fail(ET.getTag() + ": " + detail);
    }

    private void check(boolean ok, int message) throws Invalid {
        // Used for rules that span rows or values (start below end, image present, pins set,
        // non-zero multiplier), each with its own message string.
        if (!ok) fail(res.getString(message));
    }

    private String s(EditText ET) {
        // Trimmed text for names, descriptions, titles and passwords; symbols, display texts and
        // button texts are read with getText().toString() instead, so their spaces are kept.
        return ET.getText().toString().trim();
    }

    private int b(CheckBox CB) {
        // Flags are stored as int, 1 for checked and 0 for not.
        return CB.isChecked() ? 1 : 0;
    }

    private double d(EditText ET) throws Invalid {
        // NaN is the fallback given to getDoubleFromEditText, so unreadable input arrives as NaN;
        // NaN and infinite results are both refused with the number error.
        double v = PublicVoids.getDoubleFromEditText(ET, Double.NaN);
        if (Double.isNaN(v) || Double.isInfinite(v)) fail(ET, res.getString(R.string.ios_error_number));
        return v;
    }

    private double d(EditText ET, double min, double max) throws Invalid {
        double v = d(ET);
        // Bounds are inclusive and shown through fmt, e.g. d(ET, 0, 1) refuses 1.5 with "<label>:
        // 0 ... 1"; a NaN never reaches this test because d(ET) has already thrown.
        if (v < min || v > max) fail(ET, fmt(min) + " ... " + fmt(max));
        return v;
    }

    private int i(EditText ET, int min, int max) throws Invalid {
        // Integer.MIN_VALUE is the fallback for unreadable input, so that one value is refused as
        // unreadable even when typed; the range test below is inclusive.
        int v = PublicVoids.getIntFromEditText(ET, Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) fail(ET, res.getString(R.string.ios_error_integer));
        if (v < min || v > max) fail(ET, min + " ... " + max);
        return v;
    }

    private long l(EditText ET, long min, long max) throws Invalid {
        // Read as a double and refused unless whole, e.g. 3.0 gives 3 and 2.5 fails with the
        // integer error; the inclusive range is checked before the cast to long.
        double v = d(ET);
        if (v != Math.rint(v)) fail(ET, res.getString(R.string.ios_error_integer));
        if (v < min || v > max) fail(ET, min + " ... " + max);
        return (long) v;
    }

    /** Start must be below end: the views divide by (end - start). */
    private void minMax(double start, double end) throws Invalid {
        // Equal values fail too, e.g. start 10 and end 10.
        check(start < end, R.string.ios_error_min_max);
    }

    private static boolean pinExists(ArrayList<ClassSelectorPinVer5.ClassPinModeHolder> modes, int pinMode, int pin) {
        // Only holders of the requested mode are searched, so a mode the board does not list, or a
        // pin missing from that mode's list, gives false.
        for (ClassSelectorPinVer5.ClassPinModeHolder h : modes) {
            if (h.pinMode != pinMode) continue;
            for (ClassPin p : h.pinList) if (p.pin == pin) return true;
        }
        return false;
    }

    /**
     * {serverID, pinMode, pin} of a selector. A required pin must exist on its server's board; an
     * optional one left unset gives pinMode -1 and pin 0, the "not used" value the views test.
     */
    private int[] pin(ClassSelectorPinVer5 p, boolean optional) throws Invalid {
        // A pin is valid when a server is selected, a mode is chosen and that mode's pin list on
        // the selected board contains the pin.
        boolean ok = p.selectedServer != null && p.pinMode >= 0 && pinExists(p.pinModeList, p.pinMode, p.pin);
        // This branch needs something unset: no server, a mode below 0 or a pin below 0. An
        // optional pin that is fully set but missing from the board's list still fails below, e.g.
        // mode 300 with a pin the board does not list.
        if (!ok && optional && (p.pinMode < 0 || p.pin < 0 || p.selectedServer == null)) return new int[]{p.serverID, -1, 0};
        // Reached for a required pin that is unset or missing, and for an optional pin set to a
        // pin the board lacks.
        if (!ok) fail(res.getString(R.string.ios_error_pin));
        return new int[]{p.serverID, p.pinMode, p.pin};
    }

    private int server(ClassSelectorServer s) throws Invalid {
        // An unselected server fails with the server error; otherwise the selector's
        // selectedServerID is returned.
        check(s.selectedServer != null, R.string.ios_error_server);
        return s.selectedServerID;
    }

    private static int idx(ClassTextSelector t) {
        // Returns the selector's current index as it is, with no range check.
        return t.index;
    }

    /** An index into a table of built-in pictures. */
    private static class Choice {
        /**
         * Zero-based position in the picture table; ledImages also sets -1 for a custom LED set.
         */
        int index;
        CheckBox animation; // an LED's animation switch and delay, which a picked animation sets
        EditText delay;
    }

    private static int idx(Choice c) {
        // The same role as idx(ClassTextSelector), for picture rows.
        return c.index;
    }

    /**
     * A row showing the picture previews[index]; a tap lists all pictures (adapter, or previews
     * through ListAdapterIcon) and the chosen position becomes the index.
     */
    private Choice pictures(Form f, int label, int index, final Integer[] previews, BaseAdapter adapter) {
        final Choice choice = new Choice();
        // Starts as stored and changes only when the user picks a row.
        choice.index = index;
        final ImageView IV = f.image(label, null);
        // An out-of-range stored index shows no preview but is kept, so an untouched OK writes it
        // back unchanged.
        if (index >= 0 && index < previews.length) IV.setImageResource(previews[index]);
        // A given adapter must list its rows in the order of previews, because the clicked
        // position is used as the index into previews. This one adapter is reused on every tap.
        final BaseAdapter list = adapter != null ? adapter : new ListAdapterIcon(context, new ArrayList<>(Arrays.asList(previews)));
        final String title = res.getString(label);
        IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new titled list dialog over the same adapter.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_string_list_selector);
                ((TextView) dialog.findViewById(R.id.TV_title)).setText(title);
                ListView LV = dialog.findViewById(R.id.LV_list);
                LV.setAdapter(list);
                LV.setOnItemClickListener((parent, view, position, id) -> {
                    // The clicked position becomes the stored index directly, e.g. the third row
                    // gives 2, and the preview follows it.
                    choice.index = position;
                    IV.setImageResource(previews[position]);
                    dialog.dismiss();
                });
                View back = dialog.findViewById(R.id.IV_back);
                // The back icon is looked up by ID and may be absent from the layout, hence the
                // null test.
                if (back != null) back.setOnClickListener(x -> dialog.dismiss());
                dialog.show();
            }
        });
        return choice;
    }

    /**
     * A bitmap row. With built-in pictures a tap lists them and a long tap loads a file; without,
     * a tap loads a file and a long tap clears the image (when clearable).
     */
    private ClassImageHolder bitmap(Form f, int label, Bitmap current, final Integer[] builtIns, final boolean clearable) {
        // The holder starts with the current image and is read on OK through its bmp field; the
        // widget's own image field is not changed before that.
        final ClassImageHolder holder = new ClassImageHolder(current);
        final ImageView IV = f.image(label, current);
        final String title = res.getString(label);
        IV.setOnClickListener(x -> {
            // Without built-ins a tap goes straight to the file dialog, which receives the holder
            // and the preview.
            if (builtIns == null) {
                CommandsDialogs.loadBitmapDialog(context, holder, IV, null);
                return;
            }
            // With built-ins a tap lists them in a new dialog, with a fresh adapter each time.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_string_list_selector);
            ((TextView) dialog.findViewById(R.id.TV_title)).setText(title);
            ListView LV = dialog.findViewById(R.id.LV_list);
            LV.setAdapter(new ListAdapterIcon(context, new ArrayList<>(Arrays.asList(builtIns))));
            LV.setOnItemClickListener((parent, view, position, id) -> {
                // A built-in picture is decoded from its resource into a bitmap, so the widget
                // stores that bitmap and no index.
                holder.bmp = android.graphics.BitmapFactory.decodeResource(res, builtIns[position]);
                IV.setImageBitmap(holder.bmp);
                dialog.dismiss();
            });
            dialog.show();
        });
        IV.setOnLongClickListener(x -> {
            // With built-ins, the long press is the way to load a file instead.
            if (builtIns != null) CommandsDialogs.loadBitmapDialog(context, holder, IV, null);
            else if (clearable) {
                holder.bmp = null;
                IV.setImageDrawable(null);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    /** The alarm and notification rows shared by the analog widgets (AI, counter, indicator, pointer). */
    private class Alarms {
        final CheckBox high, low, user, alarmOnConnect, higher, lower, email, sms, smsUser, smsOnConnect;
        final EditText highValue, highText, lowValue, lowText, higherValue, lowerValue, delayOn, delayOff;

        Alarms(Form f, int switchHigh, double highV, String highT, int switchLow, double lowV, String lowT, int userAllow, int alarmDisable,
               int higherOn, double higherV, int lowerOn, double lowerV, int dOn, int dOff, int emailState, int smsState, int smsUserAllow, int smsDisable) {
            // Adds the rows in a fixed order under two headers; each dialog that uses Alarms then
            // reads them back field by field with b, d, s and i.
            f.header(R.string.ios_alarms);
            high = f.check(R.string.ios_alarm_high, switchHigh);
            highValue = f.num(R.string.ios_alarm_high_value, highV);
            highText = f.text(R.string.ios_alarm_high_text, highT);
            low = f.check(R.string.ios_alarm_low, switchLow);
            lowValue = f.num(R.string.ios_alarm_low_value, lowV);
            lowText = f.text(R.string.ios_alarm_low_text, lowT);
            user = f.check(R.string.ios_alarm_user_allow, userAllow);
            // The row shows the inverse of the stored flag: alarmDisableOnConnect 0 shows checked,
            // and the readers store 1 - b(...), so a checked box writes 0.
            alarmOnConnect = f.check(R.string.ios_alarm_on_connect, alarmDisable == 0 ? 1 : 0);
            f.header(R.string.ios_notifications);
            higher = f.check(R.string.ios_notify_higher, higherOn);
            higherValue = f.num(R.string.ios_notify_higher_value, higherV);
            // Notification delays are whole numbers, read back in each dialog within 0 .. 86400.
            delayOn = f.integer(R.string.ios_notify_delay_higher, dOn);
            lower = f.check(R.string.ios_notify_lower, lowerOn);
            lowerValue = f.num(R.string.ios_notify_lower_value, lowerV);
            delayOff = f.integer(R.string.ios_notify_delay_lower, dOff);
            email = f.check(R.string.ios_notify_email, emailState);
            sms = f.check(R.string.ios_notify_sms, smsState);
            smsUser = f.check(R.string.ios_notify_user_allow, smsUserAllow);
            // The same inversion as alarmOnConnect, for smsDisableOnConnect.
            smsOnConnect = f.check(R.string.ios_notify_on_connect, smsDisable == 0 ? 1 : 0);
        }
    }

    //==================================================================== shared groups of rows

    /** Size in pixels, within what a panel can show. */
    private EditText size(Form f, int label, double value) {
        // Rounded to a whole number for display, e.g. 120.6 shows 121; size(EditText) reads it
        // back within 8 .. 5000.
        return f.integer(label, Math.round(value));
    }

    private int size(EditText ET) throws Invalid {
        // Widths, heights and sizes read here must be 8 .. 5000, e.g. 5 fails with "<label>: 8 ...
        // 5000"; the automatic height rows use i(ET, 0, 5000) instead, so 0 is allowed there.
        return i(ET, 8, 5000);
    }

    private static ClassCommand copy(ClassCommand c) {
        // Built from every constructor argument plus pinTypeChar, so the list row and its edit
        // dialog work on a separate object and io's commands stay as they were until OK.
        ClassCommand n = new ClassCommand(c.serverID, c.pinMode, c.pin, c.commandValue, c.compareState, c.compareValue1, c.compareValue2, c.serverType, c.valueSetState, c.limitUp, c.limitDown, c.type, c.timeIndex);
        n.pinTypeChar = c.pinTypeChar;
        return n;
    }

    /**
     * The commands row: a copy of src shown with the list adapter of its kind, edited with the
     * command dialog of its kind. The copy is returned and stored in io on OK.
     */
    private ArrayList<ClassCommand> commands(Form f, ArrayList<ClassCommand> src, final int kind) {
        final ArrayList<ClassCommand> list = new ArrayList<>();
        // A null source starts an empty list; each command is copied, so edits in the list change
        // the copies, not src.
        if (src != null) for (ClassCommand c : src) list.add(copy(c));
        final BaseAdapter adapter;
        // The adapter follows kind: LED uses the plain commands adapter, both time kinds the time
        // adapter, and security, button and alarm the security adapter, with flags telling it
        // which of them it serves.
        switch (kind) {
            case CMD_ANALOG:
                adapter = new ListAdapterCommandsAnalog(context, list);
                break;
            case CMD_LED:
                adapter = new ListAdapterCommands(context, list);
                break;
            case CMD_TIME:
            case CMD_TIME_COUNTER:
                adapter = new ListAdapterCommandsTime(context, list);
                break;
            default:
                ListAdapterCommandsSecurity a = new ListAdapterCommandsSecurity(context, list);
                a.isButton = kind == CMD_BUTTON;
                a.isAlarm = kind == CMD_ALARM;
                adapter = a;
        }
        // A one-element holder because the ListView is created only after the Editor class, yet
        // the editor's calls need it and locals used there must be effectively final.
        final ListView[] LV = new ListView[1];
        class Editor {
            /**
             * position -1 stands for a new command that store() appends. The analog dialog and the
             * multi dialog for buttons hand back the result, which store() puts in place; the LED,
             * security, alarm and time dialogs get the command object and LV[0] and no store
             * callback.
             */
            void edit(final ClassCommand command, final int position) {
                switch (kind) {
                    case CMD_ANALOG:
                        new ClassSelectorCommandDialog(context, db, command, new ClassSelectorCommandDialog.CallbackInterface() {
                            @Override
                            public void onSelect(ClassCommand c) {
                                store(c, position);
                            }
                        });
                        break;
                    case CMD_BUTTON:
                        new ClassSelectorCommandDialogMulti(context, db, command, 0, new ClassSelectorCommandDialogMulti.CallbackInterface() {
                            @Override
                            public void onSelect(ClassCommand c) {
                                store(c, position);
                            }
                        });
                        break;
                    case CMD_LED:
                        CommandsDialogs.showDialogCommandLed(context, command, db, LV[0]);
                        break;
                    case CMD_SECURITY:
                        CommandsDialogs.showDialogCommandSecurity(context, db, command, 1, LV[0]);
                        break;
                    case CMD_ALARM:
                        CommandsDialogs.showDialogCommandSecurity(context, db, command, 5, LV[0]);
                        break;
                    default:
                        // Covers CMD_TIME and CMD_TIME_COUNTER; the last argument is true only for
                        // the counter kind.
                        CommandsDialogs.showDialogTimeCommand(context, db, command, LV[0], kind == CMD_TIME_COUNTER);
                }
            }

            void store(ClassCommand c, int position) {
                // Any position outside the list, including the -1 of a new command, appends; a
                // valid position replaces that entry in place.
                if (position < 0 || position >= list.size()) list.add(c);
                else list.set(position, c);
                // Also refits the list height, through the observer registered in Form.list().
                adapter.notifyDataSetChanged();
            }
        }
        final Editor editor = new Editor();
        LV[0] = f.list(R.string.ios_commands, adapter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank command at position -1, so the dialog's result is appended.
                editor.edit(new ClassCommand(), -1);
            }
        });
        // A click edits the copy at that position and stores the result back at the same place.
        LV[0].setOnItemClickListener((parent, view, position, id) -> editor.edit(list.get(position), position));
        // The caller keeps this live list and copies it with new ArrayList on OK, so the clone run
        // and io each get their own list object holding the same edited commands.
        return list;
    }

    //==================================================================== text, frame, image

    public void showDialog_Text_setting(final CustomView_text v) {
        Form f = new Form(R.string.ios_title_text, v);
        final EditText ET_text = f.text(R.string.ios_text, v.io.textValue);
        final EditText ET_size = f.integer(R.string.ios_font_size, v.io.fontSize);
        // The style index from ios_font_style_array goes to fontType, while the font itself goes
        // to fontID.
        final ClassTextSelector style = f.choice(R.string.ios_font_style, R.array.ios_font_style_array, v.io.fontType);
        final ClassSelectorFont font = f.font(R.string.ios_font, v.io.fontID);
        final ClassColorSelector color = f.color(R.string.ios_text_color, v.io.fontColor);
        final CheckBox CB_user = f.check(R.string.ios_user_change_text, v.io.changeTextUserAllow);
        f.show(v.io, io -> {
            // The text is kept exactly as typed, spaces included, unlike the names read through
            // s().
            io.textValue = ET_text.getText().toString();
            io.fontSize = i(ET_size, 4, 1000);
            io.fontType = idx(style);
            // The selector clamped the stored ID to 1 .. the font count when the row was built, so
            // an unset 0 is saved as 1 on the first OK.
            io.fontID = font.fontID;
            io.fontColor = color.color;
            io.changeTextUserAllow = b(CB_user);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogFrameSetting(final CustomView_frame v) {
        Form f = new Form(R.string.ios_title_frame, v);
        final EditText ET_width = size(f, R.string.ios_width, v.io.width);
        final EditText ET_height = size(f, R.string.ios_height, v.io.height);
        final ClassColorSelector color = f.color(R.string.ios_background_color, v.io.color);
        final ClassColorSelector borderColor = f.color(R.string.ios_border_color, v.io.borderColor);
        final EditText ET_border = f.integer(R.string.ios_border_size, v.io.frameWidth);
        final EditText ET_corner = f.integer(R.string.ios_corner, v.io.corner);
        final EditText ET_transparency = f.integer(R.string.ios_transparency, v.io.transparency);
        f.header(R.string.ios_colors_by_pin);
        // Both colour pins are optional and read back with pin(selector, true).
        final ClassSelectorPinVer5 colorPin = f.pin(R.string.ios_background_color, v.io.colorServerID, v.io.colorPinMode, v.io.colorPin, MODES_READ, true);
        final ClassSelectorPinVer5 borderPin = f.pin(R.string.ios_border_color, v.io.borderColorServerID, v.io.borderColorPinMode, v.io.borderColorPin, MODES_READ, true);
        f.show(v.io, io -> {
            io.width = size(ET_width);
            io.height = size(ET_height);
            io.color = color.color;
            io.borderColor = borderColor.color;
            // Border width 0 .. 200, corner 0 .. 1000 and transparency 0 .. 100, all whole
            // numbers.
            io.frameWidth = i(ET_border, 0, 200);
            io.corner = i(ET_corner, 0, 1000);
            io.transparency = i(ET_transparency, 0, 100);
            // p is reused for the second pin, so each triple is copied into io before the next
            // call replaces it.
            int[] p = pin(colorPin, true);
            io.colorServerID = p[0];
            io.colorPinMode = p[1];
            io.colorPin = p[2];
            p = pin(borderPin, true);
            io.borderColorServerID = p[0];
            io.borderColorPinMode = p[1];
            io.borderColorPin = p[2];
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogImageSetting(final CustomView_image v) {
        final Form f = new Form(R.string.ios_title_image, v);
        // Prefers the bitmap already in memory and otherwise loads the stored one by widget ID, so
        // the preview shows an image that exists only in the database.
        final ClassImageHolder image = new ClassImageHolder(v.io.image != null ? v.io.image : db.loadImage(v.io.ID));
        final ImageView IV = f.image(R.string.ios_image, image.bmp);
        // This row only loads files: no built-in pictures and no long-press clearing.
        IV.setOnClickListener(x -> CommandsDialogs.loadBitmapDialog(context, image, IV, null));
        final EditText ET_width = size(f, R.string.ios_width, v.io.width);
        // Height may be 0, unlike the width, which goes through size(); the label marks the height
        // as automatic.
        final EditText ET_height = f.integer(R.string.ios_height_auto, v.io.height);
        f.header(R.string.ios_visibility);
        final ClassSelectorPinVer5 visiblePin = f.pin(R.string.ios_visible_pin, v.io.visibleServerID, v.io.visiblePinMode, v.io.visiblePin, MODES_READ, true);
        final ClassTextSelector compare = f.choice(R.string.ios_visible_when, R.array.ios_compare_array, v.io.compareState);
        final EditText ET_value1 = f.num(R.string.ios_value1, v.io.value1);
        final EditText ET_value2 = f.num(R.string.ios_value2, v.io.value2);
        f.show(v.io, io -> {
            // An image is required, so OK fails until one is loaded; it is checked before any
            // other row.
            check(image.bmp != null, R.string.ios_error_image);
            io.image = image.bmp;
            io.width = size(ET_width);
            io.height = i(ET_height, 0, 5000);
            int[] p = pin(visiblePin, true);
            io.visibleServerID = p[0];
            io.visiblePinMode = p[1];
            io.visiblePin = p[2];
            io.compareState = idx(compare);
            io.value1 = d(ET_value1);
            io.value2 = d(ET_value2);
            // Compare indexes 6 and up use value1 and value2 as a range, shown as "value1 ...
            // value2" in the virtual text list, so they need value1 < value2, e.g. 10 and 5 fail.
            if (io.compareState >= 6) minMax(io.value1, io.value2);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialog_TextVirtual_setting(final CustomView_textVirtual v) {
        Form f = new Form(R.string.ios_title_text_virtual, v);
        // The pin is required (optional false), so OK fails unless it exists on the selected
        // board.
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_READ, false);
        final EditText ET_width = size(f, R.string.ios_width, v.io.width);
        final EditText ET_height = size(f, R.string.ios_height, v.io.height);
        // A new list over the same item objects: adding, replacing and removing entries leave io's
        // list unchanged until OK copies items in.
        final ArrayList<ClassComponentTextVirtualItem> items = new ArrayList<>(v.io.textListItems != null ? v.io.textListItems : new ArrayList<ClassComponentTextVirtualItem>());
        final ArrayList<String> names = new ArrayList<>();
        // The adapter shows names, the display strings that refresh builds from items at the same
        // positions.
        final ListAdapterText adapter = new ListAdapterText(context, names);
        // Rebuilds every display string from items: compare text, value1, " ... value2" for
        // compare indexes 6 and up, then the text.
        final Runnable refresh = () -> {
            names.clear();
            String[] compare = res.getStringArray(R.array.ios_compare_array);
            for (ClassComponentTextVirtualItem item : items) {
                // An out-of-range compareState shows entry 0. E.g. compareState 6, value1 10,
                // value2 20 and text "Hot" give "<entry 6> 10 ... 20 : Hot".
                int c = item.compareState >= 0 && item.compareState < compare.length ? item.compareState : 0;
                names.add(compare[c] + " " + fmt(item.value1) + (c >= 6 ? " ... " + fmt(item.value2) : "") + " : " + item.text);
            }
            adapter.notifyDataSetChanged();
        };
        // The add icon opens the item dialog on a new item with fixed starting values and font ID
        // Default; the result is appended and the strings rebuilt.
        final ListView LV = f.list(R.string.ios_texts, adapter, x -> new ClassSelectorVirtualTextItem(context, new ClassComponentTextVirtualItem(0, "", 0, 0xFF000000, 0, 30, ClassSelectorFont.fontID_Default, 0, 0, 0), isTrial, item -> {
            items.add(item);
            refresh.run();
        }));
        // A click edits that item and puts the result back at the same position.
        LV.setOnItemClickListener((parent, view, position, id) -> new ClassSelectorVirtualTextItem(context, items.get(position), isTrial, item -> {
            items.set(position, item);
            refresh.run();
        }));
        // A long press asks first and removes only on OK; returning true consumes the press, so no
        // click follows.
        LV.setOnItemLongClickListener((parent, view, position, id) -> {
            new ClassSelectorYesNo(context, res.getString(R.string.ios_delete_item_question), IDM -> {
                if (IDM != ClassSelectorYesNo.ID_OK) return;
                items.remove(position);
                refresh.run();
            });
            return true;
        });
        // Filled once before showing; after that every change calls refresh.
        refresh.run();
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.width = size(ET_width);
            io.height = size(ET_height);
            // A new list on each run, so the clone and io do not share one list object.
            io.textListItems = new ArrayList<>(items);
        }, () -> db.updateComponent(v.io));
    }

    //==================================================================== terminal, switches, timers

    public void showDialogTerminal(final CustomView_terminal v) {
        Form f = new Form(R.string.ios_title_terminal, v);
        // The terminal uses a server, not a pin: server() refuses an unset one on OK.
        final ClassSelectorServer server = f.server(R.string.ios_server, v.io.serverID);
        final EditText ET_channel = f.integer(R.string.ios_terminal_channel, v.io.channel);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final ClassColorSelector color = f.color(R.string.ios_text_color, v.io.textColor);
        final EditText ET_size = f.integer(R.string.ios_font_size, v.io.textSize);
        final ClassTextSelector style = f.choice(R.string.ios_font_style, R.array.ios_font_style_array, v.io.textStyle);
        final ClassSelectorFont font = f.font(R.string.ios_font, v.io.fontID);
        final ClassTextSelector align = f.choice(R.string.ios_align, R.array.ios_align_array, v.io.textAlign);
        final ClassTextSelector scroll = f.choice(R.string.ios_terminal_scroll, R.array.ios_terminal_scroll_array, v.io.scroll);
        final CheckBox CB_pause = f.check(R.string.ios_terminal_pause, v.io.pause);
        final CheckBox CB_clear = f.check(R.string.ios_terminal_clear, v.io.clear);
        final ClassSelectorPinVer5 pausePin = f.pin(R.string.ios_terminal_pause_pin, v.io.pauseServerID, v.io.pausePinMode, v.io.pausePin, MODES_READ, true);
        final ClassSelectorPinVer5 clearPin = f.pin(R.string.ios_terminal_clear_pin, v.io.clearServerID, v.io.clearPinMode, v.io.clearPin, MODES_READ, true);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            io.serverID = server(server);
            // The channel must be an existing terminal index, 0 .. terminalsCount - 1, read at OK
            // time; e.g. with 10 terminals, 10 fails.
            io.channel = i(ET_channel, 0, ActivityMain.terminalsCount - 1);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.textColor = color.color;
            io.textSize = i(ET_size, 4, 1000);
            io.textStyle = idx(style);
            io.fontID = font.fontID;
            // The same font ID goes into both fontID and textFont.
            io.textFont = font.fontID;
            io.textAlign = idx(align);
            io.scroll = idx(scroll);
            io.pause = b(CB_pause);
            io.clear = b(CB_clear);
            // Pause and clear pins are optional; each triple is copied into io before p is reused.
            int[] p = pin(pausePin, true);
            io.pauseServerID = p[0];
            io.pausePinMode = p[1];
            io.pausePin = p[2];
            p = pin(clearPin, true);
            io.clearServerID = p[0];
            io.clearPinMode = p[1];
            io.clearPin = p[2];
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogDigitalOutput_setting(final CustomView_digital_output v, int type) {
        Form f = new Form(R.string.ios_title_digital_output, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, false);
        // The first choice is the type passed by the caller, not io.type; the result is stored in
        // io.type.
        final ClassTextSelector mode = f.choice(R.string.ios_button_mode, R.array.ios_switch_mode_array, type);
        // The push delay is a decimal number, read back within 0 .. 3600.
        final EditText ET_delay = f.num(R.string.ios_push_delay, v.io.pushDelay);
        // A picture row whose index is stored in colorSet.
        final Choice colorSet = buttonSet(f, v.io.colorSet);
        final EditText ET_size = size(f, R.string.ios_size, v.io.size);
        final EditText ET_name = f.text(R.string.ios_name, v.io.name);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.type = idx(mode);
            io.pushDelay = d(ET_delay, 0, 3600);
            io.colorSet = idx(colorSet);
            io.size = size(ET_size);
            io.name = s(ET_name);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    /** Built-in button images: the rows of ClassImages.buttons, shown with their pictures. */
    private Choice buttonSet(Form f, int colorSet) {
        ArrayList<Integer> rows = new ArrayList<>();
        // Row i of ClassImages.buttons previews with its first image, and rows lists 0, 1, 2 … in
        // the same order for ListAdapterButtonIconsDefault, so a clicked position is the row
        // index, e.g. the second row stores colorSet 1.
        Integer[] previews = new Integer[ClassImages.buttons.length];
        for (int i = 0; i < previews.length; i++) {
            rows.add(i);
            previews[i] = ClassImages.buttons[i][0];
        }
        return pictures(f, R.string.ios_images, colorSet, previews, new ListAdapterButtonIconsDefault(context, rows));
    }

    public void showDialogTimer_setting(final CustomView_timer v, int type) {
        Form f = new Form(R.string.ios_title_timer, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, false);
        // The first choice comes from the caller's type, as in the digital output dialog.
        final ClassTextSelector mode = f.choice(R.string.ios_timer_type, R.array.ios_timer_type_array, type);
        final EditText ET_time1 = f.integer(R.string.ios_timer_time1, v.io.time1);
        final EditText ET_time2 = f.integer(R.string.ios_timer_time2, v.io.time2);
        final CheckBox CB_start = f.check(R.string.ios_timer_activation_on_start, v.io.activationOnStart);
        // Five colour sets, listed as 1 .. 5 and stored as 0 .. 4.
        final ClassTextSelector colorSet = f.index(R.string.ios_color_set, 5, v.io.colorSet);
        final EditText ET_size = size(f, R.string.ios_size, v.io.size);
        final EditText ET_name = f.text(R.string.ios_name, v.io.name);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.type = idx(mode);
            // Whole numbers only, 1 .. 8640000, through l(); a typed 2.5 fails.
            io.time1 = l(ET_time1, 1, 8640000);
            io.time2 = l(ET_time2, 1, 8640000);
            // Timer type 3 compares the two times: time1 must be below time2, e.g. 10 and 10 fail.
            // Both were range-checked just before.
            if (io.type == 3) check(io.time1 < io.time2, R.string.ios_error_min_max);
            io.activationOnStart = b(CB_start);
            io.colorSet = idx(colorSet);
            io.size = size(ET_size);
            io.name = s(ET_name);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialog_SwitchSelector_setting(final CustomView_switchSelector v, int type) {
        Form f = new Form(R.string.ios_title_switch_selector, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, false);
        final ClassTextSelector angle = f.choice(R.string.ios_switch_angle, R.array.ios_switch_angle_array, v.io.angle);
        final EditText ET_count = f.integer(R.string.ios_switch_count, v.io.count);
        final EditText ET_start = f.integer(R.string.ios_switch_start, v.io.startPosition);
        final ClassTextSelector colorSet = f.index(R.string.ios_color_set, 5, v.io.colorSet);
        final EditText ET_size = size(f, R.string.ios_size, v.io.sizeX);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            // The angle is read first because the count's upper bound depends on it.
            io.angle = idx(angle);
            // Index 0 allows up to 8 positions, any other angle index up to 4, e.g. angle index 1
            // with count 6 fails with "<label>: 2 ... 4".
            io.count = i(ET_count, 2, io.angle == 0 ? 8 : 4);
            io.startPosition = i(ET_start, 0, 7);
            io.colorSet = idx(colorSet);
            io.sizeX = size(ET_size);
            // A single size row: the selector is kept square.
            io.sizeY = io.sizeX;
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialog_time_counter(final CustomView_time_counter v) {
        Form f = new Form(R.string.ios_title_time_counter, v);
        // The input pin's mode and number are kept in anDig and inputPin.
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.anDig, v.io.inputPin, MODES_READ, false);
        final EditText ET_onValue = f.integer(R.string.ios_time_counter_digital_on, v.io.digitalOnOff);
        final EditText ET_analogValue = f.num(R.string.ios_time_counter_analog_value, v.io.analogValue);
        final ClassTextSelector lowHigh = f.choice(R.string.ios_time_counter_analog_state, R.array.ios_higher_lower_array, v.io.analogLowHigh);
        // Eight frames, listed as 1 .. 8 and stored as 0 .. 7.
        final ClassTextSelector border = f.index(R.string.ios_frame, 8, v.io.border);
        final ClassColorSelector color = f.color(R.string.ios_text_color, v.io.color);
        final CheckBox CB_reset = f.check(R.string.ios_show_reset, v.io.showReset);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final EditText ET_name = f.text(R.string.ios_name, v.io.name);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.anDig = p[1];
            io.inputPin = p[2];
            // Only 0 or 1 is accepted.
            io.digitalOnOff = i(ET_onValue, 0, 1);
            io.analogValue = d(ET_analogValue);
            io.analogLowHigh = idx(lowHigh);
            io.border = idx(border);
            io.color = color.color;
            io.showReset = b(CB_reset);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.name = s(ET_name);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    //==================================================================== analog inputs and outputs

    public void showDialog_AI_300_setting(CustomView_AI_300 v, int type) {
        // The four entries differ only by view type and the full flag: the CustomView_AI_301
        // overloads open the gauge form, and the Basic variants leave out the value type and
        // commands rows.
        analogInput(v, v.io, true, false);
    }

    public void showDialog_AI_300_settingBasic(CustomView_AI_300 v, int type) {
        analogInput(v, v.io, false, false);
    }

    public void showDialog_AI_300_setting(CustomView_AI_301 v, int type) {
        analogInput(v, v.io, true, true);
    }

    public void showDialog_AI_300_settingBasic(CustomView_AI_301 v, int type) {
        analogInput(v, v.io, false, true);
    }

    /** Value display (AI_300) or gauge (AI_301); full adds the value type and commands. */
    private void analogInput(CustomView_base v, final ClassComponentAnalogInput io0, boolean full, final boolean gauge) {
        // The gauge flag picks the title here and, further down, the frame table, the scale rows
        // and whether a height row exists.
        Form f = new Form(gauge ? R.string.ios_title_gauge : R.string.ios_title_value_display, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, io0.serverID, io0.pinMode, io0.pin, MODES_READ, false);
        final EditText ET_start = f.num(R.string.ios_start_value, io0.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, io0.endValue);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, io0.decimal);
        final EditText ET_symbol = f.text(R.string.ios_symbol, io0.symbol);
        final EditText ET_name = f.text(R.string.ios_name, io0.name);
        final EditText ET_read = f.integer(R.string.ios_refresh_ms, io0.readTime);
        // Null in the basic dialog, so the lambda leaves io.valueType unchanged there.
        final ClassTextSelector valueType = full ? f.choice(R.string.ios_value_type, R.array.ios_value_type_array, io0.valueType) : null;
        final EditText ET_width = size(f, R.string.ios_width, io0.sizeX);
        // Gauges have no height row; their sizeY is left as it was.
        final EditText ET_height = gauge ? null : f.integer(R.string.ios_height_auto, io0.sizeY);
        final Choice border;
        final ClassImageHolder background;
        if (gauge) {
            // A gauge's frame indexes ClassImages.analogInstruments directly; the custom
            // background row is the same in both branches.
            border = pictures(f, R.string.ios_frame, io0.border, ClassImages.analogInstruments, null);
            background = bitmap(f, R.string.ios_custom_background, io0.backgroundImage, null, true);
        } else {
            Integer[] frames = new Integer[ClassImages.valueDisplayframes.length + 1];
            // The value display's frame table is shifted by one: index 0 previews as transparent
            // and index i + 1 shows the first image of valueDisplayframes[i], e.g. frame index 2
            // previews valueDisplayframes[1][0].
            frames[0] = android.R.color.transparent;
            for (int i = 0; i < ClassImages.valueDisplayframes.length; i++) frames[i + 1] = ClassImages.valueDisplayframes[i][0];
            border = pictures(f, R.string.ios_frame, io0.border, frames, null);
            background = bitmap(f, R.string.ios_custom_background, io0.backgroundImage, null, true);
        }
        final ClassColorSelector color = f.color(R.string.ios_text_color, io0.color);
        // A stored fontType 0 opens as the Digital font, where ClassSelectorFont would turn 0 into
        // Default; the pick is stored back in fontType.
        final ClassSelectorFont font = f.font(R.string.ios_font, io0.fontType == 0 ? ClassSelectorFont.fontID_Digital : io0.fontType);
        final EditText ET_fontHeight = f.num(R.string.ios_font_height_ratio, io0.fontHeightRadius);
        final ClassTextSelector align = f.choice(R.string.ios_align, R.array.ios_align_array, io0.align);
        final EditText ET_textX = f.num(R.string.ios_text_x, io0.textX);
        final EditText ET_textY = f.num(R.string.ios_text_y, io0.textY);
        final CheckBox CB_minMax = f.check(R.string.ios_show_min_max, io0.showMinMax);
        // Nine scale rows and nine colours are created only for gauges; the lambda reads them
        // under the same gauge test, so the null entries of a value display are never read.
        final EditText[] scale = new EditText[9];
        final CheckBox CB_hideText, CB_hideNeedle;
        final Choice needle;
        final ClassImageHolder needleImage;
        final ClassColorSelector[] colors = new ClassColorSelector[9];
        if (gauge) {
            f.header(R.string.ios_scale);
            scale[0] = f.integer(R.string.ios_angle, io0.angle);
            scale[1] = f.integer(R.string.ios_angle_start, io0.angleStart);
            scale[2] = f.num(R.string.ios_div_min, io0.minDiv);
            scale[3] = f.num(R.string.ios_div_middle, io0.middleDiv);
            scale[4] = f.num(R.string.ios_div_max, io0.maxDiv);
            scale[5] = f.num(R.string.ios_div_text, io0.textDiv);
            scale[6] = f.integer(R.string.ios_scale_decimals, io0.scaleDecimal);
            scale[7] = f.num(R.string.ios_needle_size, io0.needleSize);
            scale[8] = f.num(R.string.ios_scale_radius, io0.scaleRadius);
            Integer[] needles = new Integer[ClassImages.needles.length];
            // The needle table is copied element by element into a new Integer array for
            // pictures().
            System.arraycopy(ClassImages.needles, 0, needles, 0, needles.length);
            needle = pictures(f, R.string.ios_needle, io0.needleID, needles, null);
            needleImage = bitmap(f, R.string.ios_custom_needle, io0.needleImage, null, true);
            CB_hideText = f.check(R.string.ios_hide_text, io0.hideText);
            CB_hideNeedle = f.check(R.string.ios_hide_needle, io0.hideNeedle);
            colors[0] = f.color(R.string.ios_color_small_lines, io0.smalllineColor);
            colors[1] = f.color(R.string.ios_color_middle_lines, io0.middlelineColor);
            colors[2] = f.color(R.string.ios_color_big_lines, io0.biglineColor);
            colors[3] = f.color(R.string.ios_color_scale_text, io0.textScaleColor);
            colors[4] = f.color(R.string.ios_color_area0, io0.area0Color);
            colors[5] = f.color(R.string.ios_color_area1, io0.area1Color);
            colors[6] = f.color(R.string.ios_color_area2, io0.area2Color);
            colors[7] = f.color(R.string.ios_color_area3, io0.area3Color);
            colors[8] = f.color(R.string.ios_color_pointer_area, io0.areaPointerColor);
        } else {
            CB_hideText = CB_hideNeedle = null;
            needle = null;
            needleImage = null;
        }
        // The same alarm and notification rows as the counter, indicator and pointer; the readers
        // below follow the same order.
        final Alarms a = new Alarms(f, io0.alarmSwitchHigh, io0.alarmHighValue, io0.alarmHighDescription, io0.alarmSwitchLow, io0.alarmLowValue, io0.alarmLowDescription,
                io0.alarmUserAllow, io0.alarmDisableOnConnect, io0.off_to_on, io0.valueHigher, io0.on_to_off, io0.valueLower, io0.delayON, io0.delayOFF,
                io0.sendEmailState, io0.sendSmsState, io0.smsUserAllow, io0.smsDisableOnConnect);
        // Only the full dialog edits commands; in the basic one io.commandsList stays as it was.
        final ArrayList<ClassCommand> commands = full ? commands(f, io0.commandsList, CMD_ANALOG) : null;
        final EditText ET_description = f.text(R.string.ios_description, io0.description);
        f.show(io0, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            // Start must be below end, e.g. 0 and 100 pass, 100 and 0 fail.
            minMax(io.startValue, io.endValue);
            io.decimal = i(ET_decimal, 0, 10);
            io.symbol = ET_symbol.getText().toString();
            io.name = s(ET_name);
            // Refresh time in ms, 0 .. 86400000, one day.
            io.readTime = i(ET_read, 0, 86400000);
            if (valueType != null) io.valueType = idx(valueType);
            io.sizeX = size(ET_width);
            // border and backgroundImage are read before the height because the height check uses
            // both.
            io.border = idx(border);
            io.backgroundImage = background.bmp;
            if (ET_height != null) {
                // Height 0 is allowed, and heights 1 .. 7 are raised to 8, the size() minimum.
                io.sizeY = i(ET_height, 0, 5000);
                if (io.sizeY > 0 && io.sizeY < 8) io.sizeY = 8;
                // A zero height passes only with a frame (border > 0) or a background image, e.g.
                // height 0 with border 0 and no background fails.
                check(io.sizeY > 0 || io.border > 0 || io.backgroundImage != null, R.string.ios_error_height);
            }
            io.color = color.color;
            io.fontType = font.fontID;
            // Font height ratio 0.01 .. 2; below, text X is -1 .. 1 and text Y 0 .. 1.
            io.fontHeightRadius = d(ET_fontHeight, 0.01, 2);
            io.align = idx(align);
            io.textX = d(ET_textX, -1, 1);
            io.textY = d(ET_textY, 0, 1);
            io.showMinMax = b(CB_minMax);
            if (gauge) {
                // Gauge scale: sweep 10 .. 360, start -360 .. 360, divisions 0 .. 1e9, needle size
                // 0 .. 2 and scale radius 0 .. 1.
                io.angle = i(scale[0], 10, 360);
                io.angleStart = i(scale[1], -360, 360);
                io.minDiv = d(scale[2], 0, 1e9);
                io.middleDiv = d(scale[3], 0, 1e9);
                io.maxDiv = d(scale[4], 0, 1e9);
                io.textDiv = d(scale[5], 0, 1e9);
                io.scaleDecimal = i(scale[6], 0, 10);
                io.needleSize = d(scale[7], 0, 2);
                io.scaleRadius = d(scale[8], 0, 1);
                io.needleID = idx(needle);
                io.needleImage = needleImage.bmp;
                io.hideText = b(CB_hideText);
                io.hideNeedle = b(CB_hideNeedle);
                io.smalllineColor = colors[0].color;
                io.middlelineColor = colors[1].color;
                io.biglineColor = colors[2].color;
                io.textScaleColor = colors[3].color;
                io.area0Color = colors[4].color;
                io.area1Color = colors[5].color;
                io.area2Color = colors[6].color;
                io.area3Color = colors[7].color;
                io.areaPointerColor = colors[8].color;
            }
            io.alarmSwitchHigh = b(a.high);
            io.alarmHighValue = d(a.highValue);
            io.alarmHighDescription = s(a.highText);
            io.alarmSwitchLow = b(a.low);
            io.alarmLowValue = d(a.lowValue);
            io.alarmLowDescription = s(a.lowText);
            io.alarmUserAllow = b(a.user);
            // Stored inverted, matching the row built in Alarms: a checked box writes 0.
            io.alarmDisableOnConnect = 1 - b(a.alarmOnConnect);
            io.off_to_on = b(a.higher);
            io.valueHigher = d(a.higherValue);
            io.delayON = i(a.delayOn, 0, 86400);
            io.on_to_off = b(a.lower);
            io.valueLower = d(a.lowerValue);
            io.delayOFF = i(a.delayOff, 0, 86400);
            io.sendEmailState = b(a.email);
            io.sendSmsState = b(a.sms);
            io.smsUserAllow = b(a.smsUser);
            io.smsDisableOnConnect = 1 - b(a.smsOnConnect);
            if (commands != null) io.commandsList = new ArrayList<>(commands);
            io.description = s(ET_description);
        }, () -> db.updateComponent(io0));
    }

    public void showDialogCounter(final CustomView_counter v) {
        Form f = new Form(R.string.ios_title_counter, v);
        // The server row is built by hand because the three-pin selector drives four TextViews at
        // once: server, up, down and reset.
        View r = f.row(R.layout.ios_row_select, R.string.ios_server);
        TextView TV_server = r.findViewById(R.id.TV_ios_value);
        TextView TV_up = f.select(R.string.ios_counter_pin_up);
        TextView TV_down = f.select(R.string.ios_counter_pin_down);
        TextView TV_reset = f.select(R.string.ios_counter_pin_reset);
        final ClassSelectorPinOneServerTreePinMode_Ver5 pins = new ClassSelectorPinOneServerTreePinMode_Ver5(context, TV_server, TV_up, TV_down, TV_reset, db);
        // Each of the three pins may be left unset here; the lambda decides which ones the counter
        // type needs.
        pins.clearState = true;
        pins.setServerPin(v.io.serverID, 1, v.io.pinModeUp, v.io.pinModeDown, v.io.pinModeReset, v.io.pinUp, v.io.pinDown, v.io.pinReset, MODES_READ);
        final ClassTextSelector type = f.choice(R.string.ios_counter_type, R.array.ios_counter_type_array, v.io.type);
        final ClassTextSelector actionUp = f.choice(R.string.ios_counter_action_up, R.array.ios_counter_action_array, v.io.actionUp);
        final EditText ET_upValue = f.num(R.string.ios_counter_up_value, v.io.increaseValue);
        final ClassTextSelector actionDown = f.choice(R.string.ios_counter_action_down, R.array.ios_counter_action_array, v.io.actionDown);
        final EditText ET_downValue = f.num(R.string.ios_counter_down_value, v.io.decreaseValue);
        final EditText ET_step = f.num(R.string.ios_step, v.io.step);
        final EditText ET_start = f.num(R.string.ios_start_value, v.io.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, v.io.endValue);
        final EditText ET_reset = f.num(R.string.ios_counter_reset_value, v.io.resetValue);
        final CheckBox CB_reset = f.check(R.string.ios_show_reset, v.io.resetButton);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_frames = f.integer(R.string.ios_counter_digits, v.io.frames);
        final ClassTextSelector font = f.choice(R.string.ios_font, R.array.ios_counter_font_array, v.io.fontType);
        final ClassColorSelector color = f.color(R.string.ios_text_color, v.io.color);
        final ClassColorSelector background = f.color(R.string.ios_background_color, v.io.background);
        final ClassTextSelector border = f.index(R.string.ios_frame, 7, v.io.border);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final EditText ET_name = f.text(R.string.ios_name, v.io.referenceString);
        final Alarms a = new Alarms(f, v.io.alarmSwitchHigh, v.io.alarmHighValue, v.io.alarmHighDescription, v.io.alarmSwitchLow, v.io.alarmLowValue, v.io.alarmLowDescription,
                v.io.alarmUserAllow, v.io.alarmDisableOnConnect, v.io.higherEnable, v.io.valueHigher, v.io.lowerEnable, v.io.valueLower, v.io.delayON, v.io.delayOFF,
                v.io.sendEmailState, v.io.sendSmsState, v.io.smsUserAllow, v.io.smsDisableOnConnect);
        final ArrayList<ClassCommand> commands = commands(f, v.io.commandsList, CMD_ANALOG);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            // The type is read first because the pin check below depends on it.
            io.type = idx(type);
            check(pins.selectedServer != null, R.string.ios_error_server);
            boolean upOk = pins.pinMode1 >= 0 && pins.pin1 >= 0, downOk = pins.pinMode2 >= 0 && pins.pin2 >= 0;
            // Type 1 needs no up pin and type 0 no down pin; any other type needs both. E.g. type
            // 0 with only up set passes, type 2 with down unset fails.
            check((io.type == 1 || upOk) && (io.type == 0 || downOk), R.string.ios_error_pin);
            io.serverID = pins.serverID;
            // Unset pins are stored as mode -1, pin 0, the same form pin() gives unset optional
            // pins.
            io.pinModeUp = upOk ? pins.pinMode1 : -1;
            io.pinUp = upOk ? pins.pin1 : 0;
            io.pinModeDown = downOk ? pins.pinMode2 : -1;
            io.pinDown = downOk ? pins.pin2 : 0;
            // The reset pin is never required; when unset it is stored as mode -1, pin 0.
            boolean resetOk = pins.pinMode3 >= 0 && pins.pin3 >= 0;
            io.pinModeReset = resetOk ? pins.pinMode3 : -1;
            io.pinReset = resetOk ? pins.pin3 : 0;
            io.actionUp = idx(actionUp);
            io.increaseValue = d(ET_upValue);
            io.actionDown = idx(actionDown);
            io.decreaseValue = d(ET_downValue);
            // The step must be positive, 1e-9 .. 1e12, e.g. 0 fails.
            io.step = d(ET_step, 1e-9, 1e12);
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            minMax(io.startValue, io.endValue);
            // The reset value must lie within the start and end read just above, e.g. start 0, end
            // 10 and reset 12 fail.
            io.resetValue = d(ET_reset, io.startValue, io.endValue);
            io.resetButton = b(CB_reset);
            io.decimal = i(ET_decimal, 0, 10);
            // Digit count 1 .. 30; decimals 0 .. 10 above.
            io.frames = i(ET_frames, 1, 30);
            io.fontType = idx(font);
            io.color = color.color;
            io.background = background.color;
            // Seven frames, listed as 1 .. 7 and stored as 0 .. 6.
            io.border = idx(border);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.referenceString = s(ET_name);
            io.alarmSwitchHigh = b(a.high);
            io.alarmHighValue = d(a.highValue);
            io.alarmHighDescription = s(a.highText);
            io.alarmSwitchLow = b(a.low);
            io.alarmLowValue = d(a.lowValue);
            io.alarmLowDescription = s(a.lowText);
            io.alarmUserAllow = b(a.user);
            io.alarmDisableOnConnect = 1 - b(a.alarmOnConnect);
            io.higherEnable = b(a.higher);
            io.valueHigher = d(a.higherValue);
            io.delayON = i(a.delayOn, 0, 86400);
            io.lowerEnable = b(a.lower);
            io.valueLower = d(a.lowerValue);
            io.delayOFF = i(a.delayOff, 0, 86400);
            io.sendEmailState = b(a.email);
            io.sendSmsState = b(a.sms);
            io.smsUserAllow = b(a.smsUser);
            io.smsDisableOnConnect = 1 - b(a.smsOnConnect);
            io.commandsList = new ArrayList<>(commands);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogIndicator(final CustomView_indicator v) {
        Form f = new Form(R.string.ios_title_indicator, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_READ, false);
        final EditText ET_start = f.num(R.string.ios_start_value, v.io.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, v.io.endValue);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_symbol = f.text(R.string.ios_symbol, v.io.symbol);
        final EditText ET_name = f.text(R.string.ios_name, v.io.name);
        final ClassTextSelector type = f.choice(R.string.ios_indicator_type, R.array.ios_indicator_type_array, v.io.type);
        final ClassTextSelector orientation = f.choice(R.string.ios_orientation, R.array.ios_orientation_array, v.io.orientation);
        final ClassColorSelector startColor = f.color(R.string.ios_color_start, v.io.startColor);
        final ClassColorSelector middleColor = f.color(R.string.ios_color_middle, v.io.middleColor);
        final ClassColorSelector endColor = f.color(R.string.ios_color_end, v.io.endColor);
        final EditText ET_color1 = f.num(R.string.ios_color_value1, v.io.colorValue1);
        final EditText ET_color2 = f.num(R.string.ios_color_value2, v.io.colorValue2);
        final EditText ET_mix = f.integer(R.string.ios_colors_mix, v.io.colorsMix);
        final EditText ET_steps = f.integer(R.string.ios_steps, v.io.steps);
        final EditText ET_transparency = f.integer(R.string.ios_opacity, v.io.transparency);
        final ClassColorSelector borderColor = f.color(R.string.ios_border_color, v.io.borderColor);
        final EditText ET_borderSize = f.integer(R.string.ios_border_size, v.io.borderSize);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final Alarms a = new Alarms(f, v.io.alarmSwitchHigh, v.io.alarmHighValue, v.io.alarmHighDescription, v.io.alarmSwitchLow, v.io.alarmLowValue, v.io.alarmLowDescription,
                v.io.alarmUserAllow, v.io.alarmDisableOnConnect, v.io.off_to_on, v.io.valueHigher, v.io.on_to_off, v.io.valueLower, v.io.delayON, v.io.delayOFF,
                v.io.sendEmailState, v.io.sendSmsState, v.io.smsUserAllow, v.io.smsDisableOnConnect);
        final ArrayList<ClassCommand> commands = commands(f, v.io.commandsList, CMD_ANALOG);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            minMax(io.startValue, io.endValue);
            io.decimal = i(ET_decimal, 0, 10);
            io.symbol = ET_symbol.getText().toString();
            io.name = s(ET_name);
            io.type = idx(type);
            io.orientation = idx(orientation);
            io.startColor = startColor.color;
            io.middleColor = middleColor.color;
            io.endColor = endColor.color;
            // colorValue1 and colorValue2 are only checked as numbers; no order between them is
            // required.
            io.colorValue1 = d(ET_color1);
            io.colorValue2 = d(ET_color2);
            // Colour mix and transparency are whole numbers 0 .. 100, steps 0 .. 1000 and border
            // size 0 .. 100.
            io.colorsMix = i(ET_mix, 0, 100);
            io.steps = i(ET_steps, 0, 1000);
            io.transparency = i(ET_transparency, 0, 100);
            io.borderColor = borderColor.color;
            io.borderSize = i(ET_borderSize, 0, 100);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.alarmSwitchHigh = b(a.high);
            io.alarmHighValue = d(a.highValue);
            io.alarmHighDescription = s(a.highText);
            io.alarmSwitchLow = b(a.low);
            io.alarmLowValue = d(a.lowValue);
            io.alarmLowDescription = s(a.lowText);
            io.alarmUserAllow = b(a.user);
            io.alarmDisableOnConnect = 1 - b(a.alarmOnConnect);
            io.off_to_on = b(a.higher);
            io.valueHigher = d(a.higherValue);
            io.delayON = i(a.delayOn, 0, 86400);
            io.on_to_off = b(a.lower);
            io.valueLower = d(a.lowerValue);
            io.delayOFF = i(a.delayOff, 0, 86400);
            io.sendEmailState = b(a.email);
            io.sendSmsState = b(a.sms);
            io.smsUserAllow = b(a.smsUser);
            io.smsDisableOnConnect = 1 - b(a.smsOnConnect);
            io.commandsList = new ArrayList<>(commands);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogPointer(final CustomView_pointer v) {
        Form f = new Form(R.string.ios_title_pointer, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_READ, false);
        final EditText ET_start = f.num(R.string.ios_start_value, v.io.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, v.io.endValue);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_symbol = f.text(R.string.ios_symbol, v.io.symbol);
        final EditText ET_name = f.text(R.string.ios_name, v.io.name);
        final ClassTextSelector type = f.choice(R.string.ios_pointer_type, R.array.ios_pointer_type_array, v.io.type);
        final EditText ET_route = f.integer(R.string.ios_pointer_route, v.io.pointerRoute);
        // Pointer images come from ClassImages.pointers on tap or a file on long press; this row
        // cannot be cleared.
        final ClassImageHolder image = bitmap(f, R.string.ios_pointer_image, v.io.pointerImage, ClassImages.pointers, false);
        final CheckBox CB_hide = f.check(R.string.ios_pointer_hide, v.io.hideState);
        final ClassColorSelector color = f.color(R.string.ios_text_color, v.io.fontColor);
        final ClassTextSelector align = f.choice(R.string.ios_align, R.array.ios_align_array, v.io.fontAlign);
        final ClassTextSelector style = f.choice(R.string.ios_font_style, R.array.ios_font_style_array, v.io.fontType);
        final ClassSelectorFont font = f.font(R.string.ios_font, v.io.fontID);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = f.integer(R.string.ios_height_auto, v.io.sizeY);
        final Alarms a = new Alarms(f, v.io.alarmSwitchHigh, v.io.alarmHighValue, v.io.alarmHighDescription, v.io.alarmSwitchLow, v.io.alarmLowValue, v.io.alarmLowDescription,
                v.io.alarmUserAllow, v.io.alarmDisableOnConnect, v.io.off_to_on, v.io.valueHigher, v.io.on_to_off, v.io.valueLower, v.io.delayON, v.io.delayOFF,
                v.io.sendEmailState, v.io.sendSmsState, v.io.smsUserAllow, v.io.smsDisableOnConnect);
        final ArrayList<ClassCommand> commands = commands(f, v.io.commandsList, CMD_ANALOG);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            minMax(io.startValue, io.endValue);
            io.decimal = i(ET_decimal, 0, 10);
            io.symbol = ET_symbol.getText().toString();
            io.name = s(ET_name);
            io.type = idx(type);
            io.pointerRoute = i(ET_route, 10, 5000);
            io.pointerImage = image.bmp;
            // Pointer types below 3 require an image, types 3 and up do not; the check follows the
            // read of pointerImage.
            check(io.type >= 3 || io.pointerImage != null, R.string.ios_error_image);
            io.hideState = b(CB_hide);
            io.fontColor = color.color;
            io.fontAlign = idx(align);
            // fontType holds the style index here, while fontID holds the font.
            io.fontType = idx(style);
            io.fontID = font.fontID;
            io.sizeX = size(ET_width);
            // Height 0 is allowed here, while the width goes through size().
            io.sizeY = i(ET_height, 0, 5000);
            io.alarmSwitchHigh = b(a.high);
            io.alarmHighValue = d(a.highValue);
            io.alarmHighDescription = s(a.highText);
            io.alarmSwitchLow = b(a.low);
            io.alarmLowValue = d(a.lowValue);
            io.alarmLowDescription = s(a.lowText);
            io.alarmUserAllow = b(a.user);
            io.alarmDisableOnConnect = 1 - b(a.alarmOnConnect);
            io.off_to_on = b(a.higher);
            io.valueHigher = d(a.higherValue);
            io.delayON = i(a.delayOn, 0, 86400);
            io.on_to_off = b(a.lower);
            io.valueLower = d(a.lowerValue);
            io.delayOFF = i(a.delayOff, 0, 86400);
            io.sendEmailState = b(a.email);
            io.sendSmsState = b(a.sms);
            io.smsUserAllow = b(a.smsUser);
            io.smsDisableOnConnect = 1 - b(a.smsOnConnect);
            io.commandsList = new ArrayList<>(commands);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialog_AO_400_setting(final CustomView_analog_output_400 v) {
        Form f = new Form(R.string.ios_title_analog_output, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_PWM, false);
        final ClassTextSelector type = f.choice(R.string.ios_type, R.array.ios_ao_type_array, v.io.type);
        final EditText ET_start = f.num(R.string.ios_start_value, v.io.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, v.io.endValue);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_symbol = f.text(R.string.ios_symbol, v.io.symbol);
        final EditText ET_name = f.text(R.string.ios_name, v.io.name);
        // The colour set index, 1 .. 5 on screen, is stored in border.
        final ClassTextSelector border = f.index(R.string.ios_color_set, 5, v.io.border);
        final CheckBox CB_scale = f.check(R.string.ios_show_scale, v.io.showScale);
        final CheckBox CB_value = f.check(R.string.ios_show_set_value, v.io.showSetValue);
        final CheckBox CB_hideText = f.check(R.string.ios_hide_text, v.io.hideText);
        final CheckBox CB_hideEffect = f.check(R.string.ios_hide_effect, v.io.hideEffe);
        final EditText ET_minDiv = f.num(R.string.ios_div_min, v.io.minDiv);
        final EditText ET_middleDiv = f.num(R.string.ios_div_middle, v.io.middleDiv);
        final EditText ET_maxDiv = f.num(R.string.ios_div_max, v.io.maxDiv);
        final EditText ET_textDiv = f.num(R.string.ios_div_text, v.io.textDiv);
        final EditText ET_scaleDecimal = f.integer(R.string.ios_scale_decimals, v.io.scaleDecimal);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.type = idx(type);
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            minMax(io.startValue, io.endValue);
            io.decimal = i(ET_decimal, 0, 10);
            io.symbol = ET_symbol.getText().toString();
            io.name = s(ET_name);
            io.border = idx(border);
            io.showScale = b(CB_scale);
            io.showSetValue = b(CB_value);
            io.hideText = b(CB_hideText);
            io.hideEffe = b(CB_hideEffect);
            // Each scale division is a decimal 0 .. 1e9; scale decimals 0 .. 10.
            io.minDiv = d(ET_minDiv, 0, 1e9);
            io.middleDiv = d(ET_middleDiv, 0, 1e9);
            io.maxDiv = d(ET_maxDiv, 0, 1e9);
            io.textDiv = d(ET_textDiv, 0, 1e9);
            io.scaleDecimal = i(ET_scaleDecimal, 0, 10);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialog_chart_setting(final CustomView_chart v) {
        Form f = new Form(R.string.ios_title_chart, v);
        // An inline mode list, 400, 300, 1001, 1002 and 100, without PWM (500) and M (1010).
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, new int[]{400, 300, 1001, 1002, 100}, false);
        final EditText ET_start = f.num(R.string.ios_start_value, v.io.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, v.io.endValue);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_scaleDecimal = f.integer(R.string.ios_scale_decimals, v.io.scaleDecimal);
        final EditText ET_symbol = f.text(R.string.ios_symbol, v.io.symbol);
        final EditText ET_multiplier = f.num(R.string.ios_multiplier, v.io.multiplier);
        // storePerMillis is edited in seconds, e.g. 1500 ms shows as 1.5.
        final EditText ET_store = f.num(R.string.ios_chart_store_seconds, v.io.storePerMillis / 1000.0);
        final CheckBox CB_changed = f.check(R.string.ios_chart_store_if_changed, v.io.storeIfChanged);
        final CheckBox CB_rec = f.check(R.string.ios_chart_record, v.io.recStatus);
        final EditText ET_refresh = f.num(R.string.ios_chart_refresh_seconds, v.io.storedTime);
        final ClassTextSelector border = f.index(R.string.ios_color_set, 8, v.io.border);
        final EditText ET_textSize = f.integer(R.string.ios_font_size, v.io.textSize);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final int[] colorValues = {v.io.color1, v.io.color2, v.io.color3, v.io.color4, v.io.color5, v.io.color6, v.io.color7, v.io.color8, v.io.color9};
        final ClassColorSelector[] colors = new ClassColorSelector[9];
        final int[] colorLabels = {R.string.ios_chart_color_outer, R.string.ios_chart_color_plot, R.string.ios_chart_color_axes, R.string.ios_chart_color_text,
                R.string.ios_chart_color_grid, R.string.ios_chart_color_line, R.string.ios_chart_color_status, R.string.ios_chart_color_time, R.string.ios_chart_color_area};
        f.header(R.string.ios_chart_custom_colors);
        for (int c = 0; c < 9; c++) colors[c] = f.color(colorLabels[c], colorValues[c]);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            // Another server, mode or pin clears filename; the save step then treats the chart as
            // new. The comparison must come before the three assignments below, while io still
            // holds the old pin.
            if (p[0] != io.serverID || p[1] != io.pinMode || p[2] != io.pin) io.filename = "";
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            minMax(io.startValue, io.endValue);
            io.decimal = i(ET_decimal, 0, 10);
            io.scaleDecimal = i(ET_scaleDecimal, 0, 10);
            io.symbol = ET_symbol.getText().toString();
            io.multiplier = d(ET_multiplier);
            // A zero multiplier is refused; any other value, negatives included, passes.
            check(io.multiplier != 0, R.string.ios_error_multiplier);
            // Seconds back to milliseconds, rounded: 1.5 gives 1500 and 0.0004 gives 0; bounded to
            // 0 .. 31536000 seconds, 365 days.
            io.storePerMillis = Math.round(d(ET_store, 0, 31536000) * 1000);
            io.storeIfChanged = b(CB_changed);
            io.recStatus = b(CB_rec);
            // Refresh seconds 0.1 .. 86400, stored as a decimal.
            io.storedTime = d(ET_refresh, 0.1, 86400);
            io.border = idx(border);
            io.textSize = i(ET_textSize, 4, 200);
            io.sizeY = size(ET_height);
            io.color1 = colors[0].color;
            io.color2 = colors[1].color;
            io.color3 = colors[2].color;
            io.color4 = colors[3].color;
            io.color5 = colors[4].color;
            io.color6 = colors[5].color;
            io.color7 = colors[6].color;
            io.color8 = colors[7].color;
            io.color9 = colors[8].color;
        }, () -> {
            // Runs after apply, so these are the values typed in the dialog; they are put back
            // after setSettings, and show() calls setSettings once more after this runnable.
            int rec = v.io.recStatus;
            long store = v.io.storePerMillis;
            if (v.io.filename.length() == 0) { // setSettings names the new file and copies the pin's stored recording settings over the chosen ones
                v.setSettings();
                v.io.recStatus = rec;
                v.io.storePerMillis = store;
            }
            // Every chart is saved, new recording or not.
            db.updateComponent(v.io);
        });
    }

    //==================================================================== sliders and regulators

    public void showDialogSliderSetting(final CustomView_slider v) {
        Form f = new Form(R.string.ios_title_slider, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, false);
        final ClassTextSelector type = f.choice(R.string.ios_orientation, R.array.ios_vertical_horizontal_array, v.io.type);
        final EditText ET_start = f.num(R.string.ios_start_value, v.io.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, v.io.endValue);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_symbol = f.text(R.string.ios_symbol, v.io.symbol);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final EditText ET_routeLength = f.num(R.string.ios_route_length, v.io.routeLength);
        final EditText ET_routeX = f.num(R.string.ios_route_x, v.io.routeX);
        final EditText ET_routeY = f.num(R.string.ios_route_y, v.io.routeY);
        final EditText ET_routeWidth = f.num(R.string.ios_route_width, v.io.routeWidth);
        final EditText ET_buttonDX = f.num(R.string.ios_button_size_ratio, v.io.buttonDX);
        final ClassColorSelector active = f.color(R.string.ios_route_color_active, v.io.routeColorActive);
        final ClassColorSelector inactive = f.color(R.string.ios_route_color_inactive, v.io.routeColorDeactive);
        // The background can be cleared with a long press; the button image instead lists
        // ClassImages.sliderButtons on tap and loads a file on long press.
        final ClassImageHolder background = bitmap(f, R.string.ios_custom_background, v.io.backgroundBmp, null, true);
        final ClassImageHolder button = bitmap(f, R.string.ios_slider_button, v.io.buttonBmp, ClassImages.sliderButtons, false);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disabledServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.type = idx(type);
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            minMax(io.startValue, io.endValue);
            io.decimal = i(ET_decimal, 0, 10);
            io.symbol = ET_symbol.getText().toString();
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            // Route length 0.05 .. 1; route position and width 0 .. 1; button ratio 0.01 .. 1.
            io.routeLength = d(ET_routeLength, 0.05, 1);
            io.routeX = d(ET_routeX, 0, 1);
            io.routeY = d(ET_routeY, 0, 1);
            io.routeWidth = d(ET_routeWidth, 0, 1);
            io.buttonDX = d(ET_buttonDX, 0.01, 1);
            io.routeColorActive = active.color;
            io.routeColorDeactive = inactive.color;
            io.backgroundBmp = background.bmp;
            io.buttonBmp = button.bmp;
            // The disabled pin is optional and reuses p after the main pin's values are stored.
            p = pin(disabledPin, true);
            io.disabledServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogSlider2Setting(final CustomView_slider2 v) {
        Form f = new Form(R.string.ios_title_slider, v);
        // An inline mode list that adds 2001 (T) to MODES_WRITE.
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, new int[]{300, 500, 1001, 1002, 1010, 2001, 100}, false);
        final ClassTextSelector type = f.choice(R.string.ios_orientation, R.array.ios_vertical_horizontal_array, v.io.type);
        final EditText ET_start = f.num(R.string.ios_start_value, v.io.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, v.io.endValue);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_multiplier = f.num(R.string.ios_multiplier, v.io.multiplier);
        final ClassTextSelector moveMode = f.choice(R.string.ios_slider_send, R.array.ios_slider_send_array, v.io.moveMode);
        final EditText ET_moveDelay = f.integer(R.string.ios_slider_move_delay, v.io.moveDelay);
        final EditText ET_refresh = f.integer(R.string.ios_refresh_ms, v.io.refreshTime);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final EditText ET_routeWidth = f.num(R.string.ios_route_width, v.io.routeWidth);
        final ClassColorSelector active = f.color(R.string.ios_route_color_active, v.io.routeColorActive);
        final ClassColorSelector inactive = f.color(R.string.ios_route_color_inactive, v.io.routeColorDeactive);
        final ClassImageHolder button = bitmap(f, R.string.ios_slider_button, v.io.buttonBmp, ClassImages.sliderButtons, false);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disableServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_disabled = f.num(R.string.ios_disabled_value, v.io.disabledState_disabled);
        final EditText ET_hidden = f.num(R.string.ios_hidden_value, v.io.disabledState_hidden);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.type = idx(type);
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            minMax(io.startValue, io.endValue);
            io.decimal = i(ET_decimal, 0, 10);
            io.multiplier = d(ET_multiplier);
            check(io.multiplier != 0, R.string.ios_error_multiplier);
            io.moveMode = idx(moveMode);
            // Move delay and refresh are whole milliseconds through l(), 0 .. 60000 and 0 ..
            // 86400000.
            io.moveDelay = l(ET_moveDelay, 0, 60000);
            io.refreshTime = l(ET_refresh, 0, 86400000);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.routeWidth = d(ET_routeWidth, 0, 1);
            io.routeColorActive = active.color;
            io.routeColorDeactive = inactive.color;
            io.buttonBmp = button.bmp;
            p = pin(disabledPin, true);
            io.disableServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.disabledState_disabled = d(ET_disabled);
            io.disabledState_hidden = d(ET_hidden);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogCustomRegulatorsSetting(final CustomView_custom_regulator v) {
        Form f = new Form(R.string.ios_title_regulator, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, false);
        final EditText ET_start = f.num(R.string.ios_start_value, v.io.startValue);
        final EditText ET_end = f.num(R.string.ios_end_value, v.io.endValue);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_symbol = f.text(R.string.ios_symbol, v.io.symbol);
        final EditText ET_steps = f.integer(R.string.ios_steps, v.io.steps);
        final EditText ET_startAngle = f.num(R.string.ios_angle_start, v.io.startAngle);
        final EditText ET_angle = f.num(R.string.ios_angle, v.io.instumentAngle);
        final EditText ET_lineRadius = f.num(R.string.ios_line_radius, v.io.lineRadius);
        final EditText ET_lineWidth = f.num(R.string.ios_line_width, v.io.lineWidth);
        final EditText ET_button = f.num(R.string.ios_button_size_ratio, v.io.buttonDimension);
        final EditText ET_centerX = f.num(R.string.ios_center_x, v.io.centerX);
        final EditText ET_centerY = f.num(R.string.ios_center_y, v.io.centerY);
        final ClassColorSelector active = f.color(R.string.ios_route_color_active, v.io.routeColorActive);
        final ClassColorSelector inactive = f.color(R.string.ios_route_color_inactive, v.io.routeColorDeactive);
        final ClassImageHolder background = bitmap(f, R.string.ios_custom_background, v.io.backgroundBmp, null, true);
        final ClassImageHolder button = bitmap(f, R.string.ios_slider_button, v.io.buttonBmp, ClassImages.sliderButtons, false);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disabledServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.startValue = d(ET_start);
            io.endValue = d(ET_end);
            minMax(io.startValue, io.endValue);
            io.decimal = i(ET_decimal, 0, 10);
            io.symbol = ET_symbol.getText().toString();
            io.steps = i(ET_steps, 0, 10000);
            io.startAngle = d(ET_startAngle, -360, 360);
            // Instrument angle 1 .. 360 and start angle -360 .. 360; radius, line width, button
            // size and centre 0 .. 1.
            io.instumentAngle = d(ET_angle, 1, 360);
            io.lineRadius = d(ET_lineRadius, 0, 1);
            io.lineWidth = d(ET_lineWidth, 0, 1);
            io.buttonDimension = d(ET_button, 0, 1);
            io.centerX = d(ET_centerX, 0, 1);
            io.centerY = d(ET_centerY, 0, 1);
            io.routeColorActive = active.color;
            io.routeColorDeactive = inactive.color;
            io.backgroundBmp = background.bmp;
            io.buttonBmp = button.bmp;
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            p = pin(disabledPin, true);
            io.disabledServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogRgbSettings(final CustomView_RGB v) {
        Form f = new Form(R.string.ios_title_rgb, v);
        TextView TV_server = f.select(R.string.ios_server);
        TextView TV_mode = f.select(R.string.ios_pin_mode);
        TextView TV_R = f.select(R.string.ios_pin_red);
        TextView TV_G = f.select(R.string.ios_pin_green);
        TextView TV_B = f.select(R.string.ios_pin_blue);
        TextView TV_A = f.select(R.string.ios_pin_alpha);
        // The selector starts from existingServer(), a server present in the database, and offers
        // MODES_PWM for the colour pins.
        final ClassSelectorPinRgb rgb = new ClassSelectorPinRgb(context, TV_server, TV_mode, TV_R, TV_G, TV_B, TV_A, existingServer(v.io.serverID), v.io.pinMode,
                v.io.pin_R, v.io.pin_G, v.io.pin_B, v.io.pin_A, MODES_PWM, db);
        final CheckBox CB_alpha = f.check(R.string.ios_rgb_alpha, v.io.alphaSupport);
        // The colour pin accepts only modes 1001 and 1010 and is optional.
        final ClassSelectorPinVer5 colorPin = f.pin(R.string.ios_rgb_color_pin, v.io.colorServerID, v.io.colorPinMode, v.io.colorPin, new int[]{1001, 1010}, true);
        final ClassTextSelector type = f.choice(R.string.ios_type, R.array.ios_rgb_type_array, v.io.type);
        final CheckBox CB_slides = f.check(R.string.ios_rgb_show_slides, v.io.showSlides);
        final EditText ET_sliderWidth = f.num(R.string.ios_rgb_slider_width, v.io.sliderWidth);
        final CheckBox CB_popUp = f.check(R.string.ios_rgb_show_popup, v.io.showPopUp);
        final EditText ET_title = f.text(R.string.ios_rgb_popup_title, v.io.popUpTitle);
        final CheckBox CB_send = f.check(R.string.ios_send_immediately, v.io.sendImmediatelly);
        final EditText ET_multiplier = f.num(R.string.ios_multiplier, v.io.multiplier);
        final EditText ET_refresh = f.integer(R.string.ios_refresh_ms, v.io.refreshTime);
        final EditText ET_size = size(f, R.string.ios_size, v.io.sizeX);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disabledServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_disabled = f.num(R.string.ios_disabled_value, v.io.disabledState_disabled);
        final EditText ET_hidden = f.num(R.string.ios_hidden_value, v.io.disabledState_hidden);
        f.show(v.io, io -> {
            io.alphaSupport = b(CB_alpha);
            // Valid when a server and mode are set and R, G and B are each in that mode's pin
            // list; A is checked only when alpha support is on, which is why alphaSupport is read
            // first.
            boolean ok = rgb.selectedServer != null && rgb.pinMode >= 0 && pinExists(rgb.pinModeList, rgb.pinMode, rgb.pinR)
                    && pinExists(rgb.pinModeList, rgb.pinMode, rgb.pinG) && pinExists(rgb.pinModeList, rgb.pinMode, rgb.pinB)
                    && (io.alphaSupport == 0 || pinExists(rgb.pinModeList, rgb.pinMode, rgb.pinA));
            check(ok, R.string.ios_error_pin);
            io.serverID = rgb.serverID;
            io.pinMode = rgb.pinMode;
            io.pin_R = rgb.pinR;
            io.pin_G = rgb.pinG;
            io.pin_B = rgb.pinB;
            // Without alpha support pin_A is stored as 0.
            io.pin_A = io.alphaSupport == 1 ? rgb.pinA : 0;
            int[] p = pin(colorPin, true);
            io.colorServerID = p[0];
            io.colorPinMode = p[1];
            io.colorPin = p[2];
            io.type = idx(type);
            io.showSlides = b(CB_slides);
            io.sliderWidth = d(ET_sliderWidth, 0.01, 1);
            io.showPopUp = b(CB_popUp);
            io.popUpTitle = s(ET_title);
            io.sendImmediatelly = b(CB_send);
            io.multiplier = d(ET_multiplier);
            check(io.multiplier != 0, R.string.ios_error_multiplier);
            io.refreshTime = l(ET_refresh, 0, 86400000);
            io.sizeX = size(ET_size);
            // One size row: the widget is square.
            io.sizeY = io.sizeX;
            p = pin(disabledPin, true);
            io.disabledServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.disabledState_disabled = d(ET_disabled);
            io.disabledState_hidden = d(ET_hidden);
        }, () -> db.updateComponent(v.io));
    }

    /** serverID when that server exists, else the first server (ClassSelectorPinRgb needs one to list the others). */
    private int existingServer(int serverID) {
        // Keeps the stored ID when getOneServer finds it.
        if (db.getOneServer(serverID) != null) return serverID;
        ArrayList<ClassServer> servers = db.getAllServers(1);
        // Otherwise the first server of getAllServers(1); with no servers at all the given ID is
        // returned unchanged.
        return servers != null && servers.size() > 0 ? servers.get(0).ID : serverID;
    }

    //==================================================================== logic, function, timers

    public void showDialogFunctionSettings(final CustomView_function v) {
        Form f = new Form(R.string.ios_title_function, v);
        final EditText ET_function = f.text(R.string.ios_function_text, v.io.functionText);
        // The x, y and z inputs are optional pins; the lambda requires each only when the formula
        // uses its letter.
        final ClassSelectorPinVer5 x = f.pin(R.string.ios_function_x, v.io.input1ServerID, v.io.input1PinMode, v.io.input1Pin, MODES_READ, true);
        final EditText ET_refresh1 = f.integer(R.string.ios_function_refresh, v.io.refreshTime1);
        final ClassSelectorPinVer5 y = f.pin(R.string.ios_function_y, v.io.input2ServerID, v.io.input2PinMode, v.io.input2Pin, MODES_READ, true);
        final EditText ET_refresh2 = f.integer(R.string.ios_function_refresh, v.io.refreshTime2);
        final ClassSelectorPinVer5 z = f.pin(R.string.ios_function_z, v.io.input3ServerID, v.io.input3PinMode, v.io.input3Pin, MODES_READ, true);
        final EditText ET_refresh3 = f.integer(R.string.ios_function_refresh, v.io.refreshTime3);
        // The output pin is required.
        final ClassSelectorPinVer5 out = f.pin(R.string.ios_function_output, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, false);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        f.show(v.io, io -> {
            String text = s(ET_function);
            try {
                // exp4j parses the formula at build time with x, y and z declared, so a syntax
                // error or an unknown name throws; the exception message is appended to the error
                // toast.
                new ExpressionBuilder(text).variables("x", "y", "z").build();
            } catch (Exception e) {
                fail(res.getString(R.string.ios_error_function) + " " + e.getMessage());
            }
            int[] p = pin(x, true);
            // An unset x is refused only if the formula uses x, e.g. "x*2" with x unset fails
            // while "y+1" passes this check.
            check(p[1] >= 0 || !usesVariable(text, 'x'), R.string.ios_error_function_pin);
            io.input1ServerID = p[0];
            io.input1PinMode = p[1];
            io.input1Pin = p[2];
            p = pin(y, true);
            check(p[1] >= 0 || !usesVariable(text, 'y'), R.string.ios_error_function_pin);
            io.input2ServerID = p[0];
            io.input2PinMode = p[1];
            io.input2Pin = p[2];
            p = pin(z, true);
            check(p[1] >= 0 || !usesVariable(text, 'z'), R.string.ios_error_function_pin);
            io.input3ServerID = p[0];
            io.input3PinMode = p[1];
            io.input3Pin = p[2];
            io.functionText = text;
            // Refresh times are whole numbers -1 .. 1000000.
            io.refreshTime1 = l(ET_refresh1, -1, 1000000);
            io.refreshTime2 = l(ET_refresh2, -1, 1000000);
            io.refreshTime3 = l(ET_refresh3, -1, 1000000);
            p = pin(out, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.decimal = i(ET_decimal, 0, 10);
            io.sizeX = size(ET_width);
        }, () -> db.updateComponent(v.io));
    }

    /** True when the formula uses the single-letter variable c (not as part of a longer name). */
    private static boolean usesVariable(String text, char c) {
        for (int k = 0; k < text.length(); k++) {
            if (text.charAt(k) != c) continue;
            // A letter or digit on either side makes the match part of a longer token, e.g. the x
            // in "max" or "x2" is ignored while the x in "2*x+1" counts. Underscores are neither,
            // so "x_" counts.
            boolean before = k > 0 && Character.isLetterOrDigit(text.charAt(k - 1));
            boolean after = k + 1 < text.length() && Character.isLetterOrDigit(text.charAt(k + 1));
            if (!before && !after) return true;
        }
        return false;
    }

    public void showDialogLogicalGateSettings(final CustomView_logicalGate v) {
        Form f = new Form(R.string.ios_title_logical_gate, v);
        final ClassTextSelector type = f.choice(R.string.ios_type, R.array.logical_gates_names_array, v.io.type);
        final ArrayList<ClassInputPinState> states = new ArrayList<>();
        // Each state is copied field by field into a new ClassInputPinState, so the input dialog
        // edits copies and io's list stays unchanged until OK.
        if (v.io.inputStatesList != null) for (ClassInputPinState st : v.io.inputStatesList) {
            ClassInputPinState n = new ClassInputPinState();
            n.serverID = st.serverID;
            n.pinMode = st.pinMode;
            n.pin = st.pin;
            n.serverType = st.serverType;
            n.compareType = st.compareType;
            n.compareValue1 = st.compareValue1;
            n.compareValue2 = st.compareValue2;
            n.friendlyName = st.friendlyName;
            states.add(n);
        }
        final ListAdapterInputState adapter = new ListAdapterInputState(context, states);
        // The add icon opens the input dialog on a blank state and appends the result.
        final ListView LV = f.list(R.string.ios_inputs, adapter, x -> new ClassInputPinStateDialog(context, db, new ClassInputPinState(), st -> {
            states.add(st);
            adapter.notifyDataSetChanged();
        }));
        LV.setOnItemClickListener((parent, view, position, id) -> new ClassInputPinStateDialog(context, db, states.get(position), st -> {
            states.set(position, st);
            adapter.notifyDataSetChanged();
        }));
        // The output pin is optional here.
        final ClassSelectorPinVer5 out = f.pin(R.string.ios_output_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, true);
        final EditText ET_name = f.text(R.string.ios_output_name, v.io.OutfriendlyName);
        final EditText ET_true = f.num(R.string.ios_true_value, v.io.trueValue);
        final EditText ET_false = f.num(R.string.ios_false_value, v.io.falseValue);
        final ClassSelectorPinVer5 disablePin = f.pin(R.string.ios_disabled_pin, v.io.disableServerID, v.io.disablePinMode, v.io.disablePin, MODES_READ, true);
        final EditText ET_disable = f.num(R.string.ios_disabled_value, v.io.disablePinValue);
        final EditText ET_hidden = f.num(R.string.ios_hidden_state_value, v.io.hiddenStateValue);
        final CheckBox CB_hide = f.check(R.string.ios_always_hide, v.io.alwaysHide);
        final ClassColorSelector textColor = f.color(R.string.ios_text_color, v.io.textColor);
        final ClassColorSelector trueColor = f.color(R.string.ios_true_color, v.io.trueColor);
        final ClassColorSelector background = f.color(R.string.ios_background_color, v.io.backgroundColor);
        final ClassColorSelector borderColor = f.color(R.string.ios_border_color, v.io.borderColor);
        final EditText ET_border = f.integer(R.string.ios_border_size, v.io.borderSize);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            io.type = idx(type);
            // E.g. type 0 with one input fails, type 6 with one passes, and eleven inputs fail for
            // any type.
            check(states.size() >= (io.type < 6 ? 2 : 1) && states.size() <= 10, R.string.ios_error_inputs); // the view: AND..XNOR give false with one input; it keeps 10
            io.inputStatesList = new ArrayList<>(states);
            int[] p = pin(out, true);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.OutfriendlyName = s(ET_name);
            io.trueValue = d(ET_true);
            io.falseValue = d(ET_false);
            p = pin(disablePin, true);
            io.disableServerID = p[0];
            io.disablePinMode = p[1];
            io.disablePin = p[2];
            io.disablePinValue = d(ET_disable);
            io.hiddenStateValue = d(ET_hidden);
            io.alwaysHide = b(CB_hide);
            io.textColor = textColor.color;
            io.trueColor = trueColor.color;
            io.backgroundColor = background.color;
            io.borderColor = borderColor.color;
            io.borderSize = i(ET_border, 0, 100);
            io.sizeX = size(ET_width);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogProgTimer_setting(final CustomView_progTimer v) {
        Form f = new Form(R.string.ios_title_prog_timer, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, false);
        final ClassTextSelector buttonType = f.choice(R.string.ios_button_mode, R.array.ios_switch_mode_array, v.io.buttonType);
        final EditText ET_programTime = f.integer(R.string.ios_prog_program_time, v.io.programButtonTime);
        final EditText ET_modeTime = f.integer(R.string.ios_prog_mode_time, v.io.modeButtonTime);
        final ClassTextSelector colorSet = f.index(R.string.ios_color_set, 5, v.io.colorSet);
        final EditText ET_size = size(f, R.string.ios_size, v.io.size);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disabledServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.buttonType = idx(buttonType);
            // Program and mode button times are whole numbers 0 .. 60.
            io.programButtonTime = i(ET_programTime, 0, 60);
            io.modeButtonTime = i(ET_modeTime, 0, 60);
            io.colorSet = idx(colorSet);
            io.size = size(ET_size);
            p = pin(disabledPin, true);
            io.disabledServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogTimerAdvanced_setting(final CustomView_timerAdvanced v, int type) {
        Form f = new Form(R.string.ios_title_timer, v);
        // The first choice comes from the caller's type argument; the result is stored in io.type.
        final ClassTextSelector timerType = f.choice(R.string.ios_timer_type, R.array.ios_timer_advanced_type_array, type);
        final EditText ET_time1 = f.num(R.string.ios_timer_time1, v.io.time1);
        final EditText ET_time2 = f.num(R.string.ios_timer_time2, v.io.time2);
        final ClassSelectorPinVer5 input = f.pin(R.string.ios_input_pin, v.io.inputPinServerID, v.io.inputPinMode, v.io.inputPin, MODES_READ, true);
        final ClassTextSelector onState = f.choice(R.string.ios_input_on_when, R.array.ios_on_state_array, v.io.inputPinOnState);
        final EditText ET_value1 = f.num(R.string.ios_value1, v.io.inputPinValue1);
        final EditText ET_value2 = f.num(R.string.ios_value2, v.io.inputPinValue2);
        final ClassSelectorPinVer5 output = f.pin(R.string.ios_output_pin, v.io.outputPinServerID, v.io.outputPinMode, v.io.outputPin, MODES_WRITE, true);
        final ClassSelectorPinVer5 pausePin = f.pin(R.string.ios_pause_pin, v.io.pauseServerID, v.io.pausePinMode, v.io.pausePin, MODES_READ, true);
        final ClassSelectorPinVer5 disablePin = f.pin(R.string.ios_hide_pin, v.io.disableServerID, v.io.disablePinMode, v.io.disablePin, MODES_READ, true);
        final CheckBox CB_user1 = f.check(R.string.ios_timer_user1, v.io.allowUserTimer1);
        final EditText ET_user1 = f.text(R.string.ios_timer_user1_text, v.io.allowUserTimer1Text);
        final CheckBox CB_user2 = f.check(R.string.ios_timer_user2, v.io.allowUserTimer2);
        final EditText ET_user2 = f.text(R.string.ios_timer_user2_text, v.io.allowUserTimer2Text);
        final ClassTextSelector dialogState = f.choice(R.string.ios_timer_user_dialog, R.array.ios_user_dialog_array, v.io.userDialogShowState);
        final ClassSelectorPinVer5 dialogPin = f.pin(R.string.ios_timer_user_dialog_pin, v.io.userDialogServerID, v.io.userDialogPinMode, v.io.userDialogPin, MODES_READ, true);
        final ClassColorSelector color = f.color(R.string.ios_text_color, v.io.textColor);
        final ClassTextSelector align = f.choice(R.string.ios_align, R.array.ios_align_array, v.io.align);
        final ClassTextSelector format = f.choice(R.string.ios_time_format, R.array.ios_time_format_array, v.io.textFormat);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final ArrayList<ClassCommand> commands = commands(f, v.io.commandsList, CMD_TIME);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            io.type = idx(timerType);
            // Times are decimals 0.1 .. 8640000 here, unlike the simple timer's whole numbers.
            io.time1 = d(ET_time1, 0.1, 8640000);
            io.time2 = d(ET_time2, 0.1, 8640000);
            int[] p = pin(input, true);
            io.inputPinServerID = p[0];
            io.inputPinMode = p[1];
            io.inputPin = p[2];
            io.inputPinOnState = idx(onState);
            io.inputPinValue1 = d(ET_value1);
            io.inputPinValue2 = d(ET_value2);
            // On-state indexes 3 and up use value1 and value2 as a range and need value1 < value2.
            if (io.inputPinOnState >= 3) minMax(io.inputPinValue1, io.inputPinValue2);
            p = pin(output, true);
            // At least one of the input pin, the output pin or a command must be set, judged from
            // this run's values; otherwise OK fails with the pin error.
            check(io.inputPinMode >= 0 || p[1] >= 0 || commands.size() > 0, R.string.ios_error_pin);
            io.outputPinServerID = p[0];
            io.outputPinMode = p[1];
            io.outputPin = p[2];
            p = pin(pausePin, true);
            io.pauseServerID = p[0];
            io.pausePinMode = p[1];
            io.pausePin = p[2];
            p = pin(disablePin, true);
            io.disableServerID = p[0];
            io.disablePinMode = p[1];
            io.disablePin = p[2];
            io.allowUserTimer1 = b(CB_user1);
            io.allowUserTimer1Text = s(ET_user1);
            io.allowUserTimer2 = b(CB_user2);
            io.allowUserTimer2Text = s(ET_user2);
            io.userDialogShowState = idx(dialogState);
            p = pin(dialogPin, true);
            io.userDialogServerID = p[0];
            io.userDialogPinMode = p[1];
            io.userDialogPin = p[2];
            io.textColor = color.color;
            io.align = idx(align);
            io.textFormat = idx(format);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.commandsList = new ArrayList<>(commands);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogTimerCounterAdvanced_setting(final CustomView_timerCounterAdvanced v) {
        Form f = new Form(R.string.ios_title_time_counter, v);
        // Here the input pin is required, unlike in the advanced timer.
        final ClassSelectorPinVer5 input = f.pin(R.string.ios_input_pin, v.io.inputPinServerID, v.io.inputPinMode, v.io.inputPin, MODES_READ, false);
        final ClassTextSelector onState = f.choice(R.string.ios_input_on_when, R.array.ios_on_state_array, v.io.inputPinOnState);
        final EditText ET_value1 = f.num(R.string.ios_value1, v.io.inputPinValue1);
        final EditText ET_value2 = f.num(R.string.ios_value2, v.io.inputPinValue2);
        final ClassSelectorPinVer5 resetPin = f.pin(R.string.ios_reset_pin, v.io.resetPinServerID, v.io.resetPinMode, v.io.resetPin, MODES_READ, true);
        final ClassSelectorPinVer5 hidePin = f.pin(R.string.ios_hide_pin, v.io.hideServerID, v.io.hidePinMode, v.io.hidePin, MODES_READ, true);
        final CheckBox CB_user1 = f.check(R.string.ios_timer_user_reset, v.io.allowUserTimer1);
        final EditText ET_user1 = f.text(R.string.ios_timer_user1_text, v.io.allowUserTimer1Text);
        final ClassTextSelector dialogState = f.choice(R.string.ios_timer_user_dialog, R.array.ios_user_dialog_array, v.io.userDialogShowState);
        final ClassSelectorPinVer5 dialogPin = f.pin(R.string.ios_timer_user_dialog_pin, v.io.userDialogServerID, v.io.userDialogPinMode, v.io.userDialogPin, MODES_READ, true);
        final ClassColorSelector color = f.color(R.string.ios_text_color, v.io.textColor);
        final ClassTextSelector align = f.choice(R.string.ios_align, R.array.ios_align_array, v.io.align);
        final ClassTextSelector format = f.choice(R.string.ios_time_format, R.array.ios_time_format_array, v.io.textFormat);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(input, false);
            io.inputPinServerID = p[0];
            io.inputPinMode = p[1];
            io.inputPin = p[2];
            io.inputPinOnState = idx(onState);
            io.inputPinValue1 = d(ET_value1);
            io.inputPinValue2 = d(ET_value2);
            // The same range rule as the advanced timer for on-state 3 and up.
            if (io.inputPinOnState >= 3) minMax(io.inputPinValue1, io.inputPinValue2);
            p = pin(resetPin, true);
            io.resetPinServerID = p[0];
            io.resetPinMode = p[1];
            io.resetPin = p[2];
            p = pin(hidePin, true);
            io.hideServerID = p[0];
            io.hidePinMode = p[1];
            io.hidePin = p[2];
            io.allowUserTimer1 = b(CB_user1);
            io.allowUserTimer1Text = s(ET_user1);
            io.userDialogShowState = idx(dialogState);
            p = pin(dialogPin, true);
            io.userDialogServerID = p[0];
            io.userDialogPinMode = p[1];
            io.userDialogPin = p[2];
            io.textColor = color.color;
            io.align = idx(align);
            io.textFormat = idx(format);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    //==================================================================== value, date and text displays, pop-ups

    public void showDialogValueDisplaySetting(CustomView_valueDisplay v, int widgetType) {
        display(v, v.io, 0);
    }

    public void showDialogDateDisplaySetting(CustomView_dateDisplay v) {
        display(v, v.io, 1);
    }

    public void showDialogTextDisplaySetting(CustomView_textDisplay v) {
        display(v, v.io, 2);
    }

    /** kind 0 value, 1 date, 2 text: the pin, what is shown, how it looks, what a tap does. */
    private void display(CustomView_base v, final ClassComponentValueDisplay io0, final int kind) {
        // kind selects the title, the pin modes and which rows are built and read: value rows only
        // for 0, date rows for 1, the text length for 2.
        Form f = new Form(kind == 0 ? R.string.ios_title_value_display : kind == 1 ? R.string.ios_title_date_display : R.string.ios_title_text_display, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, io0.serverID, io0.pinMode, io0.pin, kind == 2 ? MODES_TEXT : MODES_READ, false);
        final EditText ET_refresh = f.integer(R.string.ios_refresh_ms, io0.refreshTime);
        // Rows a kind does not use stay null, and the lambda reads each of them only under the
        // same kind test.
        final EditText ET_start = kind == 0 ? f.num(R.string.ios_start_value, io0.startValue) : null;
        final EditText ET_end = kind == 0 ? f.num(R.string.ios_end_value, io0.endValue) : null;
        final EditText ET_decimal = kind == 0 ? f.integer(R.string.ios_decimals, io0.decimal) : null;
        final EditText ET_symbol = kind == 0 ? f.text(R.string.ios_symbol, io0.symbol) : null;
        final ClassTextSelector valueType = kind == 0 ? f.choice(R.string.ios_value_type, R.array.ios_display_type_array, io0.type) : null;
        final CheckBox CB_custom = kind == 0 ? f.check(R.string.ios_use_custom_format, io0.useValueCustomFormat) : null;
        final EditText ET_custom = kind == 0 ? f.text(R.string.ios_custom_format, io0.valueCustomFormat) : null;
        // Value and date kinds both get a date format row, from different arrays; text has none.
        final ClassTextSelector dateFormat = kind != 2 ? f.choice(R.string.ios_date_format, kind == 1 ? R.array.ios_date_format_array : R.array.ios_value_date_format_array, io0.dateFormat) : null;
        final EditText ET_dateCustom = kind == 1 ? f.text(R.string.ios_date_custom_format, io0.dateCustomFormat) : null;
        final EditText ET_hours = kind == 1 ? f.integer(R.string.ios_hour_correction, io0.hourCorrection) : null;
        final EditText ET_multiplier = kind != 2 ? f.num(R.string.ios_multiplier, io0.multiplier) : null;
        final EditText ET_textLength = kind == 2 ? f.integer(R.string.ios_text_length, io0.textLength) : null;
        f.header(R.string.ios_look);
        final ClassColorSelector textColor = f.color(R.string.ios_text_color, io0.textColor);
        final ClassColorSelector background = f.color(R.string.ios_background_color, io0.backgroundColor);
        final ClassColorSelector borderColor = f.color(R.string.ios_border_color, io0.borderColor);
        // Only background and border offer the clear colour.
        background.showClearColor = true;
        borderColor.showClearColor = true;
        final EditText ET_borderSize = f.num(R.string.ios_border_size, io0.borderSize);
        final EditText ET_corner = f.num(R.string.ios_corner, io0.borderCorner);
        final ClassSelectorFont font = f.font(R.string.ios_font, io0.fontID);
        final ClassTextSelector style = f.choice(R.string.ios_font_style, R.array.ios_font_style_array, io0.textType);
        final EditText ET_textHeight = f.num(R.string.ios_font_height_ratio, io0.textHeight);
        final ClassTextSelector align = f.choice(R.string.ios_align, R.array.ios_align_array, io0.align);
        final EditText ET_textX = f.num(R.string.ios_text_x, io0.textX);
        final EditText ET_textY = f.num(R.string.ios_text_y, io0.textY);
        final EditText ET_width = size(f, R.string.ios_width, io0.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, io0.sizeY);
        final ClassSelectorPinVer5 hidePin = f.pin(R.string.ios_hide_pin, io0.hideServerID, io0.hidePinMode, io0.hidePin, MODES_READ, true);
        final EditText ET_hide = f.num(R.string.ios_hidden_value, io0.hideValue);
        f.header(R.string.ios_on_tap);
        // Value displays use one click action array, dates and texts another.
        final ClassTextSelector click = f.choice(R.string.ios_click_action, kind == 0 ? R.array.ios_click_value_array : R.array.ios_click_edit_array, io0.clickAction);
        final EditText ET_clickDelay = f.integer(R.string.ios_click_delay_s, io0.clickDelay);
        final EditText ET_intro = f.text(R.string.ios_user_dialog_title, io0.userValueDialogIntro);
        // The user input type row exists for date and text, each with its own array; values have
        // none.
        final ClassTextSelector userType = kind == 1 ? f.choice(R.string.ios_user_input_type, R.array.ios_date_input_array, io0.userTextType)
                : kind == 2 ? f.choice(R.string.ios_user_input_type, R.array.ios_text_input_array, io0.userTextType) : null;
        final EditText ET_up = kind == 0 ? f.num(R.string.ios_limit_up, io0.userValueLimitUp) : null;
        final EditText ET_down = kind == 0 ? f.num(R.string.ios_limit_down, io0.userValueLimitDown) : null;
        final EditText ET_step = kind == 0 ? f.num(R.string.ios_step, io0.userValueStep) : null;
        final EditText ET_userDecimals = kind == 0 ? f.integer(R.string.ios_decimals, io0.userValueDecimals) : null;
        final EditText ET_password = f.integer(R.string.ios_password_level, io0.passwordLevel);
        final ArrayList<ClassCommand> commands = kind == 0 ? commands(f, io0.commandsList, CMD_ANALOG) : null;
        f.show(io0, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            // For text, the pin number must also be below terminalsCount, e.g. pin 10 with 10
            // terminals fails.
            if (kind == 2) check(io.pin < ActivityMain.terminalsCount, R.string.ios_error_pin);
            // serverType follows the selected server whenever one is selected.
            if (pin.selectedServer != null) io.serverType = pin.selectedServer.type;
            io.refreshTime = l(ET_refresh, 0, 86400000);
            if (kind == 0) {
                io.startValue = d(ET_start);
                io.endValue = d(ET_end);
                if (io.startValue != io.endValue) minMax(io.startValue, io.endValue); // equal: every value is shown
                io.decimal = i(ET_decimal, 0, 10);
                io.symbol = ET_symbol.getText().toString();
                io.type = idx(valueType);
                io.useValueCustomFormat = b(CB_custom);
                io.valueCustomFormat = ET_custom.getText().toString();
                if (io.useValueCustomFormat == 1) {
                    try {
                        // DecimalFormat rejects a malformed pattern with IllegalArgumentException;
                        // its message becomes the toast detail. The pattern is checked only while
                        // the custom format is on.
                        new java.text.DecimalFormat(io.valueCustomFormat);
                    } catch (IllegalArgumentException e) {
                        fail(ET_custom, e.getMessage());
                    }
                }
                // The value kind stores the index of its own date format array in dateFormat too.
                io.dateFormat = idx(dateFormat);
                io.userValueLimitUp = d(ET_up);
                io.userValueLimitDown = d(ET_down);
                if (io.userValueLimitDown != io.userValueLimitUp) minMax(io.userValueLimitDown, io.userValueLimitUp); // equal: no limits
                io.userValueStep = d(ET_step, 0, 1e12);
                io.userValueDecimals = i(ET_userDecimals, 0, 10);
                io.commandsList = new ArrayList<>(commands);
            }
            if (kind == 1) {
                io.dateFormat = idx(dateFormat);
                io.dateCustomFormat = ET_dateCustom.getText().toString();
                // The custom pattern is checked only when format index 8 is chosen;
                // SimpleDateFormat throws IllegalArgumentException for a bad one.
                if (io.dateFormat == 8) {
                    try {
                        new java.text.SimpleDateFormat(io.dateCustomFormat);
                    } catch (IllegalArgumentException e) {
                        fail(ET_dateCustom, e.getMessage());
                    }
                }
                io.hourCorrection = i(ET_hours, -24, 24);
                io.userTextType = idx(userType);
            }
            // Value and date kinds both have a multiplier; text does not.
            if (kind != 2) io.multiplier = d(ET_multiplier);
            if (kind == 2) {
                io.textLength = i(ET_textLength, 1, 10000);
                io.userTextType = idx(userType);
            }
            io.textColor = textColor.color;
            io.backgroundColor = background.color;
            io.borderColor = borderColor.color;
            // Border size and corner are decimals here, 0 .. 100 and 0 .. 1000.
            io.borderSize = d(ET_borderSize, 0, 100);
            io.borderCorner = d(ET_corner, 0, 1000);
            io.fontID = font.fontID;
            io.textType = idx(style);
            io.textHeight = d(ET_textHeight, 0.01, 2);
            io.align = idx(align);
            // Text X and Y are both 0 .. 1 in this dialog.
            io.textX = d(ET_textX, 0, 1);
            io.textY = d(ET_textY, 0, 1);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            p = pin(hidePin, true);
            io.hideServerID = p[0];
            io.hidePinMode = p[1];
            io.hidePin = p[2];
            io.hideValue = d(ET_hide);
            io.clickAction = idx(click);
            // The click delay is a whole number 0 .. 60.
            io.clickDelay = l(ET_clickDelay, 0, 60);
            io.userValueDialogIntro = s(ET_intro);
            io.passwordLevel = i(ET_password, 0, 10);
        }, () -> db.updateComponent(io0));
    }

    public void showDialogPopUpValueWindowSetting(CustomView_PopUpValueEditor v) {
        popUp(v, ClassComponentPopUpValueEditor.TYPE_VALUE);
    }

    public void showDialogPopUpTextWindowSetting(CustomView_PopUpValueEditor v) {
        popUp(v, ClassComponentPopUpValueEditor.TYPE_TEXT);
    }

    public void showDialogPopUpDateWindowSetting(CustomView_PopUpValueEditor v) {
        popUp(v, ClassComponentPopUpValueEditor.TYPE_DATE);
    }

    /** A pop-up editor opened by a button event with its popUpID; it writes the value to its pin. */
    private void popUp(final CustomView_PopUpValueEditor v, final int type) {
        Form f = new Form(R.string.ios_title_popup, v);
        // The pop-up ID is read back within 0 .. 100000, the same range the button's pop-up ID row
        // uses.
        final EditText ET_id = f.integer(R.string.ios_popup_id, v.io.popUpID);
        // Text pop-ups offer MODES_TEXT pins, value and date pop-ups MODES_WRITE.
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, type == ClassComponentPopUpValueEditor.TYPE_TEXT ? MODES_TEXT : MODES_WRITE, false);
        final EditText ET_intro = f.text(R.string.ios_user_dialog_title, v.io.userValueDialogIntro);
        final boolean value = type == ClassComponentPopUpValueEditor.TYPE_VALUE, text = type == ClassComponentPopUpValueEditor.TYPE_TEXT;
        final EditText ET_up = value ? f.num(R.string.ios_limit_up, v.io.userValueLimitUp) : null;
        final EditText ET_down = value ? f.num(R.string.ios_limit_down, v.io.userValueLimitDown) : null;
        final EditText ET_step = value ? f.num(R.string.ios_step, v.io.userValueStep) : null;
        final EditText ET_decimals = value ? f.integer(R.string.ios_decimals, v.io.userValueDecimals) : null;
        final EditText ET_length = text ? f.integer(R.string.ios_text_length, v.io.textLength) : null;
        // No input type row for values; text and date choose from their own arrays.
        final ClassTextSelector userType = value ? null : f.choice(R.string.ios_user_input_type, text ? R.array.ios_text_input_array : R.array.ios_date_input_array, v.io.userTextType);
        final EditText ET_multiplier = type == ClassComponentPopUpValueEditor.TYPE_DATE ? f.num(R.string.ios_multiplier, v.io.multiplier) : null;
        final EditText ET_hours = type == ClassComponentPopUpValueEditor.TYPE_DATE ? f.integer(R.string.ios_hour_correction, v.io.hourCorrection) : null;
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        f.show(v.io, io -> {
            // type comes from the entry method, not a row, and is written on every OK.
            io.type = type;
            io.popUpID = i(ET_id, 0, 100000);
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            // The same terminal bound as the text display.
            if (text) check(io.pin < ActivityMain.terminalsCount, R.string.ios_error_pin);
            if (pin.selectedServer != null) io.serverType = pin.selectedServer.type;
            io.userValueDialogIntro = s(ET_intro);
            if (value) {
                io.userValueLimitUp = d(ET_up);
                io.userValueLimitDown = d(ET_down);
                if (io.userValueLimitDown != io.userValueLimitUp) minMax(io.userValueLimitDown, io.userValueLimitUp); // equal: no limits
                io.userValueStep = d(ET_step, 0, 1e12);
                io.userValueDecimals = i(ET_decimals, 0, 10);
            } else io.userTextType = idx(userType);
            if (text) io.textLength = i(ET_length, 1, 10000);
            // Only the date pop-up builds the multiplier and hour rows, so both are read together.
            if (ET_multiplier != null) {
                io.multiplier = d(ET_multiplier);
                io.hourCorrection = i(ET_hours, -24, 24);
            }
            io.sizeX = size(ET_width);
        }, () -> db.updateComponent(v.io));
    }

    //==================================================================== buttons and LEDs

    /** Rows of one button action (down, up or long press): what it does to the pin, by how much. */
    private class Action {
        final ClassTextSelector type;
        final EditText value, step, title;
        /**
         * delay has no row; the stored delay is carried over unchanged.
         */
        final int delay;

        Action(Form f, int label, ClassButtonActionParams a) {
            // With no stored params the rows start from fixed defaults.
            if (a == null) a = new ClassButtonActionParams(0, 1, 1, 1000, 0, "");
            type = f.choice(label, R.array.ios_button_action_array, a.actionType);
            value = f.num(R.string.ios_action_value, a.value);
            step = f.num(R.string.ios_action_step, a.step);
            title = f.text(R.string.ios_action_title, a.title);
            delay = a.delay;
        }

        ClassButtonActionParams read(int decimal) throws Invalid {
            // decimal is not a row of the action: the button's decimals value is passed in, so all
            // three actions share it.
            return new ClassButtonActionParams(idx(type), d(value), d(step, 0, 1e12), delay, decimal, s(title));
        }
    }

    /** The four images of a button (normal, pushed, disabled, on), chosen as a set with ClassButtonsSelector. */
    private Bitmap[] buttonImages(Form f, Bitmap normal, Bitmap pushed, Bitmap disabled, Bitmap on) {
        // A local array replaced in full by the ClassButtonsSelector callback; OK copies it into
        // io, so Cancel leaves io's images unchanged.
        final Bitmap[] images = {normal, pushed, disabled, on};
        final ImageView IV = f.image(R.string.ios_images, normal);
        IV.setOnClickListener(x -> new ClassButtonsSelector(context, db, 0, (imgNormal, imgPushed, imgDisabled, imgON) -> {
            images[0] = imgNormal;
            images[1] = imgPushed;
            images[2] = imgDisabled;
            images[3] = imgON;
            // Only the normal image is previewed.
            IV.setImageBitmap(imgNormal);
        }).show());
        return images;
    }

    /**
     * The images of an LED: a built-in set of ClassImages.leds (index = its row), or from the
     * gallery icon a custom LED set file of the custom components folder (index -1, its off, on,
     * disabled and animation images put in images[0..6]); the list's add icon creates one with
     * CommandsDialogs.showCustomledDialog. The list also offers the LEDs of ActivityButtonsCreator
     * (off, on; disabled drawn as off) and its animations (frames to images[3..6], the switch on,
     * the frame delay).
     */
    private Choice ledImages(Form f, int index, final Bitmap[] images) {
        final Choice choice = new Choice();
        choice.index = index;
        // For a custom set (index -1) the preview is images[1]; for a built-in set the first
        // resource of its row is shown just below.
        final ImageView IV = f.image(R.string.ios_images, index == -1 ? images[1] : null);
        if (index >= 0 && index < ClassImages.leds.length) IV.setImageResource(ClassImages.leds[index][0]);
        IV.setOnClickListener(x -> {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_settings_button_images);
            ListView LV = dialog.findViewById(R.id.LV_list);
            // Rows come from getLedImageslist, while the click handler indexes ClassImages.leds by
            // position, so both must list the same sets in the same order.
            LV.setAdapter(new ListAdapterLedsIconsDefault(context, ClassImages.getLedImageslist(context)));
            LV.setOnItemClickListener((parent, view, position, id) -> {
                // A built-in pick only changes the index; images keeps whatever bitmaps it held.
                choice.index = position;
                IV.setImageResource(ClassImages.leds[position][0]);
                dialog.dismiss();
            });
            dialog.findViewById(R.id.IV_loadCustom).setOnClickListener(y -> {
                dialog.dismiss();
                final Dialog custom = new Dialog(context);
                custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custom.setContentView(R.layout.dialog_leds_custom_list);
                ((TextView) custom.findViewById(R.id.TV_windowTitle)).setText(res.getString(R.string.buttons_window_title));
                final ListView LV_custom = custom.findViewById(R.id.LV_list);
                final ArrayList<ClassThreeImages> sets = new ArrayList<>();
                // listFiles returns null for a missing or unreadable folder; the loop then runs
                // over an empty array.
                File[] files = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.custom_components_folder).listFiles();
                for (File file : files != null ? files : new File[0]) {
                    // Only LED and animation files of the custom components folder are listed.
                    if (!file.getName().endsWith(ActivityMain.custom_leds_extention) && !file.getName().endsWith(ActivityMain.custom_animation_extention)) continue;
                    ArrayList<Bitmap> three = new ClassDatabaseCustomButton(context, file.getAbsolutePath()).loadThreeImages();
                    // Files with fewer than two images are skipped; the set's third image is the
                    // file's third, or its first when the count is not three.
                    if (three != null && three.size() >= 2) sets.add(new ClassThreeImages(file, three.get(0), three.get(1), three.size() == 3 ? three.get(2) : three.get(0)));
                }
                LV_custom.setAdapter(new ListAdapterLedIconsCustom(context, sets));
                custom.findViewById(R.id.IV_add).setOnClickListener(z -> CommandsDialogs.showCustomledDialog(context, new ArrayList<Bitmap>(), LV_custom));
                LV_custom.setOnItemClickListener((parent, view, position, id) -> {
                    ClassThreeImages set = (ClassThreeImages) LV_custom.getItemAtPosition(position);
                    ArrayList<Bitmap> bitmaps = new ClassDatabaseCustomButton(context, set.imagesFile.getAbsolutePath()).loadCustomButtonImages();
                    // Loaded again in full from the file; fewer than two images leaves everything
                    // as it was.
                    if (bitmaps == null || bitmaps.size() < 2) return;
                    boolean animation = set.imagesFile.getName().endsWith(ActivityMain.custom_animation_extention);
                    if (bitmaps.size() == 2 && !animation) bitmaps.add(bitmaps.get(0)); // the creator's LED: off, on; disabled drawn as off
                    int from = animation ? 3 : 0; // an animation's frames are the animation images
                    // Fills images from "from" to the end, null once bitmaps run out, e.g. an LED
                    // file of three fills images[0..2] and clears 3..6, while an animation of four
                    // frames fills 3..6.
                    for (int i = from; i < images.length; i++) images[i] = i - from < bitmaps.size() ? bitmaps.get(i - from) : null;
                    if (animation) {
                        if (choice.index >= 0) { // the built-in set's off, on and disabled stay the LED's images
                            Integer[] led = ClassImages.leds[choice.index];
                            // The row order differs from images: images[0] takes led[1], images[1]
                            // takes led[0], and images[2] takes led[6] when the row is longer than
                            // six, else led[1].
                            for (int i = 0; i < 3; i++) images[i] = android.graphics.BitmapFactory.decodeResource(res, led[i == 0 ? 1 : i == 1 || led.length <= 6 ? i - 1 : 6]);
                        }
                        // Needs choice.animation and choice.delay, which the caller sets right
                        // after this method returns and before the list can be tapped.
                        choice.animation.setChecked(true);
                        choice.delay.setText(Integer.toString(new ClassDatabaseCustomButton(context, set.imagesFile.getAbsolutePath()).getInfo().animationDelay));
                    }
                    // -1 marks the LED as custom, after an animation pick as well.
                    choice.index = -1;
                    IV.setImageBitmap(bitmaps.get(1));
                    custom.dismiss();
                });
                custom.show();
            });
            dialog.show();
        });
        return choice;
    }

    public void showDialogButtonSetting(final CustomView_button v) {
        Form f = new Form(R.string.ios_title_button, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, true);
        final ClassTextSelector type = f.choice(R.string.ios_button_type, R.array.ios_button_type_array, v.io.type);
        final EditText ET_on = f.num(R.string.ios_value_on, v.io.value_ON);
        final EditText ET_off = f.num(R.string.ios_value_off, v.io.value_OFF);
        final EditText ET_delay = f.num(R.string.ios_push_delay, v.io.pushDelay);
        final EditText ET_up = f.num(R.string.ios_limit_up, v.io.limitUp);
        final EditText ET_down = f.num(R.string.ios_limit_down, v.io.limitDown);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        f.header(R.string.ios_push_actions);
        final Action down = new Action(f, R.string.ios_action_down, v.io.actionDownParams);
        final Action up = new Action(f, R.string.ios_action_up, v.io.actionUpParams);
        final Action longClick = new Action(f, R.string.ios_action_long, v.io.actionLongClickParams);
        f.header(R.string.ios_button_other);
        final EditText ET_link = f.text(R.string.ios_link, v.io.link);
        final ClassTextSelector system = f.choice(R.string.ios_system_action, R.array.ios_system_action_array, v.io.systemButtonAction);
        final EditText ET_panel = f.integer(R.string.ios_panel_index, v.io.selectedPanelID);
        final EditText ET_popUp = f.integer(R.string.ios_popup_id, v.io.popUpID);
        final Bitmap[] images = buttonImages(f, v.io.imageNormal, v.io.imagePushed, v.io.imageDisabled, v.io.imageNormalOn);
        final EditText ET_size = size(f, R.string.ios_size, v.io.size);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disabledServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_password = f.integer(R.string.ios_password_level, v.io.passwordLevel);
        final ArrayList<ClassCommand> commands = commands(f, v.io.commandsList, CMD_BUTTON);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            io.type = idx(type);
            // The type is read first: types 0 and 1 need a pin, types 2 and up may leave it unset.
            int[] p = pin(pin, io.type >= 2);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.value_ON = d(ET_on);
            io.value_OFF = d(ET_off);
            io.pushDelay = d(ET_delay, 0, 3600);
            io.limitUp = d(ET_up);
            io.limitDown = d(ET_down);
            // Note the order: limitDown must be below limitUp, e.g. down 0 and up 100 pass.
            minMax(io.limitDown, io.limitUp);
            io.decimal = i(ET_decimal, 0, 10);
            io.actionDownParams = down.read(io.decimal);
            io.actionUpParams = up.read(io.decimal);
            io.actionLongClickParams = longClick.read(io.decimal);
            io.link = s(ET_link);
            // Type 2 requires a link that PublicVoids.checkURL accepts; other types store the link
            // unchecked.
            if (io.type == 2) check(PublicVoids.checkURL(io.link), R.string.ios_error_link);
            io.systemButtonAction = idx(system);
            io.selectedPanelID = i(ET_panel, 0, 1000);
            io.popUpID = i(ET_popUp, 0, 100000);
            io.imageNormal = images[0];
            io.imagePushed = images[1];
            io.imageDisabled = images[2];
            io.imageNormalOn = images[3];
            // A normal image is required; pushed, disabled and on may be null.
            check(io.imageNormal != null, R.string.ios_error_image);
            io.size = size(ET_size);
            p = pin(disabledPin, true);
            io.disabledServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.passwordLevel = i(ET_password, 0, 10);
            io.commandsList = new ArrayList<>(commands);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogSecurityButtonSetting(final CustomView_securityButton v) {
        Form f = new Form(R.string.ios_title_security_button, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_WRITE, false);
        final ClassTextSelector type = f.choice(R.string.ios_password_needed, R.array.ios_security_type_array, v.io.type);
        final EditText ET_password = f.text(R.string.ios_password, v.io.password);
        // Switched to the number keyboard after text() set up the field.
        ET_password.setInputType(InputType.TYPE_CLASS_NUMBER);
        final CheckBox CB_change = f.check(R.string.ios_password_change, v.io.changePasswordState);
        final Bitmap[] images = buttonImages(f, v.io.imageNormal, v.io.imagePushed, v.io.imageDisabled, v.io.imageNormalOn);
        final EditText ET_size = size(f, R.string.ios_size, v.io.size);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disabledServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final ArrayList<ClassCommand> commands = commands(f, v.io.commandsList, CMD_SECURITY);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.type = idx(type);
            io.password = s(ET_password);
            // At least four characters after trimming, e.g. "123" fails.
            check(io.password.length() >= 4, R.string.ios_error_password);
            io.changePasswordState = b(CB_change);
            io.imageNormal = images[0];
            io.imagePushed = images[1];
            io.imageDisabled = images[2];
            io.imageNormalOn = images[3];
            check(io.imageNormal != null, R.string.ios_error_image);
            io.size = size(ET_size);
            p = pin(disabledPin, true);
            io.disabledServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.commandsList = new ArrayList<>(commands);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogTalkbackButtonSetting(final CustomView_talkback_button v) {
        Form f = new Form(R.string.ios_title_text_button, v);
        final ClassSelectorServer server = f.server(R.string.ios_server, v.io.serverID);
        final EditText ET_position = f.integer(R.string.ios_terminal_channel, v.io.position);
        final CheckBox CB_select = f.check(R.string.ios_select_position, v.io.selectPosition);
        final ClassTextSelector mode = f.choice(R.string.ios_text_button_mode, R.array.ios_text_button_mode_array, v.io.mode);
        final EditText ET_text = f.text(R.string.ios_text, v.io.buttonText);
        final EditText ET_title = f.text(R.string.ios_user_dialog_title, v.io.dialogTitle);
        final Bitmap[] images = buttonImages(f, v.io.imageNormal, v.io.imagePushed, v.io.imageDisabled, v.io.imageOn);
        final EditText ET_size = size(f, R.string.ios_size, v.io.size);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disabledServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            io.serverID = server(server);
            // The position must be a terminal index, 0 .. terminalsCount - 1.
            io.position = i(ET_position, 0, ActivityMain.terminalsCount - 1);
            io.selectPosition = b(CB_select);
            io.mode = idx(mode);
            io.buttonText = ET_text.getText().toString();
            io.dialogTitle = s(ET_title);
            io.imageNormal = images[0];
            io.imagePushed = images[1];
            io.imageDisabled = images[2];
            io.imageOn = images[3];
            check(io.imageNormal != null, R.string.ios_error_image);
            io.size = size(ET_size);
            int[] p = pin(disabledPin, true);
            io.disabledServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogTextCommandSetting(final CustomView_text_command v) {
        Form f = new Form(R.string.ios_title_text_button, v);
        final ClassSelectorServer server = f.server(R.string.ios_server, v.io.serverID);
        final EditText ET_position = f.integer(R.string.ios_terminal_channel, v.io.position);
        final ClassTextSelector mode = f.choice(R.string.ios_text_button_mode, R.array.ios_text_button_mode_array, v.io.mode);
        final EditText ET_text = f.text(R.string.ios_text, v.io.buttonText);
        final EditText ET_title = f.text(R.string.ios_user_dialog_title, v.io.dialogTitle);
        final ClassTextSelector textType = f.choice(R.string.ios_user_input_type, R.array.ios_text_input_array, v.io.textType);
        final EditText ET_length = f.integer(R.string.ios_text_length, v.io.textLength);
        final Bitmap[] images = buttonImages(f, v.io.imageNormal, v.io.imagePushed, v.io.imageDisabled, v.io.imageOn);
        final EditText ET_size = size(f, R.string.ios_size, v.io.size);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disabledServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            io.serverID = server(server);
            // The same terminal bound as the talkback button.
            io.position = i(ET_position, 0, ActivityMain.terminalsCount - 1);
            io.mode = idx(mode);
            io.buttonText = ET_text.getText().toString();
            io.dialogTitle = s(ET_title);
            io.textType = idx(textType);
            io.textLength = i(ET_length, 1, 10000);
            io.imageNormal = images[0];
            io.imagePushed = images[1];
            io.imageDisabled = images[2];
            io.imageOn = images[3];
            check(io.imageNormal != null, R.string.ios_error_image);
            io.size = size(ET_size);
            int[] p = pin(disabledPin, true);
            io.disabledServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    public void showDialogDigitalInput_setting(final CustomView_digital_input v) {
        Form f = new Form(R.string.ios_title_led, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_READ, false);
        // Stored states are used only when there are at least three; otherwise the defaults, so
        // states 0 .. 2 exist below.
        ArrayList<ClassLedState> states = v.io.ledStatesList != null && v.io.ledStatesList.size() >= 3 ? v.io.ledStatesList : ClassLedState.getLedDefaultStates();
        final ClassTextSelector[] compare = new ClassTextSelector[3];
        final EditText[] value1 = new EditText[3], value2 = new EditText[3];
        final int[] labels = {R.string.ios_led_on_when, R.string.ios_led_off_when, R.string.ios_led_hidden_when};
        for (int k = 0; k < 3; k++) {
            compare[k] = f.choice(labels[k], R.array.ios_led_compare_array, states.get(k).compareType);
            value1[k] = f.num(R.string.ios_value1, states.get(k).compareValue1);
            value2[k] = f.num(R.string.ios_value2, states.get(k).compareValue2);
        }
        // stateType has no row; each state's type is carried over into the new list.
        final int[] stateTypes = {states.get(0).stateType, states.get(1).stateType, states.get(2).stateType};
        // Order off, on, disabled, then four animation images: the order ledImages fills.
        final Bitmap[] images = {v.io.imageOFF, v.io.imageON, v.io.imageDisable, v.io.imageAnimation1, v.io.imageAnimation2, v.io.imageAnimation3, v.io.imageAnimation4};
        final Choice colorSet = ledImages(f, v.io.colorSet, images);
        final CheckBox CB_animation = f.check(R.string.ios_led_animation, v.io.animation);
        final EditText ET_animationDelay = f.integer(R.string.ios_led_animation_delay, v.io.animationDelay);
        // Set after ledImages returns, because its custom animation pick writes to these two rows.
        colorSet.animation = CB_animation;
        colorSet.delay = ET_animationDelay;
        final EditText ET_size = size(f, R.string.ios_size, v.io.size);
        final ClassSelectorPinVer5 hidePin = f.pin(R.string.ios_hide_pin, v.io.hideServerID, v.io.hidePinMode, v.io.hidePin, MODES_READ, true);
        final EditText ET_hide = f.num(R.string.ios_hidden_value, v.io.hideValue);
        final EditText ET_name = f.text(R.string.ios_name, v.io.name);
        f.header(R.string.ios_alarms);
        final CheckBox CB_alarm = f.check(R.string.ios_led_alarm, v.io.alarmSwitch);
        final ClassTextSelector alarmState = f.choice(R.string.ios_led_alarm_state, R.array.ios_led_alarm_state_array, v.io.alarmState);
        final EditText ET_alarmText = f.text(R.string.ios_alarm_high_text, v.io.alarmDescription);
        final CheckBox CB_alarmOnConnect = f.check(R.string.ios_alarm_on_connect, v.io.alarmDisableOnConnect == 0 ? 1 : 0);
        final CheckBox CB_email = f.check(R.string.ios_notify_email, v.io.sendEmailState);
        final CheckBox CB_sms = f.check(R.string.ios_notify_sms, v.io.sendSmsState);
        final CheckBox CB_smsOnConnect = f.check(R.string.ios_notify_on_connect, v.io.smsDisableOnConnect == 0 ? 1 : 0);
        final ArrayList<ClassCommand> commands = commands(f, v.io.commandsList, CMD_LED);
        final EditText ET_description = f.text(R.string.ios_description, v.io.description);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            ArrayList<ClassLedState> list = new ArrayList<>();
            for (int k = 0; k < 3; k++) {
                double a = d(value1[k]), c = d(value2[k]);
                // Compare indexes 3 and up need value1 < value2; the three states are built as new
                // objects on each run.
                if (idx(compare[k]) >= 3) minMax(a, c);
                list.add(new ClassLedState(stateTypes[k], idx(compare[k]), a, c));
            }
            io.ledStatesList = list;
            io.colorSet = idx(colorSet);
            io.imageOFF = images[0];
            io.imageON = images[1];
            io.imageDisable = images[2];
            io.imageAnimation1 = images[3];
            io.imageAnimation2 = images[4];
            io.imageAnimation3 = images[5];
            io.imageAnimation4 = images[6];
            io.animation = b(CB_animation);
            io.animationDelay = i(ET_animationDelay, 10, 60000);
            io.size = size(ET_size);
            p = pin(hidePin, true);
            io.hideServerID = p[0];
            io.hidePinMode = p[1];
            io.hidePin = p[2];
            io.hideValue = d(ET_hide);
            io.name = s(ET_name);
            io.alarmSwitch = b(CB_alarm);
            io.alarmState = idx(alarmState);
            io.alarmDescription = s(ET_alarmText);
            // Both on-connect rows are stored inverted, as in Alarms.
            io.alarmDisableOnConnect = 1 - b(CB_alarmOnConnect);
            io.sendEmailState = b(CB_email);
            io.sendSmsState = b(CB_sms);
            io.smsDisableOnConnect = 1 - b(CB_smsOnConnect);
            io.commandsList = new ArrayList<>(commands);
            io.description = s(ET_description);
        }, () -> db.updateComponent(v.io));
    }

    //==================================================================== alarm

    public void showDialogAlarm(final CustomView_alarm v) {
        Form f = new Form(R.string.ios_title_alarm, v);
        final ClassSelectorPinVer5 pin = f.pin(R.string.ios_pin, v.io.serverID, v.io.pinMode, v.io.pin, MODES_READ, false);
        final EditText ET_refresh = f.integer(R.string.ios_function_refresh, v.io.refreshTime);
        final EditText ET_multiplier = f.num(R.string.ios_multiplier, v.io.multiplier);
        final ClassTextSelector compare = f.choice(R.string.ios_alarm_when, R.array.ios_alert_compare_array, v.io.compareState);
        final EditText ET_value = f.num(R.string.ios_alarm_value, v.io.value1);
        final ClassSelectorPinVer5 valuePin = f.pin(R.string.ios_alarm_value_pin, v.io.valueServerID, v.io.valuePinMode, v.io.valuePin, MODES_READ, true);
        final CheckBox CB_userValue = f.check(R.string.ios_alarm_user_value, v.io.allowUserChangeValue);
        final EditText ET_longClick = f.integer(R.string.ios_click_delay, v.io.longClickTime);
        final EditText ET_decimal = f.integer(R.string.ios_decimals, v.io.decimal);
        final EditText ET_symbol = f.text(R.string.ios_symbol, v.io.symbol);
        final CheckBox CB_digital = f.check(R.string.ios_alarm_digital, v.io.valueType);
        final EditText ET_name = f.text(R.string.ios_name, v.io.name);
        final EditText ET_message = f.text(R.string.ios_alarm_message, v.io.message);
        final CheckBox CB_text = f.check(R.string.ios_alarm_show_text, v.io.displayStatus);
        final EditText ET_text = f.text(R.string.ios_alarm_display_text, v.io.displayText);
        final EditText ET_valueText = f.text(R.string.ios_alarm_value_text, v.io.textAlarmValue);
        f.header(R.string.ios_alarm_actions);
        final CheckBox CB_on = f.check(R.string.ios_alarm_on, v.io.onOffStatus);
        final CheckBox CB_userOnOff = f.check(R.string.ios_alarm_user_on_off, v.io.alarmFunction);
        final EditText ET_priority = f.integer(R.string.ios_alarm_priority, v.io.priority);
        // A one-element array so the sound dialog's lambda can change the chosen ID.
        final int[] soundID = {v.io.soundID};
        final TextView TV_sound = f.select(R.string.ios_alarm_sound);
        TV_sound.setText(soundName(soundID[0]));
        TV_sound.setOnClickListener(x -> {
            final ArrayList<ClassSound> sounds = db.getAllSounds();
            // With no sound list the tap does nothing.
            if (sounds == null) return;
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_string_list_selector);
            ((TextView) dialog.findViewById(R.id.TV_title)).setText(R.string.ios_alarm_sound);
            ListView LV = dialog.findViewById(R.id.LV_list);
            LV.setAdapter(new ListAdapterSound(context, sounds));
            LV.setOnItemClickListener((parent, view, position, id) -> {
                // The position indexes the same sounds list the adapter shows; the sound's ID, not
                // the position, is kept.
                soundID[0] = sounds.get(position).ID;
                TV_sound.setText(sounds.get(position).description);
                dialog.dismiss();
            });
            dialog.show();
        });
        final EditText ET_soundDuration = f.integer(R.string.ios_alarm_sound_duration, v.io.soundDuration);
        final CheckBox CB_soundRepeat = f.check(R.string.ios_alarm_sound_repeat, v.io.soundDurationState);
        final CheckBox CB_sms = f.check(R.string.ios_notify_sms, v.io.smsOnOff);
        final CheckBox CB_smsUser = f.check(R.string.ios_alarm_user_sms, v.io.smsFunction);
        // Delays are stored in ms and edited in whole seconds; integer division drops the rest,
        // e.g. 90500 shows 90 and is saved as 90000.
        final EditText ET_smsDelay = f.integer(R.string.ios_alarm_sms_delay, v.io.smsDelay / 1000);
        final CheckBox CB_email = f.check(R.string.ios_notify_email, v.io.emailOnOff);
        final CheckBox CB_emailUser = f.check(R.string.ios_alarm_user_email, v.io.emailFunction);
        final EditText ET_emailDelay = f.integer(R.string.ios_alarm_email_delay, v.io.emailDelay / 1000);
        final ArrayList<ClassCommand> commands = commands(f, v.io.commandsList, CMD_ALARM);
        f.header(R.string.ios_look);
        final int[] colorValues = {v.io.colorTextNormal, v.io.colorBackgroundNormal, v.io.colorTextActive, v.io.colorBackgroundActive, v.io.colorTextDisabled, v.io.colorBackgroundDisabled, v.io.colorBorder};
        final int[] colorLabels = {R.string.ios_alarm_color_text_normal, R.string.ios_alarm_color_back_normal, R.string.ios_alarm_color_text_active, R.string.ios_alarm_color_back_active,
                R.string.ios_alarm_color_text_disabled, R.string.ios_alarm_color_back_disabled, R.string.ios_border_color};
        final ClassColorSelector[] colors = new ClassColorSelector[7];
        for (int c = 0; c < 7; c++) colors[c] = f.color(colorLabels[c], colorValues[c]);
        final ClassSelectorFont font = f.font(R.string.ios_font, v.io.fontID);
        final EditText ET_textHeight = f.num(R.string.ios_font_height_ratio, v.io.textHeight);
        final ClassTextSelector align = f.choice(R.string.ios_align, R.array.ios_align_array, v.io.align);
        final EditText ET_textX = f.num(R.string.ios_text_x, v.io.textX);
        final EditText ET_textY = f.num(R.string.ios_text_y, v.io.textY);
        final EditText ET_border = f.integer(R.string.ios_border_size, v.io.border);
        final EditText ET_corner = f.integer(R.string.ios_corner, v.io.roundCorners);
        final EditText ET_width = size(f, R.string.ios_width, v.io.sizeX);
        final EditText ET_height = size(f, R.string.ios_height, v.io.sizeY);
        final CheckBox CB_hide = f.check(R.string.ios_always_hide, v.io.alwaysHide);
        final ClassSelectorPinVer5 disabledPin = f.pin(R.string.ios_disabled_pin, v.io.disableServerID, v.io.disabledPinMode, v.io.disabledPin, MODES_READ, true);
        final EditText ET_disabled = f.num(R.string.ios_disabled_value, v.io.disabledState_disabled);
        final EditText ET_hidden = f.num(R.string.ios_hidden_value, v.io.disabledState_hidden);
        f.show(v.io, io -> {
            int[] p = pin(pin, false);
            io.serverID = p[0];
            io.pinMode = p[1];
            io.pin = p[2];
            io.refreshTime = l(ET_refresh, -1, 1000000);
            io.multiplier = d(ET_multiplier);
            check(io.multiplier != 0, R.string.ios_error_multiplier);
            io.compareState = idx(compare);
            io.value1 = d(ET_value);
            p = pin(valuePin, true);
            io.valueServerID = p[0];
            io.valuePinMode = p[1];
            io.valuePin = p[2];
            io.allowUserChangeValue = b(CB_userValue);
            io.longClickTime = l(ET_longClick, 0, 60000);
            io.decimal = i(ET_decimal, 0, 10);
            io.symbol = ET_symbol.getText().toString();
            io.valueType = b(CB_digital);
            io.name = s(ET_name);
            io.message = s(ET_message);
            io.displayStatus = b(CB_text);
            io.displayText = ET_text.getText().toString();
            io.textAlarmValue = ET_valueText.getText().toString();
            io.onOffStatus = b(CB_on);
            io.alarmFunction = b(CB_userOnOff);
            io.priority = i(ET_priority, 0, 100);
            io.soundID = soundID[0];
            io.soundDuration = l(ET_soundDuration, 0, 3600000);
            io.soundDurationState = b(CB_soundRepeat);
            io.smsOnOff = b(CB_sms);
            io.smsFunction = b(CB_smsUser);
            // Seconds back to ms, e.g. 90 gives 90000; the product fits in a long.
            io.smsDelay = l(ET_smsDelay, 0, 8640000) * 1000;
            io.emailOnOff = b(CB_email);
            io.emailFunction = b(CB_emailUser);
            io.emailDelay = l(ET_emailDelay, 0, 8640000) * 1000;
            io.commandsList = new ArrayList<>(commands);
            io.colorTextNormal = colors[0].color;
            io.colorBackgroundNormal = colors[1].color;
            io.colorTextActive = colors[2].color;
            io.colorBackgroundActive = colors[3].color;
            io.colorTextDisabled = colors[4].color;
            io.colorBackgroundDisabled = colors[5].color;
            io.colorBorder = colors[6].color;
            io.fontID = font.fontID;
            io.textHeight = d(ET_textHeight, 0.01, 2);
            io.align = idx(align);
            io.textX = d(ET_textX, 0, 1);
            io.textY = d(ET_textY, 0, 1);
            io.border = i(ET_border, 0, 100);
            io.roundCorners = i(ET_corner, 0, 1000);
            io.sizeX = size(ET_width);
            io.sizeY = size(ET_height);
            io.alwaysHide = b(CB_hide);
            p = pin(disabledPin, true);
            io.disableServerID = p[0];
            io.disabledPinMode = p[1];
            io.disabledPin = p[2];
            io.disabledState_disabled = d(ET_disabled);
            io.disabledState_hidden = d(ET_hidden);
        }, () -> db.updateComponent(v.io));
    }

    private String soundName(int soundID) {
        // A linear search of all sounds for the ID; an unknown ID or a null list gives an empty
        // label.
        ArrayList<ClassSound> sounds = db.getAllSounds();
        if (sounds != null) for (ClassSound sound : sounds) if (sound.ID == soundID) return sound.description;
        return "";
    }
}
