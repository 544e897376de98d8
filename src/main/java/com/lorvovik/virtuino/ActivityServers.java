/*
 * Lists the connection servers saved in the database, lets the user add, edit and delete them
 * through a dialog for each server type, and starts or stops the live connections kept in
 * ActivityMain. The static helpers turn stored ClassServer rows into typed live server objects.
 * They put each one into ActivityMain.enabledServersList and give it a status icon chained into
 * ActivityMain.RL_connection_bar. clearServerFromEnabledserversList undoes this and re-chains the
 * remaining icons. The web-server dialog can test an address by sending a probe command over HTTP
 * in an AsyncTask or over a socket callback, and the reply reaches TV_ConnectionStatus through one
 * of two Handlers. State is shared through static ActivityMain fields, the imageServerID counter
 * and the responceInActive flag.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Each settings dialog reads a server from the database, or builds defaults for a new one with ID
 * -1. On save it writes a fresh ClassServer back, and while connected it also pushes that server
 * into the live list.
 */
public class ActivityServers extends Activity {
	/**
	 * Counter for status icon view ids: each icon created by addInitServerImage takes the current
	 * value and increments it. It is only ever incremented here, so ids 1000 + n stay distinct
	 * while the process lives.
	 */
	public static int imageServerID = 0;
	TextView TV_myIP;
	Resources res;
	TextView TV_ConnectionStatus;
	Context context;
	/**
	 * Database access used by every dialog and by set_items_to_list; it is created with the
	 * activity as its context.
	 */
	ClassDatabase controller = new ClassDatabase(this);
	/**
	 * True while an HTTP test request is running; both test buttons check it and show a "wait"
	 * toast instead of starting a second request.
	 */
	boolean responceInActive = false;
	CallbackInterface callBack;
	/**
	 * Used as Message.what for both handlers; wifiConnectionHandler only reacts when what is 0.
	 */
	final int handlerState = 0;
	/**
	 * Server type codes stored in each row. addInitServerImage uses type - 1 as a row index, and
	 * addServerToEnabledServersList uses "type <= SERVER_TYPE_EMULATOR" to decide whether to call
	 * settingsChanged, so their order matters.
	 */
	public static final int SERVER_TYPE_BLUETOOTH = 1;
	public static final int SERVER_TYPE_VIRTUINO = 2;
	public static final int SERVER_TYPE_EMULATOR = 3;
	public static final int SERVER_TYPE_THINGSPEAK = 4;
	public static final int SERVER_TYPE_TALKBACK = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		// Window features must be requested before setContentView adds content, which is why the
		// title and fullscreen setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_servers);
		res = this.getResources();
		context = this;

		ImageView IV_ok = (ImageView) findViewById(R.id.IV_ok);
		ImageView IV_add = (ImageView) findViewById(R.id.IV_add);
		ImageView IV_back = (ImageView) findViewById(R.id.IV_back);
		TV_myIP = (TextView) findViewById(R.id.TV_myIP);
		TextView TV_networkIP = (TextView) findViewById(R.id.TV_networkIP);

		// The main button shows the connect icon only when connectionState is 0; any other state
		// shows the disconnect icon and makes the click disconnect.
		if (ActivityMain.connectionState == 0)
			IV_ok.setImageResource(R.drawable.icon_connect);
		else
			IV_ok.setImageResource(R.drawable.icon_disconnect_192);
		// While connected, ActivityMain can forbid disconnecting from here; the button is then
		// hidden, so the user can only leave with the back button.
		if (ActivityMain.connectionState == 1) {
			if (ActivityMain.disableServerDisconnect())
				IV_ok.setVisibility(View.INVISIBLE);
		}

		IV_ok.setOnTouchListener(PublicVoids.imageViewTouchListener);

		// New servers can only be added in edit mode.
		if (ActivityMain.editMode == false)
			IV_add.setVisibility(View.INVISIBLE);
		else
			IV_add.setVisibility(View.VISIBLE);

		// Must run before the connect listener is used, because LV_serversList is only assigned
		// inside set_items_to_list.
		set_items_to_list();
		// Returns null when neither Wi-Fi nor mobile data is connected; the two IP labels then
		// keep their layout text.
		NetworkInfo networkInfo = hasDeviceNetwork();
		if (networkInfo != null) {
			TV_myIP.setText(networkInfo.deviceIP);
			TV_networkIP.setText(networkInfo.routerIP);
		}

