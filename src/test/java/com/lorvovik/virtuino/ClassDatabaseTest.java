/*
 * Checks that widgets, servers and projects written through the app's screens come back from the
 * database controller as they were stored. It builds on ActivityMainTest's static helpers (start,
 * addWidget, drag, menu, types, latest, idle), and before each test it runs that class's
 * resetStatics, so static state left by one test does not leak into the next. The project test
 * redirects Environment's data directory to a temporary folder holding a link to the app's real
 * data directory, and puts the old value back in a finally block.
 */
package com.lorvovik.virtuino;

import static com.lorvovik.virtuino.ActivityMainTest.addWidget;
import static com.lorvovik.virtuino.ActivityMainTest.drag;
import static com.lorvovik.virtuino.ActivityMainTest.idle;
import static com.lorvovik.virtuino.ActivityMainTest.latest;
import static com.lorvovik.virtuino.ActivityMainTest.menu;
import static com.lorvovik.virtuino.ActivityMainTest.start;
import static com.lorvovik.virtuino.ActivityMainTest.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ClassDatabaseTest {
    /**
     * JUnit deletes the temporary folder after each test, together with the link made in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void resetStatics() {
        // A fresh ActivityMainTest instance is created only to reuse its reset of ActivityMain's
        // statics.
        new ActivityMainTest().resetStatics();
    }

    @Test
    public void aWidgetIsInsertedReadBackMovedClearedAndDeleted() {
        ActivityMain a = start(null);
        ActivityMain.IV_edit.performClick();
        // The active panel's ID keys every controller query below; panelID + 1 is used as a panel
        // with nothing stored.
        int panelID = ActivityMain.getActivePanelID();
        CustomView_base led = addWidget(100);
        CustomView_base button = addWidget(1500);

        ArrayList<ClassComponentButton> buttons = ActivityMain.controller.getAllButtons(panelID);
        assertEquals(1, buttons.size());
        ClassComponentButton stored = buttons.get(0);
        // The stored row carries the database ID the view holds, and server 1, which is the
        // emulator.
        assertEquals(button.getDatabaseID(), stored.ID);
        assertEquals(1, stored.serverID);
        // The stored image is compared by width with the widget's normal image, which shows the
        // image is saved along with the widget.
        assertEquals(((CustomView_button) button).io.imageNormal.getWidth(), stored.imageNormal.getWidth());
        ClassComponentDigitalInput storedLed = ActivityMain.controller.getAllDigIO(panelID).get(0);
        assertEquals(led.getDatabaseID(), storedLed.ID);
        // A new LED stores every default LED state.
        assertEquals(ClassLedState.getLedDefaultStates().size(), storedLed.ledStatesList.size());
        assertEquals(0, ActivityMain.controller.getAllButtons(panelID + 1).size());

        // A drag in edit mode writes the new position at once, so re-reading gives 120, 60.
        drag(button, 120, 60);
        stored = ActivityMain.controller.getAllButtons(panelID).get(0);
        assertEquals(120, stored.x, 0);
        assertEquals(60, stored.y, 0);

        button.saveToPanel(ActivityMain.controller); // the record still holds its ID: the insert takes a new one
        buttons = ActivityMain.controller.getAllButtons(panelID);
        assertEquals(2, buttons.size());
        // The two rows now have different IDs.
        assertTrue(buttons.get(0).ID != buttons.get(1).ID);

        // Clearing server 1 from the components sets serverID to -1 in both the LED table and the
        // button table.
        ActivityMain.clearServerFromComponents(1, 0);
        assertEquals(-1, ActivityMain.controller.getAllDigIO(panelID).get(0).serverID);
        assertEquals(-1, ActivityMain.controller.getAllButtons(panelID).get(0).serverID);

        // Deleting the view removes only its own row; the copy made by saveToPanel stays.
        button.onDelete();
        assertEquals(1, ActivityMain.controller.getAllButtons(panelID).size());
        assertTrue(ActivityMain.controller.getAllButtons(panelID).get(0).ID != button.getDatabaseID());
        // Restarting rebuilds the panel from the database, so the LED and the surviving button
        // copy are shown, in that order.
        a.restart(false);
        assertEquals(Arrays.asList(100, 1500), types(ActivityMain.getActivePanel()));
    }

    @Test
    public void aServerIsSavedChangedAndReadBackThroughTheServersScreen() {
        start(null);
        ActivityMain.editMode = true;
        ActivityServers servers = Robolectric.buildActivity(ActivityServers.class).setup().get();
        // -1 opens the dialog for a new server.
        servers.showServerSettingsDialog(-1);
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.ET_server_name)).setText("Board");
        ((EditText) d.findViewById(R.id.ET_ip)).setText("127.0.0.1");
        ((EditText) d.findViewById(R.id.ET_port)).setText("8000");
        ((EditText) d.findViewById(R.id.ET_cmdStart)).setText("<");
        d.findViewById(R.id.IV_OK).performClick();
        idle();

        ClassServer saved = null;
        for (ClassServer s : ActivityMain.controller.getAllServers(0)) if (s.name.equals("Board")) saved = s;
        assertNotNull(saved);
        // ID 1 belongs to the emulator (checked below), so a saved server gets a higher ID.
        assertTrue(saved.ID > 1);
        assertEquals("127.0.0.1", saved.ip);
        assertEquals(8000, saved.port);
        // The start character is stored apart from the server row and read back with
        // getServerCommandCharacters.
        assertEquals("<", ActivityMain.controller.getServerCommandCharacters(saved.ID).cmdStart);

        // Opening the dialog with the saved ID fills in the stored values; only the port is
        // changed.
        servers.showServerSettingsDialog(saved.ID);
        d = latest();
        assertEquals("Board", ((EditText) d.findViewById(R.id.ET_server_name)).getText().toString());
        ((EditText) d.findViewById(R.id.ET_port)).setText("8001");
        d.findViewById(R.id.IV_OK).performClick();
        idle();
        ClassServer changed = ActivityMain.controller.getOneServer(saved.ID);
        assertEquals(8001, changed.port);
        assertEquals("Board", changed.name);
        assertEquals(ActivityServers.SERVER_TYPE_EMULATOR, ActivityMain.controller.getOneServer(1).type);
        // An unknown ID gives null.
        assertNull(ActivityMain.controller.getOneServer(999));
    }

    @Test
    public void aProjectIsSavedToAFileAndLoadedBack() throws Exception {
        // The load/save screen finds the live database under Environment.getDataDirectory() + /data/<package>.
        File dataRoot = tmp.newFolder("android-data");
        // Creates data/<package> under the temporary root as a symbolic link to the app's real
        // data directory, so the screen's path leads to the live database.
        new File(dataRoot, "data").mkdirs();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Files.createSymbolicLink(new File(dataRoot, "data/" + app.getPackageName()).toPath(), new File(app.getApplicationInfo().dataDir).toPath());
        // DIR_ANDROID_DATA is a private static, so it is swapped through reflection; the finally
        // block restores it even when saveAndLoad fails.
        File androidData = ReflectionHelpers.getStaticField(Environment.class, "DIR_ANDROID_DATA");
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataRoot);
        try {
            saveAndLoad();
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", androidData);
        }
    }

    private void saveAndLoad() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Without these grants the project file could not be written to or read from external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityMain a = start(null);
        ActivityMain.IV_edit.performClick();
        // The dragged button's x of 100 is checked again after the load.
        drag(addWidget(1500), 100, 40);
        addWidget(301);

        menu(ActivityMain.MENU_SAVE);
        ActivityLoadSave save = Robolectric.buildActivity(ActivityLoadSave.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) save.findViewById(R.id.ET_filename)).setText("");
        save.findViewById(R.id.IV_save).performClick();
        assertTrue(!save.isFinishing());   // an empty name is refused
        ((EditText) save.findViewById(R.id.ET_filename)).setText("demo");
        save.findViewById(R.id.IV_save).performClick();
        idle();
        // The project lands in the projects folder of external storage with the .vrt extension
        // added, and the settings record the name "demo.vrt".
        File project = new File(Environment.getExternalStorageDirectory(), ActivityMain.projects_folder + "demo.vrt");
        assertTrue(project.length() > 0);
        assertTrue(save.isFinishing());
        assertEquals("demo.vrt", ActivityMain.controller.getAppSettings().projectName);

        // Deleting one widget and adding another makes the panel differ from the file, so the load
        // has something to undo.
        ActivityMain.getAllWidgets().get(0).onDelete();
        addWidget(500);
        menu(ActivityMain.MENU_LOAD);
        ActivityLoadSave load = Robolectric.buildActivity(ActivityLoadSave.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        ListView files = load.findViewById(R.id.list);
        // The file list shows exactly the one saved project.
        assertEquals(1, files.getAdapter().getCount());
        ActivityMainTest.installMailApp(load); // the row's menu mails the project
        // IV_delete opens the row's menu, and its first entry mails the project.
        files.getAdapter().getView(0, null, files).findViewById(R.id.IV_delete).performClick();
        ((ListView) latest().findViewById(R.id.LV_list)).performItemClick(null, 0, 0);
        ActivityMainTest.assertMailed(load, project);
        // Clicking the row loads the file and closes the screen.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        idle();

        assertTrue(load.isFinishing());
        ArrayList<Integer> shown = types(ActivityMain.getActivePanel());
        assertEquals(2, shown.size());
        assertTrue(shown.containsAll(Arrays.asList(1500, 301)));
        // The button is found by its type's index in the list, and its x must still be 100.
        assertEquals(100, ActivityMain.getActivePanel().getChildAt(shown.indexOf(1500)).getX(), 0);
        // After a load the settings hold the file's absolute path and edit mode is off.
        assertEquals(project.getAbsolutePath(), ActivityMain.controller.getAppSettings().projectName);
        assertTrue(!ActivityMain.editMode);
    }
}
