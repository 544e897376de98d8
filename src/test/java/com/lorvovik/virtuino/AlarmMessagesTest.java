/*
 * Runs an alarm widget end to end through the app's own menus and dialogs and checks what crossing
 * its limit produces: a stored and listed alarm, an SMS and a phone call, a mail, sounds, and the
 * history screens. setUp starts a GreenMail SMTP server with a STARTTLS relay in front of it,
 * points ActivityMain's static SMTP host and port at the relay, grants SMS and call permissions,
 * registers a telephony binder, and launches ActivityMain; tearDown undoes each of these. Each
 * test sets things up with the helpers (addPerson, addRecipient, setAccount,
 * addAlarmWidgetAndConnect) and then calls crossLimit, which writes 80 to the watched emulator pin
 * and advances the main looper. The helpers find each dialog with ShadowDialog.getLatestDialog, so
 * every step must open its dialog before the next step looks for it.
 */
package com.lorvovik.virtuino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Binder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * An alarm widget (type 3600) in run mode on the emulator server: crossing its limit stores and
 * lists an alarm, mails the recipients through SMTP over STARTTLS (a test mail server on
 * 127.0.0.1 behind a TLS front) and texts and calls the people list. Everything is entered through
 * the app's menus, dialogs and screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AlarmMessagesTest {
    /**
     * GreenMail SMTP server on a free port; the relay forwards decrypted sessions to it, and one
     * test also points the app straight at its plain port.
     */
    private GreenMail mail;
    /**
     * Listening socket of the STARTTLS relay; closing it in tearDown makes accept throw, which
     * ends the accept thread.
     */
    private ServerSocket tlsFront;
    /**
     * The JVM default SSLContext saved before startTlsFront replaces it, so tearDown can put it
     * back.
     */
    private SSLContext defaultTls;
    private ActivityController<ActivityMain> launched;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        // Port 0 with dynamicPort lets GreenMail pick a free port on the loopback address.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        // The login and password here must match what setAccount types, or authentication through
        // the relay fails.
        mail.setUser("panel@example.org", "panel@example.org", "secret");
        // The app reads these statics, so they must be set before it sends mail; the port is the
        // relay's, which forces the STARTTLS path.
        ActivityMain.smtpHost = "127.0.0.1";
        ActivityMain.smtpPort = startTlsFront();
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants the app's SMS sending and ACTION_CALL steps would not run under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        // Robolectric has no telephony service: SmsManager.getDefault().divideMessage asks "isms"
        // for the preferred subscription, so a phone with one SIM answers here.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? (Object) false
                        : method.getName().equals("asBinder") ? new Binder() : null));
        // The activity is launched only after the SMTP statics, the permissions and the telephony
        // service are in place.
        launched = Robolectric.buildActivity(ActivityMain.class).setup();
        main = launched.get();
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the activity first stops it before the servers it may still use go away.
        launched.destroy();
        // The static host outlives the activity, so it is reset here, before the next test runs.
        ActivityMain.smtpHost = "";
        mail.stop();
        // Closing the front makes accept() throw, which ends the accept loop thread.
        tlsFront.close();
        // Restores the default TLS context so later tests in the same JVM do not trust the test
        // key.
        SSLContext.setDefault(defaultTls);
    }

    @Test
    public void alarmWidgetStoresListsTextsAndCalls() {
        // The third argument ticks the person's calls box, so the alarm both texts and calls
        // 5550101.
        addPerson("Ann", "5550101", true);
        // false: SMS on, mail off, so this test needs no account or recipient.
        addAlarmWidgetAndConnect(false);
        crossLimit();

        // A single crossing stores exactly one alarm; its value text has two decimals, so 80 reads
        // "80.00".
        ArrayList<ClassAlarmStored> stored = ActivityMain.controllerAlarm.getAllAlarmStored(0);
        assertEquals(1, stored.size());
        assertEquals("Tank", stored.get(0).name);
        assertEquals("80.00", stored.get(0).valueAsText);
        assertEquals(View.VISIBLE, ActivityMain.IV_alarm.getVisibility());
        // Raising the alarm opens a dialog whose list uses ListAdapter_alarm_info and shows that
        // single alarm.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertTrue(list.getAdapter() instanceof ListAdapter_alarm_info);
        assertEquals(1, list.getAdapter().getCount());

        // The text goes out through the multipart send path that the isms proxy in setUp enables,
        // so the shadow records it as multipart.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5550101", sms.getDestinationAddress());
        assertTrue(sms.getParts().get(0).startsWith("Level high"));
        // The call is an ACTION_CALL intent to the person's number, taken from the activities
        // started by main.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());

        // The SMS history menu starts ActivitySmsHistory; it is built here from the captured
        // intent so that its list can be read.
        menu(ActivityMain.MENU_SMS_HISTORY);
        Activity history = Robolectric.buildActivity(ActivitySmsHistory.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView smsList = history.findViewById(R.id.LV_smsList);
        assertEquals(2, smsList.getAdapter().getCount()); // the SMS and the logged call

        // clearing the listed alarm reaches clearAlarm once the list is empty
        list.getAdapter().getView(0, null, list).findViewById(R.id.IV_clear).performClick();
        // Once the last alarm is cleared, the store is empty and the alarm icon is hidden.
        assertEquals(0, ActivityMain.controllerAlarm.getAllAlarmStored(0).size());
        assertEquals(View.GONE, ActivityMain.IV_alarm.getVisibility());
    }

    @Test
    public void anAlarmRaisedWhileTheListIsOpenSoundsToo() {
        // ShadowMediaPlayer needs a media info provider to accept a data source; the default
        // MediaInfo is enough here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        addAlarmWidgetAndConnect(false);
        crossLimit();
        // Writing 0 drops the pin back under the limit, so the next crossLimit raises a fresh
        // alarm while the list dialog is still open.
        ActivityMain.setPinValueToMemoryOnly(1, 1001, 0, 0, "0");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        crossLimit();
        // The open list now shows two rows, so it was refreshed by the second alarm, and a player
        // was created for its sound.
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).getAdapter().getCount());
        assertNotNull(ActivityMain.alarmPlayer);
    }

    @Test
    public void alarmWidgetMailsTheRecipients() throws Exception {
        // Both the account and the recipient have to be in place before the alarm fires, because
        // the widget mails at once (its delay is set to 0).
        setAccount("panel@example.org", "secret");
        addRecipient("ops@example.org", true);
        addAlarmWidgetAndConnect(true);
        crossLimit();

        // Mail goes out off the main thread and through the relay, so the test waits up to 10 s
        // for one message.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        jakarta.mail.internet.MimeMessage got = mail.getReceivedMessages()[0];
        assertEquals("ops@example.org", got.getAllRecipients()[0].toString());
        // The subject is the "Alarm" typed into the account form's third field followed by the
        // widget name "Tank".
        assertEquals("Alarm Tank", got.getSubject());
        assertTrue(((String) got.getContent()).startsWith("Level high"));
        // awaitEmailLog polls the mail log; status 1 is shown in the history as sent successfully.
        ClassEmailInfo logged = awaitEmailLog();
        assertEquals(1, logged.status);

        // The history row's status text must match email_send_successfully, both in the history
        // screen's adapter and in a ListAdapter_Email built directly from the log.
        View row = openEmailHistoryRow();
        assertEquals(main.getString(R.string.email_send_successfully), ((TextView) row.findViewById(R.id.TV_status)).getText().toString());
        row = new ListAdapter_Email(main, ActivityMain.controller.getAllEmailMessages(-1)).getView(0, null, new ListView(main)); // its twin adapter
        assertEquals(main.getString(R.string.email_send_successfully), ((TextView) row.findViewById(R.id.TV_status)).getText().toString());
    }

    @Test
    public void mailErrorsAndDisabledFeatures() throws Exception {
        // a recipient whose send flag is off gets nothing and nothing is logged
        addRecipient("off@example.org", false);
        // Mail is on for the widget, but the only recipient has its send box cleared, so the log
        // stays empty.
        addAlarmWidgetAndConnect(true);
        crossLimit();
        assertEquals(0, ActivityMain.controller.getAllEmailMessages(-1).size());

        // with a recipient but no sender account the message is logged as failed
        addRecipient("ops@example.org", true);
        // Resetting the pin to 0 and waiting makes the next crossing a new alarm, this time with a
        // recipient that can be mailed.
        ActivityMain.setPinValueToMemoryOnly(1, 1001, 0, 0, "0");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        crossLimit();
        // With no sender account the send fails: status 0, a single log entry, and nothing reaches
        // GreenMail.
        assertEquals(0, awaitEmailLog().status);
        assertEquals(1, ActivityMain.controller.getAllEmailMessages(-1).size());
        assertEquals(0, mail.getReceivedMessages().length);

        // a mail server that offers no STARTTLS gets no password and no message
        setAccount("panel@example.org", "secret");
        // GreenMail's own port speaks plain SMTP and never advertises STARTTLS.
        ActivityMain.smtpPort = mail.getSmtp().getPort();
        // awaitEmailLog returns the first entry of the log, so the old failure is deleted first
        // and the entry read next belongs to this attempt.
        ActivityMain.controller.deleteEmailMessage(awaitEmailLog().ID);
        ActivityMain.setPinValueToMemoryOnly(1, 1001, 0, 0, "0");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        crossLimit();
        // The attempt is logged as failed and GreenMail still holds no message.
        assertEquals(0, awaitEmailLog().status);
        assertEquals(0, mail.getReceivedMessages().length);

        // hiding the alarms item of the main menu (114) in edit mode disables the alarms
        ActivityMain.controllerAlarm.deleteAlarmStored(0);
        // In edit mode the main menu rows show a hide toggle (image2); clicking it on the alarms
        // row sets disableAlarm to 1.
        ActivityMain.IV_edit.performClick();
        ListView menu = openMenu();
        View row = menu.getAdapter().getView(position(menu, ActivityMain.MENU_ALARMS), null, menu);
        row.findViewById(R.id.image2).performClick();
        assertEquals(1, ActivityMain.projectSettings.disableAlarm);
        // Edit mode is left before the crossing, because alarms only fire in run mode.
        ActivityMain.IV_edit.performClick();
        ActivityMain.setPinValueToMemoryOnly(1, 1001, 0, 0, "0");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        crossLimit();
        assertEquals(0, ActivityMain.controllerAlarm.getAllAlarmStored(0).size());
    }

    @Test
    public void aNewProjectsSoundsAreListedAndTheAlarmPlaysTheChosenOne() throws Exception {
        // A 500 ms duration gives the player something to play, so the preview and the alarm
        // report that they are playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        menu(ActivityMain.MENU_SOUNDS);
        ListView sounds = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // A new project lists six sounds, with Beep in the first row.
        assertEquals(6, sounds.getAdapter().getCount());
        View row = sounds.getAdapter().getView(0, null, sounds);
        assertEquals("Beep", ((TextView) row.findViewById(R.id.TV_soundName)).getText().toString());
        // Tapping the row's icon starts a preview, and the icon switches to the stop drawable.
        row.findViewById(R.id.IV_icon).performClick();
        assertEquals(R.drawable.icon_stop, shadowOf(((ImageView) row.findViewById(R.id.IV_icon)).getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().dismiss();

        // Row 3 of the sound list is chosen as the alarm's sound.
        addAlarmWidgetAndConnect(false, 3); // the alarm's sound: Chime
        crossLimit();
        assertTrue(ActivityMain.alarmPlayer.isPlaying());
        // The alarm plays a copy written to the cache directory under a name starting with
        // "alarm"; its bytes must equal the raw chime resource.
        File played = main.getCacheDir().listFiles((dir, name) -> name.startsWith("alarm"))[0];
        try (InputStream chime = main.getResources().openRawResource(R.raw.chime)) {
            assertArrayEquals(chime.readAllBytes(), Files.readAllBytes(played.toPath()));
        }
    }

    //---------------------------------------------------------------------------------------------

    /** Edit mode, add an alarm widget (V0 of the emulator == 80), save its settings, leave edit mode, connect the emulator. */
    private void addAlarmWidgetAndConnect(boolean email) {
        // -1 keeps whatever sound the new widget already has.
        addAlarmWidgetAndConnect(email, -1);
    }

    /** The same with the sound list's row soundRow chosen as the alarm's sound (-1: left as it is). */
    private void addAlarmWidgetAndConnect(boolean email, int soundRow) {
        ActivityMain.IV_edit.performClick();
        ActivityMain.IV_add.performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Looks up the row of type 3600 in ADD_WIDGET_LIST, because the add dialog lists the rows
        // in that order; if 3600 is absent the loop runs off the array and throws.
        int position = 0;
        while (ActivityMain.ADD_WIDGET_LIST[position][0] != 3600) position++;
        types.performItemClick(null, position, position);
        // The settings dialog is shown through the looper, so it has to be idled before
        // getLatestDialog returns it.
        ShadowLooper.idleMainLooper();
        Dialog settings = ShadowDialog.getLatestDialog();
        // edit() matches an EditText whose tag is the label string, so this typing depends on the
        // dialog tagging its fields with their labels.
        edit(settings, R.string.ios_alarm_value).setText("80");
        edit(settings, R.string.ios_name).setText("Tank");
        edit(settings, R.string.ios_alarm_message).setText("Level high");
        check(settings, R.string.ios_notify_sms).setChecked(true);
        check(settings, R.string.ios_notify_email).setChecked(email);
        // Both delays are 0, so the SMS and the mail go out on the first crossing without waiting.
        edit(settings, R.string.ios_alarm_sms_delay).setText("0");
        edit(settings, R.string.ios_alarm_email_delay).setText("0");
        // Finds the TextView that shows the sound label; its parent row's TV_ios_value opens the
        // sound list, and soundRow is clicked in that list.
        for (TextView label : views(settings.getWindow().getDecorView(), TextView.class))
            if (soundRow >= 0 && main.getString(R.string.ios_alarm_sound).equals(label.getText().toString())) {
                ((View) label.getParent()).findViewById(R.id.TV_ios_value).performClick();
                ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.LV_list)).performItemClick(null, soundRow, soundRow);
            }
        // OK saves the widget, and the second edit click returns to run mode.
        settings.findViewById(R.id.TV_ios_ok).performClick();
        ActivityMain.IV_edit.performClick();

        // The first stored server is the emulator; status 1 and the enabled list are set here as
        // the servers screen would set them, then the connection is started.
        ClassServer emulator = ActivityMain.controller.getAllServers(0).get(0);
        emulator.status = 1;
        ActivityServers.addServerToEnabledServersList(emulator);
        ActivityMain.startConnection();
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS); // alarms are held 3 s after a connect
    }

    /**
     * Listens on 127.0.0.1 as a mail provider does: it offers STARTTLS with the test server's key,
     * then relays the encrypted session to the plain test server. The app's TLS trusts that key.
     */
    private int startTlsFront() throws Exception {
        // GreenMail's dummy keystore supplies the key for the relay, and the same store is loaded
        // as trust material, so a client using this context accepts the relay's certificate.
        KeyStore keys = new DummySSLServerSocketFactory().getKeyStore();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The keystore's password is passed when loading its key.
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // The current default is saved before being replaced; the app's TLS then uses the default
        // context, which now trusts the test key.
        defaultTls = SSLContext.getDefault();
        SSLContext.setDefault(tls);
        // Port 0 takes any free port; backlog 5; bound to loopback only.
        tlsFront = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // The accept loop runs until tearDown closes the socket; each client gets its own relay
        // thread, so sessions can overlap.
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = tlsFront.accept();
                    new Thread(() -> relay(client, tls)).start();
                }
            } catch (Exception closed) {
            }
        }).start();
        return tlsFront.getLocalPort();
    }

    private void relay(Socket client, SSLContext tls) {
        // try-with-resources closes both the client socket and the GreenMail connection however
        // the relay ends.
        try (Socket plain = client; Socket server = new Socket("127.0.0.1", mail.getSmtp().getPort())) {
            OutputStream out = plain.getOutputStream();
            out.write("220 front\r\n".getBytes(StandardCharsets.US_ASCII));
            // Plain-text phase: EHLO is answered with the STARTTLS capability and any other
            // command with 503. A client that never asks for STARTTLS never reaches GreenMail, and
            // a client that disconnects makes readLine throw, which ends the relay.
            for (String line; !(line = readLine(plain.getInputStream())).equalsIgnoreCase("STARTTLS"); )
                out.write((line.toUpperCase().startsWith("EHLO") ? "250-front\r\n250 STARTTLS\r\n" : "503 STARTTLS first\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write("220 go ahead\r\n".getBytes(StandardCharsets.US_ASCII));
            // Wraps the already open socket in server mode with autoClose true; the handshake
            // starts at the first read or write on the secure socket.
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), true);
            secure.setUseClientMode(false);
            // GreenMail's 220 greeting is dropped because the client already had one; the client's
            // EHLO sent after the handshake is answered by GreenMail itself.
            readLine(server.getInputStream()); // the test server's own greeting
            // One thread copies each direction; join waits until the server-to-client side has
            // finished as well.
            Thread back = new Thread(() -> pipe(server, secure));
            back.start();
            pipe(secure, server);
            back.join();
        } catch (Exception closed) {
        }
    }

    /**
     * Reads a byte at a time so that nothing past the line is consumed; a buffered reader could
     * swallow the first bytes of the TLS handshake. CR characters are dropped, and end of stream
     * throws EOFException.
     */
    private static String readLine(InputStream in) throws java.io.IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) if (c < 0) throw new java.io.EOFException(); else if (c != '\r') line.append((char) c);
        return line.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            // Copies until end of stream, then half-closes the other socket so its peer sees the
            // end too.
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (Exception closed) {
        }
    }

    private void crossLimit() {
        // Writes 80 on V0 of server 1, equal to the alarm value typed into the widget, then gives
        // the app 500 ms to react.
        ActivityMain.setPinValueToMemoryOnly(1, 1001, 0, 80, "80");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private ClassEmailInfo awaitEmailLog() throws InterruptedException {
        // 200 tries 50 ms apart give up to 10 s; returns the first entry of the first non-empty
        // log.
        for (int i = 0; i < 200; i++) {
            ArrayList<ClassEmailInfo> log = ActivityMain.controller.getAllEmailMessages(-1);
            if (log.size() > 0) return log.get(0);
            Thread.sleep(50);
        }
        throw new AssertionError("nothing logged");
    }

    private View openEmailHistoryRow() {
        // Entry 2 of the email menu opens the mail history, and the screen is built from the
        // intent it starts.
        menu(ActivityMain.MENU_EMAIL);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Activity history = Robolectric.buildActivity(ActivityEmailHistory.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.LV_smsList);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    private void setAccount(String account, String password) {
        // Entry 0 of the email menu is the account form; its EditTexts, in tree order, are the
        // account, the password and a third field set to "Alarm".
        menu(ActivityMain.MENU_EMAIL);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<EditText> fields = views(form.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        fields.get(2).setText("Alarm");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(account, ActivityMain.controller.getEmailUserSettings().emailAccount);
    }

    private void addRecipient(String email, boolean send) {
        // Entry 1 starts the recipients screen; imageView1 opens the add form, and the address
        // goes into its ET_phoneNumber field.
        menu(ActivityMain.MENU_EMAIL);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Activity users = Robolectric.buildActivity(ActivityEmailUsers.class, shadowOf(main).getNextStartedActivity()).setup().get();
        users.findViewById(R.id.imageView1).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ET_phoneNumber)).setText(email);
        ((CheckBox) form.findViewById(R.id.CB_send)).setChecked(send);
        form.findViewById(R.id.IV_OK).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void addPerson(String name, String number, boolean calls) {
        menu(ActivityMain.MENU_PEOPLE);
        // The second child of the list's parent opens the add-person form; the third check box of
        // that form is the calls flag.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.list).getParent();
        content.getChildAt(1).performClick();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<EditText> fields = views(form.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(number);
        views(form.getWindow().getDecorView(), CheckBox.class).get(2).setChecked(calls);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ListView openMenu() {
        // The last view in the bar that holds IV_edit opens the main menu.
        ViewGroup bar = (ViewGroup) ActivityMain.IV_edit.getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    private void menu(int menuID) {
        ListView menu = openMenu();
        int position = position(menu, menuID);
        menu.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static int position(ListView menu, int menuID) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((ClassMainMenuItem) menu.getAdapter().getItem(i)).menuID == menuID) return i;
        throw new AssertionError("menu item " + menuID + " not shown");
    }

    private static EditText edit(Dialog dialog, int label) {
        for (EditText et : views(dialog.getWindow().getDecorView(), EditText.class))
            if (dialog.getContext().getString(label).equals(et.getTag())) return et;
        throw new AssertionError("no field " + dialog.getContext().getString(label));
    }

    private static CheckBox check(Dialog dialog, int label) {
        for (CheckBox cb : views(dialog.getWindow().getDecorView(), CheckBox.class))
            if (dialog.getContext().getString(label).equals(cb.getText().toString())) return cb;
        throw new AssertionError("no check box " + dialog.getContext().getString(label));
    }

    private static <T extends View> ArrayList<T> views(View root, Class<T> type) {
        // Depth-first walk that lists the root before its children, so the order follows the
        // layout; fields.get(0) and get(1) in the helpers rely on that.
        ArrayList<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }
}
