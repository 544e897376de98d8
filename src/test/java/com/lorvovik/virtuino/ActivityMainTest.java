/*
 * Robolectric tests drive ActivityMain through its own views and dialogs: the helpers click the
 * edit, add, widgets and menu icons, tap dialog rows and press confirm buttons, then flush the
 * main looper so that queued work runs before anything is checked. ActivityMain keeps its state in
 * static fields, such as edit mode, the active panel index, the connection state, the enabled
 * servers and the controller. resetStatics therefore runs before each test, and a test calls it
 * again before it starts a second activity. Most helpers read the latest dialog, so each step
 * relies on the step before it having opened the expected window. The tests then check the
 * resulting panels, widgets, database rows, started intents, toasts and the emulator's command
 * buffer.
 */
package com.lorvovik.virtuino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * A fixed phone-sized screen and density keep layout positions, such as the x of 300 checked in
 * the first test, independent of the default device. Native graphics mode gives bitmaps real
 * pixels, which the splash test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ActivityMainTest {

    /**
     * These fields are statics of ActivityMain, not of one activity instance, so a value left by
     * an earlier test or an earlier activity would otherwise carry into the next one.
     */
    @Before
    public void resetStatics() {
        ActivityMain.editMode = false;
        ActivityMain.activePanelIndex = 0;
        ActivityMain.connectionState = 0;
        // Emptied so that no server object from an earlier activity is still listed as enabled.
        ActivityMain.enabledServersList.clear();
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the idle afterwards
     * runs work the startup posted, such as dialogs, before the caller looks. A null intent starts
     * without a project file.
     */
    static ActivityMain start(Intent intent) {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Runs every task now due on the paused main looper; clicks and dialog buttons post work that
     * would not happen without this.
     */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the most recently shown dialog, which may already be dismissed, so callers check
     * isShowing where that matters.
     */
    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A mail app; Robolectric matches an intent's own action, not its selector, so it takes
     * ACTION_SEND too. Each test has its own external storage, so FileProvider's roots are read again.
     */
    static void installMailApp(android.content.Context c) {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        android.content.ComponentName mailApp = new android.content.ComponentName("org.example.mail", "org.example.mail.Compose");
        android.content.IntentFilter mailto = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        // Registers the activity first, because the intent filters below are attached to an
        // activity the package manager already knows.
        shadowOf(c.getPackageManager()).addActivityIfNotPresent(mailApp);
        for (android.content.IntentFilter filter : new android.content.IntentFilter[]{mailto, send}) {
            // Implicit intents sent with startActivity carry CATEGORY_DEFAULT, and they only match
            // filters that declare it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(c.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        }
    }

    /** The file went to a mail app as an attachment that the app can read. */
    static void assertMailed(android.app.Activity from, File file) throws java.io.IOException {
        // Takes the next started intent off the shadow's queue, so an intent started earlier and
        // never read would be returned here instead.
        Intent mailed = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mailed.getAction());
        // Reading the attachment back through the content resolver proves that the URI resolves to
        // the same bytes, not only that a path was passed along.
        android.net.Uri attachment = mailed.getParcelableExtra(Intent.EXTRA_STREAM);
        try (java.io.InputStream in = from.getContentResolver().openInputStream(attachment)) {
            org.junit.Assert.assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** Taps the row of a list dialog (ours use android.R.id.list, AlertDialog items their own list). */
    static void tapRow(Dialog d, int position) {
        // An AlertDialog exposes its list through getListView; other dialogs use
        // android.R.id.list, and R.id.LV_list is tried last.
        ListView lv = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : (ListView) d.findViewById(android.R.id.list);
        if (lv == null) lv = (ListView) d.findViewById(R.id.LV_list);
        // The row view is built straight from the adapter, so the tap does not depend on the row
        // being on screen; the id argument reuses the position.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    /**
     * Presses the positive button; the cast throws if the dialog is not an AlertDialog.
     */
    static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the main menu and taps the entry with this menu ID. */
    static void menu(int menuID) {
        // The edit icon's parent is the top bar, and the menu icon is taken to be its last child.
        ViewGroup bar = (ViewGroup) ActivityMain.IV_edit.getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // the menu icon, last on the bar
        idle();
        Dialog d = latest();
        ListView lv = d.findViewById(android.R.id.list);
        // Entries are matched by menuID rather than by position, so the test does not depend on
        // the menu's order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((ClassMainMenuItem) lv.getAdapter().getItem(i)).menuID == menuID) {
                tapRow(d, i);
                return;
            }
        }
        // A missing entry fails the test instead of tapping some other row.
        throw new AssertionError("no menu entry " + menuID);
    }

    /** Picks a widget type in the add-widget list and closes the settings window it opens. */
    static CustomView_base addWidget(int type) {
        // The row index in the add list equals the index in ADD_WIDGET_LIST whose first column
        // holds the wanted type.
        ActivityMain.IV_add.performClick();
        idle();
        Dialog list = latest();
        for (int i = 0; i < ActivityMain.ADD_WIDGET_LIST.length; i++) {
            if (ActivityMain.ADD_WIDGET_LIST[i][0] == type) {
                tapRow(list, i);
                break;
            }
        }
        Dialog settings = latest();
        // If the tap opened a settings window, that window is the latest dialog and is closed; if
        // nothing new opened, the list is still the latest and is left alone.
        if (settings != list && settings.isShowing()) settings.dismiss();
        idle();
        RelativeLayout panel = ActivityMain.getActivePanel();
        // The new widget is taken to be the panel's last child; null comes back when the panel has
        // no children.
        return panel.getChildCount() == 0 ? null : (CustomView_base) panel.getChildAt(panel.getChildCount() - 1);
    }

    /** A drag in edit mode: press, move, release (the release stores the position). */
    static void drag(View v, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState. The view is moved
        // between press and release so the release handler sees the new x and y; the event
        // coordinates themselves do not matter.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.setX(x);
        v.setY(y);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // Any dialog still showing after the release is closed so that the next helper reads its
        // own dialog.
        Dialog d = latest();
        if (d != null && d.isShowing()) d.dismiss();
        idle();
    }


    /**
     * Depth-first search in child order; returns the first EditText found, or null when the tree
     * has none.
     */
    static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Opens the panels submenu and taps its row. The tests use row 0 to add, 1 to rename, 3 to
     * move left and 5 to delete.
     */
    static void panelsMenu(int item) {
        menu(ActivityMain.MENU_PANELS);
        tapRow(latest(), item);
    }

    /**
     * Panel names in the order the controller returns them from storage, not from the views.
     */
    static String[] panelNames() {
        ArrayList<String> names = new ArrayList<>();
        for (ClassPanel p : ActivityMain.controller.getAllPanels()) names.add(p.name);
        return names.toArray(new String[0]);
    }

    /**
     * Widget types in child order, which is also the drawing order, so later entries lie on top.
     */
    static ArrayList<Integer> types(RelativeLayout panel) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) list.add(((CustomView_base) panel.getChildAt(i)).getType());
        return list;
    }

    @Test
    public void startShowsTheProjectOfAShortcutWithItsPanelsAndWidgets() throws Exception {
        ActivityMain a = start(null);
        // A licence of 1, unlike the 0 in the last test, keeps the free widget and panel limits
        // from refusing the seven widgets added here.
        ActivityMain.version_licence = 1;
        ActivityMain.IV_edit.performClick();
        int[] first = {1500, 100, 301, 600}, second = {500, 2100, 1700};
        float[][] at = {{20, 20}, {300, 20}, {20, 240}, {20, 700}};
        // Each widget is dragged right after it is added; the release stores its position, so the
        // second widget keeps x 300.
        for (int i = 0; i < first.length; i++) drag(addWidget(first[i]), at[i][0], at[i][1]);
        // The second panel goes straight into the database; restart(false) then builds its view so
        // it can be selected.
        ActivityMain.controller.insertPanel(new ClassPanel(0, "Second", 0, 0, 0, null, 1, 0));
        a.restart(false);
        ActivityMain.setEditMode(true);
        // Selecting the last panel makes the next three widgets land on "Second".
        ActivityMain.selectLastPanel();
        for (int t : second) addWidget(t);
        File project = new File(Environment.getExternalStorageDirectory(), "shortcut.vrt");
        // The project file is a plain copy of the app's database file.
        Files.copy(a.getDatabasePath("virtuino2.db").toPath(), project.toPath(), StandardCopyOption.REPLACE_EXISTING);
        a.finish();
        // The database and statics are wiped, so the second activity can get its panels and
        // widgets only from the project file.
        RuntimeEnvironment.getApplication().deleteDatabase("virtuino2.db");
        resetStatics();

        ActivityMain b = start(new Intent(Intent.ACTION_MAIN).putExtra("filename", project.getPath()));
        assertEquals(2, ActivityMain.panelsList.size());
        assertEquals("Second", ActivityMain.panelsList.get(1).name);
        assertEquals(View.VISIBLE, ((View) ActivityMain.tabLine.tabScrollView).getVisibility());
        assertEquals(project.getPath(), ActivityMain.controller.getAppSettings().projectName);
        RelativeLayout p0 = ActivityMain.panelViews.get(0), p1 = ActivityMain.panelViews.get(1);
        // containsAll plus the child count checks the set of types, not their order.
        assertTrue(types(p0).containsAll(java.util.Arrays.asList(1500, 100, 301, 600)) && p0.getChildCount() == 4);
        assertTrue(types(p1).containsAll(java.util.Arrays.asList(500, 2100, 1700)) && p1.getChildCount() == 3);
        // Indexing by type finds the widget dragged to x 300 wherever it ended up in the child
        // order.
        assertEquals(300f, p0.getChildAt(types(p0).indexOf(100)).getX(), 0);
        assertEquals(View.VISIBLE, p0.getVisibility());
        // Only the first panel is visible after a start; other panels are GONE until selected.
        assertEquals(View.GONE, p1.getVisibility());
        Start.writePng(b.getWindow().getDecorView(), "target/start-project.png");

        // A file of 200 zero bytes with a .txt name: the start keeps the two panels already loaded
        // and shows the file-type error toast.
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");   // not a project: refused
        Files.write(text.toPath(), new byte[200]);
        start(new Intent(Intent.ACTION_MAIN).putExtra("filename", text.getPath()));
        assertEquals(2, ActivityMain.panelsList.size());
        assertEquals(b.getString(R.string.load_save_error_file_type), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProjectStartsWithItsSplashImageThenItsWelcomeMessage() {
        ActivityMain a = start(null);
        Bitmap splash = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        splash.eraseColor(Color.BLUE);
        // The splash image and welcome message are saved through the controller, and finish() ends
        // this activity, so the next start has to read them back from storage.
        ActivityMain.controller.updateSplashImage(splash);
        ClassAppSettings settings = ActivityMain.controller.getAppSettings();
        settings.welcomeMessage = "Welcome to the greenhouse";
        ActivityMain.controller.updateAppSettings(settings);
        a.finish();

        start(null);
        Dialog shown = latest();
        assertTrue(shown.isShowing());
        Bitmap image = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, image.getPixel(10, 10));
        // Advancing three seconds of looper time lets the splash close on its own, after which the
        // welcome message is the latest dialog.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(shown.isShowing());
        assertEquals("Welcome to the greenhouse", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void panelsAreAddedRenamedOrderedSwitchedAndDeleted() {
        start(null);
        ActivityMain.IV_edit.performClick();
        idle();
        panelsMenu(0);
        // The add-panel dialog's first text field takes the name; after OK the new panel is active
        // at index 1.
        firstEdit(latest().getWindow().getDecorView()).setText("Kitchen");
        ok(latest());
        assertEquals(1, ActivityMain.activePanelIndex);
        org.junit.Assert.assertArrayEquals(new String[]{"Panel 1", "Kitchen"}, panelNames());
        // The tab bar becomes visible once there are two panels.
        assertEquals(View.VISIBLE, ActivityMain.tabLine.tabScrollView.getVisibility());

        panelsMenu(1);
        firstEdit(latest().getWindow().getDecorView()).setText("Garden");
        ok(latest());
        assertEquals("Garden", ((android.widget.TextView) ActivityMain.tabLine.tabView.getChildAt(1)).getText().toString());

        // Moving the active panel at index 1 left swaps it with "Panel 1", and the active index
        // follows it to 0.
        panelsMenu(3); // move left
        org.junit.Assert.assertArrayEquals(new String[]{"Garden", "Panel 1"}, panelNames());
        assertEquals(0, ActivityMain.activePanelIndex);

        View tab = ActivityMain.tabLine.tabView.getChildAt(1);
        // A tab reacts to the release alone; no press event is sent.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(1, ActivityMain.activePanelIndex);
        assertEquals(View.VISIBLE, ActivityMain.panelViews.get(1).getVisibility());
        assertEquals(View.GONE, ActivityMain.panelViews.get(0).getVisibility());
        ActivityMain.selectFirstPanel();
        assertEquals(0, ActivityMain.activePanelIndex);
        // With two panels, next from 0 goes to 1, and a second next stays at 1, so next does not
        // wrap past the end.
        ActivityMain.selectNextPanel();
        ActivityMain.selectNextPanel();
        assertEquals(1, ActivityMain.activePanelIndex);
        ActivityMain.selectPreviousPanel();
        // Back at index 0, the active panel ID is that of the first entry in panelsList.
        assertEquals(ActivityMain.panelsList.get(0).ID, ActivityMain.getActivePanelID());
        ActivityMain.selectPanelByIndex(1);
        assertEquals(1, ActivityMain.tabLine.getSelectedTabIndex());

        ActivityMain.selectFirstPanel();
        panelsMenu(5);
        // Deleting needs the YES view of the confirmation dialog; afterwards one panel and one
        // panel view remain, and the tab bar is hidden again.
        latest().findViewById(R.id.TV_YES).performClick();
        idle();
        org.junit.Assert.assertArrayEquals(new String[]{"Panel 1"}, panelNames());
        assertEquals(1, ActivityMain.panelViews.size());
        assertEquals(View.GONE, ActivityMain.tabLine.tabScrollView.getVisibility());
        // With one panel left, the delete entry leaves the panel count at 1.
        panelsMenu(5); // the last panel stays
        assertEquals(1, ActivityMain.controller.getAllPanels().size());
    }

    @Test
    public void editModeReachesEveryWidgetAndAnAddedWidgetStaysAfterRestart() {
        ActivityMain a = start(null);
        ActivityMain.IV_edit.performClick();
        assertTrue(ActivityMain.editMode);
        assertEquals(View.VISIBLE, ActivityMain.IV_add.getVisibility());
        int[] added = {1500, 100, -1, 2400};
        for (int t : added) addWidget(t);
        // Once every widget is marked hidden, leaving edit mode shows them as INVISIBLE, and
        // entering it again makes all of them VISIBLE.
        for (CustomView_base w : ActivityMain.getAllWidgets()) w.isHidden = true;
        ActivityMain.IV_edit.performClick();
        assertFalse(ActivityMain.editMode);
        for (CustomView_base w : ActivityMain.getAllWidgets()) assertEquals(View.INVISIBLE, w.getVisibility());
        ActivityMain.IV_edit.performClick();
        for (CustomView_base w : ActivityMain.getAllWidgets()) assertEquals(View.VISIBLE, w.getVisibility());

        // restart(false) rebuilds from storage and drops edit mode; all four added types must come
        // back.
        a.restart(false);
        assertFalse(ActivityMain.editMode);
        ArrayList<Integer> types = types(ActivityMain.getActivePanel());
        assertEquals(4, types.size());
        for (int t : added) assertTrue(types.contains(t));
    }

    @Test
    public void panelWidgetListSelectsMovesClonesAndDeletes() {
        ActivityMain a = start(null);
        ActivityMain.IV_edit.performClick();
        CustomView_base button = addWidget(1500);
        addWidget(100);
        addWidget(500);
        RelativeLayout panel = ActivityMain.getActivePanel();

        ActivityMain.IV_widgets.performClick();
        idle();
        ListView lv = latest().findViewById(R.id.LV_list);
        assertEquals(3, lv.getAdapter().getCount());
        // Rows follow the panel's child order, so row 0 is the button. Bringing it to the front
        // moves it from index 0 to index 2 of 3, and selectedView follows.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.IV_front).performClick();
        assertEquals(2, panel.indexOfChild(button));
        assertEquals(2, ActivityMain.selectedView);
        a.restart(false);
        // After the restart the new order 100, 500, 1500 is read back, so the front move was
        // stored.
        assertEquals(java.util.Arrays.asList(100, 500, 1500), types(ActivityMain.getActivePanel()));
        panel = ActivityMain.getActivePanel();
        ActivityMain.setEditMode(true);

        ActivityMain.IV_widgets.performClick();
        idle();
        lv = latest().findViewById(R.id.LV_list);
        // Row 2 is now the button; sending it to the back puts it at index 0 again.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.IV_back).performClick();
        assertEquals(1500, ((CustomView_base) panel.getChildAt(0)).getType());
        button = (CustomView_base) panel.getChildAt(0);

        ActivityMain.IV_widgets.performClick();
        idle();
        // Tapping a row selects that widget and opens its action list, in which row 1 copies and
        // row 2 deletes.
        tapRow(latest(), 0); // select: the actions of that widget
        assertEquals(0, ActivityMain.selectedView);
        tapRow(latest(), 1); // copy
        assertEquals(4, panel.getChildCount());
        CustomView_base copy = (CustomView_base) panel.getChildAt(3);
        assertEquals(1500, copy.getType());
        // The copy is appended as the last child and gets its own database ID, so the buttons
        // table holds two rows for this panel.
        assertTrue(copy.getDatabaseID() != button.getDatabaseID());
        assertEquals(2, ActivityMain.controller.getAllButtons(ActivityMain.getActivePanelID()).size());

        ActivityMain.IV_widgets.performClick();
        idle();
        tapRow(latest(), 0);
        tapRow(latest(), 2); // delete
        // Deleting needs the YES confirmation; the original button's view and row go, and only the
        // copy's row remains.
        latest().findViewById(R.id.TV_YES).performClick();
        idle();
        assertEquals(3, panel.getChildCount());
        assertEquals(-1, panel.indexOfChild(button));
        assertEquals(1, ActivityMain.controller.getAllButtons(ActivityMain.getActivePanelID()).size());
        assertEquals(copy.getDatabaseID(), ActivityMain.controller.getAllButtons(ActivityMain.getActivePanelID()).get(0).ID);
    }

    @Test
    public void everyMainMenuEntryReachesItsScreenOrDialog() {
        ActivityMain a = start(null);
        // Server 1 is given status 1 and saved before the menu is used; the connect entry later
        // gets a server with ID 1.
        ClassServer emulator = ActivityMain.controller.getOneServer(1);
        emulator.status = 1;
        ActivityMain.controller.updateServer(emulator);
        ActivityMain.IV_edit.performClick();
        // Each row holds a menu ID, the activity it must start and the TYPE extra it must carry;
        // -1 matches getIntExtra's default, so it means that no TYPE was given.
        Object[][] screens = {{ActivityMain.MENU_SERVERS, ActivityServers.class, -1}, {ActivityMain.MENU_LOAD, ActivityLoadSave.class, 0},
                {ActivityMain.MENU_SAVE, ActivityLoadSave.class, 1}, {ActivityMain.MENU_LEDS, ActivityButtonsCreator.class, 0},
                {ActivityMain.MENU_BUTTONS, ActivityButtonsCreator.class, 1}, {ActivityMain.MENU_ANIMATIONS, ActivityButtonsCreator.class, 2},
                {ActivityMain.MENU_SIGNATURE, ActivitySignature.class, -1}, {ActivityMain.MENU_ABOUT, ActivityAboutCreator.class, -1},
                {ActivityMain.MENU_SMS_HISTORY, ActivitySmsHistory.class, -1}, {ActivityMain.MENU_BUY, ActivityBuy.class, -1},
                {ActivityMain.MENU_ACTIVATION, ActivityBuyActivation.class, -1}};
        for (Object[] e : screens) {
            menu((Integer) e[0]);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals("menu " + e[0], ((Class<?>) e[1]).getName(), started.getComponent().getClassName());
            assertEquals("menu " + e[0], (int) (Integer) e[2], started.getIntExtra("TYPE", -1));
        }
        int[] dialogs = {ActivityMain.MENU_PANELS, ActivityMain.MENU_PEOPLE, ActivityMain.MENU_SENSORS, ActivityMain.MENU_MORE_SETTINGS,
                ActivityMain.MENU_SOUNDS, ActivityMain.MENU_PASSWORDS, ActivityMain.MENU_EMAIL, ActivityMain.MENU_SETTINGS};
        for (int id : dialogs) {
            menu(id);
            // The entry must have opened its own showing dialog; the main menu list itself still
            // being the latest dialog fails the check.
            assertTrue("menu " + id, latest().isShowing() && !(latest().findViewById(android.R.id.list) != null
                    && ((ListView) latest().findViewById(android.R.id.list)).getAdapter() instanceof ListAdapterMainMenu));
        }
        // the settings dialog is the latest: keep the screen on, start at boot
        Dialog settings = latest();
        // The first group with a CheckBox child holds the settings checkboxes; per the comment
        // above, children 0 and 2 are keep-screen-on and start-at-boot.
        ViewGroup form = findCheckParent(settings.getWindow().getDecorView());
        form.getChildAt(0).performClick();
        form.getChildAt(2).performClick();
        ok(settings);
        assertEquals(1, ActivityMain.controller.getUserSettings().keepScreenON);
        // After OK the keep-screen-on setting is both stored and applied to this window's flags.
        assertTrue((a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1, BootUpReceiver.loadStartUpStatus(a));

        menu(ActivityMain.MENU_EMAIL);
        // Rows 1 and 2 of the email dialog open the email users and email history screens.
        tapRow(latest(), 1);
        assertEquals(ActivityEmailUsers.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        menu(ActivityMain.MENU_EMAIL);
        tapRow(latest(), 2);
        assertEquals(ActivityEmailHistory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        int[] toasts = {ActivityMain.MENU_ALARMS, ActivityMain.MENU_LOCK};
        for (int id : toasts) {
            // The toast record is reset first, so a toast from an earlier step cannot satisfy the
            // check.
            org.robolectric.shadows.ShadowToast.reset();
            menu(id);
            assertNotNull("menu " + id, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        menu(ActivityMain.MENU_MODIFY);
        assertTrue(ActivityMain.modifiedMode);
        // MENU_MODIFY toggles, so the second tap turns modified mode off again; MENU_CONNECT
        // toggles connectionState between 1 and 0 in the same way.
        menu(ActivityMain.MENU_MODIFY);
        menu(ActivityMain.MENU_CONNECT);
        assertEquals(1, ActivityMain.connectionState);
        assertNotNull(ActivityMain.getServerByID(1));
        menu(ActivityMain.MENU_CONNECT);
        assertEquals(0, ActivityMain.connectionState);
        menu(ActivityMain.MENU_EXIT);
        assertTrue(a.isFinishing());
    }

    /**
     * Depth-first search that returns the first ViewGroup with a direct CheckBox child, or null
     * when there is none.
     */
    static ViewGroup findCheckParent(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i) instanceof android.widget.CheckBox) return g;
                ViewGroup r = findCheckParent(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void pinsAndCommandsGoToTheEmulatorsBufferInTheWireFormat() throws Exception {
        start(null);
        ActivityMain.connectServer(1);
        ClassServer emulator = ActivityMain.getServerByID(1);
        assertEquals(ActivityServers.SERVER_TYPE_EMULATOR, emulator.type);
        // The buffer is emptied so the commands below are at indexes 0, 1 and 2.
        emulator.commandsBufferList.clear();

        // The arguments are server ID, pin mode, pin, value and text. Mode 1001 writes a V
        // command, and pin 5 is padded to two digits, giving "!V05=12.5$".
        ActivityMain.setPinValue(1, 1001, 5, 12.5, "12.5");
        assertEquals("!V05=12.5$", emulator.commandsBufferList.get(0));
        assertEquals(12.5, ActivityMain.getPinValue(1, 1001, 5), 0);
        // getPinValueUnit hands back a copy, so writing 99 into it leaves the stored 12.5
        // unchanged.
        ActivityMain.getPinValueUnit(1, 1001, 5).value = 99; // a copy
        assertEquals(12.5, ActivityMain.getPinValue(1, 1001, 5), 0);
        // Pin mode 300 maps to a Q query for pin 13; mode -1 maps to no command at all, an empty
        // string.
        assertEquals("!Q13=?$", ActivityMain.getInfoCommandByPinMode(300, 13));
        ActivityMain.sendCommandToArduino('Q', 13, "?", 1);
        assertEquals("!Q13=?$", emulator.commandsBufferList.get(1));
        // Mode 2001 sends the text as a T command, and getTextValue then returns it for pin 4 on
        // server 1.
        ActivityMain.setPinValue(1, 2001, 4, 0, "hi");
        assertEquals("!T04=hi$", emulator.commandsBufferList.get(2));
        assertEquals("hi", ActivityMain.getTextValue(4, 1));
        assertEquals("", ActivityMain.getInfoCommandByPinMode(-1, 3));
        // Server 7 is not connected, so the read falls back to NO_VALUE.
        assertEquals(ActivityMain.NO_VALUE, ActivityMain.getPinValue(7, 1001, 5), 0);

        // The command is sent from a worker thread; after join, the idle runs anything it posted
        // to the main thread.
        Thread worker = new Thread(() -> ActivityMain.sendCommandToArduino('D', 2, "1", 1));
        worker.start();
        worker.join();
        idle();
        // Resetting the refresh delay lets this tick process the buffer now, after which pin 2 in
        // mode 1002 reads 1.
        emulator.resetRefreshDelay();
        emulator.serverTick();
        assertEquals(1, ActivityMain.getPinValue(1, 1002, 2), 0);
        // Ends the connection opened at the start of this test.
        ActivityMain.disconnect();
    }

    @Test
    public void aWrongActivationCodeLeavesTheFreeVersionAndItsLimits() {
        ActivityMain a = start(null);
        assertEquals(0, ActivityMain.version_licence);
        menu(ActivityMain.MENU_ACTIVATION);
        // The activation screen is built from the intent the menu entry started.
        ActivityBuyActivation buy = Robolectric.buildActivity(ActivityBuyActivation.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) buy.findViewById(R.id.ET_productID)).setText("abcdefghij");
        // The code "abcdefghij" is refused; the licence stays 0 both in the static field and in
        // the stored preferences.
        buy.findViewById(R.id.BT_activate).performClick();
        idle();
        assertFalse(ActivityMain.check_buy_or_activation_code("12345"));
        assertEquals(0, ActivityMain.version_licence);
        assertEquals(0, new ClassDatabasePreferenses(a).getVersionLicence());

        ActivityMain.IV_edit.performClick();
        // Index 0 of widgetAvailableCount_free is the free widget limit and index 1 is the free
        // panel limit.
        int limit = ActivityMain.widgetAvailableCount_free[0];
        // Types alternate starting with 1500, so for an even limit half the widgets are 1500,
        // matching the limit / 2 rows read back below.
        for (int i = 0; i < limit; i++) addWidget(i % 2 == 0 ? 1500 : 100);
        assertEquals(limit, ActivityMain.getAllWidgets().size());
        ActivityMain.IV_add.performClick();
        idle();
        // At the limit the add icon opens the pro version dialog, which has a BT_buy view, instead
        // of the widget list.
        assertNotNull(latest().findViewById(R.id.BT_buy)); // the pro version's intro, not the list
        latest().dismiss();
        ActivityMain.IV_widgets.performClick();
        idle();
        tapRow(latest(), 0);
        // Copying is refused at the limit in the same way, and the widget count does not change.
        tapRow(latest(), 1); // copy
        assertNotNull(latest().findViewById(R.id.BT_buy));
        assertEquals(limit, ActivityMain.getAllWidgets().size());
        assertEquals(limit / 2, ActivityMain.controller.getAllButtons(ActivityMain.getActivePanelID()).size());

        // Panels are added with their default names until the free panel limit is reached; one
        // more add shows the buy dialog and the panel count stays at the limit.
        while (ActivityMain.panelsList.size() < ActivityMain.widgetAvailableCount_free[1]) {
            panelsMenu(0);
            ok(latest());
        }
        panelsMenu(0);
        assertNotNull(latest().findViewById(R.id.BT_buy));
        assertEquals(ActivityMain.widgetAvailableCount_free[1], ActivityMain.controller.getAllPanels().size());
    }
}
