/*
 * Drives ActivityMain under Robolectric against local servers. Each test inserts server rows and
 * widgets, restarts the panel, connects through the ActivityServers screen and waits for values to
 * arrive and commands to leave. The helpers share the field main and the list cleanups; launch
 * must run before any helper that reads main or panelID. Waiting mixes idling the paused main
 * looper with real sleeps, because servers answer on worker threads and sockets.
 */
package com.lorvovik.virtuino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BoardStandIn;
import standin.IotCloudStandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Run mode: each server type connected from ActivityMain through ActivityServers, with a value
 * display that shows what the remote side holds and a toggle button whose command reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServersRunTest {

    /**
     * Each server a test starts adds its stop here; tearDown runs them only after disconnect and
     * the idle, so the app has stopped talking before the servers close.
     */
    private final ArrayList<Runnable> cleanups = new ArrayList<>();
    private ActivityMain main;

    @After
    public void tearDown() {
        ActivityMain.disconnect();
        idle(600);                              // a Bluetooth server closes its link 500 ms later
        for (Runnable r : cleanups) r.run();
    }

    //============================================================== helpers
    static void idle(long millis) {
        // Robolectric's paused main looper runs posted tasks only when idled; idleFor advances its
        // clock by millis and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and lets worker threads answer) until the condition holds. */
    static boolean runUntil(BooleanSupplier condition, long realMillis) throws InterruptedException {
        // The deadline is in real time, while each pass also advances looper time by 100 ms, so
        // replies from worker threads and the UI updates they post both get to run. One last idle
        // and check follow the deadline; the result is returned rather than asserted, so
        // runUntil(() -> false, n) serves as a plain wait.
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        idle(100);
        return condition.getAsBoolean();
    }

    ActivityMain launch() {
        // setup drives create, start and resume; the idle then runs what the activity posts while
        // starting.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(100);
        return main;
    }

    /**
     * All widgets go on the first panel in panelsList.
     */
    int panelID() { return ActivityMain.panelsList.get(0).ID; }

    /** A value display of (serverID, pinMode, pin), inserted as the add-widget path does. */
    ClassComponentValueDisplay addValueDisplay(int serverID, int pinMode, int pin) {
        ClassComponentValueDisplay io = new ClassComponentValueDisplay();
        io.serverID = serverID;
        io.pinMode = pinMode;
        io.pin = pin;
        io.decimal = 1;
        io.panelID = panelID();
        // The insert returns the new row id, kept in ID; each test calls main.restart(false) after
        // its inserts so the panel picks the rows up.
        io.ID = (int) ActivityMain.controller.insertValueDisplay(io);
        return io;
    }

    /** A toggle button (value_ON 1) of (serverID, pinMode, pin), right of the display. */
    ClassComponentButton addToggleButton(int serverID, int pinMode, int pin) {
        // The constructor takes main, so launch must have run first.
        ClassComponentButton io = new ClassComponentButton(main);
        io.serverID = serverID;
        io.pinMode = pinMode;
        io.pin = pin;
        io.type = 1;
        io.x = 240;
        io.size = 150;
        io.panelID = panelID();
        // The three images come from the first row of ClassImages.buttons, and the disabled image
        // reuses the normal one.
        io.imageNormal = android.graphics.BitmapFactory.decodeResource(main.getResources(), ClassImages.buttons[0][1]);
        io.imagePushed = android.graphics.BitmapFactory.decodeResource(main.getResources(), ClassImages.buttons[0][2]);
        io.imageNormalOn = android.graphics.BitmapFactory.decodeResource(main.getResources(), ClassImages.buttons[0][0]);
        io.imageDisabled = io.imageNormal;
        io.ID = (int) ActivityMain.controller.insertButton(io);
        return io;
    }

    /**
     * Buttons are matched by pin because the ThingSpeak test places several of them; the test
     * fails when no button has that pin.
     */
    static CustomView_button button(int pin) {
        for (CustomView_base w : ActivityMain.getAllWidgets())
            if (w instanceof CustomView_button && ((CustomView_button) w).io.pin == pin) return (CustomView_button) w;
        throw new AssertionError("no button on pin " + pin);
    }

    /**
     * Returns the first widget of the type, so it suits tests with one widget of that kind.
     */
    static <T> T widget(Class<T> type) {
        for (CustomView_base w : ActivityMain.getAllWidgets()) if (type.isInstance(w)) return type.cast(w);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The value a value display draws. */
    static double shown(CustomView_valueDisplay display) {
        // Reads the private field displayedValue by reflection, so renaming it in
        // CustomView_valueDisplay breaks these tests.
        return ReflectionHelpers.<Double>getField(display, "displayedValue");
    }

    static void tap(View v) {
        // Both events carry down time t; the up is stamped 50 ms later at the same point (5,5)
        // inside the view. Sending them through dispatchTouchEvent lets the view's touch listeners
        // and its own touch handling see a full press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Opens ActivityServers from the main menu, as the user does. */
    ActivityServers openServers() {
        // The menu opener is taken as the last child of the bar holding IV_edit, so a change in
        // that bar's layout order changes which view is clicked.
        ViewGroup bar = (ViewGroup) ActivityMain.IV_edit.getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle(100);
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The item is found by menuID rather than by position. Its click starts
            // ActivityServers by intent, which Robolectric records instead of launching, so the
            // activity is built from that recorded intent.
            if (((ClassMainMenuItem) list.getAdapter().getItem(i)).menuID == ActivityMain.MENU_SERVERS) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        ActivityServers servers = Robolectric.buildActivity(ActivityServers.class, next).setup().get();
        idle(100);
        return servers;
    }

    /** The connect button of ActivityServers: builds enabledServersList and starts the loop. */
    static void clickConnect(ActivityServers servers) {
        // The same button disconnects when already connected, which the HTTP test uses to stop the
        // loop.
        servers.findViewById(R.id.IV_ok).performClick();
        idle(100);
    }

    /** Ticks the "enabled" box of the server's row, as the user does. */
    static void enableRow(ActivityServers servers, int serverID) {
        ListView list = servers.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by server ID, and the box is clicked only while unchecked, so a
            // second call leaves it enabled.
            if (((ClassServer) list.getAdapter().getItem(i)).ID != serverID) continue;
            View row = list.getAdapter().getView(i, null, list);
            CheckBox box = row.findViewById(R.id.CB_enable);
            if (!box.isChecked()) box.performClick();
        }
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free loopback port; closing the socket releases
        // it for the app, the emulator or nothing at all.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { return s.getLocalPort(); }
    }

    static String httpGet(int port, String target) throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(3000);
            OutputStream out = s.getOutputStream();
            // A minimal HTTP/1.1 GET with the command string as the path. The reply is read line
            // by line until the server closes the connection; the 3 s timeout turns a stalled
            // server into an exception.
            out.write(("GET /" + target + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            StringBuilder sb = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) sb.append(line).append('\n');
            return sb.toString();
        }
    }

    /** Edit mode on, ActivityServers, "+", WiFi board, its dialog filled and saved, the row enabled; back to run mode. */
    int addWifiServerThroughDialog(int port, String password, int protocol) {
        ActivityMain.IV_edit.performClick();
        ActivityServers servers = openServers();
        servers.findViewById(R.id.IV_add).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.LV_list);
        // Position 1 of the server type list is the type saved as SERVER_TYPE_VIRTUINO, as the
        // assertion after saving checks.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ET_ip)).setText("127.0.0.1 ");     // the dialog trims what it checks
        ((EditText) dialog.findViewById(R.id.ET_port)).setText("" + port);
        ((EditText) dialog.findViewById(R.id.ET_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.ET_refresh_time)).setText("0.3");
        // A protocol is picked, the first entry, only when protocol is 0; for any other value the
        // dialog keeps its default, which the assertion below must then match, as in the raw TCP
        // test with 100. The short refresh time keeps polling frequent within the tests' waits.
        if (protocol == 0) {
            dialog.findViewById(R.id.TV_protocol).performClick();
            ListView protocols = ShadowDialog.getLatestDialog().findViewById(R.id.LV_list);
            protocols.performItemClick(protocols.getAdapter().getView(0, null, protocols), 0, 0);
        }
        dialog.findViewById(R.id.IV_OK).performClick();
        ArrayList<ClassServer> all = ActivityMain.controller.getAllServers(0);
        // The server just saved is taken as the last row of getAllServers(0).
        ClassServer saved = all.get(all.size() - 1);
        assertEquals(ActivityServers.SERVER_TYPE_VIRTUINO, saved.type);
        assertEquals(protocol, saved.protocol);
        enableRow(servers, saved.ID);
        // Leaving ActivityServers and toggling IV_edit again returns main to run mode before the
        // caller adds widgets.
        servers.findViewById(R.id.IV_back).performClick();
        ActivityMain.IV_edit.performClick();
        assertTrue(!ActivityMain.editMode);
        return saved.ID;
    }

    BoardStandIn startBoard(int protocol, String password) throws Exception {
        // The stop is queued as soon as the board starts, so tearDown stops it even when an
        // assertion fails later.
        final BoardStandIn board = new BoardStandIn(0, protocol, password);
        board.start();
        cleanups.add(board::stop);
        return board;
    }

    //============================================================== emulator
    @Test
    public void emulatorConnectsFromServersScreenAndAnswersOnItsLanPort() throws Exception {
        launch();
        addValueDisplay(1, 400, 36);           // A36 of the emulator is the constant 2
        addToggleButton(1, 1001, 5);
        main.restart(false);
        int port = freePort();

        ActivityServers servers = openServers();
        ListView list = servers.findViewById(R.id.list);
        // Row 0 is the emulator with server ID 1, which enableRow and getServerByID(1) below rely
        // on.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);   // the emulator row
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ET_emulator_port)).setText("" + port);
        ((EditText) dialog.findViewById(R.id.ET_password)).setText("1234");
        CheckBox lan = dialog.findViewById(R.id.CB_serverMode);
        // The LAN box is what lets httpGet reach the emulator on the chosen port below; it is
        // clicked only while unchecked.
        if (!lan.isChecked()) lan.performClick();
        dialog.findViewById(R.id.IV_OK).performClick();
        enableRow(servers, 1);
        clickConnect(servers);

        // connectionState is 1 once the connect button has run and 0 after disconnecting, as the
        // HTTP test checks.
        assertEquals(1, ActivityMain.connectionState);
        ClassServer emulator = ActivityMain.getServerByID(1);
        assertTrue(emulator instanceof ClassServerEmulator);
        if (emulator.ip.length() <= 8) { emulator.ip = "127.0.0.1"; emulator.settingsChanged(); }  // a host with only lo
        final CustomView_valueDisplay display = widget(CustomView_valueDisplay.class);
        assertTrue(runUntil(() -> shown(display) == 2, 3000));

        tap(widget(CustomView_button.class));
        assertTrue(runUntil(() -> emulator.get_V_value(5) == 1, 3000));

        String reply = "";
        long end = System.currentTimeMillis() + 3000;
        // The first requests may fail while the emulator's listener starts, so connection errors
        // are retried every 50 ms for up to 3 s until the reply carries the V05 frame.
        while (!reply.contains("!V05=") && System.currentTimeMillis() < end) {
            try { reply = httpGet(port, "1234!V05=?$!A36=?$"); } catch (java.io.IOException e) { Thread.sleep(50); }
        }
        assertTrue(reply, reply.contains("!V05=1") && reply.contains("!A36=2$"));
        // A request with password 4321 instead of 1234 gets the frame !E00=5$, the same frame the
        // TCP board returns for a wrong password in the dialog test.
        assertTrue(httpGet(port, "4321!V05=?$").contains("!E00=5$"));
        assertTrue(httpGet(port, "1234!T01=hi$").contains("!T01=hi$"));   // text to a terminal channel
        // The text frame is echoed and kept in terminalBufferList at index 1, its channel number.
        assertEquals("hi", emulator.terminalBufferList[1]);
    }

    //============================================================== WiFi board
    @Test
    public void wifiBoardOverHttpShowsItsValueTakesACommandAndDisconnectStopsTheLoop() throws Exception {
        BoardStandIn board = startBoard(BoardStandIn.PROTOCOL_HTTP, "1234");
        board.setV(6, 42.5);
        launch();
        int id = addWifiServerThroughDialog(board.getPort(), "1234", 0);
        addValueDisplay(id, 1001, 6);
        addToggleButton(id, 1001, 5);
        main.restart(false);
        clickConnect(openServers());

        assertTrue(ActivityMain.getServerByID(id) instanceof ClassServerWeb);
        final CustomView_valueDisplay display = widget(CustomView_valueDisplay.class);
        assertTrue(runUntil(() -> shown(display) == 42.5, 5000));
        // Adding the unchanged server to the enabled list again must keep the value already read,
        // which is checked right after.
        ActivityServers.addServerToEnabledServersList(ActivityMain.controller.getOneServer(id));   // the dialog's OK, no change
        assertEquals(42.5, ActivityMain.getPinValue(id, 1001, 6), 0);
        // Requests begin with the password followed by '!'; the message shows the request when the
        // check fails.
        assertTrue(board.getLastRequest(), board.getLastRequest().startsWith("1234!"));
        tap(widget(CustomView_button.class));
        assertTrue(runUntil(() -> board.getV(5) == 1, 5000));

        clickConnect(openServers());                 // the same button disconnects
        assertEquals(0, ActivityMain.connectionState);
        assertTrue(ActivityMain.enabledServersList.isEmpty());
        // The first wait lets a request already sent finish; the count must then stay the same for
        // 1.5 s, which shows the polling loop stopped.
        runUntil(() -> false, 400);                  // a request in flight ends
        int count = board.getRequestCount();
        runUntil(() -> false, 1500);
        assertEquals(count, board.getRequestCount());
    }

    /** The WiFi dialog's test button against the board: what TV_status shows, and its colour. */
    @Test
    public void wifiDialogTestButtonShowsTheFirmwareOrTheWrongPassword() throws Exception {
        BoardStandIn http = startBoard(BoardStandIn.PROTOCOL_HTTP, "1234"), tcp = startBoard(BoardStandIn.PROTOCOL_TCP, "1234");
        launch();
        ActivityMain.IV_edit.performClick();
        ActivityServers servers = openServers();
        String[] seen = new String[4];
        int[] colour = new int[4];
        // Four runs: k 0 and 1 use the HTTP board, 2 and 3 the TCP board; even k sends the right
        // password 1234, odd k the wrong 0000.
        for (int k = 0; k < 4; k++) {
            servers.findViewById(R.id.IV_add).performClick();
            ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.LV_list);
            types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.ET_ip)).setText("127.0.0.1");
            ((EditText) dialog.findViewById(R.id.ET_port)).setText("" + (k < 2 ? http : tcp).getPort());
            ((EditText) dialog.findViewById(R.id.ET_password)).setText(k % 2 == 0 ? "1234" : "0000");
            // Protocol 0 is picked only for the HTTP board; the TCP runs keep the dialog's
            // default.
            if (k < 2) {
                dialog.findViewById(R.id.TV_protocol).performClick();
                ListView protocols = ShadowDialog.getLatestDialog().findViewById(R.id.LV_list);
                protocols.performItemClick(protocols.getAdapter().getView(0, null, protocols), 0, 0);
            }
            final android.widget.TextView status = dialog.findViewById(R.id.TV_status);
            dialog.findViewById(R.id.BT_connect).performClick();
            final String waiting = servers.getString(R.string.server_wait_sending_data);
            // The status is polled until it is neither empty nor the waiting text; its background
            // is then cast to ColorDrawable to read the colour.
            assertTrue(runUntil(() -> status.getText().length() > 0 && !status.getText().toString().equals(waiting), 5000));
            seen[k] = status.getText().toString();
            colour[k] = ((android.graphics.drawable.ColorDrawable) status.getBackground()).getColor();
            dialog.dismiss();
        }
        int green = android.graphics.Color.parseColor("#01DF01"), red = android.graphics.Color.parseColor("#FE2E2E");
        // For the HTTP board the status is readable text, while for the TCP board it starts with
        // the raw reply: the firmware string or the !E00=5$ frame. Green marks success and red the
        // wrong password.
        assertEquals("Connected, firmware: 1.0 board stand-in", seen[0]);
        assertEquals(green, colour[0]);
        assertEquals("Server found - Wrong password", seen[1]);
        assertEquals(red, colour[1]);
        assertTrue(seen[2], seen[2].startsWith("1.0 board stand-in"));
        assertEquals(green, colour[2]);
        assertTrue(seen[3], seen[3].startsWith("!E00=5$"));
        assertEquals(red, colour[3]);
    }

    @Test
    public void wifiBoardOverRawTcpKeepsAnalogValuesInTheDigitalArray() throws Exception {
        BoardStandIn board = startBoard(BoardStandIn.PROTOCOL_TCP, "");
        board.setAnalog(2, 512);
        launch();
        // Protocol 100 must be the dialog's default, because the helper picks no protocol for any
        // value but 0.
        int id = addWifiServerThroughDialog(board.getPort(), "", 100);
        addValueDisplay(id, 400, 2);
        addToggleButton(id, 300, 13);
        main.restart(false);
        clickConnect(openServers());

        final ClassServer server = ActivityMain.getServerByID(id);
        final CustomView_valueDisplay display = widget(CustomView_valueDisplay.class);
        assertTrue(runUntil(() -> shown(display) == 512, 5000));
        // The reading of 512 is also found in the digital value array at index 2.
        assertEquals(512, server.getDigitalIOValue(2), 0);
        tap(widget(CustomView_button.class));
        assertTrue(runUntil(() -> board.getDigital(13) == 1, 5000));

        // A fresh copy from the database with protocol set to 0 acts as the dialog's OK on the
        // running server. Afterwards the live server's analog state array must still hold
        // numberOfAnalogMemoryValues entries.
        ClassServer changed = ActivityMain.controller.getOneServer(id);   // the dialog's OK on a live server
        changed.protocol = 0;
        ActivityServers.addServerToEnabledServersList(changed);
        assertEquals(ActivityMain.numberOfAnalogMemoryValues, server.virtualMemoryAnalog_stateUnit.length);
    }

    //============================================================== Bluetooth board
    /**
     * The device's side of the RFCOMM link: reads the frames the app writes into the shadow
     * socket and answers each with BoardStandIn.createResponse. It stays alive (a dead writer
     * breaks the app's pipe) and never closes the feeder.
     */
    static class BluetoothBoardThread extends Thread {
        /**
         * The BoardStandIn answers each frame; createResponse is its only method used here.
         */
        final BoardStandIn board;
        final PipedInputStream fromApp;
        final PipedOutputStream toApp;
        volatile boolean running = true;

        BluetoothBoardThread(BoardStandIn board, BluetoothSocket socket) {
            this.board = board;
            // What the app writes arrives in the sink, and what is written to the feeder is what
            // the app reads.
            this.fromApp = shadowOf(socket).getOutputStreamSink();
            this.toApp = shadowOf(socket).getInputStreamFeeder();
            // A daemon thread left blocked on read cannot keep the JVM running after the tests.
            setDaemon(true);
        }

        @Override
        public void run() {
            StringBuilder buffer = new StringBuilder();
            byte[] bytes = new byte[256];
            while (running) {
                try {
                    int n = fromApp.read(bytes);
                    if (n > 0) buffer.append(new String(bytes, 0, n, StandardCharsets.ISO_8859_1));
                    // Frames end at '$'; text before the first '!' is dropped, and a frame with no
                    // '!' gets no reply. For "x!V05=1$", "!V05=1$" goes to createResponse and its
                    // answer goes back to the app.
                    for (int end; (end = buffer.indexOf("$")) >= 0; ) {
                        String frame = buffer.substring(0, end + 1);
                        buffer.delete(0, end + 1);
                        int start = frame.indexOf('!');
                        if (start < 0) continue;
                        toApp.write(board.createResponse(frame.substring(start)).getBytes(StandardCharsets.ISO_8859_1));
                        toApp.flush();
                    }
                } catch (IOException e) {                  // the app's writer thread ended: wait for the next one
                    try { Thread.sleep(20); } catch (InterruptedException ie) { return; }
                }
            }
        }

        /**
         * Clearing running and interrupting ends the loop at its next check or sleep; join waits
         * at most 2 s. The last step of the Bluetooth test and its cleanup both call this, and a
         * second call just returns.
         */
        void finish() {
            running = false;
            interrupt();
            try { join(2000); } catch (InterruptedException ignored) { }
        }
    }

    @Test
    public void bluetoothBoardInStreamModeConnectsToTheBondedDeviceAndExchangesFrames() throws Exception {
        bluetoothBoardExchangesFrames(1, ClassServerBluetoothMode1.class);
    }

    @Test
    public void bluetoothBoardInStandardModeExchangesConfirmedFrames() throws Exception {
        bluetoothBoardExchangesFrames(0, ClassServerBluetooth_new.class);
    }

    void bluetoothBoardExchangesFrames(int connectionMode, Class<?> serverClass) throws Exception {
        String mac = "00:11:22:33:44:55";
        // The shadow adapter is enabled and given one bonded device with this MAC, the same MAC
        // passed to insertServer below.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("HC-05");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The link thread reads from this socket's shadow streams from before launch, so it is
        // already listening when the app opens its connection.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        BoardStandIn board = new BoardStandIn(0, BoardStandIn.PROTOCOL_HTTP, "");
        board.setV(6, 42.5);
        final BluetoothBoardThread link = new BluetoothBoardThread(board, socket);
        link.start();
        cleanups.add(() -> { link.finish(); ShadowBluetoothDevice.reset(); });

        launch();
        // Only connectionMode differs between the two Bluetooth tests; the class the app creates
        // for it is compared with serverClass after connecting.
        int id = (int) ActivityMain.controller.insertServer(new ClassServer(-1, ActivityServers.SERVER_TYPE_BLUETOOTH, mac, 0, "",
                "HC-05", 0, 1, 1, "", "", 0.3, 0, "", 80, 0, -1, -1, 1, 2, 0, 0, connectionMode, 0, 0, 0, -1));
        addValueDisplay(id, 1001, 6);
        addToggleButton(id, 1001, 5);
        main.restart(false);
        clickConnect(openServers());

        assertEquals(serverClass, ActivityMain.getServerByID(id).getClass());
        final CustomView_valueDisplay display = widget(CustomView_valueDisplay.class);
        assertTrue(runUntil(() -> shown(display) == 42.5, 5000));
        tap(widget(CustomView_button.class));
        assertTrue(runUntil(() -> board.getV(5) == 1, 5000));

        // the board goes away: the dead link is dropped and the next tick connects again
        final ClassServer server = ActivityMain.getServerByID(id);
        // The current mConnectedThread is read by reflection; after the link thread ends, the test
        // waits up to 8 s for a different object in that field.
        final Object deadLink = ReflectionHelpers.getField(server, "mConnectedThread");
        link.finish();
        assertTrue(runUntil(() -> ReflectionHelpers.getField(server, "mConnectedThread") != deadLink, 8000));
    }

    //============================================================== IoT cloud
    IotCloudStandIn startCloud() throws Exception {
        IotCloudStandIn cloud = new IotCloudStandIn(0);
        cloud.start();
        cleanups.add(cloud::stop);
        return cloud;
    }

    @Test
    public void thingSpeakChannelFieldsShowAndTakeValues() throws Exception {
        IotCloudStandIn cloud = startCloud();
        // Channel 7 has a read key and a write key, and field 1 starts at 21.5, the value the
        // display must show.
        cloud.addChannel(7, "READKEY", "WRITEKEY");
        cloud.addEntry(7, 1, "21.5");
        launch();
        // what the ThingSpeak dialog saves: url, read key, channel, write key, update time 0.5 s
        int id = (int) ActivityMain.controller.insertServer(new ClassServer(-1, ActivityServers.SERVER_TYPE_THINGSPEAK, cloud.getBaseUrl(),
                80, "READKEY", "cloud", 0, 500, 1, "7", "WRITEKEY", 0.3, 0, "", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0, 0, 0, -1));
        addValueDisplay(id, 100, 0);          // field1
        addToggleButton(id, 100, 1);          // field2
        addToggleButton(id, 100, 0);          // field1
        addToggleButton(id, 100, 2);          // field3
        main.restart(false);
        clickConnect(openServers());

        assertTrue(ActivityMain.getServerByID(id) instanceof ClassServerIoT);
        final CustomView_valueDisplay display = widget(CustomView_valueDisplay.class);
        assertTrue(runUntil(() -> shown(display) == 21.5, 5000));
        tap(button(1));
        // Written values reach the cloud with three decimals, so the toggle's 1 arrives as
        // "1.000".
        assertTrue(runUntil(() -> "1.000".equals(cloud.getLastValue(7, 2)), 5000));

        // a chart's import of field1 since midnight UTC (CustomView_chart calls getServerData so)
        long midnight = java.time.LocalDate.now(java.time.ZoneOffset.UTC).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        final ClassDatabaseStat stat = new ClassDatabaseStat(main, "import_test.db");
        final boolean[] done = {false};
        ((ClassServerIoT) ActivityMain.getServerByID(id)).getServerData(0, midnight, stat, 0, () -> done[0] = true);
        assertTrue(runUntil(() -> done[0], 5000));
        assertTrue(cloud.getLastRequest(), cloud.getLastRequest().contains("%2000:00:00"));
        // The one entry added for field 1 becomes the one value stored in the database.
        assertEquals(1, stat.getValuesCount());

        // field2, field3 and field1 again written while the post of field1 is in flight: its success clears only what it sent
        final ClassServerIoT server = (ClassServerIoT) ActivityMain.getServerByID(id);
        // updateInActive must turn true after the first tap, so the taps that follow happen while
        // that post waits for its answer.
        synchronized (cloud) {                   // the cloud answers nothing until the block ends
            tap(button(0));
            assertTrue(runUntil(() -> server.updateInActive, 3000));
            tap(button(1));                      // field2 back to 0
            tap(button(2));
            tap(button(0));                      // field1 toggled back before its post is answered
        }
        // After the block ends, all later changes must still reach the cloud: field2 back at
        // 0.000, field3 at 1.000 and field1 at 1.000.
        assertTrue(runUntil(() -> "0.000".equals(cloud.getLastValue(7, 2)) && "1.000".equals(cloud.getLastValue(7, 3))
                && "1.000".equals(cloud.getLastValue(7, 1)), 5000));
    }

    @Test
    public void talkbackButtonQueuesItsCommandOnTheCloud() throws Exception {
        IotCloudStandIn cloud = startCloud();
        cloud.addTalkback(9, "TBKEY");
        launch();
        int id = (int) ActivityMain.controller.insertServer(new ClassServer(-1, ActivityServers.SERVER_TYPE_TALKBACK, cloud.getBaseUrl(),
                80, "TBKEY", "talkback", 0, 30, 1, "9", "", 1, 0, "", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0, 0, 0, -1));
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeResource(main.getResources(), ClassImages.buttons[0][1]);
        // The talkback button is inserted directly, with command "LED ON" and the same image in
        // all four image slots.
        ActivityMain.controller.insertTextButton(new ClassComponentTalkbackButton(-1, id, 0, 0, panelID(), image, image, image, image,
                0, 0, 150, -1, 0, id, "LED ON", 0, "", "", new ArrayList<String>(), 0, 0));
        main.restart(false);
        clickConnect(openServers());

        assertTrue(ActivityMain.getServerByID(id) instanceof ClassServerIoT);
        tap(widget(CustomView_talkback_button.class));
        assertTrue(runUntil(() -> cloud.getTalkbackCommands(9).contains("LED ON"), 5000));
        // Once the command reaches talkback 9, commandsBufferList must become empty.
        assertTrue(runUntil(() -> ActivityMain.getServerByID(id).commandsBufferList.isEmpty(), 3000));
    }

    //============================================================== error paths
    int insertWifi(int port, String password, int protocol) {
        return (int) ActivityMain.controller.insertServer(new ClassServer(-1, ActivityServers.SERVER_TYPE_VIRTUINO, "127.0.0.1", port, password,
                "board", 0, 3, 1, "", "", 0.3, 0, "", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0, 0, protocol, -1));
    }

    @Test
    public void wifiErrorsWrongPasswordNoAnswerAndBoardErrorFrame() throws Exception {
        BoardStandIn board = startBoard(BoardStandIn.PROTOCOL_HTTP, "1234");
        board.setV(6, 42.5);
        launch();
        final int wrongPassword = insertWifi(board.getPort(), "0000", 0);
        // Nothing listens on a port from freePort, so this server never gets an answer.
        final int closedPort = insertWifi(freePort(), "", 100);
        final int badPin = insertWifi(board.getPort(), "1234", 0);
        final AtomicInteger inFlight = new AtomicInteger(), most = new AtomicInteger();
        // This subclass records in most the highest number of createResponse calls running at
        // once, sleeps 100 ms so overlapping calls would show, and puts a message frame and a
        // firmware frame before the usual reply.
        BoardStandIn chatty = new BoardStandIn(0, BoardStandIn.PROTOCOL_HTTP, "") {   // a slow board that adds a message and its firmware
            @Override public String createResponse(String data) {
                most.accumulateAndGet(inFlight.incrementAndGet(), Math::max);
                try { Thread.sleep(100); } catch (InterruptedException ignored) { }
                inFlight.decrementAndGet();
                return "!M00=hello$!C00=fw 2$" + super.createResponse(data);
            }
        };
        chatty.setV(6, 7.5);
        chatty.start();
        cleanups.add(chatty::stop);
        final int talking = insertWifi(chatty.getPort(), "", 0);
        addValueDisplay(talking, 1001, 6);
        addValueDisplay(wrongPassword, 1001, 6);
        addValueDisplay(closedPort, 1001, 6);
        addValueDisplay(badPin, 1001, 120);      // the board has pins 0..99 only
        main.restart(false);
        clickConnect(openServers());
        assertEquals(5, ActivityMain.RL_connection_bar.getChildCount());    // the connect icon and four status icons

        final ClassServer a = ActivityMain.getServerByID(wrongPassword), b = ActivityMain.getServerByID(closedPort),
                c = ActivityMain.getServerByID(badPin);
        final String e5 = main.getString(R.string.error_command_5), e1 = main.getString(R.string.error_command_1);
        assertTrue(a.lastErrorMessage, runUntil(() -> e5.equals(a.lastErrorMessage), 5000));
        // With the wrong password, the pin value read back is 1e-07, not the board's 42.5.
        assertEquals(1e-07, ActivityMain.getPinValue(wrongPassword, 1001, 6), 0);
        assertTrue(c.lastErrorMessage, runUntil(() -> e1.equals(c.lastErrorMessage), 5000));
        // no answer: after communicationAttempts failures the queue is dropped and the error icon set
        assertTrue(runUntil(() -> b.errorStatus == 3, 8000));
        // The message shows the buffer text when it holds no "Error"; the status icon is checked
        // after the error status.
        assertTrue(b.errorsBuffer, b.errorsBuffer.contains("Error"));
        assertTrue(runUntil(() -> b.statusIconState == 1, 3000));
        // M and C frames in a reply: their messages are shown, the frames after them are read and the requests go on
        assertTrue(runUntil(() -> ActivityMain.getPinValue(talking, 1001, 6) == 7.5, 5000));
        int count = chatty.getRequestCount();
        assertTrue(runUntil(() -> chatty.getRequestCount() > count + 1, 5000));
        // HTTP: a tick while a request is in flight starts no second one
        ClassServer t = ActivityMain.getServerByID(talking);
        // The wait for no request in flight comes first, so the two serverTick calls start from
        // idle; most must still be 1 at the end, which shows the board never served two requests
        // at once during the whole test.
        assertTrue(runUntil(() -> !t.responseInActive, 3000));
        ActivityMain.setPinValue(talking, 1001, 5, 1, "1");
        t.serverTick();
        t.serverTick();
        assertTrue(runUntil(() -> chatty.getV(5) == 1, 5000));
        assertEquals(1, most.get());
        // ShadowToast records every toast: the M frame's text and the C frame's firmware both
        // appear, the firmware prefixed by the server name "board".
        assertTrue(ShadowToast.showedToast("hello"));
        assertTrue(ShadowToast.showedToast("board: Connected \nFirmware ver: fw 2"));
    }
}
