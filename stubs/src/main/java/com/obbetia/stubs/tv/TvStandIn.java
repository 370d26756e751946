/*
 * Stand-in for the TV: a plain Java program that answers the app's UDP protocol on 127.0.0.1 in
 * place of a real TV on the LAN (see shared/notes/device.md, section 2, for the protocol as the
 * app builds it).
 *
 * - Discovery and connect on UDP 127.0.0.1:1980: {"type":"search","cmd":"FINDSP"} is answered with
 *   this TV's name, version, services ("ServerService") and device type; {"type":"connect",
 *   "cmd":"CONNECTSP"} opens a session socket and answers "accepted" from it (or "refused", or
 *   nothing, see setConnectMode). Old-protocol "@str:" probes are answered only after
 *   setOldProtocol(true), and then the new ones are not (see below).
 *   With setRouter, a router on the same network answers the search too (device type "router").
 * - Session: alive checks, "info" queries, "command"/"input" messages and the app-store channel
 *   (session "tianci_appstore"). Replies are {"type":"response"} with the query's cmd; changes of
 *   state are sent as {"type":"notify"}. Every "param" travels as JSON text.
 * - It keeps a TV's state: volume, mute, standby, what plays (type, name, url, a live channel's other
 *   streams, episode, position and
 *   length in milliseconds, paused, definition), display mode, the mouse pointer and its clicks, the
 *   focus moved by the direction keys, the last tilt reading, the last voice text, settings values,
 *   Wi-Fi (a dongle joins a network in reach only with its password, given or saved), installed and
 *   downloaded apps (the store's apps of the web stand-in's catalogue, which a download installs at
 *   the store's version; an installed app is started, a downloaded one installed), and a log of what it got.
 *   What the app reads back is computed from what it sent.
 * - A local file pushed from the phone (isOnline "0") it fetches, as a TV does, from the phone's
 *   server or the router's share (a loopback address as it is, a name through the setting
 *   obbetia.host, no other), and plays it for the length the file's header gives; what it can't
 *   fetch it doesn't play. It reports the push's status with the bytes it got.
 * - The TV's user data (watch history and favourites), which the clear commands empty; a factory
 *   reset puts every value back as it was at start; restarts are counted; the TV's Bluetooth
 *   (adapter on or off, nearby devices, pairing and connecting); the Miracast switch.
 * - An online video pushed for a user (needHistory, userId) goes into that user's play history in
 *   the web services (user/History on obbetia.host), as a TV reports what it plays.
 * - Old protocol (setOldProtocol(true)): "@str:key=value;" datagrams. The probe
 *   "command=SQ" is answered "command=SF;name=<name|deviceType|ip>;version=1"; a
 *   "command=CONREQ;service=<name>" gets its own session socket answering "response=accepted".
 *   The phone holds one session a service (AliveService, CommandService, InfoService, SkyInput,
 *   SkySensor): "value=alivecheck" is answered "value=yes"; "action=exec;command=;params=" and
 *   "type=input;action=;params=" are commands, "action=query;attr=" queries; answers go to the
 *   phone's InfoService session as "action=query;attr=;value=" and changes as
 *   "action=notify;attr=;value=". Values are the same JSON texts as in the new protocol; the old
 *   settings query SKY_SYSTEM_SETTING is answered with a notify.
 *
 * Run: java -cp stubs/target/stubs-1.0.jar com.obbetia.stubs.tv.TvStandIn [name [deviceType]]
 * From tests: TvStandIn tv = new TvStandIn(); tv.start(); ... tv.stop();
 */
package com.obbetia.stubs.tv;