		ImageView.OnClickListener connectClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When connected, the click disconnects everything and closes the screen.
				// Otherwise it rebuilds the enabled list from the rows shown and starts
				// connecting.
				if (ActivityMain.connectionState == 1) {
					ActivityMain.disconnect();
					finish();
				} else {

					// Removes every icon except child 0 of the connection bar. New icons are
					// anchored RIGHT_OF the last child, so child 0 gives the first new icon
					// something to anchor to.
					while (ActivityMain.RL_connection_bar.getChildCount() > 1) {
						ActivityMain.RL_connection_bar
								.removeViewAt(ActivityMain.RL_connection_bar.getChildCount() - 1);
					}
					// Walks the adapter rows, not the database, so an emulator row hidden by
					// set_items_to_list is never connected from this button. Only rows with status
					// 1 are added.
					for (int i = 0; i < LV_serversList.getCount(); i++) {

						ClassServer server = (ClassServer) LV_serversList.getItemAtPosition(i);
						if (server.status == 1) {
							addServerToEnabledServersList(server);
						}
					}
					// Connecting starts only if at least one server made it into the list. The
					// screen closes either way.
					if (ActivityMain.enabledServersList.size() > 0)
						ActivityMain.startConnection();

					finish();
				}

			}
		};
		IV_ok.setOnClickListener(connectClickListener);
		IV_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectServerTypeDialog();
			}
		});
		IV_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Does the same as the connect button without any UI: it disconnects first if connected,
	 * clears the icons, and enables every database row with status 1. It reads all rows, so the
	 * emulator row is included here even when the list view hides it.
	 */
	public static void autoConnect(Context context) {
		if (ActivityMain.connectionState == 1) {
			ActivityMain.disconnect();
		}
		while (ActivityMain.RL_connection_bar.getChildCount() > 1) {
			ActivityMain.RL_connection_bar.removeViewAt(ActivityMain.RL_connection_bar.getChildCount() - 1);
		}
		// A new database helper is created from the given context, because this static method has
		// no activity instance.
		ClassDatabase controller = new ClassDatabase(context);
		ArrayList<ClassServer> allServers = controller.getAllServers(0);

		for (int i = 0; i < allServers.size(); i++) {

			ClassServer server = allServers.get(i);
			if (server.status == 1) {
				addServerToEnabledServersList(server);
			}

		}
		// Nothing is started when no row has status 1.
		if (ActivityMain.enabledServersList.size() > 0)
			ActivityMain.startConnection();
	}

	/**
	 * Adds a server to ActivityMain.enabledServersList, or updates the entry that has the same ID.
	 * Matching is by ID only, so calling it twice for one server never makes a duplicate. A new
	 * entry gets a typed subclass, a status icon in the connection bar and, for most types, a
	 * settingsChanged call.
	 */
	public static void addServerToEnabledServersList(ClassServer server1) {

		boolean found = false;
		// Update path: settings are copied into the live object so its existing icon and
		// connection state are kept. Fields not copied here, such as type, connectionMode,
		// boardID2 and the two connection pins, keep the values the live object was built with.
		for (int i = 0; i < ActivityMain.enabledServersList.size(); i++) {
			ClassServer server2 = ActivityMain.enabledServersList.get(i);
			if (server2.ID == server1.ID) {

				server2.ip = server1.ip;
				server2.port = server1.port;
				server2.password = server1.password;
				server2.name = server1.name;
				server2.boardID = server1.boardID;
				server2.refreshTime = server1.refreshTime;
				server2.status = server1.status;
				server2.channel = server1.channel;
				server2.writeKey = server1.writeKey;
				server2.bluetoothRefreshSec = server1.bluetoothRefreshSec;
				server2.extraStatus = server1.extraStatus;
				server2.alternativeIP = server1.alternativeIP;
				server2.alternativePort = server1.alternativePort;
				server2.connectionType = server1.connectionType;
				server2.allowUserSelect = server1.allowUserSelect;
				server2.confirmation = server1.confirmation;
				// The virtual memory is rebuilt only when the protocol value actually differs, so
				// re-saving with the same protocol leaves the existing memory contents alone.
				if (server2.protocol != server1.protocol) {
					server2.protocol = server1.protocol;
					server2.initVirtualMenory();
				}
				server2.boardV5_ID = server1.boardV5_ID;

				// The emulator's address always follows the device's current IPv4 address rather
				// than the stored value.
				if (server2.type == ActivityServers.SERVER_TYPE_EMULATOR)
					server2.ip = ActivityServers.getIPAddress(true);

				// settingsChanged is called only for Bluetooth, web and emulator servers;
				// ThingSpeak and TalkBack entries take the copied fields without it.
				if (server2.type <= ActivityServers.SERVER_TYPE_EMULATOR)
					server2.settingsChanged();
				found = true;
				break;
			}
		}
		// The switch below runs only when no live entry with this ID exists.
		if (found)
			return;

		switch (server1.type) {
			case ActivityServers.SERVER_TYPE_BLUETOOTH: {
				// connectionMode 0 builds ClassServerBluetooth_new and any other value builds
				// ClassServerBluetoothMode1. Because the update path never copies connectionMode,
				// changing the mode of a server that is already live does not change its class.
				ClassServer server = server1.connectionMode == 0 ? new ClassServerBluetooth_new(server1.ID, server1.type, server1.ip,
						server1.port, server1.password, server1.name, server1.boardID, server1.refreshTime,
						server1.status, server1.channel, server1.writeKey, server1.bluetoothRefreshSec,
						server1.extraStatus, server1.alternativeIP, server1.alternativePort, server1.boardID2,
						server1.serverAtemptsPin, server1.serverConnectionPin,
						server1.serverConnectionValueConnect, server1.serverConnectionValueDisconnect,
						server1.connectionType, server1.allowUserSelect, server1.connectionMode,
						server1.closeDevice, server1.confirmation, server1.protocol, server1.boardV5_ID)
						: new ClassServerBluetoothMode1(server1.ID, server1.type, server1.ip,
						server1.port, server1.password, server1.name, server1.boardID, server1.refreshTime,
						server1.status, server1.channel, server1.writeKey, server1.bluetoothRefreshSec,
						server1.extraStatus, server1.alternativeIP, server1.alternativePort, server1.boardID2,
						server1.serverAtemptsPin, server1.serverConnectionPin,
						server1.serverConnectionValueConnect, server1.serverConnectionValueDisconnect,
						server1.connectionType, server1.allowUserSelect, server1.connectionMode,
						server1.closeDevice, server1.confirmation, server1.protocol, server1.boardV5_ID);

				// The icon is made before addView, because addInitServerImage anchors it to the
				// bar's current last child. Once added, this icon becomes the anchor for the next
				// one.
				server.IV_statusIcon = addInitServerImage(imageServerID++, server1.type);
				server.setOnClickEvent();
				ActivityMain.RL_connection_bar.addView(server.IV_statusIcon);
				ActivityMain.enabledServersList.add(server);
				// settingsChanged runs only after the server is in the list and its icon is in the
				// bar.
				server.settingsChanged();

				break;
			}
			// A web server must be reachable by address, so it is checked before it is registered.
			case ActivityServers.SERVER_TYPE_VIRTUINO: {
				ClassServerWeb server = new ClassServerWeb(server1.ID, server1.type, server1.ip,
						server1.port, server1.password, server1.name, server1.boardID, server1.refreshTime,
						server1.status, server1.channel, server1.writeKey, server1.bluetoothRefreshSec,
						server1.extraStatus, server1.alternativeIP, server1.alternativePort, server1.boardID2,
						server1.serverAtemptsPin, server1.serverConnectionPin,
						server1.serverConnectionValueConnect, server1.serverConnectionValueDisconnect,
						server1.connectionType, server1.allowUserSelect, server1.connectionMode,
						server1.closeDevice, server1.confirmation, server1.protocol, server1.boardV5_ID);

				server.protocol = server1.protocol;
				server.boardV5_ID = server1.boardV5_ID;
				// Needs a positive port. If the address then fails both the IPv4 pattern and
				// checkURL, the method returns without an icon or a message. A missing port shows
				// the no-IP/port toast through the application context, because this method is
				// static.
				if (server.ip != null & server.port > 0) {
					if (!server.ip.matches(ActivityMain.IPADDRESS_PATTERN)
							&& !PublicVoids.checkURL(server.ip)) {
						return;
					}
					server.IV_statusIcon = addInitServerImage(imageServerID++, server1.type);
					server.setOnClickEvent();
					ActivityMain.RL_connection_bar.addView(server.IV_statusIcon);
					ActivityMain.enabledServersList.add(server);
					server.settingsChanged();
				} else
					Toast.makeText(ActivityMain.appContext,
							ActivityMain.appContext.getResources()
									.getString(R.string.wifi_alert_no_ip_port), Toast.LENGTH_SHORT)
							.show();

				break;
			}
			// Resolves the emulator's address from the device before construction and again after
			// registration, so the live object carries the current IPv4 address.
			case ActivityServers.SERVER_TYPE_EMULATOR: {

				server1.ip = ActivityServers.getIPAddress(true);
				ClassServerEmulator server = new ClassServerEmulator(server1.ID, server1.type, server1.ip,
						server1.port, server1.password, server1.name, server1.boardID, server1.refreshTime,
						server1.status, server1.channel, server1.writeKey, server1.bluetoothRefreshSec,
						server1.extraStatus, server1.alternativeIP, server1.alternativePort, server1.boardID2,
						server1.serverAtemptsPin, server1.serverConnectionPin,
						server1.serverConnectionValueConnect, server1.serverConnectionValueDisconnect,
						server1.connectionType, server1.allowUserSelect, server1.connectionMode,
						server1.closeDevice, server1.confirmation, server1.protocol, server1.boardV5_ID);

				server.IV_statusIcon = addInitServerImage(imageServerID++, server1.type);
				server.setOnClickEvent();
				ActivityMain.RL_connection_bar.addView(server.IV_statusIcon);
				ActivityMain.enabledServersList.add(server);
				server.ip = ActivityServers.getIPAddress(true);
				server.settingsChanged();

				break;
			}
			// ThingSpeak and TalkBack both become ClassServerIoT; only ThingSpeak calls
			// settingsChanged when it is added.
			case ActivityServers.SERVER_TYPE_THINGSPEAK: {
				ClassServerIoT server = new ClassServerIoT(server1.ID, server1.type, server1.ip,
						server1.port, server1.password, server1.name, server1.boardID, server1.refreshTime,
						server1.status, server1.channel, server1.writeKey, server1.bluetoothRefreshSec,
						server1.extraStatus, server1.alternativeIP, server1.alternativePort, server1.boardID2,
						server1.serverAtemptsPin, server1.serverConnectionPin,
						server1.serverConnectionValueConnect, server1.serverConnectionValueDisconnect,
						server1.connectionType, server1.allowUserSelect, server1.connectionMode,
						server1.closeDevice, server1.confirmation, server1.protocol, server1.boardV5_ID);

				server.IV_statusIcon = addInitServerImage(imageServerID++, server1.type);
				server.setOnClickEvent();
				ActivityMain.RL_connection_bar.addView(server.IV_statusIcon);
				ActivityMain.enabledServersList.add(server);
				server.settingsChanged();

				break;
			}

			case ActivityServers.SERVER_TYPE_TALKBACK: {
				ClassServer server = new ClassServerIoT(server1.ID, server1.type, server1.ip,
						server1.port, server1.password, server1.name, server1.boardID, server1.refreshTime,
						server1.status, server1.channel, server1.writeKey, server1.bluetoothRefreshSec,
						server1.extraStatus, server1.alternativeIP, server1.alternativePort, server1.boardID2,
						server1.serverAtemptsPin, server1.serverConnectionPin,
						server1.serverConnectionValueConnect, server1.serverConnectionValueDisconnect,
						server1.connectionType, server1.allowUserSelect, server1.connectionMode,
						server1.closeDevice, server1.confirmation, server1.protocol, server1.boardV5_ID);

				server.IV_statusIcon = addInitServerImage(imageServerID++, server1.type);
				server.setOnClickEvent();
				ActivityMain.RL_connection_bar.addView(server.IV_statusIcon);
				ActivityMain.enabledServersList.add(server);
				// TalkBack is registered with its icon but without a settingsChanged call.
				break;
			}
		}
	}

	/**
	 * Returns the first non-loopback address of the requested family, found by scanning every
	 * interface and every address in enumeration order. With several candidate interfaces, the
	 * result depends on that order.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								// Example: "fe80::1%wlan0" becomes "FE80::1", with the scope after
								// '%' dropped and the rest upper-cased.
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ignored) {
		} // exceptions are ignored
		// Returned when no address matches or enumeration throws. Callers store it directly as the
		// emulator's ip.
		return "";
	}

	/**
	 * Stops one live server and removes it from the list and the connection bar. It does nothing
	 * when not connected or when the list is empty, so deleting a server while disconnected only
	 * touches the database.
	 */
	public static void clearServerFromEnabledserversList(int serverID) {
		if (ActivityMain.connectionState == 0)
			return;

		if (ActivityMain.enabledServersList.size() == 0)
			return;
		// For each matching entry, the server is disconnected and ActivityMain is told, then its
		// icon and list slot are removed, in that order.
		for (int i = 0; i < ActivityMain.enabledServersList.size(); i++) {
			ClassServer server = ActivityMain.enabledServersList.get(i);
			if (server.ID == serverID) {
				server.disconnect(0);
				ActivityMain.disconectServer(serverID);
				ActivityMain.RL_connection_bar.removeView(server.IV_statusIcon);
				ActivityMain.enabledServersList.remove(i);
			}
		}
		// Re-chains every icon after child 0 with new 30 dp params RIGHT_OF the previous child. A
		// removed icon may have been the anchor of its right neighbour. Example: bar [anchor, A,
		// B, C], remove B, and C is re-anchored to A.
		for (int i = 1; i < ActivityMain.RL_connection_bar.getChildCount(); i++) {

			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					PublicVoids.dpToPx(30), PublicVoids.dpToPx(30));
			layoutParam
					.addRule(RelativeLayout.RIGHT_OF, ActivityMain.RL_connection_bar.getChildAt(i - 1).getId());
			layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			ActivityMain.RL_connection_bar.getChildAt(i).setLayoutParams(layoutParam);

		}
	}

	/**
	 * Builds a 30 dp status icon without adding it to the bar. The caller must add it right after,
	 * and the bar must already hold at least one child for the anchor lookup.
	 */
	private static ImageView addInitServerImage(int serverID, int serverType) {
		ImageView IV_server = new ImageView(ActivityMain.appContext);
		// The view id is 1000 + the counter value, so RIGHT_OF rules from later icons can refer to
		// it.
		IV_server.setId(1000 + serverID);

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				PublicVoids.dpToPx(30), PublicVoids.dpToPx(30));
		// Anchors to whatever is currently last in the bar, so icons line up left to right in the
		// order they are created.
		layoutParam.addRule(RelativeLayout.RIGHT_OF,
				ActivityMain.RL_connection_bar.getChildAt(ActivityMain.RL_connection_bar.getChildCount() - 1)
						.getId());
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		IV_server.setLayoutParams(layoutParam);
		// Uses row serverType - 1 and column 0 of the status image table, so type 1 (Bluetooth)
		// uses row 0.
		IV_server.setImageResource(ClassServer.statusServerImagesIds[serverType - 1][0]);
		return IV_server;
	}

	/**
	 * Reports device and gateway addresses for the label row and the test buttons. Wi-Fi is
	 * checked first and mobile data second. It returns null when neither is connected, and the
	 * test buttons then refuse to send.
	 */
	private NetworkInfo hasDeviceNetwork() {
		NetworkInfo networkInfo = new NetworkInfo();
		final ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service the device counts as having no network.
		if (connectivityManager == null)
			return null;
		android.net.NetworkInfo wifiNetwork = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		android.net.NetworkInfo mobileNetwork = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi counts only when it is available and in the CONNECTED detailed state; a Wi-Fi
		// connection that is still connecting falls through to the mobile check.
		if (wifiNetwork != null && wifiNetwork.isAvailable()
				&& wifiNetwork.getDetailedState() == DetailedState.CONNECTED) {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			// The DHCP gateway address is formatted as the network (router) IP.
			networkInfo.routerIP = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int deviceIP = wifiInfo.getIpAddress();
			networkInfo.deviceIP = String.format("%d.%d.%d.%d", (deviceIP & 0xff), (deviceIP >> 8 & 0xff),
					(deviceIP >> 16 & 0xff), (deviceIP >> 24 & 0xff));
			return networkInfo;
		} else if (mobileNetwork != null && mobileNetwork.isAvailable()
				&& mobileNetwork.getDetailedState() == DetailedState.CONNECTED) {

			// The mobile case uses the first non-loopback interface address and can itself return
			// null.
			networkInfo = getMobileIP();
			return networkInfo;
		} else {
			return null;
		}
	}

	/**
	 * Shadows android.net.NetworkInfo inside this class, which is why the platform type is written
	 * fully qualified above. Both fields start as "".
	 */
	private class NetworkInfo {
		String deviceIP = "";
		String routerIP = "";

	}

	/**
	 * Takes the first non-loopback address of any family, so the result may be IPv6. routerIP is
	 * set to a fixed label instead of a gateway. It returns null when nothing is found or
	 * enumeration throws.
	 */
	public NetworkInfo getMobileIP() {
		NetworkInfo networkInfo = new NetworkInfo();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						networkInfo.deviceIP = inetAddress.getHostAddress().toString();
						networkInfo.routerIP = "Mobile network";
						return networkInfo;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("error", "Exception in Get IP Address: " + ex.toString());
		}

		return null;
	}

	/**
	 * Assigned only in set_items_to_list. Its item count also numbers the default names of new
	 * servers, for example "<name> 3" when three rows are shown.
	 */
	ListView LV_serversList;

	/**
	 * Reloads every server row from the database into a new adapter and re-binds the click
	 * listener. The dialogs call it after each save or delete so the list reflects the database.
	 */
	public void set_items_to_list() {
		LV_serversList = (ListView) findViewById(R.id.list);
		ArrayList<ClassServer> servers = controller.getAllServers(0);

		// When the emulator is hidden, the first row returned is dropped; the code treats that row
		// as the emulator entry.
		if (ActivityMain.hideEmulator())
			servers.remove(0);
		ListAdapterServers adapter = new ListAdapterServers(this, servers);
		LV_serversList.setAdapter(adapter);
		LV_serversList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassServer server = (ClassServer) LV_serversList.getItemAtPosition(position);

				// Opens the editor that matches the row's type, with the row's ID.
				switch (server.type) {
					case SERVER_TYPE_VIRTUINO: {

						showServerSettingsDialog(server.ID);

						break;
					}
					// The emulator dialog takes no ID; it always loads server 1.
					case SERVER_TYPE_EMULATOR: {
						showEmulatorSettingsDialog();

						break;
					}
					case SERVER_TYPE_BLUETOOTH: {
						showBluetoothSettingsDialog(server.ID, "", "");

						break;
					}
					case SERVER_TYPE_THINGSPEAK: {
						showIoTSettingsDialog(server.ID);
						break;
					}
					case SERVER_TYPE_TALKBACK: {
						showIoTSettingsTalkbackDialog(server.ID);
						break;
					}
				}

			}
		});
	}

	/**
	 * Blocking HTTP GET that returns only the first line of the reply, or null on any protocol,
	 * I/O or URI error. It must run off the main thread, as it does in
	 * HttpRequestAsyncTaskConnect, because Android rejects network calls on the main thread.
	 * Connect and read timeouts are 5000 ms each.
	 */
	public String sendRequest(String ip, String portStr, String cmd) {

		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			String address = ip;
			if (address.startsWith("http") == false)
				address = "http://" + address;

			URI serverUri = new URI(address + ":" + portStr + "/" + cmd);
			HttpGet getRequest = new HttpGet();

			getRequest.setURI(serverUri);

			// The stream is closed after the first line is read; any further lines are never read.
			InputStream inputStream = httpClient.execute(getRequest).getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

			String result = bufferedReader.readLine();
			inputStream.close();

			return result;
		} catch (ClientProtocolException e) {
			e.getMessage();
			e.printStackTrace();

		} catch (IOException e) {
			e.getMessage();
			e.printStackTrace();
		} catch (URISyntaxException e) {

			e.getMessage();
			e.printStackTrace();
		}
		// Reached from every caught exception; the caller turns null into an error message.
		return null;
	}

	/**
	 * Shows the "add server" menu. Position 0 is Bluetooth, 1 is the web server, 2 is ThingSpeak
	 * and 3 is TalkBack; the emulator cannot be added here. The menu closes right after a choice,
	 * and the chosen dialog or picker opens on its own.
	 */
	public void showSelectServerTypeDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_connections_menu);
		ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);

		ArrayList<ClassIconTextListItem> items = new ArrayList<ClassIconTextListItem>();
		items.add(new ClassIconTextListItem(res.getString(R.string.connect_menu_2),
				R.drawable.icon_connect_bluetooth, 0));
		items.add(new ClassIconTextListItem(res.getString(R.string.connect_menu_3),
				R.drawable.icon_connect_wifi, 1));
		items.add(new ClassIconTextListItem(res.getString(R.string.connect_menu_4),
				R.drawable.icon_connect_wifi, 2));
		items.add(new ClassIconTextListItem(res.getString(R.string.connect_menu_5),
				R.drawable.icon_connect_wifi, 3));

		ListAdapterIconText adapter = new ListAdapterIconText(context, items);

		LV_list.setAdapter(adapter);
		LV_list.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The switch works on list position, so reordering the items above changes which
				// dialog each row opens.
				switch (position) {

					case 0: {

						// The Bluetooth picker reports asynchronously. A null device means nothing
						// was chosen, and nothing is opened.
						new ClassSelectorBluetoothPair(context, new ClassSelectorBluetoothPair.callbackInterface() {
							@Override
							public void onSelect(BluetoothDevice selectedDevice) {
								if (selectedDevice != null) {

									// A module already saved under the same address only triggers
									// an info dialog; the settings dialog still opens, so a second
									// entry can be saved.
									if (controller.isServerExist2(selectedDevice.getAddress(), 0)) {
										PublicVoids.showInfoDialog(ActivityServers.this, selectedDevice.getName() + " "+res.getString(R.string.bluetooth_module_exist));
									}
									showBluetoothSettingsDialog(-1, selectedDevice.getAddress(),
											selectedDevice.getName());
								}
							}
						});
						break;
					}
					case 1: {
						showServerSettingsDialog(-1);

						break;
					}
					case 2: {
						showIoTSettingsDialog(-1);
						break;
					}
					case 3: {
						showIoTSettingsTalkbackDialog(-1);
						break;
					}
				}

				dialog.dismiss();
			}

		});

		dialog.show();
	}

	/**
	 * Editor for a web server. serverID -1 means a new server built from defaults, with no stored
	 * command characters. The OK handler validates input, then inserts or updates the row, and
	 * pushes the change to the live list when connected. Two test buttons probe the primary and
	 * alternative address.
	 */
	public void showServerSettingsDialog(final int serverID) {

		ClassServer server;
		ClassCommandSpecialChars commands;
		// An existing server also loads its stored start, end and question command characters.
		if (serverID != -1) {
			server = controller.getOneServer(serverID);
			commands = controller.getServerCommandCharacters(serverID);
		} else {
			server = new ClassServer(-1, SERVER_TYPE_VIRTUINO, "", 80, "1234",
					res.getString(R.string.wifi_default_server_name) + " " + LV_serversList.getCount(), 0, 3, 0,
					"", "", 3, 0,"", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0, 0, 100,
					-1);
			commands = null;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_server_settings);
		final EditText ET_server_name = (EditText) dialog.findViewById(R.id.ET_server_name);
		final TextView TV_plus = (TextView) dialog.findViewById(R.id.TV_plus);
		final EditText ET_ip = (EditText) dialog.findViewById(R.id.ET_ip);
		final EditText ET_port = (EditText) dialog.findViewById(R.id.ET_port);
		final EditText ET_ip2 = (EditText) dialog.findViewById(R.id.ET_ip2);
		final EditText ET_port2 = (EditText) dialog.findViewById(R.id.ET_port2);
		final EditText ET_password = (EditText) dialog.findViewById(R.id.ET_password);
		final EditText ET_refresh_time = (EditText) dialog.findViewById(R.id.ET_refresh_time);
		final EditText ET_cmdStart = (EditText) dialog.findViewById(R.id.ET_cmdStart);
		final EditText ET_cmdEnd = (EditText) dialog.findViewById(R.id.ET_cmdEnd);
		final EditText ET_cmdQuestion = (EditText) dialog.findViewById(R.id.ET_cmdQuestion);
		final TextView TV_pin = (TextView) dialog.findViewById(R.id.TV_pin);
		ImageView IV_del = (ImageView) dialog.findViewById(R.id.IV_del);
		final Spinner LV_boards_list = (Spinner) dialog.findViewById(R.id.SP_board);
		final Spinner LV_boards_list2 = (Spinner) dialog.findViewById(R.id.SP_board2);
		final ScrollView SV_tab1 = (ScrollView) dialog.findViewById(R.id.SV_tab1);
		final ScrollView SV_tab3 = (ScrollView) dialog.findViewById(R.id.SV_tab3);
		final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
		final RelativeLayout RL_secondIP = (RelativeLayout) dialog.findViewById(R.id.RL_secondIP);
		final Spinner SP_pinMode = (Spinner) dialog.findViewById(R.id.SP_pinMode);
		TextView TV_tab1 = (TextView) dialog.findViewById(R.id.TV_tab1);
		TextView TV_tab3 = (TextView) dialog.findViewById(R.id.TV_tab3);

		final EditText ET_serverONValue = (EditText) dialog.findViewById(R.id.ET_serverONValue);
		final EditText ET_serverOFFValue = (EditText) dialog.findViewById(R.id.ET_serverOFFValue);
		ET_serverONValue.setText(ActivityMain.doubleToString(server.serverConnectionValueConnect));
		ET_serverOFFValue.setText(ActivityMain.doubleToString(server.serverConnectionValueDisconnect));
		final TextView TV_pin2 = (TextView) dialog.findViewById(R.id.TV_pin2);
		final TextView TV_protocol = (TextView) dialog.findViewById(R.id.TV_protocol);
		final RelativeLayout RL_protocol=(RelativeLayout)dialog.findViewById(R.id.RL_protocol);
		final RelativeLayout RL_selectBoardNew=(RelativeLayout)dialog.findViewById(R.id.RL_selectBoardNew);
		final RelativeLayout RL_selectBoard=(RelativeLayout)dialog.findViewById(R.id.RL_selectBoard);
		final TextView TV_board=(TextView)dialog.findViewById(R.id.TV_board);
		final ArrayList<ClassSelectorTextWithComment.ClassTextWithComment> boardProtocolList=new ArrayList<>();
		boardProtocolList.add(new ClassSelectorTextWithComment.ClassTextWithComment(0, res.getString(R.string.protocol_type0), res.getString(R.string.protocol_type0_comment)));
		boardProtocolList.add(new ClassSelectorTextWithComment.ClassTextWithComment(100, res.getString(R.string.protocol_type1), res.getString(R.string.protocol_type1_comment)));
		// Protocol 0 shows the classic board spinner row; any other choice (the list offers 100)
		// shows the newer board picker and the other background.
		ClassSelectorTextWithComment selectorProtocol=new ClassSelectorTextWithComment(this, server.protocol, TV_protocol, boardProtocolList, new ClassSelectorTextWithComment.TextSelectorCallbackInterface() {
			@Override
			public void onSelect(int selectedID) {
				if(selectedID==0){
					RL_selectBoard.setVisibility(View.VISIBLE);
					RL_selectBoardNew.setVisibility(View.INVISIBLE);
					TV_protocol.setBackground(res.getDrawable(R.drawable.border_background_view_yellow));
				}
				else{
					RL_selectBoard.setVisibility(View.INVISIBLE);
					RL_selectBoardNew.setVisibility(View.VISIBLE);
					TV_protocol.setBackground(res.getDrawable(R.drawable.border_background_view_green));
				}
			}
		});
		// The initial layout is adjusted only for protocol 100; for protocol 0 the layout's own
		// visibility is kept.
		if(server.protocol==100){
			RL_selectBoard.setVisibility(View.INVISIBLE);
			RL_selectBoardNew.setVisibility(View.VISIBLE);
			TV_protocol.setBackground(res.getDrawable(R.drawable.border_background_view_green));
		}
		// Holder object, because the anonymous board callback cannot reassign a captured local.
		// The OK handler reads the chosen board ID from it.
		final ClassIntegerHolder boardID_verR=new ClassIntegerHolder(server.boardV5_ID);
		TV_board.setOnTouchListener(PublicVoids.textViewTouchListener);
		TV_board.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassSelectorPinMap.selectorBoard(context, new ClassSelectorPinMap.CallbackInterfaceBoard() {
					@Override
					public void onSelect(ClassSelectorPinMap.ClassPinMapOfBoard device) {
						boardID_verR.value=device.ID;
						TV_board.setText(device.boardName);
					}
					@Override
					public void onDelete() {
					}
				});

			}
		});
		// An unknown or unset board ID yields an empty name, which is shown as the "not selected"
		// text.
		String boardName= ClassArduinoBoardSettings.getBoardNameByID(context,server.boardV5_ID);
		if(boardName.length()==0)
			boardName=res.getString(R.string.not_selected);
		TV_board.setText(boardName);

		// The two pin selectors keep the user's choice in their pin field, which the OK handler
		// reads at save time.
		ClassSelectorEmulatorPin emulatorPin2 = new ClassSelectorEmulatorPin(this,
				server.serverConnectionPin, TV_pin2, null);
		emulatorPin2.clearState = true;

		ClassSelectorEmulatorPin emulatorPin = new ClassSelectorEmulatorPin(this,
				server.serverAtemptsPin, TV_pin, null);
		emulatorPin.clearState = true;

		// New servers have ID -1, so there is nothing to delete yet.
		if (serverID < 1)
			IV_del.setVisibility(View.GONE);

		// Outside edit mode the user may look but not rename or delete, and the extra settings
		// section is hidden.
		if (ActivityMain.editMode == false) {
			RelativeLayout RL_hidePart = (RelativeLayout) dialog.findViewById(R.id.RL_hidePart);
			RL_hidePart.setVisibility(View.GONE);
			ET_server_name.setEnabled(false);
			IV_del.setVisibility(View.GONE);
		}

		if (commands != null) {
			ET_cmdStart.setText(commands.cmdStart);
			ET_cmdEnd.setText(commands.cmdEnd);
			ET_cmdQuestion.setText(commands.cmdQuestion);
		}

		if (ActivityMain.editMode == false) {
			TV_tab3.setVisibility(View.GONE);
		}
		// The second address row starts visible only when an alternative address is stored.
		// Otherwise the plus label reveals it once and then hides itself.
		if (server.alternativeIP.length() > 0) {
			RL_secondIP.setVisibility(View.VISIBLE);
			TV_plus.setVisibility(View.INVISIBLE);
		} else {
			TV_plus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RL_secondIP.setVisibility(View.VISIBLE);
					TV_plus.setVisibility(View.INVISIBLE);

				}
			});
		}

		// -----------------------------------------------------------------------------

		ArrayList<String> items = new ArrayList<String>();
		items.add(res.getString(R.string.public_select_pin_dialog_analog_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_virtual_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_pin_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_virtual_digital_intro));
		ListAdapterText adapter_branch = new ListAdapterText(this, items);

		// Four index lists, one per pin-mode spinner entry: 0 holds board analog pins, 1 analog
		// memory slots, 2 board pins and 3 digital memory slots. Example: a board reporting 6
		// analog pins gives list 0 = [0..5].
		final ArrayList[] pin_list = new ArrayList[4];

		pin_list[0] = new ArrayList<Integer>();
		for (int i=0;i< ClassArduinoBoardSettings.getnumberOfAnalogPins(server.boardID,server.boardID2);i++)
			pin_list[0].add(i);

		pin_list[1] = new ArrayList<Integer>();
		for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++)
			pin_list[1].add(i);

		pin_list[2] = new ArrayList<Integer>();
		for (int i=0;i< ClassArduinoBoardSettings.getnumberOfPins(server.boardID,server.boardID2);i++)
			pin_list[2].add(i);

		pin_list[3] = new ArrayList<Integer>();
		for (int i = 0; i < ActivityMain.numberOfDigitalMemoryValues; i++)
			pin_list[3].add(i);

		SP_pinMode.setAdapter(adapter_branch);
		SP_pinMode.setSelection(0);
		SP_pinMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// The adapter is rebuilt once per element, and the last build stays. When the
				// chosen list is empty the body never runs, so LV_list keeps the previous mode's
				// adapter.
				for (int i = 0; i < pin_list[position].size(); i++) {
					ListAdapterEmulatorPins adapter = new ListAdapterEmulatorPins(context, pin_list[position]);
					adapter.pinType = position;
					adapter.serverID = server.ID;
					adapter.boardID = server.boardID;
					adapter.boardID2 = server.boardID2;
					LV_list.setAdapter(adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);

		View.OnClickListener OCL = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or non-numeric port parses to 0, which later fails the port > 0 check
				// and shows the no-IP/port alert.
				int port = 0;
				try {
					port = Integer.parseInt(ET_port.getText().toString());
				} catch (NumberFormatException e) {
				}
				int port2 = 0;
				try {
					port2 = Integer.parseInt(ET_port2.getText().toString());
				}
				catch (NumberFormatException e){}
				// Board IDs are spinner positions, so they depend on the order of getAllBoardNames
				// and getAllStmBoardNames.
				int boardID = LV_boards_list.getSelectedItemPosition();
				int boardID2 = LV_boards_list2.getSelectedItemPosition();
				// Falls back to 3 seconds when the text does not parse. The value is stored as a
				// double and also truncated to an int for refreshTime, so 2.7 gives 2.
				double refreshtime = 3;
				try {
					refreshtime = Float.parseFloat(ET_refresh_time.getText().toString());
				} catch (NumberFormatException e) {
				}
				String ip = ET_ip.getText().toString().trim();
				String ip2 = ET_ip2.getText().toString().trim();

				int serverAtemptsPin = emulatorPin.pin;
				int serverConnectionPin = emulatorPin2.pin;
				double serverConnectionValueConnect = PublicVoids.getDoubleFromEditText(ET_serverONValue, 1);
				double serverConnectionValueDisconnect = PublicVoids.getDoubleFromEditText(ET_serverOFFValue, 2);
				String cmdStart = ET_cmdStart.getText().toString();
				String cmdEnd = ET_cmdEnd.getText().toString();
				String cmdQuestion = ET_cmdQuestion.getText().toString();
				String password=ET_password.getText().toString();

				// The password is sent in front of the command framing (password + start + command
				// + end), so a start or end character inside it would break the framing. Such
				// passwords are rejected before saving.
				if (password.contains(ActivityMain.COMMAND_START_CHAR+"")
						|| password.contains(ActivityMain.COMMAND_END_CHAR+"")) {
					PublicVoids.showInfoDialog(ActivityServers.this, res.getString(R.string.wifi_dialog_password_error));
					return;
				}

				// A port above 0 is required; the address must then match the IPv4 pattern or pass
				// checkURL.
				if (ip != null & port > 0) {
					if (!ip.matches(ActivityMain.IPADDRESS_PATTERN)
							&& !PublicVoids.checkURL(ip)) {
						PublicVoids.showInfoDialog(context, res.getString(R.string.wifi_alert_no_ip_port));
						return;
					}

					// The alternative address is optional: empty passes, and anything else must be
					// an IPv4 address or a URL.
					boolean checkSecondAddress=true;
					if(ip2.length()>0){
						checkSecondAddress= ip2.matches(ActivityMain.IPADDRESS_PATTERN)
								||PublicVoids.checkURL(ip2);
					}

					if(!checkSecondAddress){
						PublicVoids.showInfoDialog(context, res.getString(R.string.wifi_alert_no_ip_port));
						return;
					}

					// status, channel and writeKey are carried over from the loaded server.
					// extraStatus and the Bluetooth-only options are saved as 0.
					ClassServer newServer = new ClassServer(server.ID, server.type,
							ip, port,
							password, ET_server_name.getText().toString(), boardID,
							(int) refreshtime, server.status, server.channel, server.writeKey, refreshtime, 0,
							ip2, port2, boardID2,
							serverAtemptsPin, serverConnectionPin, serverConnectionValueConnect,
							serverConnectionValueDisconnect,0,0,0,0,0
							,selectorProtocol.selectedID,boardID_verR.value);
					// Existing server: the row and its command characters are updated, and while
					// connected the live object is refreshed at once through
					// addServerToEnabledServersList.
					if (serverID > 0)
					{controller.updateServer(newServer);
						controller.updateServerCommandCharacters(serverID, cmdStart, cmdEnd , cmdQuestion);
					if(ActivityMain.connectionState==1)
							addServerToEnabledServersList(newServer);

					}
					else
					{
						// New server: the command characters are saved only when the insert
						// returned a positive ID.
						int newServerID=(int) controller.insertServer(newServer);
						if(newServerID>0)
							controller.updateServerCommandCharacters(newServerID, cmdStart, cmdEnd , cmdQuestion);
					}
					// The cached connection pin data for all servers is reloaded from the database
					// after every save, so it includes this change.
					ActivityMain.serverConnectionPinsList = controller.getAllServersConnectionPinData();

					dialog.dismiss();
					set_items_to_list();
				} else
					PublicVoids.showInfoDialog(ActivityServers.this, res.getString(R.string.wifi_alert_no_ip_port));
			}
		};

		IV_OK.setOnClickListener(OCL);
		// Shared field: the HTTP task and both handlers write results to the status view of the
		// most recently opened web-server dialog.
		TV_ConnectionStatus = (TextView) dialog.findViewById(R.id.TV_status);

		Button BT_connect = (Button) dialog.findViewById(R.id.BT_connect);

		final Button BT_connect_alternative = (Button) dialog.findViewById(R.id.BT_connect_alternative);
		// Tests the alternative address and port with the same probe the primary test button
		// sends.
		BT_connect_alternative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#cccccc"));
				TV_ConnectionStatus.setText("");
				String ip = ET_ip2.getText().toString().trim();
				String port = ET_port2.getText().toString().trim();
				String cmdStart = ET_cmdStart.getText().toString();
				String cmdEnd = ET_cmdEnd.getText().toString();
				// Empty start or end fields fall back to the app's default command characters, so
				// a probe can be sent before any custom characters are set.
				if (cmdStart.length() == 0)
					cmdStart = ActivityMain.COMMAND_START_CHAR+"";
				if (cmdEnd.length() == 0)
					cmdEnd = ActivityMain.COMMAND_END_CHAR+"";

				String password = ET_password.getText().toString().trim();

				// Example: password "1234" with start "S" and end "E" gives "1234SC00=1E".
				String cmd=password+cmdStart+"C00=1"+cmdEnd;

				// Only a non-empty port is required here; a non-numeric port reaches the HTTP task
				// as text or is parsed as 0 on the socket path.
				if (ip != null & port.length() > 0) {

					if ((PublicVoids.checkURL(ip) || ip.matches(ActivityMain.IPADDRESS_PATTERN)) == false) {
						PublicVoids.showInfoDialog(ActivityServers.this,res.getString(R.string.wifi_alert_no_ip_port));
						return;
					}

					// Checks that the device has a connection at all before probing.
					NetworkInfo networkInfo = hasDeviceNetwork();
					if (networkInfo == null) {
						PublicVoids.showInfoDialog(ActivityServers.this,  res.getString(R.string.wifi_alert_no_network_connected));
						return;

					}

					// Protocol 0 probes over HTTP in an AsyncTask. Any other protocol uses
					// ClassServerWeb.socketCommandSE, whose reply is posted to
					// soccetConnectionHandler so the view is updated on the thread that created
					// the handler.
					if (!responceInActive) {
						if (selectorProtocol.selectedID == 0) {
							HttpRequestAsyncTaskConnect task = new HttpRequestAsyncTaskConnect(
									ActivityServers.this, ip,
									port, cmd);
							task.execute();
						} else {
							TV_ConnectionStatus.setText(res.getString(R.string.server_wait_sending_data));
							TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#58ACFA"));
							int port2=0;
							try{
								port2=Integer.parseInt(port);
							}
							catch (NumberFormatException ex){}
							ClassServerWeb.socketCommandSE(ip, port2, 8000, cmd, new ClassServer.CallbackInterface() {
								@Override
								public void onFinishResponse(String result) {
									soccetConnectionHandler.obtainMessage(handlerState, result.length(), -1, result).sendToTarget();
								}
							});

						}
					} else {
						Toast.makeText(getApplicationContext(), res.getString(R.string.wait_for_response),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					PublicVoids.showInfoDialog(ActivityServers.this,res.getString(R.string.wifi_alert_no_ip_port));
				}
			}
		});

		ET_server_name.setText(server.name);
		ET_ip.setText(server.ip);
		ET_port.setText(server.port + "");
		// Shows the alternative test button only while the second address is non-empty. It is
		// attached before setText below so that setting the stored value already sets the button's
		// visibility.
		ET_ip2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (ET_ip2.getText().toString().trim().length() > 0)
					BT_connect_alternative.setVisibility(View.VISIBLE);
				else
					BT_connect_alternative.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		ET_ip2.setText(server.alternativeIP);
		ET_port2.setText(server.alternativePort + "");
		ET_password.setText(server.password);
		ET_refresh_time.setText(ActivityMain.doubleToString(server.bluetoothRefreshSec));

		ArrayList<String> boards = ClassArduinoBoardSettings.getAllBoardNames();
		ListAdapterText adapter1 = new ListAdapterText(this, boards);

		LV_boards_list.setAdapter(adapter1);
		LV_boards_list.setSelection(server.boardID);
		// Existing servers keep their board; both spinners are locked.
		if(serverID>0){
			LV_boards_list.setEnabled(false);
			LV_boards_list2.setEnabled(false);
		}
		LV_boards_list.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int selectedBoardType, long arg3) {
				// Spinner position 8 is the only one that shows the second board spinner. Every
				// selection also refills that spinner and resets it to the stored boardID2.
				if(selectedBoardType==8)
					LV_boards_list2.setVisibility(View.VISIBLE);
				else
					LV_boards_list2.setVisibility(View.GONE);
				ArrayList<String> boards =ClassArduinoBoardSettings.getAllStmBoardNames();
				ListAdapterText  adapter2 = new ListAdapterText(ActivityServers.this, boards);
				LV_boards_list2.setAdapter(adapter2);
				LV_boards_list2.setSelection(server.boardID2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Tests the primary address and port. The checks and order are the same as for the
		// alternative button: address form, then network, then the in-flight flag.
		BT_connect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#cccccc"));
				TV_ConnectionStatus.setText("");
				String ip = ET_ip.getText().toString().trim();
				String port = ET_port.getText().toString().trim();
				String cmdStart = ET_cmdStart.getText().toString();
				String cmdEnd = ET_cmdEnd.getText().toString();
				if (cmdStart.length() == 0)
					cmdStart = ActivityMain.COMMAND_START_CHAR+"";
				if (cmdEnd.length() == 0)
					cmdEnd = ActivityMain.COMMAND_END_CHAR+"";

				String password = ET_password.getText().toString().trim();

				String cmd=password+cmdStart+"C00=1"+cmdEnd;

				if (ip != null & port.length() > 0) {
					if (!PublicVoids.checkURL(ip) && ip.matches(ActivityMain.IPADDRESS_PATTERN) == false) {
						PublicVoids.showInfoDialog(ActivityServers.this,  res.getString(R.string.wifi_alert_no_ip_port));
						return;
					}
					NetworkInfo networkInfo = hasDeviceNetwork();
					if (networkInfo == null) {
						PublicVoids.showInfoDialog(ActivityServers.this,
								res.getString(R.string.wifi_alert_no_network_connected));
						return;
					}
					if (!responceInActive) {
						if (selectorProtocol.selectedID == 0) {
							HttpRequestAsyncTaskConnect task = new HttpRequestAsyncTaskConnect(
									ActivityServers.this, ip,
									port, cmd);
							task.execute();
						} else {
                            TV_ConnectionStatus.setText(res.getString(R.string.server_wait_sending_data));
                            TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#58ACFA"));
                            int port2 = 0;
                            try {
                                port2 = Integer.parseInt(port);
                            } catch (NumberFormatException ex) {
                            }
                            ClassServerWeb.socketCommandSE(ip, port2, 8000, cmd, new ClassServer.CallbackInterface() {
                                @Override
                                public void onFinishResponse(String result) {
                                    soccetConnectionHandler.obtainMessage(handlerState, result.length(), -1, result).sendToTarget();
                                }
                            });

                        }
					} else {
						Toast.makeText(getApplicationContext(), res.getString(R.string.wait_for_response),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					PublicVoids.showInfoDialog(ActivityServers.this,res.getString(R.string.wifi_alert_no_ip_port));
				}
			}
		});

		// Locked mode disables editing of the main fields and hides OK and delete, so nothing can
		// be saved or removed.
		if (ActivityMain.isServerChangesEnabled() == false) {

			ET_server_name.setEnabled(false);
			ET_ip.setEnabled(false);
			ET_port.setEnabled(false);
			ET_password.setEnabled(false);
			ET_refresh_time.setEnabled(false);
			ET_server_name.setEnabled(false);
			IV_del.setVisibility(View.INVISIBLE);
			IV_OK.setVisibility(View.INVISIBLE);
			LV_boards_list.setEnabled(false);
			LV_boards_list2.setEnabled(false);

		}

		// Opens the delete confirmation dialog. The checkbox decides whether the server's
		// components are deleted too (1) or only detached (0).
		IV_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog_yes_no = new Dialog(ActivityServers.this);
				dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_yes_no.setContentView(R.layout.dialog_delete_server);

				TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
				final CheckBox CB_delete_components = (CheckBox) dialog_yes_no
						.findViewById(R.id.CB_delete_components);
				body.setText(res.getString(R.string.servers_delete_server_intro) + server.name);
				TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
				TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
				TV_YES.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Order: delete the row, stop and remove the live server, update
						// components, refresh pin data, then close both dialogs and reload the
						// list.
						controller.deleteServer(server.ID);
						int deleteServerComponents=CB_delete_components.isChecked()?1:0;
						clearServerFromEnabledserversList(server.ID);
						ActivityMain.clearServerFromComponents(server.ID,deleteServerComponents);
						dialog_yes_no.dismiss();
						ActivityMain.serverConnectionPinsList = controller.getAllServersConnectionPinData();
						dialog.dismiss();

						set_items_to_list();

					}
				});
				TV_NO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_yes_no.dismiss();

					}
				});
				dialog_yes_no.show();

			}
		});

		// The tab listeners are attached after show; they only swap which scroll view and tab
		// style are active.
		dialog.show();

		TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
		TV_tab3.setOnTouchListener(PublicVoids.textViewTouchListener);

		TV_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SV_tab1.setVisibility(View.VISIBLE);
				SV_tab3.setVisibility(View.GONE);
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_active));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
			}
		});
		TV_tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SV_tab1.setVisibility(View.GONE);
				SV_tab3.setVisibility(View.VISIBLE);
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_active));
			}
		});
	}

	/**
	 * Re-applies the app language after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ClassLocale.initLanguage(this);

	}



	/**
	 * Editor for the emulator, which is always server ID 1. It has three tabs: settings, a device
	 * sensor list with per-sensor enable flags from the database, and a table of starting memory
	 * values. The emulator address is not stored; it is re-resolved from the device.
	 */
	public void showEmulatorSettingsDialog() {
		// ID 1 is assumed to exist as the emulator row.
		ClassServer server = controller.getOneServer(1);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_emulator_settings);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView TV_server_name = (TextView) dialog.findViewById(R.id.TV_server_name);
		TextView TV_server_ip = (TextView) dialog.findViewById(R.id.TV_server_ip);
		CheckBox CB_serverMode = (CheckBox) dialog.findViewById(R.id.CB_serverMode);
		final EditText ET_emulator_port = (EditText) dialog.findViewById(R.id.ET_emulator_port);
		final EditText ET_password = (EditText) dialog.findViewById(R.id.ET_password);
		final RelativeLayout RL_emulator_server = (RelativeLayout) dialog
				.findViewById(R.id.RL_emulator_server);
		final ScrollView SV_tab1 = (ScrollView) dialog.findViewById(R.id.SV_tab1);
		final RelativeLayout RL_tab3 = (RelativeLayout) dialog.findViewById(R.id.RL_tab3);
		final RelativeLayout RL_tab4 = (RelativeLayout) dialog.findViewById(R.id.RL_tab4);
		final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
		final ListView LV_sensorslist = (ListView) dialog.findViewById(R.id.LV_sensorslist);
		final Spinner SP_pinMode = (Spinner) dialog.findViewById(R.id.SP_pinMode);
		TextView TV_tab1 = (TextView) dialog.findViewById(R.id.TV_tab1);
		final TextView TV_tab3 = (TextView) dialog.findViewById(R.id.TV_tab3);
		final TextView TV_tab4 = (TextView) dialog.findViewById(R.id.TV_tab4);
		final CheckBox CB_serverMode_ref = CB_serverMode;

		// -----------------------------------------------------------------------------
		ArrayList<String> items = new ArrayList<String>();
		// Every sensor the device reports is listed with its enabled flag read from the database
		// by sensor type.
		ArrayList<ClassDeviceSensor> sensors = new ArrayList<ClassDeviceSensor>();
		SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> mDeviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : mDeviceSensors) {
			boolean isSensorEnabled = controller.isDeviceSensorEnable(sensor.getType());
			ClassDeviceSensor deviceSensor = new ClassDeviceSensor(sensor.getType(), isSensorEnabled ? 1 : 0,
					sensor.getName());
			sensors.add(deviceSensor);
		}
		ListAdapterDeviceSensor deviceSensorListAdapter = new ListAdapterDeviceSensor(this, controller,
				sensors);
		LV_sensorslist.setAdapter(deviceSensorListAdapter);
		items.add(res.getString(R.string.public_select_pin_dialog_analog_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_virtual_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_pin_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_virtual_digital_intro));
		ListAdapterText adapter_branch = new ListAdapterText(this, items);

		final ArrayList[] pin_list = new ArrayList[4];
		pin_list[0] = new ArrayList<Integer>();
		for (int i=0;i< ClassArduinoBoardSettings.getnumberOfAnalogPins(server.boardID,server.boardID2);i++)
			pin_list[0].add(i);
		pin_list[1] = new ArrayList<Integer>();
		for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++)
			pin_list[1].add(i);
		pin_list[2] = new ArrayList<Integer>();
		for (int i=0;i< ClassArduinoBoardSettings.getnumberOfPins(server.boardID,server.boardID2);i++)
			pin_list[2].add(i);
		pin_list[3] = new ArrayList<Integer>();
		for (int i = 0; i < ActivityMain.numberOfDigitalMemoryValues; i++)
			pin_list[3].add(i);

		SP_pinMode.setAdapter(adapter_branch);
		SP_pinMode.setSelection(0);
		SP_pinMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

				for (int i = 0; i < pin_list[position].size(); i++) {
					ListAdapterEmulatorPins adapter = new ListAdapterEmulatorPins(context, pin_list[position]);
					adapter.pinType = position;
					adapter.serverID = server.ID;
					adapter.boardID = server.boardID;
					adapter.boardID2 = server.boardID2;
					LV_list.setAdapter(adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


//------------ memory table ------------
		ListView LV_memoryList = (ListView)dialog.findViewById(R.id.LV_memoryList);

		// Working copy of the starting memory values. Edits made in edit mode live only here until
		// OK saves them.
		final ArrayList<ClassStartingPinInfo>startValueListTemp=controller.getServerStartingValueSettings();

		final ListAdapterStart_M_memory_info startValuesAdapter = new ListAdapterStart_M_memory_info(context, startValueListTemp);
		// Outside edit mode the adapter runs in user mode, where only values can be changed.
		if(ActivityMain.editMode==false)	startValuesAdapter.userMode=true;
		LV_memoryList.setAdapter(startValuesAdapter);
		LV_memoryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final ClassStartingPinInfo memLocation=  startValuesAdapter.listData.get(position);
				// In user mode a value edit is written to the database at once. In edit mode the
				// full entry is edited and only the working list changes, to be saved by OK.
				if(ActivityMain.editMode==false){
					new ClassSelectorValueEditor(context,0,memLocation.value,
					memLocation.limitUP,	memLocation.limitDown,memLocation.step,
					memLocation.digits,memLocation.userIntro, new ClassSelectorValueEditor.CallbackInterface() {
						@Override
						public void onSelect(double newValue) {
							memLocation.value=newValue;controller.updateServermemoryValueSettings(memLocation);
							startValueListTemp.set(position, memLocation);
							startValuesAdapter.notifyDataSetChanged();
						}
					});
				}
				else {
					new ClassSelector_M_memory_info(context, memLocation, new ClassSelector_M_memory_info.callbackInterface() {
						@Override
						public void onChange(ClassStartingPinInfo info) {
							startValueListTemp.set(position, info);
							startValuesAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});

//------------------------------------



		ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
		IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);

		TV_server_name.setText(server.name);
		// The displayed address is the device's current IPv4 address, or empty when none is found.
		TV_server_ip.setText(getIPAddress(true));
		ET_emulator_port.setText(server.port + "");
		ET_password.setText(server.password);

		// extraStatus 1 means LAN server mode, shown as the checked box.
		if (server.extraStatus == 1)
			CB_serverMode.setChecked(true);
		else
			CB_serverMode.setChecked(false);

		Spinner LV_boards_list = (Spinner) dialog.findViewById(R.id.SP_board);
		ArrayList<String> boards =  ClassArduinoBoardSettings.getAllBoardNames();
		ListAdapterText adapter1 = new ListAdapterText(this, boards);

		LV_boards_list.setAdapter(adapter1);
		LV_boards_list.setSelection(server.boardID);
		// The board cannot be changed here, so the saved boardID is always the stored one.
		LV_boards_list.setEnabled(false);

		CB_serverMode_ref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (CB_serverMode_ref.isChecked())
					RL_emulator_server.setVisibility(View.VISIBLE);
				else
					RL_emulator_server.setVisibility(View.GONE);

			}
		});

		IV_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The saved row has an empty ip, extraStatus taken from the checkbox, a port that
				// falls back to 80 when unparsable, and connection pin -1.
				int isLanServer = CB_serverMode_ref.isChecked() ? 1 : 0;
				int serverPort = 80;
				try {
					serverPort = Integer.parseInt(ET_emulator_port.getText().toString());
				} catch (NumberFormatException e) {
				}
				int boardID = LV_boards_list.getSelectedItemPosition();

				String password=ET_password.getText().toString().trim();

				ClassServer emulatorServer = new ClassServer(server.ID, server.type,
						"", serverPort, password,
						server.name, boardID, server.refreshTime, server.status, server.channel,
						server.writeKey, server.bluetoothRefreshSec, isLanServer, "", 80, 0, server.serverAtemptsPin, -1, 1, 2, 0, 0, 0, 0,0,0,-1);
				controller.updateServer(emulatorServer);

				// The memory table is saved only in edit mode; user-mode edits were already
				// written one by one.
				if(ActivityMain.editMode){
					controller.updateServermemoryValueSettingsList(startValueListTemp);

				}

				// The live emulator is refreshed only when it is enabled (status 1) and a
				// connection is active.
				if (server.status == 1 & ActivityMain.connectionState == 1)
					addServerToEnabledServersList(emulatorServer);

				dialog.dismiss();

				set_items_to_list();

			}
		});

		dialog.show();

		TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
		TV_tab3.setOnTouchListener(PublicVoids.textViewTouchListener);
		TV_tab4.setOnTouchListener(PublicVoids.textViewTouchListener);
		TV_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SV_tab1.setVisibility(View.VISIBLE);
				RL_tab3.setVisibility(View.GONE);
				RL_tab4.setVisibility(View.GONE);
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab4.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_active));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
				TV_tab4.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
			}
		});
		TV_tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RL_tab3.setVisibility(View.VISIBLE);
				RL_tab4.setVisibility(View.GONE);
				SV_tab1.setVisibility(View.GONE);
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab4.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_active));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
				TV_tab4.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
			}
		});
		TV_tab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SV_tab1.setVisibility(View.GONE);
				RL_tab3.setVisibility(View.GONE);
				RL_tab4.setVisibility(View.VISIBLE);
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab4.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
				TV_tab4.setTextColor(res.getColor(R.color.textcolor_tab_active));
			}
		});

	}

	/**
	 * Editor for a ThingSpeak server: URL, channel, read and write keys, refresh and update times,
	 * and connection pins. On save the URL is validated, then the row is inserted or updated and
	 * pushed live when connected.
	 */
	public void showIoTSettingsDialog(final int serverID) {

		ClassServer server;
		if (serverID != -1) {
			server = controller.getOneServer(serverID);
		} else {
			// A new server's refreshTime defaults to 15000, in milliseconds, and its port is
			// always 80.
			server = new ClassServer(-1, SERVER_TYPE_THINGSPEAK,
					res.getString(R.string.iot_thingspeak_url), 80, "",
					res.getString(R.string.iot_thingspeak_name) + " " + LV_serversList.getCount(), 0, 15000,
					0, "", "", 1, 0,"", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0, 0, 0,-1);
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_iot_settings);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final EditText ET_server_name = (EditText) dialog.findViewById(R.id.ET_server_name);
		final EditText ET_url = (EditText) dialog.findViewById(R.id.ET_url);
		final EditText ET_channel = (EditText) dialog.findViewById(R.id.ET_channel);
		final EditText ET_key = (EditText) dialog.findViewById(R.id.ET_key);
		final EditText ET_writeKey = (EditText) dialog.findViewById(R.id.ET_writeKey);
		final EditText ET_refresh_time = (EditText) dialog.findViewById(R.id.ET_refresh_time);
		final EditText ET_update_time = (EditText) dialog.findViewById(R.id.ET_update_time);
		final TextView TV_pin = (TextView) dialog.findViewById(R.id.TV_pin);
		ImageView IV_del = (ImageView) dialog.findViewById(R.id.IV_del);
		final ScrollView SV_tab1 = (ScrollView) dialog.findViewById(R.id.SV_tab1);
		final ScrollView SV_tab3 = (ScrollView) dialog.findViewById(R.id.SV_tab3);
		final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
		final Spinner SP_pinMode = (Spinner) dialog.findViewById(R.id.SP_pinMode);
		final ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
		IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
		TextView TV_tab1 = (TextView) dialog.findViewById(R.id.TV_tab1);
		final TextView TV_tab3 = (TextView) dialog.findViewById(R.id.TV_tab3);

		ArrayList<String> items = new ArrayList<String>();

		if (serverID < 1)
			IV_del.setVisibility(View.GONE);
		if (ActivityMain.editMode == false) {
			ET_server_name.setEnabled(false);
			IV_del.setVisibility(View.GONE);
			TV_tab3.setVisibility(View.GONE);

		}
		final EditText ET_serverONValue = (EditText) dialog.findViewById(R.id.ET_serverONValue);
		final EditText ET_serverOFFValue = (EditText) dialog.findViewById(R.id.ET_serverOFFValue);
		ET_serverONValue.setText(ActivityMain.doubleToString(server.serverConnectionValueConnect));
		ET_serverOFFValue.setText(ActivityMain.doubleToString(server.serverConnectionValueDisconnect));
		final TextView TV_pin2 = (TextView) dialog.findViewById(R.id.TV_pin2);

		ClassSelectorEmulatorPin emulatorPin2 = new ClassSelectorEmulatorPin(this,
				server.serverConnectionPin, TV_pin2, null);
		emulatorPin2.clearState = true;

		final ClassSelectorEmulatorPin emulatorPin = new ClassSelectorEmulatorPin(this,
				server.serverAtemptsPin, TV_pin, null);
		emulatorPin.clearState = true;

		ListAdapterText adapter_branch = new ListAdapterText(this, items);
		items.add(res.getString(R.string.public_select_pin_dialog_field_intro));
		final ArrayList[] pin_list = new ArrayList[4];
		pin_list[0] = new ArrayList<Integer>();
		// The field list is fixed at 8 entries (0..7), and the mode spinner is disabled with that
		// single entry.
		for (int i = 0; i < 8; i++)
			pin_list[0].add(i);

		SP_pinMode.setEnabled(false);
		SP_pinMode.setAdapter(adapter_branch);
		SP_pinMode.setSelection(0);
		SP_pinMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Pins are listed as IoT fields, with pinType forced to 1 whatever the position.
				for (int i = 0; i < pin_list[position].size(); i++) {
					ListAdapterEmulatorPins adapter = new ListAdapterEmulatorPins(context, pin_list[position]);
					adapter.isIoTServer = true;
					adapter.pinType = 1;
					adapter.serverID = server.ID;
					adapter.boardID = server.boardID;
					adapter.boardID2 = server.boardID2;
					LV_list.setAdapter(adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ET_refresh_time.setText(ActivityMain.doubleToString(server.bluetoothRefreshSec));
		// Stored times under 1000 ms are shown as the 15 s default. The display uses integer
		// division, so 15500 shows 15.
		int refereshtime = server.refreshTime;
		if (refereshtime < 1000)
			refereshtime = 15000;
		ET_update_time.setText(ActivityMain.doubleToString(refereshtime / 1000));

		ET_server_name.setText(server.name);
		ET_url.setText(server.ip);
		ET_channel.setText(server.channel);
		ET_key.setText(server.password);
		ET_writeKey.setText(server.writeKey);

		IV_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = ET_url.getText().toString().trim();

				if ((PublicVoids.checkURL(url) || url.matches(ActivityMain.IPADDRESS_PATTERN)) == false) {
					PublicVoids.showInfoDialog(ActivityServers.this,
							res.getString(R.string.wifi_alert_no_ip_port));
					return;
				}
				double refreshtime = 3;
				try {
					refreshtime = Float.parseFloat(ET_refresh_time.getText().toString());
				} catch (NumberFormatException e) {
				}
				int serverAtemptsPin = emulatorPin.pin;
				int serverConnectionPin = emulatorPin2.pin;
				double serverConnectionValueConnect = PublicVoids.getDoubleFromEditText(ET_serverONValue, 1);
				double serverConnectionValueDisconnect = PublicVoids.getDoubleFromEditText(ET_serverOFFValue, 2);
				// The update time is entered in seconds and stored in milliseconds: "2.5" gives
				// 2500 and an unparsable entry gives 15000. 0 is raised to 1000.
				int refreshRate1 = (int) (PublicVoids.getDoubleFromEditText(ET_update_time, 15) * 1000);
				if (refreshRate1 == 0)
					refreshRate1 = 1000;
				// Port 80 and board 0 are fixed for ThingSpeak rows.
				ClassServer sever = new ClassServer(server.ID, server.type, url, 80,
						ET_key.getText().toString(), ET_server_name.getText().toString(), 0, refreshRate1,
						server.status, ET_channel.getText().toString(), ET_writeKey.getText().toString(),
						refreshtime, 0,"", 80, 0, serverAtemptsPin, serverConnectionPin,
						serverConnectionValueConnect, serverConnectionValueDisconnect,0,0,0,0,0,0,-1);
				// Only existing servers (ID > 0) are updated and pushed to the live list; new ones
				// are inserted.
				if (serverID > 0) {
					controller.updateServer(sever);
					if (ActivityMain.connectionState == 1)
						addServerToEnabledServersList(sever);
				} else
					controller.insertServer(sever);

				ActivityMain.serverConnectionPinsList = controller.getAllServersConnectionPinData();
				dialog.dismiss();

				set_items_to_list();
			}
		});

		// Same confirmation and delete order as the web-server dialog.
		IV_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog_yes_no = new Dialog(ActivityServers.this);
				dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_yes_no.setContentView(R.layout.dialog_delete_server);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
				final CheckBox CB_delete_components = (CheckBox) dialog_yes_no
						.findViewById(R.id.CB_delete_components);
				body.setText(res.getString(R.string.servers_delete_server_intro) + server.name);
				TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
				TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
				TV_YES.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						controller.deleteServer(server.ID);
						int deleteServerComponents=CB_delete_components.isChecked()?1:0;
						clearServerFromEnabledserversList(server.ID);
						ActivityMain.clearServerFromComponents(server.ID,deleteServerComponents);
						dialog_yes_no.dismiss();
						ActivityMain.serverConnectionPinsList = controller.getAllServersConnectionPinData();
						dialog.dismiss();

						set_items_to_list();
					}
				});
				TV_NO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_yes_no.dismiss();

					}
				});
				dialog_yes_no.show();

			}
		});

		// Locked mode disables editing of the main fields and hides OK and delete.
		if (ActivityMain.isServerChangesEnabled() == false) {

			ET_server_name.setEnabled(false);
			ET_url.setEnabled(false);
			ET_channel.setEnabled(false);
			ET_key.setEnabled(false);
			ET_writeKey.setEnabled(false);
			ET_refresh_time.setEnabled(false);
			IV_del.setVisibility(View.INVISIBLE);
			IV_OK.setVisibility(View.INVISIBLE);
		}

		dialog.show();

		TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
		TV_tab3.setOnTouchListener(PublicVoids.textViewTouchListener);

		TV_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SV_tab1.setVisibility(View.VISIBLE);
				SV_tab3.setVisibility(View.GONE);
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_active));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
			}
		});
		TV_tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SV_tab1.setVisibility(View.GONE);
				SV_tab3.setVisibility(View.VISIBLE);
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_active));
			}
		});
	}

	/**
	 * Editor for a Bluetooth module. A new entry gets the paired device's address and name,
	 * protocol 100 and refresh 1 s. The device can be re-picked, and protocol, board, connection
	 * type, user selection, confirmation and connection mode can be set. On save the row is
	 * inserted or updated and pushed live when connected.
	 */
	public void showBluetoothSettingsDialog(final int serverID, final String address, String name) {
		ClassServer server;
		if (serverID != -1) {
			server = controller.getOneServer(serverID);
		} else {
			server = new ClassServer(-1, SERVER_TYPE_BLUETOOTH, address, 80, "1234", name, 0,
					5, 0, "", "", 1, 0, "", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0,0, 100, -1);
		}
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_bluetooth_settings);
		final EditText ET_server_name = (EditText) dialog.findViewById(R.id.ET_server_name);
		final TextView TV_ip = (TextView) dialog.findViewById(R.id.ET_ip);
		final EditText ET_refresh_time = (EditText) dialog.findViewById(R.id.ET_refresh_time);
		final TextView TV_board_info = (TextView) dialog.findViewById(R.id.TV_board_info);
		final TextView TV_pin = (TextView) dialog.findViewById(R.id.TV_pin);
		ImageView IV_del = (ImageView) dialog.findViewById(R.id.IV_del);
		final TextView TV_connectionType=(TextView) dialog.findViewById(R.id.TV_connectionType);
		final CheckBox CB_allow_select=(CheckBox)dialog.findViewById(R.id.CB_allow_select);
		final RelativeLayout RL_librarySettings=(RelativeLayout)dialog.findViewById(R.id.RL_librarySettings);
		final CheckBox CB_confirm=(CheckBox)dialog.findViewById(R.id.CB_confirm);
		final TextView TV_connectionMode=(TextView) dialog.findViewById(R.id.TV_connectionMode);
		final	TextView TV_connectionModeInfo=(TextView) dialog.findViewById(R.id.TV_connectionModeInfo);
		final Spinner LV_boards_list = (Spinner) dialog.findViewById(R.id.SP_board);
		final Spinner LV_boards_list2 = (Spinner) dialog.findViewById(R.id.SP_board2);
		final ScrollView SV_tab1 = (ScrollView) dialog.findViewById(R.id.SV_tab1);
		final RelativeLayout RL_tab2 = (RelativeLayout) dialog.findViewById(R.id.RL_tab2);
		final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
		final Spinner SP_pinMode = (Spinner) dialog.findViewById(R.id.SP_pinMode);

		final ImageView IV_moduleSelect = (ImageView) dialog.findViewById(R.id.IV_moduleSelect);
		final ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);

		TextView TV_tab1 = (TextView) dialog.findViewById(R.id.TV_tab1);

		ArrayList<String> items = new ArrayList<String>();
		final ScrollView SV_tab3 = (ScrollView) dialog.findViewById(R.id.SV_tab3);
		TextView TV_tab3 = (TextView) dialog.findViewById(R.id.TV_tab3);
		final EditText ET_serverONValue = (EditText) dialog.findViewById(R.id.ET_serverONValue);
		final EditText ET_serverOFFValue = (EditText) dialog.findViewById(R.id.ET_serverOFFValue);
		ET_serverONValue.setText(ActivityMain.doubleToString(server.serverConnectionValueConnect));
		ET_serverOFFValue.setText(ActivityMain.doubleToString(server.serverConnectionValueDisconnect));
		final TextView TV_pin2 = (TextView) dialog.findViewById(R.id.TV_pin2);
		final TextView TV_protocol = (TextView) dialog.findViewById(R.id.TV_protocol);
		final RelativeLayout RL_protocol=(RelativeLayout)dialog.findViewById(R.id.RL_protocol);
		final RelativeLayout RL_selectBoardNew=(RelativeLayout)dialog.findViewById(R.id.RL_selectBoardNew);
		final RelativeLayout RL_selectBoard=(RelativeLayout)dialog.findViewById(R.id.RL_selectBoard);
		final TextView TV_board=(TextView)dialog.findViewById(R.id.TV_board);
		final ArrayList<ClassSelectorTextWithComment.ClassTextWithComment> boardProtocolList=new ArrayList<>();
		boardProtocolList.add(new ClassSelectorTextWithComment.ClassTextWithComment(0, res.getString(R.string.protocol_type0), res.getString(R.string.protocol_type0_comment)));
		boardProtocolList.add(new ClassSelectorTextWithComment.ClassTextWithComment(100, res.getString(R.string.protocol_type1), res.getString(R.string.protocol_type1_comment)));
		ClassSelectorTextWithComment selectorProtocol=new ClassSelectorTextWithComment(this, server.protocol, TV_protocol, boardProtocolList, new ClassSelectorTextWithComment.TextSelectorCallbackInterface() {
			@Override
			public void onSelect(int selectedID) {
				if(selectedID==0){
					RL_selectBoard.setVisibility(View.VISIBLE);
					RL_selectBoardNew.setVisibility(View.INVISIBLE);
					TV_protocol.setBackground(res.getDrawable(R.drawable.border_background_view_yellow));
				}
				else{
					RL_selectBoard.setVisibility(View.INVISIBLE);
					RL_selectBoardNew.setVisibility(View.VISIBLE);
					TV_protocol.setBackground(res.getDrawable(R.drawable.border_background_view_green));
				}
			}
		});
		if(server.protocol==100){
			RL_selectBoard.setVisibility(View.INVISIBLE);
			RL_selectBoardNew.setVisibility(View.VISIBLE);
			TV_protocol.setBackground(res.getDrawable(R.drawable.border_background_view_green));
		}
		// boardID_verR holds the new-protocol board chosen in the picker. protocolOld remembers
		// the protocol at open so a change can be detected on save.
		final ClassIntegerHolder boardID_verR=new ClassIntegerHolder(server.boardV5_ID);
		final ClassIntegerHolder protocolOld=new ClassIntegerHolder(server.protocol);
		TV_board.setOnTouchListener(PublicVoids.textViewTouchListener);
		TV_board.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassSelectorPinMap.selectorBoard(context, new ClassSelectorPinMap.CallbackInterfaceBoard() {
					@Override
					public void onSelect(ClassSelectorPinMap.ClassPinMapOfBoard device) {
						boardID_verR.value=device.ID;
						TV_board.setText(device.boardName);
					}
					@Override
					public void onDelete() {
					}
				});

			}
		});
		String boardName= ClassArduinoBoardSettings.getBoardNameByID(context,server.boardV5_ID);
		if(boardName.length()==0)
			boardName=res.getString(R.string.not_selected);
		TV_board.setText(boardName);


		ClassSelectorEmulatorPin emulatorPin2 = new ClassSelectorEmulatorPin(this,
				server.serverConnectionPin, TV_pin2, null);
		emulatorPin2.clearState = true;

		items.add(res.getString(R.string.public_select_pin_dialog_analog_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_virtual_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_pin_intro));
		items.add(res.getString(R.string.public_select_pin_dialog_virtual_digital_intro));
		final ListAdapterText adapter_branch = new ListAdapterText(this, items);

		final ClassSelectorEmulatorPin emulatorPin = new ClassSelectorEmulatorPin(this,
				server.serverAtemptsPin, TV_pin, null);
		emulatorPin.clearState = true;

		if (serverID < 1)
			IV_del.setVisibility(View.GONE);
		IV_moduleSelect.setOnTouchListener(PublicVoids.imageViewTouchListener);
		// Re-picking a module overwrites the address and name in the loaded object and makes OK
		// visible again.
		IV_moduleSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ClassSelectorBluetoothPair(context, new ClassSelectorBluetoothPair.callbackInterface() {
					@Override
					public void onSelect(BluetoothDevice selectedDevice) {
						if (selectedDevice != null) {
							server.ip = selectedDevice.getAddress();
							server.name = selectedDevice.getName();
							TV_ip.setText(server.ip);
							ET_server_name.setText(server.name);
							IV_OK.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});

		// The settings section is hidden outside edit mode only for saved modules; a freshly
		// paired module shows everything.
		if (ActivityMain.editMode == false & serverID > 0) {
			RelativeLayout RL_hidePart = (RelativeLayout) dialog.findViewById(R.id.RL_hidePart);
			RL_hidePart.setVisibility(View.GONE);
			ET_server_name.setEnabled(false);
			IV_del.setVisibility(View.GONE);
		}

		final ArrayList[] pin_list = new ArrayList[4];
		pin_list[0] = new ArrayList<Integer>();
		for (int i=0;i< ClassArduinoBoardSettings.getnumberOfAnalogPins(server.boardID,server.boardID2);i++)
			pin_list[0].add(i);
		pin_list[1] = new ArrayList<Integer>();
		for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++)
			pin_list[1].add(i);
		pin_list[2] = new ArrayList<Integer>();
		for (int i=0;i< ClassArduinoBoardSettings.getnumberOfPins(server.boardID,server.boardID2);i++)
			pin_list[2].add(i);
		pin_list[3] = new ArrayList<Integer>();
		for (int i = 0; i < ActivityMain.numberOfDigitalMemoryValues; i++)
			pin_list[3].add(i);

		SP_pinMode.setAdapter(adapter_branch);
		SP_pinMode.setSelection(0);
		SP_pinMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int position, long arg3) {

				for (int i = 0; i < pin_list[position].size(); i++) {
					ListAdapterEmulatorPins adapter = new ListAdapterEmulatorPins(context, pin_list[position]);
					adapter.pinType = position;
					adapter.serverID = server.ID;
					adapter.boardID = server.boardID;
					adapter.boardID2 = server.boardID2;
					LV_list.setAdapter(adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The connection type is the selector's index: 0 for the same-address option and 1 for the
		// same-name option.
		ArrayList<String>types=new ArrayList<>();
		types.add(res.getString(R.string.bluetooth_same_address));
		types.add(res.getString(R.string.bluetooth_same_name));
		final  ClassSelectorText selectorType=new ClassSelectorText(context,server.connectionType,TV_connectionType,
				types, ClassSelectorText.MODE_CHANGE_TEXT, null);

		if(server.allowUserSelect==1)   CB_allow_select.setChecked(true);
		else CB_allow_select.setChecked(false);

		if(server.confirmation==1)   CB_confirm.setChecked(true);
		else CB_confirm.setChecked(false);



		// Mode 1 hides the library settings section; mode 0 shows it with its own info text.
		ArrayList<String> connectionModes=new ArrayList<>();
		connectionModes.add(res.getString(R.string.bluetooth_mode_0));
		connectionModes.add(res.getString(R.string.bluetooth_mode_1));
		final ClassSelectorText selectorMode=new ClassSelectorText(context,server.connectionMode,TV_connectionMode,
				connectionModes, ClassSelectorText.MODE_CHANGE_TEXT, new ClassSelectorText.TextSelectorCallbackInterface() {
			@Override
			public void onSelect(int item) {
				if(item==1) {
                    TV_connectionModeInfo.setText(res.getString(R.string.bluetooth_mode_1_info));
                    RL_librarySettings.setVisibility(View.GONE);
                }
				else{
                    TV_connectionModeInfo.setText(res.getString(R.string.bluetooth_mode_0_info));
                    RL_librarySettings.setVisibility(View.VISIBLE);
                }
			}
		});
		// Selects the stored mode again once the callback is attached.
		selectorMode.select(server.connectionMode);
		IV_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int boardID = LV_boards_list.getSelectedItemPosition();
				int boardID2 = LV_boards_list2.getSelectedItemPosition();
				int serverAtemptsPin = emulatorPin.pin;
				int serverConnectionPin = emulatorPin2.pin;
				double serverConnectionValCon = PublicVoids.getDoubleFromEditText(ET_serverONValue, 1);
				double serverConnectionValDiscon = PublicVoids.getDoubleFromEditText(ET_serverOFFValue, 2);
				// Refresh falls back to 1 s when it does not parse and when it is negative. It is
				// then rounded with PublicVoids.round: 1 place at or above 0.2, and 2 places below
				// that.
				double refresh = 1;
				try {
					refresh = Float.parseFloat(ET_refresh_time.getText().toString());
				} catch (NumberFormatException e) {
				}
				if (refresh < 0) refresh = 1;
				if (refresh >= 0.2) refresh = PublicVoids.round(refresh, 1);
				else refresh = PublicVoids.round(refresh, 2);

				int connectionType=selectorType.index;
				int allowUserSelect=CB_allow_select.isChecked() ? 1 : 0;
				int confirmation=CB_confirm.isChecked() ? 1 : 0;
				int connectionMode=selectorMode.index;

				// Changing the protocol of a saved module only shows an info dialog; the save
				// still goes ahead.
				if(serverID>0 && protocolOld.value!=selectorProtocol.selectedID){
					PublicVoids.showInfoDialog(context, res.getString(R.string.arduino_code_changed));
				}
				// Bluetooth rows are saved with port 0, an empty password and refreshTime 1;
				// timing lives in the double refresh value.
				ClassServer changedServer = new ClassServer(server.ID, server.type, server.ip.toString(), 0,
						"", ET_server_name.getText().toString(), boardID, 1,
						server.status, server.channel, server.writeKey, refresh, 0,"", 80, boardID2,
						serverAtemptsPin, serverConnectionPin, serverConnectionValCon, serverConnectionValDiscon,connectionType,allowUserSelect,connectionMode,0,confirmation,selectorProtocol.selectedID,boardID_verR.value);
				// Update and live refresh apply only to saved modules; new ones are inserted.
				if (serverID > 0) {
					controller.updateServer(changedServer);
					if (ActivityMain.connectionState == 1)
						addServerToEnabledServersList(changedServer);
				} else
					controller.insertServer(changedServer);
				ActivityMain.serverConnectionPinsList = controller.getAllServersConnectionPinData();

				dialog.dismiss();
				set_items_to_list();
			}
		});

		ET_server_name.setText(server.name);
		TV_ip.setText(server.ip);
		ET_refresh_time.setText(ActivityMain.doubleToString(server.bluetoothRefreshSec));

		if (ActivityMain.isServerChangesEnabled() == false) {

			ET_server_name.setEnabled(false);
			ET_refresh_time.setEnabled(false);
			ET_server_name.setEnabled(false);
			IV_del.setVisibility(View.INVISIBLE);
			IV_OK.setVisibility(View.INVISIBLE);
			LV_boards_list.setEnabled(false);
			LV_boards_list2.setEnabled(false);

		}

		ArrayList<String> boards =ClassArduinoBoardSettings.getAllBoardNames();
		ListAdapterText adapter1 = new ListAdapterText(this, boards);

		LV_boards_list.setAdapter(adapter1);
		LV_boards_list.setSelection(server.boardID);
		if(serverID>0){
			LV_boards_list.setEnabled(false);
			LV_boards_list2.setEnabled(false);
		}
		LV_boards_list.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int selectedBoardType, long arg3) {
				if(selectedBoardType==8)
					LV_boards_list2.setVisibility(View.VISIBLE);
				else
					LV_boards_list2.setVisibility(View.GONE);
				ArrayList<String> boards =ClassArduinoBoardSettings.getAllStmBoardNames();
				ListAdapterText  adapter2 = new ListAdapterText(ActivityServers.this, boards);
				LV_boards_list2.setAdapter(adapter2);
				LV_boards_list2.setSelection(server.boardID2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		IV_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog_yes_no = new Dialog(ActivityServers.this);
				dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_yes_no.setContentView(R.layout.dialog_delete_server);

				TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
				body.setText(res.getString(R.string.servers_delete_server_intro) + server.name);
				final CheckBox CB_delete_components = (CheckBox) dialog_yes_no
						.findViewById(R.id.CB_delete_components);
				TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
				TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
				TV_YES.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						controller.deleteServer(server.ID);
						int deleteServerComponents=CB_delete_components.isChecked()?1:0;
						clearServerFromEnabledserversList(server.ID);
						ActivityMain.clearServerFromComponents(server.ID,deleteServerComponents);
						dialog_yes_no.dismiss();
						ActivityMain.serverConnectionPinsList = controller.getAllServersConnectionPinData();
						dialog.dismiss();
						set_items_to_list();
					}
				});
				TV_NO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_yes_no.dismiss();

					}
				});
				dialog_yes_no.show();

			}
		});

		dialog.show();

		TV_tab1.setOnTouchListener(PublicVoids.textViewTouchListener);
		TV_tab3.setOnTouchListener(PublicVoids.textViewTouchListener);

		TV_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SV_tab1.setVisibility(View.VISIBLE);
				SV_tab3.setVisibility(View.GONE);
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_active));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
			}
		});
		TV_tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SV_tab1.setVisibility(View.GONE);
				SV_tab3.setVisibility(View.VISIBLE);
				TV_tab1.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_no_active2));
				TV_tab3.setBackgroundDrawable(res.getDrawable(R.drawable.border_background_tab_active2));
				TV_tab1.setTextColor(res.getColor(R.color.textcolor_tab_inactive));
				TV_tab3.setTextColor(res.getColor(R.color.textcolor_tab_active));
			}
		});
	}

	/**
	 * Editor for a TalkBack server with name, URL, channel and key. Save validates the URL and
	 * writes a row with fixed port 80, refreshTime 30 and empty write key. When connected, an
	 * existing server is also pushed live.
	 */
	public void showIoTSettingsTalkbackDialog(final int serverID) {

		ClassServer server;
		if (serverID != -1) {
			server = controller.getOneServer(serverID);
		} else {
			server = new ClassServer(-1, SERVER_TYPE_TALKBACK,
					res.getString(R.string.iot_thingspeak_url), 80, "",
					res.getString(R.string.iot_thingspeak_talkback) + " " + LV_serversList.getCount(), 0, 30, 0,
					"", "", 1, 0,"", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0, 0, 0,-1);
		}

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_iot_settings_talkback);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final EditText ET_server_name = (EditText) dialog.findViewById(R.id.ET_server_name);
		final EditText ET_url = (EditText) dialog.findViewById(R.id.ET_url);
		final EditText ET_channel = (EditText) dialog.findViewById(R.id.ET_channel);
		final EditText ET_key = (EditText) dialog.findViewById(R.id.ET_key);
		ImageView IV_del = (ImageView) dialog.findViewById(R.id.IV_del);
		Button BT_save_settings = (Button) dialog.findViewById(R.id.BT_save_settings);

		ET_server_name.setText(server.name);
		ET_url.setText(server.ip);
		ET_channel.setText(server.channel);
		ET_key.setText(server.password);

		// Delete is offered only for saved servers and only when gethideUnlock() is not 1.
		if (serverID < 1 || controller.gethideUnlock() == 1)
			IV_del.setVisibility(View.INVISIBLE);
		else
			IV_del.setVisibility(View.VISIBLE);

		BT_save_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String urlStr = ET_url.getText().toString().trim();

				if ((PublicVoids.checkURL(urlStr) || urlStr.matches(ActivityMain.IPADDRESS_PATTERN)) == false) {
					PublicVoids.showInfoDialog(ActivityServers.this,
							res.getString(R.string.wifi_alert_no_ip_port));
					return;

				}

				// Pins are saved as -1 and the other options take fixed values; only name, URL,
				// channel and key come from the form.
				ClassServer sever = new ClassServer(server.ID, server.type, urlStr, 80, ET_key.getText()
						.toString().trim(), ET_server_name.getText().toString(), 0, 30, server.status, ET_channel
						.getText().toString(), "", 1, 0, "", 80, 0, -1, -1, 1, 2, 0, 0, 0, 0, 0, 0,-1);

				if (serverID > 0) {
					controller.updateServer(sever);
					if (ActivityMain.connectionState == 1)
						addServerToEnabledServersList(sever);
				} else
					controller.insertServer(sever);

				dialog.dismiss();

				set_items_to_list();

			}
		});

		IV_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog_yes_no = new Dialog(ActivityServers.this);
				dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_yes_no.setContentView(R.layout.dialog_delete_server);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				TextView body = (TextView) dialog_yes_no.findViewById(R.id.body);
				body.setText(res.getString(R.string.servers_delete_server_intro) + server.name);
				final CheckBox CB_delete_components = (CheckBox) dialog_yes_no
						.findViewById(R.id.CB_delete_components);
				TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
				TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
				TV_YES.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same delete order as the other editors.
						controller.deleteServer(server.ID);
						int deleteServerComponents=CB_delete_components.isChecked()?1:0;
						clearServerFromEnabledserversList(server.ID);
						ActivityMain.clearServerFromComponents(server.ID,deleteServerComponents);
						dialog_yes_no.dismiss();

						dialog.dismiss();

						set_items_to_list();
					}
				});
				TV_NO.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_yes_no.dismiss();

					}
				});
				dialog_yes_no.show();

			}
		});

		if (ActivityMain.isServerChangesEnabled() == false) {

			ET_server_name.setEnabled(false);
			ET_url.setEnabled(false);
			ET_channel.setEnabled(false);
			ET_key.setEnabled(false);
			IV_del.setVisibility(View.INVISIBLE);
			BT_save_settings.setVisibility(View.INVISIBLE);

		}
		dialog.show();
	}

	// -------------------------------- CallBack ---------------------------------
	public interface CallbackInterface {
		/**
		 * Callback that hands over a ClassBluetoothPairSelect result.
		 */
		void onSelect(ClassBluetoothPairSelect pairSelect);
	}

	/**
	 * Shows socket probe replies. A reply starting with "!C" is cut to the text after its first
	 * '=' and shown with one colour; anything else is shown whole with the other colour. Example:
	 * "!C00=OK" shows "OK". If no '=' is present, indexOf gives -1 and the whole reply is kept.
	 */
	@SuppressLint("HandlerLeak")
	Handler soccetConnectionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String rspReply = (String) msg.obj;
			if (rspReply.startsWith("!C")) {
				int startIndex = rspReply.indexOf("=");
				rspReply = rspReply.substring(startIndex + 1);

				TV_ConnectionStatus.setText(rspReply);
				TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#01DF01"));
			} else {
				TV_ConnectionStatus.setText(rspReply);
				TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#FE2E2E"));
			}
		}
	};
	boolean webServerTest = false;

	/**
	 * Shows HTTP probe results. The colour is chosen by looking for "firmware" in the displayed
	 * text, so success colouring depends on the public_connected_firmware resource text containing
	 * that word.
	 */
	@SuppressLint("HandlerLeak")
	Handler wifiConnectionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					String rspReply = (String) msg.obj;
					if (TV_ConnectionStatus != null)
						TV_ConnectionStatus.setText(rspReply);
					if (rspReply.contains("firmware"))
						TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#01DF01"));
					else
						TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#FE2E2E"));

					break;
			}
		}
	};

	/**
	 * One HTTP probe of a web server. The constructor runs on the calling thread and marks a
	 * request in flight. doInBackground sends the command, turns the reply into display text and
	 * posts it to wifiConnectionHandler.
	 */
	private class HttpRequestAsyncTaskConnect extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String ipAddress;
		private String portNumber;
		private String parameter;
		private String requestReply;
		private String password = "";

		public HttpRequestAsyncTaskConnect(Context context, String ipAddress, String portNumber, String parameter) {
			this.context = context;
			responceInActive = true;
			TV_ConnectionStatus.setText(res.getString(R.string.server_wait_sending_data));
			TV_ConnectionStatus.setBackgroundColor(Color.parseColor("#58ACFA"));
			this.ipAddress = ipAddress;
			this.portNumber = portNumber;
			this.parameter = parameter;
			// password holds the text before the first start character. It stays "" when the start
			// character is first or missing.
			int startIndex = parameter.indexOf(ActivityMain.COMMAND_START_CHAR);
			if (startIndex > 0)
				password = parameter.substring(0, startIndex);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				requestReply = sendRequest(ipAddress, portNumber, parameter);

				// A null reply (failure or timeout) becomes a localized error text so the checks
				// below never see null.
				if (requestReply == null)
					requestReply = res.getString(R.string.error_command_7);

				// For a reply containing "!C00=", the model is the text between the first '=' and
				// the first end character. Example: "!C00=Mega" followed by the end character
				// gives "Mega". When nothing lies between them, the model is "".
				if (requestReply.contains("!C00=")) {
					int startIndex = requestReply.indexOf("=");
					int stopIndex = requestReply.indexOf(ActivityMain.COMMAND_END_CHAR);
					String deviceModel = "";
					if (stopIndex > startIndex + 1)
						deviceModel = requestReply.substring(startIndex + 1, stopIndex);
					String textAnswer = res.getString(R.string.public_connected_firmware) + deviceModel;
					wifiConnectionHandler.obtainMessage(handlerState, textAnswer.length(), -1, textAnswer)
							.sendToTarget();
				} else {

					// A framed E00=5 reply is replaced by a fixed wrong-password message.
					if (requestReply.contains(ActivityMain.COMMAND_START_CHAR + "E00=5" + ActivityMain.COMMAND_END_CHAR)) {
						requestReply = "Server found - Wrong password";
					}
					wifiConnectionHandler.obtainMessage(handlerState, requestReply.length(), -1, requestReply)
							.sendToTarget();
				}
			} catch (Exception e) {
				// Any unexpected exception reports "Error", with arg1 set to its length of 5.
				wifiConnectionHandler.obtainMessage(handlerState, 5, -1, "Error").sendToTarget();
			}
			// The flag is cleared here and again in onPostExecute, so a new probe is allowed as
			// soon as the result has been posted.
			responceInActive = false;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			responceInActive = false;

		}

		/**
		 * Sets the flag again before the background work starts; the constructor has already set
		 * it.
		 */
		@Override
		protected void onPreExecute() {
			responceInActive = true;
		}
	}

}
