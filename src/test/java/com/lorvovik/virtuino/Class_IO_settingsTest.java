/*
 * Drives each widget family's settings dialog the way a user does and checks the widget against
 * the emulator. The static helpers are the user's steps: add opens the add-widget list and returns
 * the new view with its dialog shown; pickPin, type, choose and tickBox fill in the dialog; ok or
 * press closes it. run leaves edit mode and connects emulator server 1, and tick advances the
 * looper 1500 ms so that values pass between widgets and emulator. Assertions read emulator V
 * pins, the controller's stored rows, or private widget fields fetched by reflection through field
 * and value. tearDown disconnects, so a connection does not outlive its test.
 */
package com.lorvovik.virtuino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The settings dialog of each widget family, as a user reaches it: edit mode on, a widget added
 * from the add-widget list (which opens its dialog), the emulator (server 1) and a pin chosen, OK;
 * then in run mode, with the emulator connected, the widget reads or drives that pin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Class_IO_settingsTest {

    @After
    public void tearDown() {
        // Disconnects after each test so the connection statics do not carry into the next one.
        ActivityMain.disconnect();
    }

    //=========================================================== a user's steps

    static ActivityMain launchInEditMode() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // IV_edit toggles the mode, so it is clicked only when edit mode is off.
        if (!ActivityMain.editMode) ActivityMain.IV_edit.performClick();
        idle();
        assertTrue(ActivityMain.editMode);
        return a;
    }

    static void idle() {
        // Runs tasks already due on the main looper without moving its clock forward.
        ShadowLooper.idleMainLooper();
    }

    /** Adds a widget through the add-widget list; its settings dialog opens. */
    static CustomView_base add(int type) {
        ActivityMain.IV_add.performClick();
        idle();
        ListView LV = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        int position = 0;
        while (ActivityMain.ADD_WIDGET_LIST[position][0] != type) position++;
        LV.performItemClick(null, position, position);
        idle();
        ViewGroup panel = ActivityMain.getActivePanel();
        // The new widget is the last child of the active panel.
        return (CustomView_base) panel.getChildAt(panel.getChildCount() - 1);
    }

    /** The settings dialog on top. */
    static Dialog settings() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // TV_ios_ok being present shows that the latest dialog is the widget settings dialog and
        // not some pop-up list.
        assertNotNull(d.findViewById(R.id.TV_ios_ok));
        return d;
    }

    /** The n-th server/pin row of the dialog: server = the emulator, then the pin in its mode. */
    static void pickPin(Dialog d, int n, int pinMode, int pin) {
        ViewGroup rows = d.findViewById(R.id.LL_ios_rows);
        View row = null;
        // Counts only rows whose pin view TV_ios_value2 is visible; n is decremented on each such
        // row, so n = 1 skips the first pin row and takes the second. If no row matches, row stays
        // null and the call below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v2 = rows.getChildAt(i).findViewById(R.id.TV_ios_value2);
            if (v2 != null && v2.getVisibility() == View.VISIBLE && n-- == 0) { row = rows.getChildAt(i); break; }
        }
        pickPin(row.findViewById(R.id.TV_ios_value), row.findViewById(R.id.TV_ios_value2), pinMode, pin);
    }

    static void pickPin(View server, View pinView, int pinMode, int pin) {
        server.performClick();
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.LV_list)).performItemClick(null, 0, 0);
        idle();
        pinView.performClick();
        idle();
        Dialog p = ShadowDialog.getLatestDialog();
        Spinner SP = p.findViewById(R.id.SP_pinMode);
        String name = ClassSelectorPinVer5.getPinModeName(p.getContext().getResources(), pinMode);
        // The mode spinner is set by matching the mode's display name, and the pin list then shows
        // that mode's pins.
        for (int i = 0; i < SP.getCount(); i++) if (name.equals(SP.getItemAtPosition(i))) SP.setSelection(i);
        idle();
        ListView LV = p.findViewById(R.id.LV_list);
        for (int i = 0; i < LV.getCount(); i++)
            if (((ClassPin) LV.getItemAtPosition(i)).pin == pin) LV.performItemClick(null, i, i);
        idle();
        assertFalse(p.isShowing());
    }

    static void press(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static void ok(Dialog d) {
        press(d, R.id.TV_ios_ok);
        // If the dialog refused the input, the latest toast text becomes the failure message.
        assertFalse(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), d.isShowing());
    }

    /** Edit mode off, the emulator connected as ActivityServers does, a few ticks run. */
    static ClassServer run() {
        if (ActivityMain.editMode) ActivityMain.IV_edit.performClick();
        // Enables server 1 the way the servers screen does and then starts the connection;
        // getServerByID returns the live server object the widgets talk to.
        ActivityServers.addServerToEnabledServersList(ActivityMain.controller.getOneServer(1));
        ActivityMain.startConnection();
        tick();
        return ActivityMain.getServerByID(1);
    }

    static void tick() {
        // 1500 ms of looper time lets the connection exchange values with the widgets.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }


    /** Types into the edit row with this label. */
    static void type(Dialog d, int label, String text) {
        ((android.widget.EditText) d.getWindow().getDecorView().findViewWithTag(d.getContext().getString(label))).setText(text);
    }

    /** Picks entry index of the list row with this label. */
    static void choose(Dialog d, int label, int index) {
        ViewGroup rows = d.findViewById(R.id.LL_ios_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView TV = rows.getChildAt(i).findViewById(R.id.TV_ios_label);
            // Clicks the value view of every row whose label matches, then picks entry index in
            // the list dialog that opens.
            if (TV != null && TV.getText().toString().equals(d.getContext().getString(label))) rows.getChildAt(i).findViewById(R.id.TV_ios_value).performClick();
        }
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.LV_list)).performItemClick(null, index, index);
        idle();
    }

    /** Taps the check row with this label. */
    static void tickBox(Dialog d, int label) {
        ViewGroup rows = d.findViewById(R.id.LL_ios_rows);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof android.widget.CheckBox && ((TextView) rows.getChildAt(i)).getText().toString().equals(d.getContext().getString(label)))
                rows.getChildAt(i).performClick();
    }

    /** The server-only row (first row): the emulator. */
    static void pickServer(Dialog d) {
        rowValue(d, 0, R.id.TV_ios_value).performClick();
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.LV_list)).performItemClick(null, 0, 0);
        idle();
    }

    /** Adds an input to a logical gate's list: a V pin of the emulator, true when = 1. */
    static void addInput(Dialog d, int pin) {
        // TV_ios_add opens the input dialog; the pin is taken in mode 1001 and counts as true when
        // its value is "1".
        d.findViewById(R.id.TV_ios_add).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        pickPin(input.findViewById(R.id.TV_server), input.findViewById(R.id.TV_pin), 1001, pin);
        ((android.widget.EditText) input.findViewById(R.id.ET_stateTrueValue1)).setText("1");
        input.findViewById(R.id.IV_OK).performClick();
        idle();
    }

    /** The value view of the n-th row of the dialog. */
    static TextView rowValue(Dialog d, int n, int id) {
        return ((ViewGroup) d.findViewById(R.id.LL_ios_rows)).getChildAt(n).findViewById(id);
    }

    /** A short tap. */
    static void touch(View v) {
        // A tap at (5, 5), inside any widget.
        touch(v, 5, 5);
    }

    static void touch(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN and UP 50 ms apart, then idle, so click and tap handlers run before the caller goes
        // on.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger put down on the knob (the view's x_master.. fields) or up right, moved round the corners; lifted unless held. */
    static void wiggle(View v, boolean lift) throws Exception {
        // Starts at the knob's centre when the view has x_master and dx_master fields, otherwise
        // at 0.8 of the width and 0.2 of the height; for a 100 by 50 view that is (80, 10). A
        // timer starts on its button instead.
        float w = v.getWidth(), h = v.getHeight(), x = 0.8f * w, y = 0.2f * h;
        try {
            x = (float) (value(v, "x_master") + value(v, "dx_master") / 2);
            y = (float) (value(v, "y_master") + value(v, "dy_master") / 2);
        } catch (NoSuchFieldException e) {
            // no knob: up right, or the timer's button
            if (v instanceof CustomView_timer) x = (float) (value(v, "button_x") + value(v, "button_dx") / 2);
        }
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The moves go up to the top edge, along the right edge down to the bottom, back along it,
        // and end at the start point, so they reach both ends of any slider.
        float[][] path = {{x, 0}, {w, 0}, {w, y}, {w, h}, {x, h}, {0.8f * w, 0.2f * h}};
        // When lift is false no moves and no UP are sent, so the finger stays down, as a held
        // button needs.
        for (float[] p : lift ? path : new float[0][]) {
            Thread.sleep(110); // the sliders send at most every 100 ms of the wall clock
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        }
        if (lift) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 0.8f * w, 0.2f * h, 0));
        idle();
    }

    static Object field(Object o, String name) throws Exception {
        // Walks up the class chain, because many fields are declared in CustomView_base or other
        // superclasses; private fields are opened with setAccessible.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static double value(Object o, String name) throws Exception {
        Object v = field(o, name);
        // Unwraps a ClassValueUnit to its value; any other field must be a Number, or the cast
        // throws.
        return v instanceof ClassValueUnit ? ((ClassValueUnit) v).value : ((Number) v).doubleValue();
    }

    //=========================================================== the families

    @Test
    public void displayWidgetsReadTheVPinChosenInTheirDialog() throws Exception {
        launchInEditMode();
        // types and fields are parallel arrays: each widget is checked on the field it shows its
        // value in.
        int[] types = {-1, 300, 301, 1600, 1800, 3700, 100, 1400, 600};
        String[] fields = {"displayedValue", "displayedValueUnit", "displayedValueUnit", "displayedValueUnit", "displayedValueUnit", "displayedValue",
                "pinValueOld", "virtualMemoryValue", "displayedValueUnit"};
        CustomView_base[] views = new CustomView_base[types.length];
        for (int i = 0; i < types.length; i++) {
            views[i] = add(types[i]);
            Dialog d = settings();
            pickPin(d, 0, 1001, 5);
            // Type 600 must also have its record box ticked.
            if (types[i] == 600) tickBox(d, R.string.ios_chart_record);
            ok(d);
        }
        int panelID = ActivityMain.getActivePanelID();
        // All four stores hold pin 5; index 1 is the second widget stored by getAll_AI_300.
        assertEquals(5, ActivityMain.controller.getAllValueDisplays(panelID).get(0).pin);
        assertEquals(5, ActivityMain.controller.getAll_AI_300(panelID).get(1).pin);
        assertEquals(5, ActivityMain.controller.getAllIndicators(panelID).get(0).pin);
        assertEquals(5, ActivityMain.controller.getAllPointers(panelID).get(0).pin);
        ClassServer emulator = run();
        // Setting V5 to 42 on the emulator must reach every display within one tick.
        emulator.set_V_value(5, 42);
        tick();
        for (int i = 0; i < types.length; i++) assertEquals("type " + types[i], 42, value(views[i], fields[i]), 1e-9);

    }

    @Test
    public void controlWidgetsDriveTheVPinChosenInTheirDialog() throws Exception {
        launchInEditMode();
        // Each control widget gets its own pin, 10 + i, so one widget's write cannot satisfy
        // another's check.
        int[] types = {200, 1500, 900, 2100, 4000, 2200, 400};
        CustomView_base[] views = new CustomView_base[types.length];
        for (int i = 0; i < types.length; i++) {
            views[i] = add(types[i]);
            Dialog d = settings();
            pickPin(d, 0, 1001, 10 + i);
            ok(d);
        }
        ClassServer emulator = run();
        StringBuilder failed = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            // Every widget except type 1500 is moved and lifted; 1500 is only pressed and held.
            wiggle(views[i], types[i] != 1500);
            tick();
            // Failing types are collected so that one run reports them all; the check only asks
            // that the pin is no longer 0.
            if (emulator.get_V_value(10 + i) == 0) failed.append(types[i]).append(' ');
        }
        assertEquals("", failed.toString());
    }

    @Test
    public void textWidgetsReadAndSendOnTheTextChannelsChosenInTheirDialog() throws Exception {
        launchInEditMode();
        CustomView_base terminal = add(1900);
        Dialog d = settings();
        pickServer(d);
        // The terminal reads text channel 7; the display below reads pin 8 in mode 2001; the two
        // senders write channels 9 and 10.
        type(d, R.string.ios_terminal_channel, "7");
        ok(d);
        CustomView_base display = add(3300);
        d = settings();
        pickPin(d, 0, 2001, 8);
        ok(d);
        CustomView_base[] senders = {add(2300), null};
        d = settings();
        pickServer(d);
        type(d, R.string.ios_terminal_channel, "9");
        type(d, R.string.ios_text, "on 1");
        ok(d);
        senders[1] = add(2000);
        d = settings();
        pickServer(d);
        type(d, R.string.ios_terminal_channel, "10");
        type(d, R.string.ios_text, "off");
        ok(d);
        // The stored text command keeps channel 9 as its position.
        assertEquals(9, ActivityMain.controller.getAllTextCommands(ActivityMain.getActivePanelID()).get(0).position);

        ClassServer emulator = run();
        // The emulator's text buffers at 7 and 8 are filled directly; one tick has to carry them
        // to the terminal's list and the display's text.
        emulator.terminalBufferList[7] = "hello";
        emulator.terminalBufferList[8] = "world";
        tick();
        assertTrue(((java.util.List<?>) field(terminal, "terminalTextList")).contains("hello"));
        ClassComponentTerminal io = ((CustomView_terminal) terminal).io; // a terminal made from a layout takes the given settings
        assertEquals(io.textColor, ((android.graphics.Paint) field(new CustomView_terminal(terminal.getContext(), null, io), "paintText")).getColor());
        assertEquals("world", field(display, "displayedTextValue"));
        for (CustomView_base v : senders) wiggle(v, true);
        tick();
        // getTextValue(channel, server) reads what each sender put on server 1.
        assertEquals("on 1", ActivityMain.getTextValue(9, 1));
        assertEquals("off", ActivityMain.getTextValue(10, 1));
    }

    @Test
    public void timersSetUpInTheirDialogsReadAndDriveTheirPins() throws Exception {
        launchInEditMode();
        CustomView_base timer = add(1000);
        Dialog d = settings();
        pickPin(d, 0, 1001, 20);
        choose(d, R.string.ios_timer_type, 1); // delay off: ON at once
        type(d, R.string.ios_timer_time1, "2");
        ok(d);
        // The typed time 2 is kept in the timer's setTime1 field.
        assertEquals(2, value(timer, "setTime1"), 0);
        CustomView_base progTimer = add(1001);
        d = settings();
        pickPin(d, 0, 1001, 21);
        ok(d);
        CustomView_base advanced = add(2400);
        d = settings();
        choose(d, R.string.ios_timer_type, 1);
        pickPin(d, 0, 1001, 22);
        // The advanced timer reads V22 and drives V23, which is picked in its second pin row.
        type(d, R.string.ios_value1, "1");
        pickPin(d, 1, 1001, 23);
        ok(d);
        CustomView_base counter = add(2500);
        d = settings();
        pickPin(d, 0, 1001, 24);
        type(d, R.string.ios_value1, "1");
        ok(d);
        add(800);
        ok(settings()); // a new time counter's default pin is one its dialog offers
        CustomView_base timeCounter = add(800);
        d = settings();
        pickPin(d, 0, 1001, 25);
        ok(d);
        // The first stored timer keeps type 1, chosen in its dialog.
        assertEquals(1, ActivityMain.controller.getAllTimers(ActivityMain.getActivePanelID()).get(0).type);

        ClassServer emulator = run();
        wiggle(timer, true);
        // Sets every pin except 23 to 1; V23 is the advanced timer's output and has to turn 1 on
        // its own.
        for (int pin = 21; pin <= 25; pin++) if (pin != 23) emulator.set_V_value(pin, 1);
        tick();
        assertEquals(1, emulator.get_V_value(20), 0);
        // The program timer shows V21 on its button value, the counter's input is enabled by V24,
        // and the time counter shows V25.
        assertEquals(1, value(progTimer, "buttonValue"), 0);
        assertEquals(1, emulator.get_V_value(23), 0);
        assertEquals(true, field(counter, "inputEnable"));
        assertEquals(1, value(timeCounter, "analogValue"), 0);

        // the program list filtered to Tuesday opens Tuesday's item, not the first of the whole list
        ClassComponentProgTimer program = ((CustomView_progTimer) progTimer).io;
        // Two program items on different days; their times are 08:00:00 and 09:30:00, so the time
        // shown tells which item was opened.
        program.programList.add(new ClassProgTimerProgramItem(8, 0, 0, 1, new int[]{0, 1, 0, 0, 0, 0, 0}));
        program.programList.add(new ClassProgTimerProgramItem(9, 30, 0, 0, new int[]{0, 0, 1, 0, 0, 0, 0}));
        ((CustomView_progTimer) progTimer).showProgramDialog();
        d = ShadowDialog.getLatestDialog();
        // The dialog has to be unlocked before its list can be edited.
        d.findViewById(R.id.IV_unlock).performClick();
        Spinner days = d.findViewById(R.id.SP_days);
        days.setSelection(3);
        // setSelection alone does not call the listener under Robolectric's looper here, so the
        // listener is called directly for position 3.
        days.getOnItemSelectedListener().onItemSelected(days, null, 3, 3);
        ListView list = d.findViewById(R.id.LV_list);
        // Clicks row 0 of the filtered list; the editor must show the second item's 09:30:00, not
        // the first item of the whole list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("09:30:00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TV_time)).getText().toString());
    }

    @Test
    public void buttonShowsThePanelOfTheIndexSetInItsDialog() throws Exception {
        launchInEditMode();
        ActivityMainTest.panelsMenu(0); // a second panel
        ActivityMainTest.ok(ActivityMainTest.latest());
        // Back on the first panel, so the button's panel change can be seen.
        ActivityMain.selectFirstPanel();
        CustomView_base button = add(1500);
        Dialog d = settings();
        choose(d, R.string.ios_button_type, 3); // system action
        choose(d, R.string.ios_system_action, 4); // panel by index
        type(d, R.string.ios_panel_index, "1");
        ok(d);
        run();
        touch(button);
        // Index 1 is the second panel, the one created above.
        assertEquals(1, ActivityMain.activePanelIndex);
    }

    @Test
    public void logicalGateAndFunctionSetUpInTheirDialogsComputeTheirOutputPins() throws Exception {
        launchInEditMode();
        add(2700);
        Dialog d = settings();
        choose(d, R.string.ios_type, 7); // buffer: Y = A
        // The gate reads V26 and writes its output to V27, which is picked in its first pin row.
        addInput(d, 26);
        pickPin(d, 0, 1001, 27);
        ok(d);
        add(3900);
        d = settings();
        // With x on V28, writing 3 there gives 3 * 2 + 1 = 7 on V29, the output picked in the
        // fourth pin row.
        type(d, R.string.ios_function_text, "x*2+1");
        pickPin(d, 0, 1001, 28);
        pickPin(d, 3, 1001, 29);
        ok(d);
        ClassComponentLogicalGate gate = ActivityMain.controller.getAllLogicalGates(ActivityMain.getActivePanelID()).get(0);
        assertEquals(26, gate.inputStatesList.get(0).pin);

        ClassServer emulator = run();
        emulator.set_V_value(26, 1);
        emulator.set_V_value(28, 3);
        tick();
        // The output is checked against the trueValue stored for the gate, not a fixed number.
        assertEquals(gate.trueValue, emulator.get_V_value(27), 0);
        assertEquals(7, emulator.get_V_value(29), 0);
    }

    @Test
    public void alarmCounterFrameAndImageFollowThePinsOfTheirOwnRows() throws Exception {
        launchInEditMode();
        CustomView_alarm alarm = (CustomView_alarm) add(3600);
        Dialog d = settings();
        pickPin(d, 0, 1001, 4);
        // The alarm's second pin row sets the value it watches; 42 on V5 must show up in
        // io.value1.
        pickPin(d, 1, 1001, 5); // the watched value
        ok(d);
        CustomView_base counter = add(1700);
        d = settings();
        // The counter's first two rows are passed directly as server and pin views, because
        // pickPin's search for visible TV_ios_value2 rows does not fit this dialog.
        pickPin(rowValue(d, 0, R.id.TV_ios_value), rowValue(d, 1, R.id.TV_ios_value), 1001, 6); // server, pin up
        ok(d);
        CustomView_base frame = add(1100);
        d = settings();
        pickPin(d, 0, 1001, 7); // background colour
        ok(d);
        CustomView_base image = add(1200);
        d = settings();
        pickPin(d, 0, 1001, 8); // visible when = 1
        ok(d);

        ClassServer emulator = run();
        emulator.set_V_value(5, 42);
        emulator.set_V_value(6, 1);
        // The frame takes V7 as its background colour and must show this exact value.
        emulator.set_V_value(7, 0xFF00FF00);
        // The image is visible only when V8 is 1: hidden at 0, shown after it is set to 1.
        emulator.set_V_value(8, 0);
        tick();
        assertEquals(42, alarm.io.value1, 0);
        assertEquals(1, value(counter, "displayedValue"), 0);
        assertEquals(0xFF00FF00, value(frame, "currentBackgroundColor"), 0);
        assertEquals(View.INVISIBLE, image.getVisibility());
        emulator.set_V_value(8, 1);
        tick();
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void cancelLeavesTheWidgetAsItWasAndDeleteRemovesIt() throws Exception {
        launchInEditMode();
        CustomView_valueDisplay v = (CustomView_valueDisplay) add(-1);
        // The default pin is kept so that after Cancel both the view and the stored row can be
        // checked for it.
        int pin = v.io.pin;
        Dialog d = settings();
        pickPin(d, 0, 1001, 9);
        type(d, R.string.ios_symbol, "kW");
        press(d, R.id.TV_ios_cancel);
        assertFalse(d.isShowing());
        assertEquals(pin, v.io.pin);
        assertEquals(pin, ActivityMain.controller.getAllValueDisplays(ActivityMain.getActivePanelID()).get(0).pin);

        // In edit mode a short tap opens the dialog again; delete asks for confirmation, and
        // TV_YES removes both the view and its row.
        touch(v); // a short tap in edit mode opens the dialog again
        d = settings();
        press(d, R.id.TV_ios_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.TV_YES).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(0, ActivityMain.getActivePanel().getChildCount());
        assertEquals(0, ActivityMain.controller.getAllValueDisplays(ActivityMain.getActivePanelID()).size());
    }

    @Test
    public void dialogsRefuseWhatIsTypedWrongAndKeepTheWidgetAsItWas() throws Exception {
        launchInEditMode();
        CustomView_AI_300 ai = (CustomView_AI_300) add(300);
        Dialog d = settings();
        // Each row is start, end and decimals: start equal to end, start above end, an end that is
        // not a number, fractional decimals and negative decimals; every one keeps the dialog open
        // and the end value at 100.
        String[][] refused = {{"50", "50", "2"}, {"60", "50", "2"}, {"0", "abc", "2"}, {"0", "100", "2.5"}, {"0", "100", "-1"}};
        for (String[] r : refused) {
            type(d, R.string.ios_start_value, r[0]);
            type(d, R.string.ios_end_value, r[1]);
            type(d, R.string.ios_decimals, r[2]);
            press(d, R.id.TV_ios_ok);
            assertTrue(java.util.Arrays.toString(r), d.isShowing());
            assertEquals(100, ai.io.endValue, 0);
        }
        // With the decimals made whole, the last typed start and end are accepted and 1 decimal is
        // saved.
        type(d, R.string.ios_decimals, "1");
        ok(d);
        assertEquals(1, ActivityMain.controller.getAll_AI_300(ActivityMain.getActivePanelID()).get(0).decimal);

        add(1900);
        d = settings();
        pickServer(d);
        type(d, R.string.ios_terminal_channel, "100"); // channels 0..99
        press(d, R.id.TV_ios_ok);
        assertTrue(d.isShowing());
        press(d, R.id.TV_ios_cancel);

        add(3900);
        d = settings();
        // The output goes in the fourth pin row first, so the formulas are refused for what they
        // are, not for a missing output.
        pickPin(d, 3, 1001, 1);
        for (String f : new String[]{"x*", "x+1", "y+1"}) { // not a formula; x and y have no pin
            type(d, R.string.ios_function_text, f);
            press(d, R.id.TV_ios_ok);
            assertTrue(f, d.isShowing());
        }
        // Once y has a pin in the second row, the dialog accepts the last formula, and input2Pin
        // stores 2.
        pickPin(d, 1, 1001, 2);
        ok(d);
        assertEquals(2, ActivityMain.controller.getAllFunctions(ActivityMain.getActivePanelID()).get(0).input2Pin);

        add(2700);
        d = settings();
        choose(d, R.string.ios_type, 0); // AND takes two inputs at least, a gate ten at most
        addInput(d, 1);
        press(d, R.id.TV_ios_ok);
        assertTrue(d.isShowing());
        // After adding ten more inputs, eleven in all, the dialog is still refused.
        for (int n = 2; n <= 11; n++) addInput(d, n);
        press(d, R.id.TV_ios_ok);
        assertTrue(d.isShowing());
        // No refused save reached the database, so the stored gate still has no inputs.
        assertEquals(0, ActivityMain.controller.getAllLogicalGates(ActivityMain.getActivePanelID()).get(0).inputStatesList.size());
    }

    @Test
    public void securityButtonAsksForItsPasswordOnTheKeypadThenSetsItsPin() throws Exception {
        launchInEditMode();
        CustomView_base button = add(2600);
        Dialog d = settings();
        pickPin(d, 0, 1001, 30);
        type(d, R.string.ios_password, "2468");
        ok(d);

        ClassServer emulator = run();
        touch(button);
        Dialog keypad = ShadowDialog.getLatestDialog();
        int[] wrong = {R.id.IV_number1, R.id.IV_number2, R.id.IV_number3, R.id.IV_number4};
        // The right code begins with Clear, so the keypad is empty before 2, 4, 6, 8 are entered.
        int[] right = {R.id.IV_numberClear, R.id.IV_number2, R.id.IV_number4, R.id.IV_number6, R.id.IV_number8};
        for (int[] code : new int[][]{wrong, right}) {
            for (int id : code) touch(keypad.findViewById(id));
            keypad.findViewById(R.id.IV_ok).performClick();
            idle();
            // After the wrong code the keypad stays open and V30 stays 0; the right code sets it
            // to 1 and closes the keypad.
            if (code == wrong) assertTrue(keypad.isShowing());
            tick();
            assertEquals(code == wrong ? 0 : 1, emulator.get_V_value(30), 0);
        }
        assertFalse(keypad.isShowing());
    }

    @Test
    public void rgbSetsItsRedGreenBluePinsFromTheColourPickedInItsPopUp() throws Exception {
        launchInEditMode();
        CustomView_base rgb = add(3000);
        Dialog d = settings();
        // Rows 2 to 4 take pins 15 + n, that is 17, 18 and 19; the server and the mode are left as
        // the dialog offers them.
        for (int n = 2; n <= 4; n++) { // R, G, B on V17..V19 (server and mode: the emulator's V pins)
            rowValue(d, n, R.id.TV_ios_value).performClick();
            idle();
            ListView LV = ShadowDialog.getLatestDialog().findViewById(R.id.LV_list);
            for (int i = 0; i < LV.getCount(); i++)
                if (((ClassPin) LV.getItemAtPosition(i)).pin == 15 + n) LV.performItemClick(null, i, i);
            idle();
        }
        ok(d);

        ClassServer emulator = run();
        // A tap 2 px below the top at the horizontal centre hits the arc that opens the picker.
        touch(rgb, rgb.getWidth() / 2f, 2); // the arc above the wheel opens the pop-up picker
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) picker.findViewById(R.id.SB_hue)).setProgress(30);
        ((android.widget.SeekBar) picker.findViewById(R.id.SB_saturation)).setProgress(100);
        ((android.widget.SeekBar) picker.findViewById(R.id.SB_value)).setProgress(100);
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tick();
        // Hue 30 with full saturation and value is converted the same way here, and its channels
        // are expected on V17 to V19.
        int c = android.graphics.Color.HSVToColor(new float[]{30, 1, 1});
        assertEquals(android.graphics.Color.red(c), emulator.get_V_value(17), 0);
        assertEquals(android.graphics.Color.green(c), emulator.get_V_value(18), 0);
        assertEquals(android.graphics.Color.blue(c), emulator.get_V_value(19), 0);

        // saveToPanel adds a second row, and both rows keep pin 18 for green.
        rgb.saveToPanel(ActivityMain.controller); // a copy keeps the widget's settings
        java.util.ArrayList<ClassComponentRGB> saved = ActivityMain.controller.getAllRgb(ActivityMain.getActivePanelID());
        assertEquals(2, saved.size());
        for (ClassComponentRGB copy : saved) assertEquals(18, copy.pin_G);
    }

    @Test
    public void popUpEditorShownByAButtonEventSetsItsPinToTheValueEntered() throws Exception {
        launchInEditMode();
        add(3400);
        Dialog d = settings();
        // Pop-up ID 5 links the editor to the button's show-editor action.
        type(d, R.string.ios_popup_id, "5");
        pickPin(d, 0, 1001, 31);
        ok(d);
        CustomView_base button = add(1500);
        d = settings();
        choose(d, R.string.ios_button_type, 3);   // system action
        choose(d, R.string.ios_system_action, 8); // show a pop-up editor
        type(d, R.string.ios_popup_id, "5");
        ok(d);

        ClassServer emulator = run();
        touch(button);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) editor.findViewById(R.id.ET_analogValue)).setText("42");
        editor.findViewById(R.id.IV_OK).performClick();
        idle();
        tick();
        assertFalse(editor.isShowing());
        // The value typed into the editor reaches V31 once the editor is closed and a tick has
        // run.
        assertEquals(42, emulator.get_V_value(31), 0);
    }

    @Test
    public void textShowsTheTextSizeAndColourSetInItsDialog() throws Exception {
        launchInEditMode();
        CustomView_text text = (CustomView_text) add(500);
        Dialog d = settings();
        type(d, R.string.ios_text, "Boiler room");
        type(d, R.string.ios_font_size, "40");
        ok(d);
        android.graphics.Paint paint = (android.graphics.Paint) field(text, "paintText");
        // The text is exposed as the content description, the size is read from the private paint,
        // and the text is stored in the database.
        assertEquals("Boiler room", text.getContentDescription());
        assertEquals(40, paint.getTextSize(), 0);
        assertEquals("Boiler room", ActivityMain.controller.getAllTexts(ActivityMain.getActivePanelID()).get(0).textValue);
    }
    /** The custom LED sets: the images row of an LED's dialog, then the gallery icon. */
    static Dialog customLeds(Dialog d) {
        ViewGroup rows = d.findViewById(R.id.LL_ios_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView TV = rows.getChildAt(i).findViewById(R.id.TV_ios_label);
            // Opens the LED images row by its label; IV_loadCustom then opens the list of custom
            // sets.
            if (TV != null && TV.getText().toString().equals(d.getContext().getString(R.string.ios_images))) rows.getChildAt(i).findViewById(R.id.IV_ios_value).performClick();
        }
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.IV_loadCustom).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ledDrawsTheCustomLedSetCreatedAndPickedInItsDialog() throws Exception {
        ActivityMain a = launchInEditMode();
        // Writing the PNGs and the custom set needs storage permission.
        org.robolectric.Shadows.shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] names = {"a_off.png", "b_on.png", "c_disabled.png"};
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        for (int i = 0; i < 3; i++) png(names[i], colours[i]);
        CustomView_digital_input led = (CustomView_digital_input) add(100);
        Dialog d = settings();
        pickPin(d, 0, 1001, 12);
        Dialog list = customLeds(d);
        list.findViewById(R.id.IV_add).performClick();
        idle();
        Dialog creator = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) creator.findViewById(R.id.ET_filename)).setText("mine");
        int[] slots = {R.id.IV_off, R.id.IV_on, R.id.IV_disabled};
        for (int i = 0; i < 3; i++) pickImage(creator.findViewById(slots[i]), names[i]);
        // With version_licence 0 the save does nothing and the list stays empty; with 1 the set is
        // saved and the creator closes.
        ActivityMain.version_licence = 0; // saving a custom LED needs the full version
        creator.findViewById(R.id.IV_saveImage).performClick();
        idle();
        ListView LV = list.findViewById(R.id.LV_list);
        assertEquals(0, LV.getCount());
        ActivityMain.version_licence = 1;
        creator.findViewById(R.id.IV_saveImage).performClick();
        idle();
        assertFalse(creator.isShowing());
        assertEquals(1, LV.getCount());
        list.onBackPressed();
        // Reopening the list after going back shows the set, read from its file.
        list = customLeds(d); // the saved set is listed from its file
        LV = list.findViewById(R.id.LV_list);
        assertEquals(1, LV.getCount());
        LV.performItemClick(null, 0, 0);
        idle();
        assertFalse(list.isShowing());
        ok(d);
        // A custom set is stored with colorSet -1.
        assertEquals(-1, ActivityMain.controller.getAllDigIO(ActivityMain.getActivePanelID()).get(0).colorSet);

        ClassServer emulator = run();
        // Value 5 matches no state, so the disabled image, blue, must be drawn.
        double[] values = {0, 1, 5}; // off, on, and matching no state: the disabled image
        for (int state = 0; state < 3; state++) {
            emulator.set_V_value(12, values[state]);
            tick();
            assertEquals("state " + state, colours[state], centre(led));
        }
    }

    /** A one-colour PNG in the images folder, which the image pickers list. */
    static void png(String name, int colour) throws java.io.IOException {
        java.io.File images = new java.io.File(android.os.Environment.getExternalStorageDirectory(), ActivityMain.images_folder);
        images.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(images, name))) {
            // A 40 by 40 image filled with one colour, so the centre pixel identifies which image
            // is drawn.
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(colour);
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps an image slot and picks the file of this name in the image list it opens. */
    static void pickImage(View slot, String name) {
        slot.performClick();
        idle();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int k = 0; k < files.getCount(); k++)
            if (((java.io.File) files.getItemAtPosition(k)).getName().equals(name)) files.performItemClick(null, k, k);
        idle();
    }

    /** The colour the view draws at its centre. */
    static int centre(View v) {
        // Draws the view into a bitmap of its size; this gives real pixels only under the NATIVE
        // graphics mode the LED tests declare.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(shot));
        return shot.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** The creator's list once it has read the folder (a task started 100 ms after a tab shows). */
    static ListView creatorList(ActivityButtonsCreator c) throws InterruptedException {
        // Moves the clock 100 ms to start the load, then, while the progress dialog shows, sleeps
        // and idles until the work on the other thread posts its result.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (Dialog progress = ShadowDialog.getLatestDialog(); progress.isShowing(); idle()) Thread.sleep(10);
        return c.findViewById(R.id.LV_list);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ledDrawsTheCreatorsLedAndAnimationSavedReopenedAndPickedInItsDialog() throws Exception {
        ActivityMain a = launchInEditMode();
        org.robolectric.Shadows.shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00}; // LED off, on; animation frames 1, 2
        for (int i = 0; i < 4; i++) png(i + ".png", colours[i]);
        ActivityMainTest.menu(ActivityMain.MENU_LEDS);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        ActivityButtonsCreator c = Robolectric.buildActivity(ActivityButtonsCreator.class, intent).setup().get();
        // The LED is saved as lamp.cled on the first tab and the animation as blink.cani on the
        // third.
        String[] files = {"lamp.cled", "blink.cani"};
        for (int type = 0; type < 2; type++) { // an LED; then, on the animations tab, two frames of four
            if (type == 1) c.findViewById(R.id.TV_tab3).performClick();
            creatorList(c);
            c.findViewById(R.id.IV_add).performClick();
            idle();
            Dialog creator = ShadowDialog.getLatestDialog();
            press(creator, R.id.IV_save); // no image picked: nothing is saved
            assertTrue(ShadowDialog.getLatestDialog() == creator);
            // The LED uses 0.png and 1.png and the animation 2.png and 3.png, from 2 * type and 2
            // * type + 1.
            pickImage(creator.findViewById(R.id.IV_image1), 2 * type + ".png");
            pickImage(creator.findViewById(R.id.IV_image2), 2 * type + 1 + ".png");
            ((android.widget.EditText) creator.findViewById(R.id.ET_duration)).setText("250");
            press(creator, R.id.IV_save);
            Dialog save = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) save.findViewById(R.id.ET_filename)).setText(files[type]);
            press(save, R.id.IV_save);
            assertFalse(creator.isShowing());
        }
        c.finish();
        c = Robolectric.buildActivity(ActivityButtonsCreator.class, intent).setup().get(); // reopened: each tab lists its file
        assertEquals(1, creatorList(c).getCount());
        c.findViewById(R.id.TV_tab3).performClick();
        assertEquals("blink.cani", ((ClassCustomButtons) creatorList(c).getItemAtPosition(0)).file.getName());
        // From here a mail app is installed, so the row menu's first entry can mail the file.
        ActivityMainTest.installMailApp(c);
        ListView list = creatorList(c); // the row's menu mails the file
        list.getAdapter().getView(0, null, list).findViewById(R.id.IV_menu).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.LV_list)).performItemClick(null, 0, 0);
        ActivityMainTest.assertMailed(c, ((ClassCustomButtons) list.getItemAtPosition(0)).file);
        c.findViewById(R.id.IV_add).performClick(); // so does the save dialog's list of files
        idle();
        Dialog creator = ShadowDialog.getLatestDialog();
        pickImage(creator.findViewById(R.id.IV_image1), "2.png");
        pickImage(creator.findViewById(R.id.IV_image2), "3.png");
        press(creator, R.id.IV_save);
        // The save dialog lists the existing files; the first row's delete icon opens the same
        // menu, and entry 0 mails that file.
        list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.IV_delete).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.LV_list)).performItemClick(null, 0, 0);
        ActivityMainTest.assertMailed(c, (java.io.File) list.getItemAtPosition(0));
        c.finish();

        CustomView_digital_input led = (CustomView_digital_input) add(100);
        Dialog d = settings();
        pickPin(d, 0, 1001, 12);
        for (String name : files) {
            ListView LV = customLeds(d).findViewById(R.id.LV_list);
            // The list has two entries, and entry 1 is the set saved in the creator.
            assertEquals(2, LV.getCount());
            // Row 0's view is passed in as the recycled view for row 1, so every image has to be
            // replaced by row 1's own.
            View row = LV.getAdapter().getView(1, LV.getAdapter().getView(0, null, LV), LV); // a recycled row
            ClassThreeImages set = (ClassThreeImages) LV.getItemAtPosition(1);
            int[] ids = {R.id.image1, R.id.image2, R.id.image3};
            android.graphics.Bitmap[] own = {set.image1, set.image2, set.image1}; // two images: off shown as disabled
            for (int i = 0; i < 3; i++) {
                android.graphics.drawable.Drawable shown = ((android.widget.ImageView) row.findViewById(ids[i])).getDrawable();
                assertTrue(shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() == own[i]);
            }
            // Picks the set whose file has this name: the LED file on the first pass, the
            // animation on the second.
            for (int k = 0; k < 2; k++) if (((ClassThreeImages) LV.getItemAtPosition(k)).imagesFile.getName().equals(name)) LV.performItemClick(null, k, k);
            idle();
        }
        ok(d);
        // The animation's 250 ms interval is copied into the LED's settings.
        assertEquals(250, led.io.animationDelay);
        ClassServer emulator = run();
        for (double value : new double[]{0, 5}) { // off, and matching no state: disabled, drawn as off
            emulator.set_V_value(12, value);
            tick();
            assertEquals(colours[0], centre(led));
        }
        // While on, the two frames alternate: one of them is drawn now, and the other after 250 ms
        // more of looper time.
        emulator.set_V_value(12, 1); // on: the animation's two frames in turn
        tick();
        int frame = centre(led);
        assertTrue(frame == colours[2] || frame == colours[3]);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(frame == colours[2] ? colours[3] : colours[2], centre(led));
    }
}
