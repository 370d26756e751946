// Stand-in for the dongle's own web pages (/cgi-bin/*.cgi on 192.168.49.1): the Wi-Fi list and
// its connect/reconnect/forget pages, the AP password page, the overscan pages and the screenshot
// page, and the Voole account page that tells the Voole service's uid of this device, answered from
// a small state kept here. The web stand-in routes /cgi-bin/ to this handler.
package com.obbetia.stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class DongleCgi implements HttpHandler {

	/** One network the dongle sees: its SSID, signal (1 to 4 bars) and security flags. */
	private static class Ap {
		final String ssid;
		final int signal;
		final String flags;
		String password;

		Ap(String ssid, int signal, String flags, String password) {
			this.ssid = ssid;
			this.signal = signal;
			this.flags = flags;
			this.password = password;
		}
	}

	private final Map<String, Ap> aps = new LinkedHashMap<String, Ap>();
	/** SSIDs the dongle keeps a password for. */
	private final Set<String> saved = new LinkedHashSet<String>();
	private String connected;
	private String apPassword = "12345678";
	private int overscan = 95;
	/** The device's account with the Voole service. */
	private final String vooleOemid = "200023";
	private final String vooleUid = "7700016";

	public DongleCgi() {
		aps.put("Home-WiFi", new Ap("Home-WiFi", 4, "[WPA2-PSK-CCMP][ESS]", "homepass"));
		aps.put("Office", new Ap("Office", 3, "[WPA-PSK-TKIP][ESS]", "officepass"));
		aps.put("Guest", new Ap("Guest", 2, "[ESS]", ""));
		saved.add("Home-WiFi");
		connected = "Home-WiFi";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		if (page.equals("json_screenshot_api.cgi")) {
			send(exchange, 200, "image/png", screenshot());
			return;
		}
		String body;
		synchronized (this) {
			if (page.equals("set_pswd.cgi")) {
				String oldPwd = q.get("old_pswd");
				String newPwd = q.get("new_pswd");
				boolean ok = apPassword.equals(oldPwd) && newPwd != null && newPwd.length() >= 8 && newPwd.length() <= 63;
				if (ok) {
					apPassword = newPwd;
				}
				body = html("<p>" + (ok ? 0 : 1) + "</p>");
			} else if (page.equals("connect.cgi")) {
				Ap ap = aps.get(q.get("ssid"));
				String pwd = q.get("password") == null ? "" : q.get("password");
				boolean ok = ap != null && (ap.password.length() == 0 || ap.password.equals(pwd));
				if (ok) {
					saved.add(ap.ssid);
					connected = ap.ssid;
				}
				body = html("<p>" + (ok ? 0 : 1) + "</p>");
			} else if (page.equals("connectSavedAp.cgi")) {
				String ssid = q.get("ssid");
				boolean ok = saved.contains(ssid) && aps.containsKey(ssid);
				if (ok) {
					connected = ssid;
				}
				body = html("<p>" + (ok ? 0 : 1) + "</p>");
			} else if (page.equals("forget.cgi")) {
				String ssid = q.get("ssid");
				if (ssid == null) {
					ssid = connected;
				}
				saved.remove(ssid);
				if (ssid != null && ssid.equals(connected)) {
					connected = null;
				}
				body = html("<p>0</p>");
			} else if (page.equals("json_voole_api.cgi") && "VooleGetInfo".equals(q.get("method"))) {
				// JSON wrapped in the jsonp callback that the page names
				body = q.get("jsonp") + "({\"oemid\":\"" + vooleOemid + "\",\"uid\":\"" + vooleUid + "\"})";
			} else if (page.equals("wifi_state.cgi")) {
				body = wifiState();
			} else if (page.equals("json_get_overscan.cgi")) {
				body = "{\"overscan\":\"" + overscan + "\"}";
			} else if (page.equals("json_set_overscan.cgi")) {
				try {
					overscan = Integer.parseInt(q.get("overscan"));
					body = "{\"result\":\"0\"}";
				} catch (NumberFormatException e) {
					body = "{\"result\":\"1\"}";
				}
			} else {
				send(exchange, 404, "text/html; charset=utf-8", html("<p>not found</p>").getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		// The dongle answers every page as HTML, which is what the app's HTML parser accepts.
		send(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The first table lists the connected network (four cells) and the saved ones (three cells);
	 * the second lists the networks in range as signal bars, SSID and flags; the frame-buffer
	 * scale follows in a strong element.
	 */
	private String wifiState() {
		StringBuilder sb = new StringBuilder("<table>");
		if (connected != null) {
			sb.append("<tr><td>").append(connected).append("</td><td>saved</td><td>").append(aps.get(connected).flags)
					.append("</td><td>connected</td></tr>");
		}
		for (String ssid : saved) {
			if (!ssid.equals(connected)) {
				sb.append("<tr><td>").append(ssid).append("</td><td>saved</td><td>").append(aps.get(ssid).flags)
						.append("</td></tr>");
			}
		}
		sb.append("</table><table>");
		for (Ap ap : aps.values()) {
			StringBuilder bars = new StringBuilder();
			for (int i = 0; i < ap.signal; i++) {
				bars.append('|');
			}
			sb.append("<tr><td>").append(bars).append("</td><td>").append(ap.ssid).append("</td><td>").append(ap.flags)
					.append("</td></tr>");
		}
		sb.append("</table><strong><span>FB SCALE: ").append(overscan).append("</span></strong>");
		return html(sb.toString());
	}

	private static String html(String body) {
		return "<html><head><title>dongle</title></head><body>" + body + "</body></html>";
	}

	/** A picture of the TV's screen: a plain frame with a bar, in a size like a TV's. */
	private static byte[] screenshot() throws IOException {
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x20, 0x40, 0x80));
		g.fillRect(0, 0, 320, 180);
		g.setColor(Color.WHITE);
		g.fillRect(20, 140, 280, 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			map.put(key, value);
		}
		return map;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