import com.obbetia.stubs.Json;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class TvStandIn {

	/** The port the app sends discovery and connect requests to. */
	public static final int PORT = 1980;
	/** The loopback address the stand-ins bind: the host part of the setting obbetia.host, else 127.0.0.1. */
	public static final String HOST = System.getProperty("obbetia.host", "127.0.0.1").replaceAll(":.*", "");
	public static final String APP_SESSION = "tianci_appstore";
	/** The store's apps, which the TV downloads by id: the web stand-in's catalogue. */
	@SuppressWarnings("unchecked")
	private static final List<Map<String, Object>> STORE = (List<Map<String, Object>>) Json.object(readCatalogue()).get("apps");

	/** How the stand-in answers a connect request. */
	public enum ConnectMode {
		ACCEPT, REFUSE, SILENT
	}

	private final String name;
	private final String deviceType;
	private final int port;
	private volatile ConnectMode connectMode = ConnectMode.ACCEPT;
	private volatile boolean oldProtocol = false;
	private volatile String routerName;

	private DatagramSocket discovery;
	private Thread discoveryThread;
	private Thread ticker;
	private volatile boolean running;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final List<String> received = new CopyOnWriteArrayList<String>();

	/** The TV's state. Read it from tests through the getters below. */
	private final Object lock = new Object();
	private int volume = 30;
	private boolean muted = false;
	private boolean standby = false;
	private int mediaType = -1; // -1 nothing, 0 video, 1 audio, 2 picture, 4 live, 5 app
	private String mediaName = "";
	private String mediaUrl = "";
	private String mediaId = "";
	/** A live channel's other streams. */
	private List<String> urlList = new ArrayList<String>();
	private int curTime = 0;
	private int totalTime = 0;
	/** The bytes fetched for what plays (0: nothing fetched), and the pushes so far (a later one replaces a fetch under way). */
	private long mediaLength = 0;
	private int pushes = 0;
	private boolean pausing = false;
	private String displayMode = "DISPLAY_169";
	private String definition = "SOURCE_HD";
	private String episode = "";
	/** The pointer on the TV's 1920x1080 screen, the mouse clicks there, the focus on the home grid. */
	private float pointerX = 960, pointerY = 540;
	private final List<String> clicks = new ArrayList<String>();
	private int focusCol = 0, focusRow = 0;
	private float[] tilt = new float[3];
	private String foregroundApp = "";
	private String lastVoiceText = "";
	private String connectedSsid = "StandIn-WiFi";
	/** The networks in the dongle's reach with their passwords, and those the dongle has saved. */
	private static final Map<String, String> AP_PASSWORDS = new LinkedHashMap<String, String>();
	static {
		AP_PASSWORDS.put("StandIn-WiFi", "standin123");
		AP_PASSWORDS.put("StandIn-5G", "standin5g");
	}
	private final Map<String, String> savedWifi = new LinkedHashMap<String, String>(Collections.singletonMap("StandIn-WiFi", "standin123"));
	private final Map<String, Map<String, Object>> settings = new LinkedHashMap<String, Map<String, Object>>();
	/** A "skydgtv" TV's settings, as {type, current[, count, enum0...]} records (SKY_CFG_TV_RANGE_/SWITCH_/ENUM_*). */
	private final Map<String, Map<String, Object>> dgtvSettings = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> installedApps = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> downloadedApps = new ArrayList<Map<String, Object>>();
	private final Map<String, Object> cityInfo = new LinkedHashMap<String, Object>();
	private final List<String> histories = new ArrayList<String>();
	private final List<String> favorites = new ArrayList<String>();
	private int restarts = 0;
	private boolean miracast = false;
	private boolean bluetoothOn = false;
	/** The TV's Bluetooth devices in range: devName, devType, bondState (10 none, 12 paired), connectState (0, 2). */
	private final List<Map<String, Object>> btDevices = new ArrayList<Map<String, Object>>();

	public TvStandIn() {
		this("StandIn TV", "AndroidTVNew", PORT);
	}

	public TvStandIn(String name, String deviceType, int port) {
		this.name = name;
		this.deviceType = deviceType;
		this.port = port;
		resetState();
	}

	public static void main(String[] args) throws Exception {
		String n = args.length > 0 ? args[0] : "StandIn TV";
		String t = args.length > 1 ? args[1] : "AndroidTVNew";
		final TvStandIn tv = new TvStandIn(n, t, PORT);
		tv.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				tv.stop();
			}
		});
		System.out.println("TV stand-in \"" + n + "\" (" + t + ") on udp://" + HOST + ":" + PORT);
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ start and stop

	public synchronized void start() throws IOException {
		if (running) {
			return;
		}
		discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), port));
		running = true;
		discoveryThread = new Thread(new Runnable() {
			@Override
			public void run() {
				discoveryLoop();
			}
		}, "tv-standin-discovery");
		discoveryThread.setDaemon(true);
		discoveryThread.start();
		ticker = new Thread(new Runnable() {
			@Override
			public void run() {
				tickLoop();
			}
		}, "tv-standin-ticker");
		ticker.setDaemon(true);
		ticker.start();
		log("started on " + HOST + ":" + port);
	}

	/** Says goodbye to every connected phone (DISCONNECTSP), then closes all sockets. */
	public synchronized void stop() {
		if (!running) {
			return;
		}
		running = false;
		for (Session s : sessions) {
			if (s.old) {
				s.sendText("@bye");
			} else {
				s.send(Json.map("type", "connect", "cmd", "DISCONNECTSP", "param", ""));
			}
			s.close();
		}
		sessions.clear();
		discovery.close();
		if (ticker != null) {
			ticker.interrupt();
		}
		log("stopped");
	}

	public boolean isRunning() {
		return running;
	}

	/** A router of this name on the network answers searches as well (null: no router). */
	public void setRouter(String name) {
		routerName = name;
	}

	public void setConnectMode(ConnectMode mode) {
		this.connectMode = mode;
	}

	/** true: the TV speaks only the old "@str:" protocol (set it before the phone searches). */
	public void setOldProtocol(boolean old) {
		this.oldProtocol = old;
	}

	/** How many phones hold a session now. */
	public int sessionCount() {
		return sessions.size();
	}

	/** Every message received on a session, as "type cmd param", oldest first. */
	public List<String> received() {
		return Collections.unmodifiableList(new ArrayList<String>(received));
	}

	public int getVolume() {
		synchronized (lock) {
			return volume;
		}
	}

	public boolean isMuted() {
		synchronized (lock) {
			return muted;
		}
	}

	public boolean isStandby() {
		synchronized (lock) {
			return standby;
		}
	}

	/** -1 nothing, 0 video, 1 audio, 2 picture, 4 live, 5 app. */
	public int getMediaType() {
		synchronized (lock) {
			return mediaType;
		}
	}

	public String getMediaName() {
		synchronized (lock) {
			return mediaName;
		}
	}

	public String getMediaUrl() {
		synchronized (lock) {
			return mediaUrl;
		}
	}

	public List<String> getUrlList() {
		synchronized (lock) {
			return new ArrayList<String>(urlList);
		}
	}

	public int getCurTime() {
		synchronized (lock) {
			return curTime;
		}
	}

	/** The length of what plays in milliseconds (0: none known). */
	public int getTotalTime() {
		synchronized (lock) {
			return totalTime;
		}
	}

	/** The bytes this TV fetched for what plays (0 for what it didn't fetch). */
	public long getMediaLength() {
		synchronized (lock) {
			return mediaLength;
		}
	}

	public boolean isPausing() {
		synchronized (lock) {
			return pausing;
		}
	}

	/** The definition (source) now played: SOURCE_SD, SOURCE_HD or SOURCE_UD. */
	public String getDefinition() {
		synchronized (lock) {
			return definition;
		}
	}

	public String getDisplayMode() {
		synchronized (lock) {
			return displayMode;
		}
	}

	/** The episode (childId) of what plays. */
	public String getEpisode() {
		synchronized (lock) {
			return episode;
		}
	}

	/** Where the mouse pointer is, {x, y} on a 1920x1080 screen. */
	public float[] getPointer() {
		synchronized (lock) {
			return new float[] { pointerX, pointerY };
		}
	}

	/** Every mouse click, as "x,y" of the pointer when it came. */
	public List<String> getClicks() {
		synchronized (lock) {
			return new ArrayList<String>(clicks);
		}
	}

	/** The focused cell of the home grid (6 columns, 3 rows), {column, row}, moved by the direction keys. */
	public int[] getFocus() {
		synchronized (lock) {
			return new int[] { focusCol, focusRow };
		}
	}

	/** The last accelerometer reading the phone sent, {x, y, z}. */
	public float[] getTilt() {
		synchronized (lock) {
			return tilt.clone();
		}
	}

	/** What the TV's own user starts playing (a video of the given total length), as if from the TV. */
	public void play(String name, String url, String mediaId, String childId, int totalMillis) {
		synchronized (lock) {
			play(Json.map("mediaType", "MEDIA_ONLINE", "name", name, "url", url, "mediaID", mediaId, "childId",
					childId));
			totalTime = totalMillis;
		}
		notify("SKY_INFO_GET_PLAYDATA", playData());
		notify("SKY_INFO_GET_RESOURCEDATA", resourceData());
	}

	public String getLastVoiceText() {
		synchronized (lock) {
			return lastVoiceText;
		}
	}

	/** The network the dongle is on, "" for none. */
	public String getConnectedSsid() {
		synchronized (lock) {
			return connectedSsid;
		}
	}

	/** Whether the dongle keeps a password for the network. */
	public boolean isWifiSaved(String ssid) {
		synchronized (lock) {
			return savedWifi.containsKey(ssid);
		}
	}

	/** Puts the dongle on a network, or off every network with "" (as when its network went away). */
	public void setConnectedSsid(String ssid) {
		synchronized (lock) {
			connectedSsid = ssid;
		}
	}

	/** The current value of a SKY_CFG_* setting (of either form), or null. */
	public String getSetting(String config) {
		synchronized (lock) {
			Map<String, Object> s = settings.containsKey(config) ? settings.get(config) : dgtvSettings.get(config);
			return s == null ? null : Json.str(s, "current");
		}
	}

	public List<String> getHistories() {
		synchronized (lock) {
			return new ArrayList<String>(histories);
		}
	}

	public List<String> getFavorites() {
		synchronized (lock) {
			return new ArrayList<String>(favorites);
		}
	}

	/** How many times the TV was restarted. */
	public int getRestarts() {
		synchronized (lock) {
			return restarts;
		}
	}

	public boolean isMiracastOn() {
		synchronized (lock) {
			return miracast;
		}
	}

	public boolean isBluetoothOn() {
		synchronized (lock) {
			return bluetoothOn;
		}
	}

	/** "paired", "connected" or "" for a Bluetooth device in range, null for an unknown one. */
	public String getBluetoothState(String devName) {
		synchronized (lock) {
			Map<String, Object> d = btDevice(devName);
			if (d == null) {
				return null;
			}
			return Json.integer(d, "connectState", 0) == 2 ? "connected" : Json.integer(d, "bondState", 10) == 12 ? "paired" : "";
		}
	}

	/** The package of the app last started on the TV, "" when none. */
	public String getForegroundApp() {
		synchronized (lock) {
			return foregroundApp;
		}
	}

	/** The version of an app installed on the TV, or -1. */
	public int getInstalledVersion(String pkg) {
		synchronized (lock) {
			Map<String, Object> a = find(pkg);
			return a != null && installedApps.contains(a) ? Json.integer(a, "versionCode", 0) : -1;
		}
	}

	/** An app of the store installed on the TV by the TV's own user: the phone sees it on its next query. */
	public void addStoreApp(String appid, int versionCode) {
		synchronized (lock) {
			installedApps.add(storeApp(appid, versionCode, ""));
		}
	}

	public List<String> getInstalledPackages() {
		synchronized (lock) {
			List<String> l = new ArrayList<String>();
			for (Map<String, Object> a : installedApps) {
				l.add((String) a.get("pkgName"));
			}
			return l;
		}
	}

	// ------------------------------------------------------------------ state

	private void resetState() {
		synchronized (lock) {
			volume = 30;
			muted = false;
			standby = false;
			displayMode = "DISPLAY_169";
			settings.clear();
			range("SKY_CFG_TV_VOLUME", volume);
			settings.put("SKY_CFG_TV_AUDIO_MUTE", choice("SKY_CFG_TV_OFF_MODE", "SKY_CFG_TV_OFF_MODE", "SKY_CFG_TV_ON_MODE"));
			range("SKY_CFG_TV_BRIGHTNESS", 50);
			range("SKY_CFG_TV_CONTRAST", 50);
			range("SKY_CFG_TV_COLOR", 50);
			range("SKY_CFG_TV_SHARPNESS", 50);
			settings.put("SKY_CFG_TV_COLOR_TEMPERATURE", choice("SKY_CFG_TV_COLOR_TEMPERATURE_STANDARD",
					"SKY_CFG_TV_COLOR_TEMPERATURE_COOL", "SKY_CFG_TV_COLOR_TEMPERATURE_STANDARD",
					"SKY_CFG_TV_COLOR_TEMPERATURE_WARM"));
			settings.put("SKY_CFG_TV_DNR", choice("SKY_CFG_TV_DNR_AUTO", "SKY_CFG_TV_DNR_OFF", "SKY_CFG_TV_DNR_LOW",
					"SKY_CFG_TV_DNR_MID", "SKY_CFG_TV_DNR_HIGH", "SKY_CFG_TV_DNR_AUTO"));
			settings.put("SKY_CFG_TV_PICTURE_MODE", choice("SKY_CFG_TV_PICTURE_MODE_STANDARD",
					"SKY_CFG_TV_PICTURE_MODE_STANDARD", "SKY_CFG_TV_PICTURE_MODE_VIVID",
					"SKY_CFG_TV_PICTURE_MODE_GENTLE", "SKY_CFG_TV_PICTURE_MODE_USER"));
			settings.put("SKY_CFG_TV_SOUND_MODE", choice("SKY_CFG_TV_SOUND_MODE_STANDARD",
					"SKY_CFG_TV_SOUND_MODE_STANDARD", "SKY_CFG_TV_SOUND_MODE_MOVIE", "SKY_CFG_TV_SOUND_MODE_MUSIC",
					"SKY_CFG_TV_SOUND_MODE_NEWS", "SKY_CFG_TV_SOUND_MODE_USER"));
			settings.put("SKY_CFG_TV_SURROUND", choice("SKY_CFG_TV_OFF_MODE", "SKY_CFG_TV_OFF_MODE", "SKY_CFG_TV_ON_MODE"));
			settings.put("SKY_CFG_TV_ENUM_PRODUCT_MODEL", Json.map("current", "StandIn-55A"));
			settings.put("SKY_CFG_TV_TVNAME", Json.map("current", name));
			dgtvSettings.clear();
			for (String k : new String[] { "BACKLIGHT", "BRIGHTNESS", "COLOR", "CONTRAST", "DEFINITION" }) {
				dgtvSettings.put("SKY_CFG_TV_RANGE_IMAGE_" + k, Json.map("type", "SKY_CFG_TV_TYPE_RANGE", "current", 45L));
			}
			for (String k : new String[] { "AUDIO_SRS", "AUDIO_BASS", "AUDIO_LOUD", "IMAGE_SCENECHANGE" }) {
				dgtvSettings.put("SKY_CFG_TV_SWITCH_" + k, Json.map("type", "SKY_CFG_TV_TYPE_SWITCH", "current", 0L));
			}
			dgtvSettings.put("SKY_CFG_TV_ENUM_IMAGE_MODE", dgtvEnum("SKY_CFG_TV_ENUM_IMAGE_MODE_STANDARD",
					"SKY_CFG_TV_ENUM_IMAGE_MODE_STANDARD", "SKY_CFG_TV_ENUM_IMAGE_MODE_BRIGHT",
					"SKY_CFG_TV_ENUM_IMAGE_MODE_CUSTOM"));
			dgtvSettings.put("SKY_CFG_TV_ENUM_AUDIO_MODE", dgtvEnum("SKY_CFG_TV_ENUM_AUDIO_MODE_STANDARD",
					"SKY_CFG_TV_ENUM_AUDIO_MODE_STANDARD", "SKY_CFG_TV_ENUM_AUDIO_MODE_MOVIE",
					"SKY_CFG_TV_ENUM_AUDIO_MODE_CUSTOM"));
			dgtvSettings.put("SKY_CFG_TV_ENUM_AUTO_SUSPEND", dgtvEnum("SKY_CFG_TV_ENUM_AUTO_SUSPEND_NONE",
					"SKY_CFG_TV_ENUM_AUTO_SUSPEND_NONE", "SKY_CFG_TV_ENUM_AUTO_SUSPEND_TEN", "SKY_CFG_TV_ENUM_AUTO_SUSPEND_THIRTY"));
			dgtvSettings.put("SKY_CFG_TV_ENUM_SOURCE", dgtvEnum("SKY_CFG_TV_ENUM_SOURCE_HDMI1",
					"SKY_CFG_TV_ENUM_SOURCE_HDMI1", "SKY_CFG_TV_ENUM_SOURCE_HDMI2", "SKY_CFG_TV_ENUM_SOURCE_AV"));
			dgtvSettings.put("SKY_CFG_TV_ENUM_PRODUCT_MODEL", dgtvEnum("SKY_CFG_TV_ENUM_PRODUCT_MODEL_A55",
					"SKY_CFG_TV_ENUM_PRODUCT_MODEL_A55"));
			histories.clear();
			histories.add("电影 一");
			histories.add("电视剧 二");
			favorites.clear();
			favorites.add("纪录片 三");
			miracast = false;
			bluetoothOn = false;
			btDevices.clear();
			btDevices.add(Json.map("devName", "StandIn Gamepad", "devType", 4L, "bondState", 12L, "connectState", 0L));
			btDevices.add(Json.map("devName", "StandIn Speaker", "devType", 2L, "bondState", 10L, "connectState", 0L));
			// apps of the store, two of them older than the store's; the TV's own settings, a system app
			installedApps.clear();
			installedApps.add(storeApp("501", 10, ""));
			installedApps.add(storeApp("502", 5, ""));
			installedApps.add(storeApp("504", 5, ""));
			Map<String, Object> settingsApp = app("", "设置", "com.standin.tv.settings", 3, "");
			settingsApp.put("isSystemApp", Boolean.TRUE);
			installedApps.add(settingsApp);
			// downloaded, not yet installed
			downloadedApps.clear();
			downloadedApps.add(storeApp("506", 9, apkFile("506")));
			foregroundApp = "";
		}
	}

	private void range(String key, int current) {
		settings.put(key, Json.map("current", (long) current, "max", 100L, "min", 0L));
	}

	private static Map<String, Object> choice(String current, String... options) {
		Map<String, Object> m = Json.map("current", current, "enumCount", (long) options.length);
		for (int k = 0; k < options.length; k++) {
			m.put("enum" + k, options[k]);
		}
		return m;
	}

	private static Map<String, Object> dgtvEnum(String current, String... options) {
		Map<String, Object> m = Json.map("type", "SKY_CFG_TV_TYPE_ENUM", "current", current, "count",
				(long) options.length);
		for (int k = 0; k < options.length; k++) {
			m.put("enum" + k, options[k]);
		}
		return m;
	}

	/** An app on the TV; apkPath is the downloaded file of an app not yet installed, "" once installed. */
	private static Map<String, Object> app(String id, String appName, String pkg, int versionCode, String apkPath) {
		return Json.map("appId", id, "appName", appName, "iconUrl", "", "mainActivity", pkg + ".MainActivity",
				"versionCode", (long) versionCode, "pkgName", pkg, "path", "/data/app/" + pkg + ".apk", "apkPath",
				apkPath, "hasUpdate", Boolean.FALSE, "usedTimes", 0L, "isSystemApp", Boolean.FALSE);
	}

	/** The store's app of that id (from the web stand-in's catalogue), at the given version; null for an unknown id. */
	private static Map<String, Object> storeApp(String appid, int versionCode, String apkPath) {
		Map<String, Object> a = storeEntry(appid);
		if (a == null) {
			return null;
		}
		Map<String, Object> n = app(appid, (String) a.get("name"), (String) a.get("packagename"), versionCode, apkPath);
		n.put("mainActivity", a.get("mainActivity"));
		return n;
	}

	/** The catalogue's entry of the store's app of that id, or null. */
	private static Map<String, Object> storeEntry(String appid) {
		for (Map<String, Object> a : STORE) {
			if (a.get("id").equals(appid)) {
				return a;
			}
		}
		return null;
	}

	private static String apkFile(String appid) {
		return "/sdcard/standin/" + appid + ".apk";
	}

	private Map<String, Object> playData() {
		synchronized (lock) {
			Map<String, Object> dm = Json.map("current", displayMode);
			dm.putAll(DISPLAY_LABELS);
			return Json.map("type", (long) (standby ? 8 : mediaType), "curTime", (long) curTime, "totalTime",
					(long) totalTime, "isPlaying", mediaType >= 0 && !pausing, "isPausing", pausing, "isMute", muted,
					"support", Boolean.TRUE, "volumeValue", (long) volume, "displayMode", dm, "displayCount", (long) DISPLAY_LABELS.size(),
					"displayList", Json.write(new ArrayList<Object>(DISPLAY_LABELS.values())), "displaySource",
					DISPLAY_LABELS.get(displayMode),
					"currentResource", definition, "currentSource", definition, "sourceList", sourceList(),
					"sourceCount", 3L, "title", mediaName, "resourceName", mediaName, "resourceUrl", mediaUrl,
					"mediaID", mediaId, "currentEpisode", episodeNumber(), "totalEpisode", episodeNumber());
		}
	}

	/** The display modes and their labels; older remotes list and send the labels. */
	private static final Map<String, Object> DISPLAY_LABELS = Json.map("DISPLAY_ORIGIN", "原始", "DISPLAY_169", "16:9",
			"DISPLAY_43", "4:3");

	/** Android TVs list their sources as a JSON array, the others as "A:B:C". Called with lock held. */
	private String sourceList() {
		String[] all = { "SOURCE_SD", "SOURCE_HD", "SOURCE_UD" };
		if ("AndroidTVNew".equals(deviceType) || "TVPiTV".equals(deviceType) || "androidTV".equalsIgnoreCase(deviceType)) {
			return Json.write(java.util.Arrays.asList((Object[]) all));
		}
		return all[0] + ":" + all[1] + ":" + all[2];
	}

	/** Called with lock held. */
	private long episodeNumber() {
		return Math.max(1, parseInt(episode, 1));
	}

	private Map<String, Object> timeData() {
		synchronized (lock) {
			return Json.map("curTime", (long) curTime, "totalTime", (long) totalTime);
		}
	}

	private Map<String, Object> resourceData() {
		synchronized (lock) {
			return Json.map("resourceName", mediaName, "resourceUrl", mediaUrl, "title", mediaName, "mediaID", mediaId,
					"currentEpisode", episodeNumber(), "totalEpisode", episodeNumber());
		}
	}

	private Map<String, Object> settingsData() {
		synchronized (lock) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Map<String, Object>> e : settings.entrySet()) {
				m.put(e.getKey(), Json.write(e.getValue()));
			}
			return m;
		}
	}

	/** The "skydgtv" form: every setting as a nested object, as the A55 screen's SettingBean reads it. */
	private Map<String, Object> dgtvData() {
		synchronized (lock) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Map<String, Object>> e : dgtvSettings.entrySet()) {
				m.put(e.getKey(), new LinkedHashMap<String, Object>(e.getValue()));
			}
			return m;
		}
	}

	/** Applies a {"config", "type", "value"} commit to a "skydgtv" setting; ranges and switches keep numbers. */
	private void changeDgtvSetting(Map<String, Object> p) {
		String config = Json.str(p, "config");
		String value = Json.str(p, "value");
		if (config == null || value == null) {
			return;
		}
		synchronized (lock) {
			Map<String, Object> s = dgtvSettings.get(config);
			if (s == null) {
				s = Json.map("type", Json.str(p, "type") == null ? "" : Json.str(p, "type"));
				dgtvSettings.put(config, s);
			}
			s.put("current", config.startsWith("SKY_CFG_TV_ENUM_") ? (Object) value : (Object) (long) parseInt(value, 0));
		}
	}

	// ------------------------------------------------------------------ discovery and connect

	private void discoveryLoop() {
		byte[] buf = new byte[4096];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				discovery.receive(p);
			} catch (IOException e) {
				break;
			}
			String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			if (text.startsWith("@str:")) {
				Map<String, String> o = oldParse(text);
				if (!oldProtocol) {
					continue;
				}
				if ("SQ".equals(o.get("command"))) {
					sendText(discovery, p.getSocketAddress(), oldWrite("command", "SF", "name", name + "|" + deviceType + "|"
							+ HOST, "version", "1"));
				} else if ("CONREQ".equals(o.get("command"))) {
					oldConnect(p.getSocketAddress(), o.get("client"), o.get("service"));
				}
				continue;
			}
			if (oldProtocol) {
				continue;
			}
			Map<String, Object> m = Json.object(text);
			String type = Json.str(m, "type");
			String cmd = Json.str(m, "cmd");
			if ("search".equals(type) && "FINDSP".equals(cmd)) {
				if ("fialed".equals(Json.str(m, "param"))) {
					continue;
				}
				Map<String, Object> param = Json.map("name", name, "version", "1", "servicesName", "ServerService",
						"deviceType", deviceType);
				sendTo(discovery, p.getSocketAddress(), Json.map("type", "search", "cmd", "FINDSP", "param", Json.write(param)));
				String router = routerName;
				if (router != null) {
					// the router on the same network answers the search too, after the TV
					Map<String, Object> r = Json.map("name", router, "version", "1", "servicesName", "RouterService",
							"deviceType", "router", "ip", HOST);
					sendTo(discovery, p.getSocketAddress(), Json.map("type", "search", "cmd", "FINDSP", "param", Json.write(r)));
				}
			} else if ("connect".equals(type) && "CONNECTSP".equals(cmd)) {
				connect(p.getSocketAddress(), Json.object(Json.str(m, "param")));
			}
		}
	}

	private void connect(SocketAddress phone, Map<String, Object> param) {
		ConnectMode mode = connectMode;
		log("connect from " + phone + " " + Json.write(param) + " -> " + mode);
		if (mode == ConnectMode.SILENT) {
			return;
		}
		if (mode == ConnectMode.REFUSE) {
			sendTo(discovery, phone, Json.map("type", "connect", "cmd", "CONNECTSP", "param",
					Json.write(Json.map("response", "refused"))));
			return;
		}
		Session session = null;
		for (Session s : sessions) {
			if (s.phone.equals(phone)) {
				session = s;
			}
		}
		try {
			if (session == null) {
				session = new Session(phone, Json.str(param, "clientName"));
				sessions.add(session);
				session.start();
			}
		} catch (IOException e) {
			log("cannot open a session socket: " + e);
			return;
		}
		session.send(Json.map("type", "connect", "cmd", "CONNECTSP", "param",
				Json.write(Json.map("response", "accepted"))));
	}

	/** An old-protocol connect: one session a service, answered from that session's socket. */
	private void oldConnect(SocketAddress phone, String client, String service) {
		ConnectMode mode = connectMode;
		log("old connect from " + phone + " " + client + " " + service + " -> " + mode);
		if (mode == ConnectMode.SILENT) {
			return;
		}
		if (mode == ConnectMode.REFUSE) {
			sendText(discovery, phone, oldWrite("response", "refused"));
			return;
		}
		Session session = null;
		for (Session s : sessions) {
			if (s.phone.equals(phone)) {
				session = s;
			}
		}
		try {
			if (session == null) {
				session = new Session(phone, client, service);
				sessions.add(session);
				session.start();
			}
		} catch (IOException e) {
			log("cannot open a session socket: " + e);
			return;
		}
		session.sendText(oldWrite("response", "accepted"));
	}

	/** "@str:k1=v1;k2=v2;" to its pairs; a value runs to the next ';' and may hold '='. */
	static Map<String, String> oldParse(String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : text.substring("@str:".length()).split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return m;
	}

	static String oldWrite(String... keyValues) {
		StringBuilder b = new StringBuilder("@str:");
		for (int k = 0; k + 1 < keyValues.length; k += 2) {
			b.append(keyValues[k]).append('=').append(keyValues[k + 1]).append(';');
		}
		return b.toString();
	}

	private static void sendTo(DatagramSocket socket, SocketAddress to, Map<String, Object> msg) {
		sendText(socket, to, Json.write(msg));
	}

	private static void sendText(DatagramSocket socket, SocketAddress to, String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(b, b.length, to));
		} catch (IOException e) {
			// The phone went away; nothing to do.
		}
	}

	private void broadcast(Map<String, Object> msg) {
		for (Session s : sessions) {
			if (!s.old) {
				s.send(msg);
			}
		}
	}

	private void notify(String cmd, Map<String, Object> param) {
		broadcast(Json.map("type", "notify", "cmd", cmd, "param", Json.write(param)));
		String old = "SKY_INFO_SYSTEM_SETTING".equals(cmd) ? "SKY_SYSTEM_SETTING" : cmd;
		for (Session s : sessions) {
			if (s.old && "InfoService".equals(s.service)) {
				s.sendText(oldWrite("action", "notify", "attr", old, "value", Json.write(param)));
			}
		}
	}

	/** To the InfoService session of the phone that holds the given old session. */
	private void oldInfo(Session from, String action, String attr, String value) {
		for (Session s : sessions) {
			if (s.old && "InfoService".equals(s.service)
					&& ((InetSocketAddress) s.phone).getAddress().equals(((InetSocketAddress) from.phone).getAddress())) {
				s.sendText(oldWrite("action", action, "attr", attr, "value", value));
			}
		}
	}

	private static void log(String s) {
		System.out.println("[tv-standin] " + s);
	}

	/** One phone's session: its own socket, from which every reply to that phone is sent. */
	private class Session implements Runnable {
		final SocketAddress phone;
		final String client;
		final DatagramSocket socket;
		/** An old-protocol session, and the one service it carries. */
		final boolean old;
		final String service;
		private Thread thread;

		Session(SocketAddress phone, String client) throws IOException {
			this(phone, client, null);
		}

		Session(SocketAddress phone, String client, String oldService) throws IOException {
			this.phone = phone;
			this.client = client;
			this.old = oldService != null;
			this.service = oldService;
			this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), 0));
		}

		void start() {
			thread = new Thread(this, "tv-standin-session-" + phone);
			thread.setDaemon(true);
			thread.start();
		}

		synchronized void send(Map<String, Object> msg) {
			sendTo(socket, phone, msg);
		}

		synchronized void sendText(String text) {
			TvStandIn.sendText(socket, phone, text);
		}

		void close() {
			socket.close();
		}

		@Override
		public void run() {
			byte[] buf = new byte[65536];
			while (running && !socket.isClosed()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(p);
				} catch (IOException e) {
					break;
				}
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				if ("@bye".equals(text)) {
					end();
					break;
				}
				if (old) {
					oldMessage(this, oldParse(text));
					continue;
				}
				Map<String, Object> m = Json.object(text);
				String type = Json.str(m, "type");
				String cmd = Json.str(m, "cmd");
				String param = Json.str(m, "param");
				if ("connect".equals(type) && "DISCONNECTSP".equals(cmd)) {
					end();
					break;
				}
				if ("alive".equals(type)) {
					send(Json.map("type", "response", "cmd", "aliveCheck", "param", ""));
					continue;
				}
				received.add(type + " " + cmd + " " + (param == null ? "" : param));
				try {
					if (APP_SESSION.equals(Json.str(m, "session"))) {
						appStore(this, cmd, Json.object(param));
					} else if ("info".equals(type)) {
						query(this, cmd, param);
					} else {
						command(this, cmd, param == null ? "" : param);
					}
				} catch (RuntimeException e) {
					log("failed on " + text + ": " + e);
				}
			}
		}

		private void end() {
			log("session of " + client + " " + phone + " ended");
			sessions.remove(this);
			close();
		}
	}

	/** One old-protocol datagram on a session: alive check, command, input or query. */
	private void oldMessage(Session s, Map<String, String> m) {
		if ("alivecheck".equals(m.get("value"))) {
			s.sendText(oldWrite("value", "yes"));
			return;
		}
		String params = m.get("params") == null ? "" : m.get("params");
		try {
			if ("query".equals(m.get("action"))) {
				received.add("info " + m.get("attr") + " ");
				query(s, m.get("attr"), "");
			} else if ("exec".equals(m.get("action"))) {
				received.add("command " + m.get("command") + " " + params);
				command(s, m.get("command"), params);
			} else if ("input".equals(m.get("type"))) {
				received.add("input " + m.get("action") + " " + params);
				command(s, m.get("action"), params);
			}
		} catch (RuntimeException e) {
			log("failed on " + m + ": " + e);
		}
	}

	// ------------------------------------------------------------------ queries

	private void respond(Session s, String cmd, Object param) {
		String text = param instanceof String ? (String) param : Json.write(param);
		if (s.old) {
			oldInfo(s, "query", cmd, text);
		} else {
			s.send(Json.map("type", "response", "cmd", cmd, "param", text));
		}
	}

	private void query(Session s, String cmd, String param) {
		if ("SKY_INFO_GET_PLAYDATA".equals(cmd)) {
			respond(s, cmd, playData());
		} else if ("SKY_INFO_GET_TIMEDATA".equals(cmd)) {
			respond(s, cmd, timeData());
		} else if ("SKY_INFO_GET_RESOURCEDATA".equals(cmd)) {
			respond(s, cmd, resourceData());
		} else if ("SKY_INFO_PLAYER_SEEK".equals(cmd)) {
			synchronized (lock) {
				respond(s, cmd, curTime + "/" + totalTime);
			}
		} else if ("SKY_INFO_GET_VOLUME".equals(cmd)) {
			respond(s, cmd, Json.map("volumeValue", (long) getVolume()));
		} else if ("SKY_INFO_SYSTEM_SETTING".equals(cmd)) {
			respond(s, cmd, settingsData());
		} else if ("SKY_INFO_GET_DGTV_SETTING".equals(cmd)) {
			respond(s, cmd, dgtvData());
		} else if ("SKY_SYSTEM_SETTING".equals(cmd)) {
			// the old protocol's settings query: the old TV answers it with a notify
			oldInfo(s, "notify", cmd, Json.write(settingsData()));
		} else if ("SKY_INFO_GET_UPGRADEDATA".equals(cmd) || "SKY_INFO_DONGLE_UPDATE".equals(cmd)) {
			respond(s, cmd, Json.map("mac", "00:11:22:33:44:55", "version", "1.0.0", "server", HOST));
		} else if ("SKY_INFO_GET_DEVICEMAC".equals(cmd)) {
			respond(s, cmd, Json.map("mac", "00:11:22:33:44:55"));
		} else if ("SKY_INFO_GET_IPINFO".equals(cmd)) {
			respond(s, cmd, Json.map("routerIp", HOST, "ip", HOST));
		} else if ("SKY_INFO_GET_ABOUT".equals(cmd)) {
			respond(s, cmd, Json.map("APName", "StandIn-AP", "mac", "00:11:22:33:44:55", "devPwd", "12345678",
					"apPwd", "12345678", "model", "StandIn-55A", "devSN", "SN0001", "server", HOST, "version", "1.0.0",
					"otherConfig", otherConfig()));
		} else if ("SKY_INFO_GET_CONNECTINFO".equals(cmd)) {
			synchronized (lock) {
				boolean on = connectedSsid.length() > 0;
				respond(s, cmd, Json.map("connectState", on ? "connected" : "disconnected", "connectSsid",
						connectedSsid, "state", on ? "connected" : "disconnected", "ssid", connectedSsid));
			}
		} else if ("SKY_INFO_GET_APLIST".equals(cmd) || "SKY_INFO_GET_APSTATELIST".equals(cmd)
				|| "SKY_INFO_GET_APINFO".equals(cmd)) {
			List<Object> aps = new ArrayList<Object>();
			synchronized (lock) {
				for (String ssid : new String[] { "StandIn-WiFi", "StandIn-5G" }) {
					aps.add(Json.map("ssid", ssid, "bssid", "02:00:00:00:00:0" + aps.size(), "flags",
							ssid.equals(connectedSsid) ? "connected" : "[WPA2-PSK-CCMP][ESS]", "security",
							"[WPA2-PSK-CCMP][ESS]", "level", -45L, "freq", 2437L, "saved", savedWifi.containsKey(ssid)));
				}
				respond(s, cmd, Json.map("stateListInfo", Json.write(aps), "apList", Json.write(aps), "connectSsid",
						connectedSsid));
			}
		} else if ("SKY_INFO_ENTRYPOINT".equals(cmd)) {
			respond(s, cmd, Json.map("entryPoint", "home"));
		} else if ("SKY_INFO_SYSTEM_NAME".equals(cmd)) {
			respond(s, cmd, "SKY_TVOS_WITH_CHANNEL");
		} else {
			respond(s, cmd, Json.map());
		}
	}

	/** The TV's configuration list as the about reply carries it: Base64 of a JSON array of {name, value}. */
	private String otherConfig() {
		List<Object> l = new ArrayList<Object>();
		synchronized (lock) {
			l.add(Json.map("name", "名称", "value", name));
			l.add(Json.map("name", "型号", "value", getSetting("SKY_CFG_TV_ENUM_PRODUCT_MODEL")));
			l.add(Json.map("name", "系统版本", "value", "1.0.0"));
			l.add(Json.map("name", "蓝牙", "value", bluetoothOn ? "开" : "关"));
			l.add(Json.map("name", "重启次数", "value", String.valueOf(restarts)));
		}
		return java.util.Base64.getEncoder().encodeToString(Json.write(l).getBytes(StandardCharsets.UTF_8));
	}

	/** Called with lock held. */
	private Map<String, Object> btDevice(String devName) {
		for (Map<String, Object> d : btDevices) {
			if (d.get("devName").equals(devName)) {
				return d;
			}
		}
		return null;
	}

	/** The adapter state (12 on, 10 off) and, while on, the paired devices. */
	private Map<String, Object> btResult() {
		synchronized (lock) {
			List<Object> paired = new ArrayList<Object>();
			for (Map<String, Object> d : btDevices) {
				if (bluetoothOn && Json.integer(d, "bondState", 10) == 12) {
					paired.add(new LinkedHashMap<String, Object>(d));
				}
			}
			return Json.map("name", name, "adapterState", bluetoothOn ? 12L : 10L, "devListInfo", paired);
		}
	}

	/** One SKY_COMMAND_BLUETOOTH_SETTING: each subcommand changes the TV's Bluetooth and reports it. */
	private void bluetooth(Session s, Map<String, Object> p) {
		String sub = Json.str(p, "subcommand");
		String dev = Json.str(p, "devName");
		if ("SKY_SETTING_BLUETOOTH_START_DISCOVERY".equals(sub)) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			synchronized (lock) {
				for (Map<String, Object> d : bluetoothOn ? btDevices : new ArrayList<Map<String, Object>>()) {
					Map<String, Object> f = new LinkedHashMap<String, Object>(d);
					f.put("searchFlag", 1L);
					found.add(f);
				}
			}
			for (Map<String, Object> f : found) {
				respond(s, sub, f);
			}
			respond(s, sub, Json.map("searchFlag", 2L));
			return;
		}
		String event = null;
		Map<String, Object> changed = null;
		synchronized (lock) {
			Map<String, Object> d = btDevice(dev);
			if ("SKY_SETTING_BLUETOOTH_SET_ENABLE".equals(sub)) {
				bluetoothOn = true;
			} else if ("SKY_SETTING_BLUETOOTH_SET_DISABLE".equals(sub)) {
				bluetoothOn = false;
				for (Map<String, Object> x : btDevices) {
					x.put("connectState", 0L);
				}
			} else if (d != null && bluetoothOn) {
				if ("SKY_SETTING_BLUETOOTH_PAIR_DEVICE".equals(sub)) {
					d.put("bondState", 12L);
					event = "SKY_SETTING_BLUETOOTH_BONDSTATE_CHANGED";
				} else if ("SKY_SETTING_BLUETOOTH_UNPAIR_DEVICE".equals(sub)) {
					d.put("bondState", 10L);
					d.put("connectState", 0L);
					event = "SKY_SETTING_BLUETOOTH_BONDSTATE_CHANGED";
				} else if ("SKY_SETTING_BLUETOOTH_CONNECT_DEVICE".equals(sub)) {
					if (Json.integer(d, "bondState", 10) == 12) {
						d.put("connectState", 2L);
						event = "SKY_SETTING_BLUETOOTH_CONNECTSTATE_CHANGED";
					} else {
						event = "SKY_SETTING_BLUETOOTH_ERROR_RESULT";
					}
				} else if ("SKY_SETTING_BLUETOOTH_DISCONNECT_DEVICE".equals(sub)) {
					d.put("connectState", 0L);
					event = "SKY_SETTING_BLUETOOTH_CONNECTSTATE_CHANGED";
				}
				changed = new LinkedHashMap<String, Object>(d);
			}
		}
		if ("SKY_SETTING_BLUETOOTH_ERROR_RESULT".equals(event)) {
			respond(s, event, Json.map("devName", dev, "errorFlag", 1L));
		} else if (event != null) {
			respond(s, event, changed);
		} else {
			respond(s, "SKY_SETTING_BLUETOOTH_RESULT", btResult());
		}
	}

	/** A factory reset: every value as at start, and the user data gone. */
	private void factoryReset() {
		resetState();
		synchronized (lock) {
			histories.clear();
			favorites.clear();
		}
	}

	// ------------------------------------------------------------------ commands

	private void command(Session s, String cmd, String param) {
		Map<String, Object> p = Json.object(param);
		boolean playChanged = false;
		synchronized (lock) {
			if ("SKY_COMMAND_INPUT_KEY_PRESS".equals(cmd)) {
				if ("SKY_KEY_VOLUME_UP".equals(param)) {
					setVolume(volume + 1);
					muted = false;
				} else if ("SKY_KEY_VOLUME_DOWN".equals(param)) {
					setVolume(volume - 1);
				} else if ("SKY_KEY_POWER".equals(param)) {
					standby = !standby;
				} else if ("SKY_KEY_HOME".equals(param)) {
					stopMedia();
				} else if ("SKY_KEY_LEFT".equals(param) || "SKY_KEY_RIGHT".equals(param)) {
					focusCol = Math.max(0, Math.min(5, focusCol + ("SKY_KEY_LEFT".equals(param) ? -1 : 1)));
				} else if ("SKY_KEY_UP".equals(param) || "SKY_KEY_DOWN".equals(param)) {
					focusRow = Math.max(0, Math.min(2, focusRow + ("SKY_KEY_UP".equals(param) ? -1 : 1)));
				}
				playChanged = true;
			} else if ("SKY_COMMAND_VOICE_TEXT".equals(cmd)) {
				lastVoiceText = param;
			} else if ("SKY_COMMAND_PLAYER_PLAY".equals(cmd)) {
				pushes++;
				if ("0".equals(Json.str(p, "isOnline"))) {
					fetch(p, pushes);
				} else {
					play(p);
					playChanged = true;
				}
			} else if ("SKY_COMMAND_PLAYER_PAUSE_OR_RESUME".equals(cmd) || "SKY_COMMAND_PLAYER_PLAY_OR_PAUSE".equals(cmd)) {
				pausing = mediaType >= 0 && !pausing;
				playChanged = true;
			} else if ("SKY_COMMAND_PLAYER_PAUSE".equals(cmd)) {
				pausing = mediaType >= 0;
				playChanged = true;
			} else if ("SKY_COMMAND_PLAYER_RESUME".equals(cmd)) {
				pausing = false;
				playChanged = true;
			} else if ("SKY_COMMAND_PLAYER_STOP".equals(cmd) || "SKY_COMMAND_APP_STOP".equals(cmd)) {
				stopMedia();
				playChanged = true;
			} else if ("SKY_COMMAND_PLAYER_SEEK".equals(cmd)) {
				int t = p.isEmpty() ? parseInt(param, curTime) : Json.integer(p, "seekTime", curTime);
				curTime = Math.max(0, totalTime > 0 ? Math.min(t, totalTime) : t);
				playChanged = true;
			} else if ("SKY_COMMAND_SET_MUTE".equals(cmd)) {
				setMuted(true);
				playChanged = true;
			} else if ("SKY_COMMAND_SET_UNMUTE".equals(cmd)) {
				setMuted(false);
				playChanged = true;
			} else if ("SKY_COMMAND_SET_VOLUME".equals(cmd)) {
				setVolume(Json.integer(p, "volumeValue", volume));
				playChanged = true;
			} else if ("SKY_COMMAND_CHANG_SETTING".equals(cmd)) {
				String value = Json.str(p, "value");
				Map<String, Object> listed = settings.get(Json.str(p, "config"));
				if (s.old && listed != null && listed.get("enum" + value) != null) {
					// the old screen sends a list setting's choice as its position in the list
					value = (String) listed.get("enum" + value);
				}
				changeSetting(Json.str(p, "config"), value);
				playChanged = true;
			} else if ("SKY_COMMAND_SET_DISPLAY_MODE".equals(cmd)) {
				String mode = p.isEmpty() ? param : Json.str(p, "displayMode");
				for (Map.Entry<String, Object> e : DISPLAY_LABELS.entrySet()) {
					if (e.getValue().equals(mode)) {
						mode = e.getKey();
					}
				}
				displayMode = mode;
				playChanged = true;
			} else if ("SKY_COMMAND_TV_SYSTEM_CTRL".equals(cmd) || "SKY_COMMAND_POWER_OFF".equals(cmd)) {
				String sub = p.isEmpty() ? cmd : Json.str(p, "subcommand");
				standby = !"SKY_CFG_SYSTEM_CTRL_WAKE".equals(sub);
				playChanged = true;
			} else if ("SKY_CFG_SYSTEM_CTRL_SUSPEND".equals(cmd)) {
				standby = true;
				playChanged = true;
			} else if ("SKY_CFG_SYSTEM_CTRL_WAKE".equals(cmd)) {
				standby = false;
				playChanged = true;
			} else if ("SKY_COMMAND_DONGLE_SWITCH_SOURCE".equals(cmd)) {
				definition = param;
				playChanged = true;
			} else if ("SKY_COMMAND_INPUT_MOVE".equals(cmd)) {
				movePointer(pointerX + (float) parseDouble(p.get("x"), 0), pointerY + (float) parseDouble(p.get("y"), 0));
			} else if ("SKY_COMMAND_INPUT_TOUCH".equals(cmd)) {
				Object xs = p.get("x-values");
				Object ys = p.get("y-values");
				if (xs instanceof List && ys instanceof List && !((List<?>) xs).isEmpty() && !((List<?>) ys).isEmpty()) {
					movePointer((float) parseDouble(((List<?>) xs).get(0), pointerX),
							(float) parseDouble(((List<?>) ys).get(0), pointerY));
				}
			} else if ("SKY_COMMAND_INPUT_MOUSE_CLICK".equals(cmd)) {
				clicks.add(Math.round(pointerX) + "," + Math.round(pointerY));
			} else if ("SKY_COMMAND_SENSOR_CHANGED".equals(cmd)) {
				tilt = new float[] { (float) parseDouble(p.get("x"), 0), (float) parseDouble(p.get("y"), 0),
						(float) parseDouble(p.get("z"), 0) };
			} else if ("SKY_COMMAND_SET_CITYINFO".equals(cmd)) {
				cityInfo.clear();
				cityInfo.putAll(p);
			} else if ("SKY_COMMAND_TV_RESET".equals(cmd) || "SKY_COMMAND_SET_SYSTEM_RESTORE".equals(cmd)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						factoryReset();
					}
				}).start();
			} else if ("SKY_COMMAND_CLEAR_TV_DATA".equals(cmd)) {
				if ("USERSERVICE_CMD_CLEAR_HISTORIES".equals(param)) {
					histories.clear();
				} else if ("USERSERVICE_CMD_CLEAR_FAVORITES".equals(param)) {
					favorites.clear();
				}
			} else if ("SKY_COMMAND_REBOOT".equals(cmd) || ("SKY_COMMAND_DONGLE_SYSTEM_CTRL".equals(cmd)
					&& "SYSTEM_CTRL_REBOOT".equals(Json.str(p, "subcommand")))) {
				restarts++;
				stopMedia();
				standby = false;
				playChanged = true;
			} else if ("SKY_COMMAND_SET_MIRACAST".equals(cmd)) {
				miracast = true;
			}
		}
		if ("SKY_COMMAND_CONNECT_AP".equals(cmd)) {
			// without a password the dongle tries the one it saved for that network
			String ssid = Json.str(p, "ssid");
			String pwd = Json.str(p, "password");
			boolean ok;
			synchronized (lock) {
				String tried = pwd == null || pwd.length() == 0 ? savedWifi.get(ssid) : pwd;
				ok = ssid != null && AP_PASSWORDS.containsKey(ssid) && AP_PASSWORDS.get(ssid).equals(tried);
				connectedSsid = ok ? ssid : "";
				if (ok) {
					savedWifi.put(ssid, tried);
				}
			}
			respond(s, "SKY_INFO_CONNECTAP_STATE", ok ? "succeed" : "failed");
		} else if ("SKY_COMMAND_DISCONNECT_AP".equals(cmd)) {
			synchronized (lock) {
				connectedSsid = "";
			}
			respond(s, "SKY_INFO_DISCONNECTAP_STATE", "succeed");
		} else if ("SKY_COMMAND_FORGET_AP".equals(cmd)) {
			synchronized (lock) {
				// forgetting the network in use also leaves it
				if (savedWifi.remove(Json.str(p, "ssid")) != null && Json.str(p, "ssid").equals(connectedSsid)) {
					connectedSsid = "";
				}
			}
			respond(s, "SKY_INFO_FORGETAP_STATE", "succeed");
		} else if ("SKY_COMMAND_BLUETOOTH_SETTING".equals(cmd)) {
			bluetooth(s, p);
		} else if ("SKY_COMMAND_DGTV_SETTING".equals(cmd)) {
			changeDgtvSetting(p);
			respond(s, "SKY_INFO_GET_DGTV_SETTING", dgtvData());
		} else if ("SKY_COMMAND_SCREENSHOT".equals(cmd)) {
			screenshot(s, p);
		}
		if ("SKY_COMMAND_PLAYER_PLAY".equals(cmd) && !"0".equals(Json.str(p, "isOnline"))) {
			notify("SKY_INFO_PUSH_STATUS", Json.map("status", "success"));
			notify("SKY_INFO_GET_RESOURCEDATA", resourceData());
		}
		if ("SKY_COMMAND_CHANG_SETTING".equals(cmd)) {
			notify("SKY_INFO_SYSTEM_SETTING", settingsData());
		}
		if (playChanged) {
			notify("SKY_INFO_GET_VOLUME", Json.map("volumeValue", (long) getVolume()));
			notify("SKY_INFO_GET_PLAYDATA", playData());
		}
	}

	private static int parseInt(String s, int def) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static double parseDouble(Object o, double def) {
		try {
			return Double.parseDouble(String.valueOf(o).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Called with lock held. */
	private void movePointer(float x, float y) {
		pointerX = Math.max(0, Math.min(1919, x));
		pointerY = Math.max(0, Math.min(1079, y));
	}

	/** Called with lock held. */
	private void setVolume(int v) {
		volume = Math.max(0, Math.min(100, v));
		range("SKY_CFG_TV_VOLUME", volume);
	}

	/** Called with lock held. */
	private void setMuted(boolean m) {
		muted = m;
		settings.get("SKY_CFG_TV_AUDIO_MUTE").put("current", m ? "SKY_CFG_TV_ON_MODE" : "SKY_CFG_TV_OFF_MODE");
	}

	/** Called with lock held. */
	private void changeSetting(String config, String value) {
		if (config == null || value == null) {
			return;
		}
		if ("SKY_CFG_TV_VOLUME".equals(config)) {
			setVolume(parseInt(value, volume));
		} else if ("SKY_CFG_TV_AUDIO_MUTE".equals(config)) {
			setMuted("SKY_CFG_TV_ON_MODE".equals(value) || "true".equalsIgnoreCase(value));
		} else {
			Map<String, Object> s = settings.get(config);
			if (s == null) {
				s = Json.map();
				settings.put(config, s);
			}
			Object old = s.get("current");
			s.put("current", old instanceof Number ? (Object) (long) parseInt(value, ((Number) old).intValue()) : value);
		}
	}

	/** Called with lock held. */
	private void play(Map<String, Object> p) {
		String type = Json.str(p, "mediaType");
		if ("MEDIA_AUDIO".equals(type) || "MEDIA_PHONE_RENDER_AUDIO".equals(type)) {
			mediaType = 1;
			totalTime = 240000;
		} else if ("MEDIA_PICTURE".equals(type) || "MEDIA_DLNA_RENDER_PICTURE".equals(type)) {
			mediaType = 2;
			totalTime = 0;
		} else if ("MEDIA_LIVE".equals(type)) {
			mediaType = 4;
			totalTime = 0;
		} else {
			mediaType = 0;
			totalTime = 5400000;
		}
		mediaName = Json.str(p, "name") == null ? "" : Json.str(p, "name");
		mediaUrl = Json.str(p, "url") == null ? "" : Json.str(p, "url");
		mediaId = Json.str(p, "mediaID") == null ? "" : Json.str(p, "mediaID");
		episode = Json.str(p, "childId") == null ? "" : Json.str(p, "childId");
		urlList = new ArrayList<String>();
		if (p.get("urlList") instanceof List) {
			for (Object u : (List<?>) p.get("urlList")) {
				urlList.add(String.valueOf(u));
			}
		}
		curTime = Math.max(0, Json.integer(p, "seekTime", 0));
		pausing = false;
		standby = false;
		mediaLength = 0;
		if ("true".equals(Json.str(p, "needHistory")) && Json.str(p, "userId") != null && !Json.str(p, "userId").isEmpty()) {
			reportHistory("_r=user/History/addHistory&userId=" + enc(Json.str(p, "userId")) + "&historyId=" + enc(Json.str(p, "historyId"))
					+ "&url=" + enc(mediaUrl) + "&title=" + enc(mediaName) + "&point=" + curTime);
		}
	}

	/**
	 * Fetches a pushed local file on a thread of its own, then plays it for the length its header
	 * gives, or stops if it can't be had; reports the push's status, what plays and how.
	 */
	private void fetch(final Map<String, Object> p, final int push) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] got = null;
				try {
					got = get(Json.str(p, "url"));
				} catch (IOException e) {
					log("can't fetch " + Json.str(p, "url") + ": " + e);
				}
				synchronized (lock) {
					if (push != pushes) {
						return;
					}
					if (got == null) {
						stopMedia();
					} else {
						play(p);
						mediaLength = got.length;
						totalTime = duration(got);
					}
				}
				TvStandIn.this.notify("SKY_INFO_PUSH_STATUS", got == null ? Json.map("status", "fail")
						: Json.map("status", "success", "length", (long) got.length));
				TvStandIn.this.notify("SKY_INFO_GET_RESOURCEDATA", resourceData());
				TvStandIn.this.notify("SKY_INFO_GET_PLAYDATA", playData());
			}
		}, "tv-standin-fetch");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * An online play for a user goes into that user's history in the cloud, as a TV reports it: the
	 * web services' user/History at obbetia.host (the web stand-in). Nothing is kept when none answers.
	 */
	private static void reportHistory(final String form) {
		Thread t = new Thread("tv-history-report") {
			@Override
			public void run() {
				try {
					java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://"
							+ System.getProperty("obbetia.host", HOST + ":" + com.obbetia.stubs.web.WebStandIn.PORT) + "/").openConnection();
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
					c.getResponseCode();
					c.disconnect();
				} catch (IOException e) {
					// no web services running
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The body of a pushed address as this TV reaches it: a loopback address as it is, a name (the
	 * router's share) through the setting obbetia.host; any other address is out of reach.
	 */
	private static byte[] get(String url) throws IOException {
		URI u;
		try {
			u = new URI(url);
		} catch (URISyntaxException e) {
			throw new IOException("not an address: " + url);
		}
		String host = u.getHost() == null ? "" : u.getHost();
		String at = u.toASCIIString();
		if (!host.matches("[0-9.]+")) {
			String setting = System.getProperty("obbetia.host");
			if (setting == null || setting.length() == 0) {
				throw new IOException("out of reach: " + url);
			}
			at = at.replaceFirst("^[^:]*://[^/]*", "http://" + setting);
		} else if (!host.startsWith("127.")) {
			throw new IOException("out of reach: " + url);
		}
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(at).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		try {
			if (c.getResponseCode() != 200) {
				throw new IOException("HTTP " + c.getResponseCode() + " for " + at);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}

	/**
	 * The play length in milliseconds that a file's own header gives: a sound file's (WAV, AU,
	 * AIFF), or an MP4's movie header (mvhd); 0 when it gives none (a picture).
	 */
	static int duration(byte[] b) {
		try {
			AudioFileFormat f = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(b));
			if (f.getFrameLength() > 0) {
				return (int) (f.getFrameLength() * 1000L / (long) f.getFormat().getFrameRate());
			}
		} catch (UnsupportedAudioFileException | IOException e) {
			// no sound file
		}
		ByteBuffer buf = ByteBuffer.wrap(b);
		for (int i = 4; i + 36 <= b.length; i++) {
			if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
				// version 0: 32-bit creation and modification times, then time scale and duration;
				// version 1: 64-bit times and duration
				boolean v1 = b[i + 4] == 1;
				long scale = buf.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
				long length = v1 ? buf.getLong(i + 28) : buf.getInt(i + 20) & 0xffffffffL;
				return scale == 0 ? 0 : (int) (length * 1000 / scale);
			}
		}
		return 0;
	}

	private static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Called with lock held. */
	private void stopMedia() {
		mediaType = -1;
		mediaName = "";
		mediaUrl = "";
		mediaId = "";
		episode = "";
		curTime = 0;
		totalTime = 0;
		pausing = false;
		mediaLength = 0;
	}

	/** Advances what plays by a second each second, and reports the time while it plays. */
	private void tickLoop() {
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			boolean tick = false;
			boolean ended = false;
			synchronized (lock) {
				if (mediaType >= 0 && !pausing && totalTime > 0) {
					curTime = Math.min(totalTime, curTime + 1000);
					tick = true;
					if (curTime >= totalTime) {
						stopMedia();
						ended = true;
					}
				}
			}
			if (tick) {
				notify("SKY_INFO_GET_TIMEDATA", timeData());
			}
			if (ended) {
				notify("SKY_INFO_GET_PLAYDATA", playData());
			}
		}
	}

	/** The AndroidTVNew form: tells the phone where to fetch one PNG over TCP. */
	private void screenshot(Session s, Map<String, Object> p) {
		final byte[] png = picture(Json.integer(p, "width", 640), Json.integer(p, "height", 360));
		try {
			final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(HOST));
			server.setSoTimeout(15000);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Socket c = server.accept();
						OutputStream out = c.getOutputStream();
						out.write(png);
						out.flush();
						c.close();
					} catch (IOException e) {
						// nobody came for it
					} finally {
						try {
							server.close();
						} catch (IOException e) {
						}
					}
				}
			}, "tv-standin-screenshot");
			t.setDaemon(true);
			t.start();
			notify("SKY_COMMAND_SCREENSHOT", Json.map("ip", HOST, "port", (long) server.getLocalPort()));
		} catch (IOException e) {
			log("screenshot: " + e);
		}
	}

	private byte[] picture(int w, int h) {
		w = Math.max(64, Math.min(w, 1920));
		h = Math.max(64, Math.min(h, 1080));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(20, 40, 80));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		String text;
		synchronized (lock) {
			text = standby ? "standby" : mediaType < 0 ? name : mediaName + "  " + curTime / 1000 + "/" + totalTime / 1000 + "s";
		}
		g.drawString(text, 16, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(img, "png", out);
		} catch (IOException e) {
			// in memory; cannot happen
		}
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ app store channel

	private void appReply(Session s, String type, String cmd, String id, Object result, Map<String, Object> extra) {
		Map<String, Object> msg = Json.map("id", id == null ? "" : id, "result",
				result instanceof String ? result : Json.write(result));
		if (extra != null) {
			msg.putAll(extra);
		}
		Map<String, Object> env = Json.map("session", APP_SESSION, "mode", "sync", "type", type, "cmd", cmd, "param",
				Json.write(msg));
		if (s != null) {
			s.send(env);
		} else {
			broadcast(env);
		}
	}

	private void appEvent(String cmd, Object result) {
		appReply(null, "notify", cmd, "", result, null);
	}

	/** The request's parameters: "params" of the AppParams form, or the JSON text in "result". */
	@SuppressWarnings("unchecked")
	private static Object params(Map<String, Object> req) {
		Object p = req.get("params");
		if (p == null && req.get("result") instanceof String) {
			p = Json.parse((String) req.get("result"));
		}
		return p;
	}

	@SuppressWarnings("unchecked")
	private void appStore(Session s, String cmd, Map<String, Object> req) {
		String id = Json.str(req, "id");
		Object params = params(req);
		Map<String, Object> pm = params instanceof Map ? (Map<String, Object>) params : Json.map();
		if ("SKY_COMMAND_APPSTORE_MOBILE_GET_VERSION".equals(cmd)
				|| "SKY_COMMAND_APPSTORE_MOBILE_GET_TV_CHANNELVERSION".equals(cmd)) {
			appReply(s, "response", cmd, id, Json.map("versionCode", 3L, "versionName", "3.0"), null);
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_GET_INSTALLED_APPS".equals(cmd)) {
			List<Object> all;
			synchronized (lock) {
				all = new ArrayList<Object>(installedApps);
			}
			int pages = all.size() / 50 + 1;
			for (int page = 1; page <= pages; page++) {
				List<Object> part = all.subList((page - 1) * 50, Math.min(all.size(), page * 50));
				appReply(s, "response", cmd, id, part, Json.map("page", String.valueOf(page), "total",
						String.valueOf(all.size())));
			}
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_GET_DOWNLOADED_SKYAPPS".equals(cmd)) {
			synchronized (lock) {
				appReply(s, "response", cmd, id, new ArrayList<Object>(downloadedApps), null);
			}
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_GET_APPSTATUS".equals(cmd)) {
			List<Object> out = new ArrayList<Object>();
			if (params instanceof List) {
				for (Object o : (List<Object>) params) {
					String pkg = o instanceof Map ? Json.str((Map<String, Object>) o, "pkgName") : null;
					synchronized (lock) {
						Map<String, Object> a = find(pkg);
						int status = a == null ? 0 : installedApps.contains(a) ? 1 : 32;
						out.add(Json.map("status", (long) status, "progrss", status == 0 ? 0L : 100L, "appinfo",
								a != null ? new LinkedHashMap<String, Object>(a) : Json.map("pkgName", pkg)));
					}
				}
			}
			appReply(s, "response", cmd, id, out, null);
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_GET_APKINFO".equals(cmd)) {
			String appid = Json.str(pm, "appid");
			Map<String, Object> a = storeApp(appid, 0, "");
			appReply(s, "response", cmd, id, Json.map("name", a == null ? "" : a.get("appName"), "path", apkFile(appid),
					"extra", Json.str(pm, "extra") == null ? "" : Json.str(pm, "extra")), null);
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_START_APP".equals(cmd)) {
			String pkg = Json.str(pm, "pkgname");
			boolean ok;
			synchronized (lock) {
				Map<String, Object> a = find(pkg);
				ok = a != null && installedApps.contains(a);
				if (ok) {
					stopMedia();
					foregroundApp = pkg;
					a.put("usedTimes", (long) (Json.integer(a, "usedTimes", 0) + 1));
				}
			}
			appReply(s, "response", cmd, id, Json.map("pkgname", pkg, "success", ok), null);
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_DOWNLOAD_SKYAPP".equals(cmd)
				|| "SKY_COMMAND_APPSTORE_MOBILE_STARTDOWNLOAD_SKYAPP".equals(cmd)) {
			download(Json.str(pm, "appid"));
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_PAUSEDOWNLOAD_SKYAPP".equals(cmd)) {
			appEvent("SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONSTOP", downloadInfo(Json.str(pm, "appid"), ""));
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_CANCELDOWNLOAD_SKYAPP".equals(cmd)) {
			appEvent("SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONDELETE", downloadInfo(Json.str(pm, "appid"), ""));
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_INSTALL_APP".equals(cmd)) {
			// a downloaded file that the TV keeps; any other file is no valid apk
			String path = Json.str(pm, "path");
			Map<String, Object> a = null;
			synchronized (lock) {
				for (Map<String, Object> d : downloadedApps) {
					if (d.get("apkPath").equals(path)) {
						a = d;
					}
				}
			}
			if (a == null) {
				appEvent("SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLSTART", Json.map("pkgname", "", "apkfile", path));
				appEvent("SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLED", Json.map("pkgname", "", "apkfile", path,
						"appname", "", "success", Boolean.FALSE, "extra", "INSTALL_FAILED_INVALID_APK"));
			} else {
				install(a, path);
			}
		} else if ("SKY_COMMAND_APPSTORE_MOBILE_UNINSTALL_APP".equals(cmd)) {
			String pkg = Json.str(pm, "pkgname");
			appEvent("SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONUNINSTALLSTART", Json.map("pkgname", pkg));
			boolean ok;
			synchronized (lock) {
				Map<String, Object> a = find(pkg);
				ok = a != null && installedApps.remove(a);
			}
			appEvent("SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONUNINSTALLED", Json.map("pkgname", pkg, "success", ok,
					"extra", ""));
		} else {
			appReply(s, "response", cmd, id, Json.map(), null);
		}
	}

	/** Called with lock held, or for reading only. */
	private Map<String, Object> find(String pkg) {
		if (pkg == null) {
			return null;
		}
		for (Map<String, Object> a : installedApps) {
			if (pkg.equals(a.get("pkgName"))) {
				return a;
			}
		}
		for (Map<String, Object> a : downloadedApps) {
			if (pkg.equals(a.get("pkgName"))) {
				return a;
			}
		}
		return null;
	}

	/** What the download events tell of the store's app of that id (its package and name), or of an unknown id. */
	private static Map<String, Object> downloadInfo(String appid, String apk) {
		Map<String, Object> a = storeApp(appid, 0, "");
		return Json.map("appid", appid, "apkPath", apk, "pkgName", a == null ? "" : a.get("pkgName"), "appname",
				a == null ? "" : a.get("appName"));
	}

	/**
	 * Download events, then the install events of the store's app of that id, at the store's version; the
	 * app then shows among the installed ones (an older version of it replaced). An unknown id fails.
	 */
	private void download(final String appid) {
		Map<String, Object> store = storeEntry(appid);
		if (store == null) {
			appEvent("SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONERROR", Json.map("task", Json.map("ID", appid, "title", "",
					"extra", Json.write(Json.map("pkgname", "", "appid", appid))), "error", Json.map("errcode", -5000L,
					"error", "no such app")));
			return;
		}
		final String apk = apkFile(appid);
		final Map<String, Object> app = storeApp(appid, Json.integer(store, "version", 1), apk);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> info = downloadInfo(appid, apk);
				appEvent("SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONREADY", info);
				appEvent("SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONPREPARE", info);
				appEvent("SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONSTART", info);
				for (int k = 1; k <= 4; k++) {
					sleep(100);
					appEvent("SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONPROCESS", Json.map("appid", appid, "pkgName",
							app.get("pkgName"), "current", (long) (k * 256), "length", 1024L, "speed", 2560.0));
				}
				appEvent("SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONFINISH", info);
				install(app, apk);
			}
		}, "tv-standin-download");
		t.setDaemon(true);
		t.start();
	}

	/** Installs a downloaded app: it replaces what the TV held of that package. */
	private void install(Map<String, Object> app, String apk) {
		String pkg = (String) app.get("pkgName");
		appEvent("SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLSTART", Json.map("pkgname", pkg, "apkfile", apk));
		synchronized (lock) {
			Map<String, Object> a;
			while ((a = find(pkg)) != null) {
				downloadedApps.remove(a);
				installedApps.remove(a);
			}
			Map<String, Object> n = new LinkedHashMap<String, Object>(app);
			n.put("apkPath", "");
			installedApps.add(n);
		}
		appEvent("SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLED", Json.map("pkgname", pkg, "apkfile", apk,
				"appname", app.get("appName"), "success", Boolean.TRUE, "extra", ""));
	}

	/** The web stand-in's catalogue, as JSON text. */
	private static String readCatalogue() {
		try (InputStream in = TvStandIn.class.getResourceAsStream("/com/obbetia/stubs/web/catalogue.json")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
