// Stand-in for the app's web services: the accounts service, the app API (tvpi), the aggregation
// API (/Framework/tvos/index.php, routed by _r), the app store (/appstore/index.html, routed by
// ctype), the X services (POST / by _r: the user's play history), the log dispatch server with its
// log sink (a TCP socket that decodes and keeps the log packets), the feedback service
// (/webservices/api.php), the phone client's own releases and their apk files (/apk/), the router's
// share (/share/: its listing and its files), the help pages the settings open (pages in the catalogue), the sites'
// video pages and topic pages the browsers show, the remote-control app's apk, the Voole
// service's prices and orders (vooleLive by _r; an order is paid only by a test's setOrderPaid) and
// its free trial (/MyAccount/api/pay/), and the dongle's /cgi-bin/ pages (DongleCgi). One plain HTTP
// server on 127.0.0.1 (or the host of obbetia.host); the app reaches it when -Dobbetia.host=127.0.0.1:18080 is set (HostConfig).
// It keeps what the app writes (accounts, captchas it issues, profiles, avatars, film lists,
// comments, likes, follows, reports, uploaded pictures, history, collections, messages) in memory,
// and serves its catalogue from catalogue.json next to this class.
package com.obbetia.stubs.web;

import com.obbetia.stubs.Json;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class WebStandIn implements HttpHandler {

	public static final int PORT = 18080;
	/** The log sink's port: the one the app's log client uses until the dispatch server names another. */
	public static final int LOG_PORT = 50026;

	/** A 1x1 grey PNG, served for every image the catalogue names. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

	private HttpServer server;
	private ServerSocket logSink;
	private final HttpHandler cgi = new DongleCgi();
	private final Map<String, Object> cat;
	private final Random random = new Random();

	// ---- what the app writes ----
	/** Accounts by user id. Keys: user_id, mobile, email, password, nick_name, slogan, gender, birthday, province, city, avatar. */
	private final Map<Integer, Map<String, Object>> accounts = new LinkedHashMap<Integer, Map<String, Object>>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<Integer, byte[]> avatars = new HashMap<Integer, byte[]>();
	/** Each user's push switches (like, reply, attention, system: 1 on, 0 off). */
	private final Map<Integer, Map<String, Object>> pushTypes = new HashMap<Integer, Map<String, Object>>();
	/** Public users (seeds and accounts): user_id, name, sex, slogan, picUrl. */
	private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<Integer, Map<String, Object>>();
	/** follower -> followed */
	private final List<int[]> follows = new ArrayList<int[]>();
	private final Map<Integer, Map<String, Object>> yingdans = new LinkedHashMap<Integer, Map<String, Object>>();
	private final List<int[]> likes = new ArrayList<int[]>();
	private final List<int[]> favorites = new ArrayList<int[]>();
	private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	/** Reports of film lists and comments (attach/inform), as the app sent them. */
	private final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	/** Pictures the app uploaded (upload/pic), by their path on this server. */
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	/** user:notice, for each catalogue notice already made a message of that user's. */
	private final java.util.Set<String> noticesSent = new java.util.HashSet<String>();
	private final List<Map<String, Object>> pushHistory = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> collections = new ArrayList<Map<String, Object>>();
	/** What each user watched (user/History, by openId), seeded from the catalogue's playHistory. */
	private final List<Map<String, Object>> playHistory = new ArrayList<Map<String, Object>>();
	/** Feedback the app sent: content, tel, tags (the tag names). */
	private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	/** Log packets the sink received, decoded: source, sequence, lines (each a list of its fields). */
	private final List<Map<String, Object>> logPacks = new ArrayList<Map<String, Object>>();
	/** The Voole service's orders: unpaid until a test's own call (setOrderPaid) pays one. */
	private final List<Map<String, Object>> vooleOrders = new ArrayList<Map<String, Object>>();
	/** The Voole uids whose seven-day free trial is open. */
	private final List<String> vooleTrials = new ArrayList<String>();
	private int nextUserId = 100;
	private int nextYingdanId = 100;
	private int nextId = 1;

	@SuppressWarnings("unchecked")
	public WebStandIn() throws IOException {
		InputStream in = WebStandIn.class.getResourceAsStream("catalogue.json");
		cat = Json.object(new String(readAll(in), StandardCharsets.UTF_8));
		for (Map<String, Object> u : list("users")) {
			users.put(num(u.get("user_id")), new LinkedHashMap<String, Object>(u));
		}
		for (Object f : (List<Object>) cat.get("follows")) {
			List<Object> p = (List<Object>) f;
			follows.add(new int[] { num(p.get(0)), num(p.get(1)) });
		}
		for (Map<String, Object> y : list("yingdans")) {
			yingdans.put(num(y.get("yingdan_id")), new LinkedHashMap<String, Object>(y));
		}
		for (Map<String, Object> h : list("playHistory")) {
			playHistory.add(new LinkedHashMap<String, Object>(h));
		}
	}

	/** Starts a stand-in on TvStandIn.HOST:port (0 = any free port). */
	public static WebStandIn start(int port) throws IOException {
		WebStandIn s = new WebStandIn();
		s.logSink = new ServerSocket();
		s.logSink.setReuseAddress(true);
		s.logSink.bind(new InetSocketAddress(com.obbetia.stubs.tv.TvStandIn.HOST, LOG_PORT), 50);
		try {
			s.server = HttpServer.create(new InetSocketAddress(com.obbetia.stubs.tv.TvStandIn.HOST, port), 0);
		} catch (IOException e) {
			// another stand-in still holds the web port: free the sink too, so a caller can wait and retry
			s.logSink.close();
			throw e;
		}
		s.server.createContext("/", s);
		s.server.setExecutor(Executors.newCachedThreadPool());
		s.server.start();
		final ServerSocket sink = s.logSink;
		Thread t = new Thread("web-stand-in-log-sink") {
			@Override
			public void run() {
				while (!sink.isClosed()) {
					try (Socket c = sink.accept(); InputStream in = c.getInputStream()) {
						s.logPacks(readAll(in));
					} catch (IOException e) {
						// closed
					} catch (RuntimeException e) {
						System.out.println("web stand-in: log packet not readable: " + e);
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		try {
			logSink.close();
		} catch (IOException e) {
			// ignore
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The last captcha this stand-in issued for a phone number or e-mail (what the user would receive). */
	public synchronized String captchaFor(String account) {
		return captchas.get(account);
	}

	/**
	 * The payment provider's word that a Voole order is paid (the app's own calls never pay one):
	 * it runs from today for its package's months.
	 */
	public synchronized void setOrderPaid(String orderid, String payName) {
		for (Map<String, Object> o : vooleOrders) {
			if (o.get("orderid").equals(orderid)) {
				java.util.Calendar day = java.util.Calendar.getInstance();
				java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
				o.put("start_date", f.format(day.getTime()));
				day.add(java.util.Calendar.MONTH, num(o.get("months")));
				o.put("end_date", f.format(day.getTime()));
				o.put("pay_name", payName);
				o.put("order_status", "1");
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		WebStandIn s = start(port);
		System.out.println("web stand-in on http://" + com.obbetia.stubs.tv.TvStandIn.HOST + ":" + s.port());
	}

	// ---------------------------------------------------------------- dispatch

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		if (path.startsWith("/cgi-bin/")) {
			cgi.handle(ex);
			return;
		}
		Req r = new Req(ex);
		Object out;
		int status = 200;
		try {
			synchronized (this) {
				out = route(path, r);
			}
		} catch (Status s) {
			status = s.code;
			out = Json.map("msg", s.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = Json.map("msg", String.valueOf(e));
		}
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (out instanceof byte[]) {
			body = (byte[]) out;
			// not image/png: a JVM's URL.getContent() answers image types with an AWT image source
			// instead of the stream that Android gives
			type = "application/octet-stream";
		} else if (out instanceof String) {
			body = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = path.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
		} else {
			// stored image paths become addresses on this server
			String base = "\"http://" + r.host;
			body = Json.write(out).replace("\"/img/", base + "/img/").replace("\"/avatar/", base + "/avatar/")
					.getBytes(StandardCharsets.UTF_8);
		}
		if (out == null) {
			status = 404;
			body = "{\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (out instanceof byte[] && status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
			// a download resumed: the bytes from the first asked to the last asked (or the end)
			String[] ends = range.substring(6).split("-", -1);
			int from = Integer.parseInt(ends[0]), to = ends[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(ends[1]));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			body = java.util.Arrays.copyOfRange(body, Math.min(from, to + 1), to + 1);
			status = 206;
		}
		System.out.println("web stand-in: " + ex.getRequestMethod() + " " + path + (r.p("_r") != null ? " _r=" + r.p("_r") : "")
				+ (r.p("ctype") != null ? " ctype=" + r.p("ctype") : "") + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Object route(String path, Req r) {
		if ((path.equals("/") || path.isEmpty()) && r.p("_r") != null) {
			return xServices(r.p("_r"), r);
		}
		if (path.equals("/") || path.isEmpty()) {
			// the log dispatch server: where to send the log packs
			return com.obbetia.stubs.tv.TvStandIn.HOST + ":" + logSink.getLocalPort();
		}
		if (path.startsWith("/img/")) {
			return pictures.containsKey(path) ? pictures.get(path) : PNG;
		}
		if (path.equals("/webservices/api.php")) {
			return feedback(r);
		}
		if (path.startsWith("/apk/")) {
			return apk(path.substring(5).replaceAll("\\.apk$", ""));
		}
		if (path.startsWith("/avatar/")) {
			byte[] b = avatars.get(Integer.valueOf(path.substring(8).replaceAll("\\D.*", "")));
			return b != null ? b : PNG;
		}
		if (path.endsWith("/index.php") && path.contains("/Framework/tvos")) {
			return aggregation(r.p("_r"), r);
		}
		if (path.endsWith("/index.html") && path.contains("/appstore")) {
			return appStore(r.p("ctype"), r);
		}
		if (path.startsWith("/skyapi/") || path.startsWith("/api/")) {
			return accounts(path, r);
		}
		if (path.startsWith("/tvpi/v2/")) {
			return tvp(path.substring("/tvpi/v2/".length()), r);
		}
		if (path.startsWith("/share/")) {
			return share(path);
		}
		if (path.startsWith("/MyAccount/api/pay/")) {
			return vooleTrial(path, r);
		}
		if (((Map<?, ?>) cat.get("pages")).containsKey(path)) {
			return ((Map<?, ?>) cat.get("pages")).get(path);
		}
		Map<?, ?> topic = (Map<?, ?>) ((Map<?, ?>) cat.get("topics")).get(path);
		if (topic != null) {
			// a topic page: each link drives the app, skyjia://<action>/<Base64 of its JSON>, with addresses on this server
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(html(String.valueOf(topic.get("title"))))
					.append("</title></head><body>\n");
			for (Object o : (List<?>) topic.get("links")) {
				Map<?, ?> link = (Map<?, ?>) o;
				String data = Json.write(link.get("data")).replace("\"/", "\"" + base(r) + "/");
				page.append("<p><a href=\"skyjia://").append(link.get("action")).append('/')
						.append(Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8))).append("\">")
						.append(html(String.valueOf(link.get("text")))).append("</a></p>\n");
			}
			return page.append("</body></html>\n").toString();
		}
		if (((Map<?, ?>) cat.get("downloads")).containsKey(path)) {
			return apk((String) ((Map<?, ?>) cat.get("downloads")).get(path));
		}
		Map<String, Object> shown = videoAt(path);
		if (shown != null) {
			// a video's page on its site: its title, an ad block and the video
			String title = pageTitle(shown, path);
			return "<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><div class=\"ad\">广告</div><h3>"
					+ html(title) + "</h3><video src=\"/media/" + shown.get("id") + ".mp4\"></video><p>" + html(String.valueOf(shown.get("description")))
					+ "</p></body></html>";
		}
		return video(path, r);
	}

	// ---------------------------------------------------------------- accounts

	private Object accounts(String path, Req r) {
		switch (path) {
		case "/skyapi/common/captcha": {
			String to = need(r, "mobile_email");
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(to, code);
			System.out.println("web stand-in: captcha for " + to + " is " + code);
			return Json.map("msg", "ok");
		}
		case "/skyapi/common/validate-captcha":
			checkCaptcha(need(r, "mobile_email"), r.p("captcha"));
			return Json.map("msg", "ok");
		case "/skyapi/user/can-register":
			if (find(need(r, "mobile_email")) != null) {
				throw new Status(400, "该帐号已注册");
			}
			return Json.map("msg", "ok");
		case "/skyapi/user/register/mobile": {
			String mobile = need(r, "mobile");
			if (find(mobile) != null) {
				throw new Status(400, "该帐号已注册");
			}
			checkCaptcha(mobile, r.p("captcha"));
			int id = nextUserId++;
			Map<String, Object> a = Json.map("user_id", id, "mobile", mobile, "email", null, "password", need(r, "password"),
					"nick_name", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)), "slogan", "", "gender", 1,
					"birthday", "", "province", null, "city", null, "avatar", "/img/avatar_default.png");
			accounts.put(id, a);
			publish(a);
			return login(a);
		}
		case "/skyapi/user/login/mobile-email": {
			Map<String, Object> a = find(need(r, "mobile_email"));
			if (a == null || !a.get("password").equals(r.p("password"))) {
				throw new Status(400, "用户名或密码错误");
			}
			return login(a);
		}
		case "/api/user/info": {
			Map<String, Object> a = account(r);
			return Json.map("mobile", a.get("mobile"), "email", a.get("email"), "province", a.get("province"), "city",
					a.get("city"), "birthday", a.get("birthday"), "nick_name", a.get("nick_name"), "open_id",
					"open" + a.get("user_id"), "sky_id", String.valueOf(a.get("user_id")), "avatar", a.get("avatar"),
					"slogan", a.get("slogan"), "gender", a.get("gender"));
		}
		case "/api/user/update": {
			Map<String, Object> a = account(r);
			for (String k : new String[] { "nick_name", "slogan", "birthday", "avatar" }) {
				if (r.has(k)) {
					a.put(k, r.p(k));
				}
			}
			if (r.has("gender")) {
				a.put("gender", Integer.parseInt(r.p("gender")));
			}
			if (r.has("region_id")) {
				// a city lies under a province, which lies under the country (parent 0)
				Map<String, Object> city = region(Integer.parseInt(r.p("region_id")));
				Map<String, Object> prov = city == null ? null : region(num(city.get("parent_id")));
				if (prov == null || num(prov.get("parent_id")) == 0) {
					prov = city;
					city = null;
				}
				a.put("province", prov == null ? null : prov.get("title"));
				a.put("city", city == null ? null : city.get("title"));
			}
			publish(a);
			return Json.map("msg", "ok");
		}
		case "/skyapi/user/password/reset-by-mobile": {
			String mobile = need(r, "mobile");
			Map<String, Object> a = find(mobile);
			if (a == null) {
				throw new Status(400, "帐号不存在");
			}
			checkCaptcha(mobile, r.p("captcha"));
			a.put("password", need(r, "password"));
			return Json.map("msg", "ok");
		}
		case "/skyapi/user/password/reset-by-email": {
			String email = need(r, "email");
			if (find(email) == null) {
				throw new Status(400, "该邮箱未绑定帐号");
			}
			System.out.println("web stand-in: password reset mail sent to " + email);
			return Json.map("msg", "ok");
		}
		case "/api/user/bind/email": {
			Map<String, Object> a = account(r);
			String email = need(r, "email");
			if (find(email) != null) {
				throw new Status(400, "该邮箱已被绑定");
			}
			a.put("email", email);
			return Json.map("msg", "ok");
		}
		case "/api/user/bind/mobile": {
			Map<String, Object> a = account(r);
			String mobile = need(r, "mobile");
			checkCaptcha(mobile, r.p("captcha"));
			a.put("mobile", mobile);
			return Json.map("msg", "ok");
		}
		case "/api/user/update-mobile-or-email": {
			Map<String, Object> a = account(r);
			String to = need(r, "mobile_email");
			if (!a.get("password").equals(r.p("password"))) {
				throw new Status(400, "密码错误");
			}
			checkCaptcha(to, r.p("captcha"));
			a.put(to.contains("@") ? "email" : "mobile", to);
			return Json.map("msg", "ok");
		}
		case "/api/user/avatar": {
			Map<String, Object> a = account(r);
			byte[] img = r.files.get("avatar");
			if (img == null) {
				throw new Status(400, "no avatar");
			}
			int id = num(a.get("user_id"));
			avatars.put(id, img);
			String url = "/avatar/" + id + ".png?v=" + (nextId++);
			a.put("avatar", url);
			publish(a);
			return Json.map("70", url, "50", url);
		}
		default:
			if (path.startsWith("/skyapi/common/region/")) {
				int parent = Integer.parseInt(path.substring("/skyapi/common/region/".length()));
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> g : list("regions")) {
					if (num(g.get("parent_id")) == parent) {
						out.add(g);
					}
				}
				return out;
			}
			return null;
		}
	}

	private Map<String, Object> login(Map<String, Object> a) {
		String token = "tok" + a.get("user_id") + "x" + Long.toHexString(random.nextLong());
		tokens.put(token, num(a.get("user_id")));
		return Json.map("access_token", token, "session_id", "sess" + Long.toHexString(random.nextLong()));
	}

	private Map<String, Object> find(String mobileOrEmail) {
		for (Map<String, Object> a : accounts.values()) {
			if (mobileOrEmail.equals(a.get("mobile")) || mobileOrEmail.equals(a.get("email"))) {
				return a;
			}
		}
		return null;
	}

	private Map<String, Object> account(Req r) {
		Integer id = tokens.get(r.p("access_token"));
		if (id == null) {
			throw new Status(401, "access_token 无效");
		}
		return accounts.get(id);
	}

	private void checkCaptcha(String to, String captcha) {
		if (captcha == null || !captcha.equals(captchas.get(to))) {
			throw new Status(400, "验证码错误");
		}
	}

	/** Copies an account's public face to the users the app API serves. */
	private void publish(Map<String, Object> a) {
		int id = num(a.get("user_id"));
		Map<String, Object> u = users.get(id);
		if (u == null) {
			u = new LinkedHashMap<String, Object>();
			users.put(id, u);
		}
		u.put("user_id", id);
		u.put("name", a.get("nick_name"));
		u.put("sex", a.get("gender"));
		u.put("slogan", a.get("slogan"));
		u.put("picUrl", a.get("avatar"));
	}

	private Map<String, Object> region(int id) {
		for (Map<String, Object> g : list("regions")) {
			if (num(g.get("region_id")) == id) {
				return g;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- app API (tvpi/v2)

	private Object tvp(String p, Req r) {
		int login = r.i("loginUserId", r.i("login_user_id", r.i("userId", r.i("user_id", 0))));
		switch (p) {
		case "user/getUserId": {
			Integer id = tokens.get(r.p("userToken"));
			return ok(id == null ? -1 : id);
		}
		case "user/getUserHomePage": {
			int other = r.i("otherUserId", login);
			if (other == 0) {
				// the Mine tab asks for its own page as otherUserId=0
				other = login;
			}
			Map<String, Object> u = users.get(other);
			if (u == null) {
				return Json.map("result", 404, "message", "no such user");
			}
			return ok(Json.map("association", association(login, other), "picUrl", u.get("picUrl"), "name", u.get("name"),
					"sex", u.get("sex"), "slogan", u.get("slogan"), "yingdanCount", String.valueOf(yingdansOf(other).size()),
					"attentionCount", String.valueOf(following(other).size()), "fansCount", String.valueOf(fans(other).size()),
					"favoriteCount", String.valueOf(favoritesOf(other)), "msgCount", String.valueOf(unread(other)),
					"highDefinitionHeadPic", u.get("picUrl")));
		}
		case "yingdan/getYingdanList": {
			int type = r.i("type", 1);
			// the Mine tab asks for its own lists as otherUserId=0
			int other = r.i("otherUserId", 0) == 0 ? login : r.i("otherUserId", 0);
			List<Map<String, Object>> all = type == 4 ? yingdansOf(other) : new ArrayList<Map<String, Object>>(yingdans.values());
			final boolean hot = "hot".equals(r.p("orderType"));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> y : all) {
				items.add(yingdanView(y, login));
			}
			Collections.sort(items, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					String k = hot ? "likeCount" : "createTime";
					int c = Long.compare(((Number) b.get(k)).longValue(), ((Number) a.get(k)).longValue());
					// lists made in the same millisecond: the later one (higher id) is the newer
					return c != 0 || hot ? c : Integer.compare(num(b.get("yingdan_id")), num(a.get("yingdan_id")));
				}
			});
			if (type == 2) {
				// the square: the editors' modules (catalogue) come before the users' film lists
				items.addAll(0, list("modules"));
			}
			return ok(Json.map("yingdanList", page(items, r.i("pageNumber", 0), r.i("pageSize", 30)), "totalCount", items.size()));
		}
		case "yingdan/detail": {
			Map<String, Object> y = yingdans.get(r.i("yingdanId", r.i("yingdan_id", 0)));
			if (y == null) {
				return Json.map("result", 404, "message", "no such list");
			}
			// the detail names the list "name", its author's relation to the reader "attention", the author's picture "headPic"
			Map<String, Object> v = yingdanView(y, login);
			v.put("name", y.get("title"));
			v.put("attention", association(login, num(y.get("userId"))));
			v.put("headPic", v.get("picUrl"));
			List<Object> movies = new ArrayList<Object>();
			for (Object o : y.get("movies") instanceof List ? (List<?>) y.get("movies") : new ArrayList<Object>()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>((Map<String, ?>) o);
				m.put("createTime", String.valueOf(y.get("createTime")));
				movies.add(m);
			}
			v.put("movies", movies);
			return ok(v);
		}
		case "yingdan/add":
		case "yingdan/update": {
			int id = p.endsWith("add") ? nextYingdanId++ : r.i("id", 0);
			Map<String, Object> y = yingdans.get(id);
			if (y == null) {
				y = Json.map("yingdan_id", id, "createTime", System.currentTimeMillis());
				yingdans.put(id, y);
			}
			y.put("userId", r.i("userId", login));
			y.put("title", r.p("name"));
			y.put("description", r.p("description"));
			y.put("postUrl", r.p("postUrl"));
			y.put("postMinUrl", r.p("postMinUrl"));
			y.put("movies", r.json.get("movies"));
			return ok(id);
		}
		case "yingdan/del":
			yingdans.remove(r.i("yingdan_id", 0));
			return ok(1);
		case "upload/pic": {
			String url = "/img/upload" + (nextId++) + ".png";
			pictures.put(url, r.files.get("uploadfile"));
			return ok(Json.map("imgUrl", url, "imgMinUrl", url));
		}
		case "yingdan/attach/like": {
			// a new like on another's list tells its owner (kind 3)
			Map<String, Object> y = yingdans.get(r.i("yingdan_id", 0));
			if (y != null && num(y.get("userId")) != login && count(likes, login, num(y.get("yingdan_id"))) == 0) {
				message(num(y.get("userId")), 3, "", login);
				messages.get(messages.size() - 1).putAll(Json.map("yingdanId", y.get("yingdan_id"), "yingdanName", y.get("title"), "picUrl", y.get("postMinUrl")));
			}
			return ok(toggle(likes, login, r.i("yingdan_id", 0), true));
		}
		case "yingdan/like":
			return ok(toggle(likes, login, r.i("yingdan_id", 0), false));
		case "yingdan/attach/favorite":
			return ok(toggle(favorites, login, r.i("yingdan_id", 0), true));
		case "yingdan/favorite":
			// yingdan_id 0 drops all the caller's favourites; the answer is how many are left
			favorites.removeIf(f -> f[0] == login && (r.i("yingdan_id", 0) == 0 || f[1] == r.i("yingdan_id", 0)));
			return ok(favoritesOf(login));
		case "yingdan/getCollectYingdanList": {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int[] f : favorites) {
				if (f[0] == login && yingdans.containsKey(f[1])) {
					items.add(listRow(yingdans.get(f[1]), f[1], false, "createTime", yingdans.get(f[1]).get("createTime")));
				}
			}
			return ok(Json.map("collectYingdanList", page(items, r.i("pageNumber", 0), r.i("pageSize", 30)), "totalCount", items.size()));
		}
		case "comment/add": {
			// a reply names the comment it answers as parent_id (0 for none)
			Map<String, Object> c = Json.map("commentId", nextId++, "yingdanId", r.i("yingdanId", r.i("yingdan_id", 0)), "userId", login,
					"content", r.p("content"), "toCommentId", r.i("parent_id", r.i("toCommentId", 0)), "createTime", System.currentTimeMillis());
			Map<String, Object> u = users.get(login);
			c.put("userName", u == null ? "" : u.get("name"));
			c.put("picUrl", u == null ? "" : u.get("picUrl"));
			comments.add(c);
			Map<String, Object> y = yingdans.get(num(c.get("yingdanId")));
			if (y != null && num(y.get("userId")) != login) {
				message(num(y.get("userId")), 1, r.p("content"), login);
				messages.get(messages.size() - 1).putAll(Json.map("contentId", c.get("commentId"), "yingdanId", c.get("yingdanId"), "yingdanName", y.get("title")));
			}
			return ok(c.get("commentId"));
		}
		case "comment":
			for (int k = comments.size() - 1; k >= 0; k--) {
				if (num(comments.get(k).get("commentId")) == r.i("commentId", r.i("comment_id", -1))) {
					comments.remove(k);
				}
			}
			return ok(1);
		case "comment/getComments": {
			int yd = r.i("yingdanId", 0);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : comments) {
				if (num(c.get("yingdanId")) == yd) {
					items.add(0, commentView(c));
				}
			}
			return ok(Json.map("commons", page(items, r.i("page", r.i("pageNumber", 0)), r.i("pageSize", 20)), "totalCount", items.size()));
		}
		case "user/getUserList": {
			int type = r.i("type", 1);
			int other = r.i("otherUserId", login);
			List<Integer> ids = type == 1 ? following(other) : type == 2 ? fans(other) : likersOf(r.i("yingdanId", 0));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int id : ids) {
				Map<String, Object> u = users.get(id);
				if (u != null) {
					Map<String, Object> v = new LinkedHashMap<String, Object>(u);
					v.put("association", association(login, id));
					v.put("attentionCount", following(id).size());
					v.put("fansCount", fans(id).size());
					v.put("favoriteCount", favoritesOf(id));
					v.put("msgCount", unread(id));
					v.put("yingdanCount", yingdansOf(id).size());
					out.add(v);
				}
			}
			return ok(Json.map("users", page(out, r.i("pageNumber", 0), r.i("pageSize", 30)), "totalCount", out.size()));
		}
		case "user/attention": {
			int target = r.i("attentionUserId", 0);
			if (association(login, target) == 0 && login != target) {
				follows.add(new int[] { login, target });
				Map<String, Object> u = users.get(login);
				message(target, 2, (u == null ? "有人" : u.get("name")) + " 关注了你", login);
			}
			return ok(association(login, target));
		}
		case "user/unAttention": {
			int target = r.i("attentionUserId", 0);
			for (int k = follows.size() - 1; k >= 0; k--) {
				if (follows.get(k)[0] == login && follows.get(k)[1] == target) {
					follows.remove(k);
				}
			}
			return ok(association(login, target));
		}
		case "msg/getNewMsgCount":
			return ok(unread(login));
		case "msg/getUnreadMsgCount":
			// per kind, by the app's categoryId: 5 system, 1 comment, 2 attention, 3 like
			return ok(Json.map("sys", unread(login, 5), "comment", unread(login, 1), "attention", unread(login, 2), "like", unread(login, 3)));
		case "msg/getMsgList":
		case "msg/getNewMsgList": {
			String kind = r.has("contentType") ? r.p("contentType") : r.p("categoryId");
			notices(login);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : messages) {
				if (num(m.get("userId")) == login && (kind == null || kind.equals(String.valueOf(m.get("contentType"))))) {
					items.add(0, messageView(m));
					if ("5".equals(kind) || "2".equals(kind)) {
						// the app sends no read for notices and follows: a listed one is read
						m.put("isRead", 1);
					}
				}
			}
			return ok(Json.map("messages", page(items, r.i("pageNumber", 0), r.i("pageSize", 30)), "totalCount", items.size()));
		}
		case "msg/readMsg":
			for (Map<String, Object> m : messages) {
				if (num(m.get("userId")) == login && (!r.has("messageId") || num(m.get("messageId")) == r.i("messageId", 0))) {
					m.put("isRead", 1);
				}
			}
			return ok(1);
		case "msg/del":
			for (int k = messages.size() - 1; k >= 0; k--) {
				if (num(messages.get(k).get("messageId")) == r.i("messageId", -1)) {
					messages.remove(k);
				}
			}
			return ok(1);
		case "notice":
			return ok(Json.map("notices", cat.get("notices")));
		case "search": {
			// film lists by title (type "yingdan") or users by name (type "user"), a page at a time
			String kw = r.p("keyword") == null ? r.p("keyWord") : r.p("keyword");
			boolean user = "user".equals(r.p("type"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> y : yingdans.values()) {
				if (!user && kw != null && String.valueOf(y.get("title")).contains(kw)) {
					Map<String, Object> v = yingdanView(y, login);
					v.put("yingdanId", y.get("yingdan_id"));
					v.put("thumbUrl", y.get("postMinUrl"));
					out.add(v);
				}
			}
			for (Map<String, Object> u : users.values()) {
				if (user && kw != null && String.valueOf(u.get("name")).contains(kw)) {
					int id = num(u.get("user_id"));
					out.add(Json.map("userId", id, "userName", u.get("name"), "userIcon", u.get("picUrl"), "attention",
							association(login, id)));
				}
			}
			return ok(Json.map(user ? "users" : "yingdanList", page(out, r.i("pageNumber", 0), r.i("pageSize", 15)), "totalCount",
					out.size()));
		}
		case "yingdan/addYingdanHistory":
			// a list pushed again moves to the top; its title and cover are kept for when it is deleted
			pushHistory.removeIf(h -> num(h.get("userId")) == login && num(h.get("moduleId")) == r.i("moduleId", 0));
			pushHistory.add(Json.map("userId", login, "moduleId", r.i("moduleId", 0), "createTime", System.currentTimeMillis()));
			if (yingdans.containsKey(r.i("moduleId", 0))) {
				pushHistory.get(pushHistory.size() - 1).put("title", yingdans.get(r.i("moduleId", 0)).get("title"));
				pushHistory.get(pushHistory.size() - 1).put("postMinUrl", yingdans.get(r.i("moduleId", 0)).get("postMinUrl"));
			}
			return ok(1);
		case "yingdan/getHistoryYingdanList": {
			// the caller's pushed lists, newest first; a list deleted since has moduleStatus 1
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> h : pushHistory) {
				if (num(h.get("userId")) == login) {
					Map<String, Object> y = yingdans.get(num(h.get("moduleId")));
					items.add(0, listRow(y == null ? h : y, num(h.get("moduleId")), y == null, "last_update_date", h.get("createTime")));
				}
			}
			return ok(Json.map("historyYingdanList", page(items, r.i("pageNumber", 0), r.i("pageSize", 60)), "totalCount", items.size()));
		}
		case "yingdan/deleteYingdanHistory": {
			// one of the caller's lists, or with moduleId 0 all of them; the answer counts what is left
			int module = r.i("moduleId", 0), left = 0;
			pushHistory.removeIf(h -> num(h.get("userId")) == login && (module == 0 || num(h.get("moduleId")) == module));
			for (Map<String, Object> h : pushHistory) {
				left += num(h.get("userId")) == login ? 1 : 0;
			}
			return ok(Json.map("totalCount", left));
		}
		case "user/getUserPushMsgType":
			return ok(pushTypes(login));
		case "user/setUserPushMsgType":
			pushTypes(login).put(r.p("pushType"), r.i("pushOpen", 1));
			return ok(r.i("pushOpen", 1));
		case "user/registerUserToTag":
		case "yingdan/attach/recommend":
			return ok(1);
		case "yingdan/attach/inform":
			reports.add(new LinkedHashMap<String, Object>(r.params));
			return ok(1);
		case "getVideoCategory":
			return ok(cat.get("videoCategories"));
		default:
			return null;
		}
	}

	private Map<String, Object> ok(Object data) {
		return Json.map("result", 1, "message", "ok", "data", data);
	}

	private int association(int me, int other) {
		boolean a = count(follows, me, other) > 0, b = count(follows, other, me) > 0;
		return a && b ? 2 : a ? 1 : 0;
	}

	private static int count(List<int[]> pairs, int a, int b) {
		int n = 0;
		for (int[] p : pairs) {
			if ((a == 0 || p[0] == a) && p[1] == b) {
				n++;
			}
		}
		return n;
	}

	private int favoritesOf(int user) {
		int n = 0;
		for (int[] f : favorites) {
			if (f[0] == user) {
				n++;
			}
		}
		return n;
	}

	private List<Integer> following(int id) {
		List<Integer> out = new ArrayList<Integer>();
		for (int[] f : follows) {
			if (f[0] == id) {
				out.add(f[1]);
			}
		}
		return out;
	}

	private List<Integer> fans(int id) {
		List<Integer> out = new ArrayList<Integer>();
		for (int[] f : follows) {
			if (f[1] == id) {
				out.add(f[0]);
			}
		}
		return out;
	}

	private List<Integer> likersOf(int yingdan) {
		List<Integer> out = new ArrayList<Integer>();
		for (int[] l : likes) {
			if (l[1] == yingdan) {
				out.add(l[0]);
			}
		}
		return out;
	}

	private int toggle(List<int[]> pairs, int user, int yingdan, boolean on) {
		for (int k = pairs.size() - 1; k >= 0; k--) {
			if (pairs.get(k)[0] == user && pairs.get(k)[1] == yingdan) {
				pairs.remove(k);
			}
		}
		if (on) {
			pairs.add(new int[] { user, yingdan });
		}
		return 1;
	}

	private List<Map<String, Object>> yingdansOf(int user) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> y : yingdans.values()) {
			if (num(y.get("userId")) == user) {
				out.add(y);
			}
		}
		return out;
	}

	private Map<String, Object> yingdanView(Map<String, Object> y, int login) {
		int id = num(y.get("yingdan_id"));
		Map<String, Object> v = new LinkedHashMap<String, Object>(y);
		Map<String, Object> u = users.get(num(y.get("userId")));
		v.put("userName", u == null ? "" : u.get("name"));
		v.put("picUrl", u == null ? "" : u.get("picUrl"));
		v.put("likeCount", count(likes, 0, id));
		v.put("favoriteCount", count(favorites, 0, id));
		int cc = 0;
		for (Map<String, Object> c : comments) {
			if (num(c.get("yingdanId")) == id) {
				cc++;
			}
		}
		v.put("commentCount", cc);
		v.put("isLike", count(likes, login, id) > 0 ? 1 : 0);
		v.put("isFavorite", count(favorites, login, id) > 0 ? 1 : 0);
		// 0 shown, 1 taken offline, 2 in review, 3 refused
		v.put("yingdanStatus", num(y.get("yingdanStatus")));
		v.put("highqualityFlag", 0);
		// the home screens read the same list as a module: a user's film list is an "upload"
		v.put("type", "upload");
		v.put("subTitle", y.get("description"));
		v.put("desc", y.get("description"));
		v.put("coverImgUrl", y.get("postUrl"));
		v.put("coverImgWidth", 640);
		v.put("coverImgHeight", 360);
		v.put("userIcon", v.get("picUrl"));
		List<Object> media = new ArrayList<Object>();
		if (y.get("movies") instanceof List) {
			for (Object o : (List<?>) y.get("movies")) {
				Map<?, ?> m = (Map<?, ?>) o;
				media.add(Json.map("mediaTitle", m.get("name"), "mediaUrl", m.get("url"), "mediaImgUrl", "/img/movie.png"));
			}
		}
		v.put("mediaList", media);
		return v;
	}

	/**
	 * A film list as the history and favourites lists read it: module_id, title, postMinUrl,
	 * moduleStatus (1 = deleted) and a date (millis, given as yyyy-MM-dd HH:mm:ss) under the given name.
	 */
	private Map<String, Object> listRow(Map<String, Object> y, int id, boolean deleted, String dateName, Object millis) {
		return Json.map("module_id", id, "title", y.get("title") == null ? "" : y.get("title"), "postMinUrl",
				y.get("postMinUrl") == null ? "" : y.get("postMinUrl"), "moduleStatus", deleted ? 1 : 0, dateName,
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(((Number) millis).longValue())));
	}

	private Map<String, Object> pushTypes(int user) {
		Map<String, Object> t = pushTypes.get(user);
		if (t == null) {
			t = Json.map("like", 1, "reply", 1, "attention", 1, "system", 1);
			pushTypes.put(user, t);
		}
		return t;
	}

	/** A message as the app reads it: message_id, the sender as userId/userName/userIcon, isRead 1 = unread. */
	private Map<String, Object> messageView(Map<String, Object> m) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(m);
		Map<String, Object> from = users.get(num(m.get("fromUserId")));
		v.put("message_id", m.get("messageId"));
		v.put("userId", m.get("fromUserId"));
		v.put("userName", from == null ? "" : from.get("name"));
		v.put("userIcon", from == null ? "" : from.get("picUrl"));
		v.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(((Number) m.get("createTime")).longValue())));
		v.put("isRead", num(m.get("isRead")) == 0 ? 1 : 0);
		// 1: the reader follows the sender (a follow's row shows 相互关注), 0: not yet (关注)
		v.put("attentionFlag", count(follows, num(m.get("userId")), num(m.get("fromUserId"))) > 0 ? 1 : 0);
		// 1: the film list it is about no longer exists
		v.put("yingdanStatus", m.containsKey("yingdanId") && !yingdans.containsKey(num(m.get("yingdanId"))) ? 1 : 0);
		return v;
	}

	/** A comment as the app reads it: comment_id, the writer's userIcon, the answered comment's writer as toUser*. */
	private Map<String, Object> commentView(Map<String, Object> c) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(c);
		Map<String, Object> to = null;
		for (Map<String, Object> o : comments) {
			if (num(o.get("commentId")) == num(c.get("toCommentId"))) {
				to = o;
			}
		}
		v.put("comment_id", c.get("commentId"));
		v.put("userIcon", c.get("picUrl"));
		v.put("toUserId", to == null ? 0 : to.get("userId"));
		v.put("toUserName", to == null ? "" : to.get("userName"));
		v.put("toUserIcon", to == null ? "" : to.get("picUrl"));
		v.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(((Number) c.get("createTime")).longValue())));
		return v;
	}

	private void message(int to, int contentType, String content, int from) {
		messages.add(Json.map("messageId", nextId++, "userId", to, "fromUserId", from, "contentType", contentType, "content",
				content, "isRead", 0, "createTime", System.currentTimeMillis()));
	}

	private int unread(int user) {
		return unread(user, -1);
	}

	/** The catalogue's notices reach each user once, as system messages (kind 5) from no one. */
	private void notices(int user) {
		for (Map<String, Object> n : list("notices")) {
			if (user > 0 && noticesSent.add(user + ":" + n.get("id"))) {
				message(user, 5, String.valueOf(n.get("content")), 0);
			}
		}
	}

	/** Unread messages of one kind (contentType), or of all kinds for -1. */
	private int unread(int user, int kind) {
		notices(user);
		int n = 0;
		for (Map<String, Object> m : messages) {
			if (num(m.get("userId")) == user && num(m.get("isRead")) == 0 && (kind < 0 || num(m.get("contentType")) == kind)) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- video.tc and tc hosts

	private Object video(String path, Req r) {
		switch (path) {
		case "/tvpi/getAdervt":
			return Json.map("result", 1, "data", cat.get("dialogAds"));
		case "/ad/getHomeAdvert":
			return Json.map("result", 1, "data", cat.get("homeAdverts"));
		case "/tvpi/getDelAdvJS": {
			// the page ad rules: for each owner (a part of the page address), scripts that remove its ads and cookies
			Map<?, ?> rules = (Map<?, ?>) cat.get("adRules");
			return Json.map("result", 1, "data", Json.map("lastUpdateTime", rules.get("lastUpdateTime"), "values",
					Collections.singletonList(Json.map("delAdvJs", Json.write(rules.get("owners"))))));
		}
		case "/c/getVideoCategory":
			return ok(cat.get("videoCategories"));
		case "/c/getFilterConditionsList": {
			// filter groups for one category: its sub-categories (genres), its areas and its years
			List<Object> genres = new ArrayList<Object>(), areas = new ArrayList<Object>(), years = new ArrayList<Object>();
			for (Map<String, Object> v : videosOf(r.p("categoryId"))) {
				Map<String, Object> g = Json.map("filterName", v.get("genre"), "filterValue", v.get("genre"));
				Map<String, Object> a = Json.map("filterName", v.get("area"), "filterValue", v.get("area"));
				Map<String, Object> y = Json.map("filterName", v.get("year"), "filterValue", v.get("year"));
				if (!genres.contains(g)) {
					genres.add(g);
				}
				if (!areas.contains(a)) {
					areas.add(a);
				}
				if (!years.contains(y)) {
					years.add(y);
				}
			}
			List<Object> groups = new ArrayList<Object>();
			groups.add(Json.map("subcategoryName", "类型", "subcategoryType", "subCategory", "subcategoryFilters", genres));
			groups.add(Json.map("subcategoryName", "地区", "subcategoryType", "area", "subcategoryFilters", areas));
			groups.add(Json.map("subcategoryName", "年份", "subcategoryType", "year", "subcategoryFilters", years));
			return ok(groups);
		}
		case "/c/getVideoListByFilterId": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : list("videos")) {
				if (matches(v.get("category_name"), r.p("categoryName")) && matches(v.get("genre"), r.p("subCategory"))
						&& matches(v.get("area"), r.p("area"))
						&& matches(v.get("year"), r.p("year"))) {
					out.add(Json.map("videoId", v.get("id"), "videoName", v.get("title"), "posterUrl", v.get("thumb"),
							"episodeEpisodeUrl", v.get("url"), "isfree", true));
				}
			}
			return Json.map("result", 1, "data", page(out, r.i("pageNum", 1) - 1, r.i("pageSize", 20)));
		}
		case "/v/getVideoDetail": {
			for (Map<String, Object> v : list("videos")) {
				if (v.get("id").equals(r.p("videoId"))) {
					Map<String, Object> d = new LinkedHashMap<String, Object>(v);
					d.put("videoId", v.get("id"));
					d.put("videoName", v.get("title"));
					d.put("posterUrl", v.get("thumb"));
					// A series ("episodes" in the catalogue) lists its episodes, each at its own page.
					int total = v.get("episodes") == null ? 1 : Integer.parseInt(String.valueOf(v.get("episodes")));
					List<Map<String, Object>> eps = new ArrayList<Map<String, Object>>();
					for (int k = 1; total > 1 && k <= total; k++) {
						eps.add(Json.map("episodeIndex", k, "videoName", v.get("title") + " 第" + k + "集",
								"episodeEpisodeUrl", String.valueOf(v.get("url")).replace(".html", "_" + k + ".html")));
					}
					d.put("totalEpisodes", total);
					d.put("episodeUrlList", eps);
					return ok(d);
				}
			}
			return Json.map("result", 404, "message", "no such video");
		}
		case "/v/homePageVideoList":
		case "/tvpi/getModuleList": {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> y : yingdans.values()) {
				items.add(yingdanView(y, 0));
			}
			return Json.map("result", 1, "data", page(items, r.i("pageNum", 1) - 1, r.i("pageSize", 20)));
		}
		case "/tvpi/getModuleOfYingdanDetail": {
			// an editors' module by its yingdan_id: title, subtitle, cover, and its videos as the catalogue has them
			for (Map<String, Object> m : list("modules")) {
				if (String.valueOf(m.get("yingdan_id")).equals(r.p("modelId"))) {
					List<Object> media = new ArrayList<Object>();
					for (Object o : (List<?>) m.get("mediaList")) {
						for (Map<String, Object> v : list("videos")) {
							if (num(v.get("id")) == num(((Map<?, ?>) o).get("mediaId"))) {
								media.add(Json.map("mediaId", num(v.get("id")), "mediaTitle", v.get("title"), "mediaDescription",
										v.get("description"), "mediaCollectionName", v.get("category_name"), "mediaScore", v.get("score"),
										"mediaImgUrl", v.get("thumb"), "mediaUrl", v.get("url")));
							}
						}
					}
					return ok(Json.map("title", m.get("title"), "subTitle", m.get("subTitle"), "coverImgUrl", m.get("coverImgUrl"),
							"mediaList", media));
				}
			}
			return Json.map("result", 404, "message", "no such module");
		}
		case "/tvpi/getRankingList": {
			List<Object> out = new ArrayList<Object>();
			int k = 1;
			for (Map<String, Object> v : list("videos")) {
				out.add(Json.map("mediaId", num(v.get("id")), "mediaIndex", k++, "mediaTitle", v.get("title"), "mediaType",
						v.get("category_name"), "mediaUrl", v.get("url")));
			}
			return Json.map("result", 1, "data", out);
		}
		case "/s/getHotSearchList":
		case "/s/getHotRecommendList": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> v : list("videos")) {
				out.add(Json.map("videoId", num(v.get("id")), "videoName", v.get("title"), "categoryName", v.get("category_name"),
						"categoryId", v.get("categoryId"), "posterUrl", v.get("thumb"), "playUrl", v.get("url"), "sourceUrl", v.get("url")));
			}
			return ok(out);
		}
		case "/s/getVideoListByKeyWord":
			return ok(filter(list("videos"), "title", r.p("keyWord") == null ? r.p("keyword") : r.p("keyWord")));
		case "/history/get": {
			// the user's play history (the one user/History serves), a bare array from start, newest first
			List<Map<String, Object>> out = playHistoryOf(r.p("uid"), r.p("type"));
			int start = Math.min(r.i("start", 0), out.size());
			return new ArrayList<Map<String, Object>>(out.subList(start, (int) Math.min(out.size(), (long) start + r.i("size", 20))));
		}
		case "/history/delete":
			return deletePlayHistory(r.p("uid"), num(r.p("hid")));
		case "/collection/getUserCollectionList":
			// a bare array, as the collect screen reads it
			return page(mine(collections, r), r.i("pageNum", 0), r.i("pageSize", 20));
		case "/collection/addUserCollection": {
			Map<String, Object> c = Json.map("collectionId", nextId++, "userId", r.p("userId"), "url", r.p("url"),
					"title", r.p("title"), "type", r.p("type"), "creatTime", System.currentTimeMillis());
			collections.add(c);
			return Json.map("result", 1, "data", c);
		}
		case "/collection/delUserCollection":
			// ucId 0 clears the user's collections
			collections.removeIf(c -> ("0".equals(r.p("ucId")) || String.valueOf(c.get("collectionId")).equals(r.p("ucId")))
					&& String.valueOf(c.get("userId")).equals(r.p("userId")));
			return Json.map("result", 1);
		default:
			return null;
		}
	}

	private List<Map<String, Object>> videosOf(String categoryId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : list("videos")) {
			if (categoryId == null || categoryId.equals(v.get("categoryId"))) {
				out.add(v);
			}
		}
		return out;
	}

	/** An empty, missing or 全部 filter matches everything. */
	private static boolean matches(Object value, String filter) {
		return filter == null || filter.isEmpty() || "全部".equals(filter) || filter.equals(String.valueOf(value));
	}

	private List<Map<String, Object>> mine(List<Map<String, Object>> items, Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : items) {
			if (String.valueOf(m.get("userId")).equals(r.p("userId"))) {
				out.add(m);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- the X services (XRestClient: POST / by _r)

	private Object xServices(String action, Req r) {
		String user = r.p("userId");
		switch (action) {
		case "user/History/getHistoryList":
			return page(playHistoryOf(user, r.p("type")), r.i("page", 0), r.i("pagesize", 20));
		case "user/History/deleteHistory":
			return deletePlayHistory(user, num(r.p("historyId")));
		case "user/History/addHistory": {
			// what a TV plays for a user (the push names the user, and the entry it resumes): that
			// entry, or the one of the same address, is replaced by one viewed now
			Map<String, Object> old = null;
			int id = 0;
			for (Map<String, Object> h : playHistory) {
				id = Math.max(id, num(h.get("historyId")));
				if (h.get("userId").equals(user) && (num(h.get("historyId")) == num(r.p("historyId")) || h.get("url").equals(r.p("url")))) {
					old = h;
				}
			}
			id = old == null ? id + 1 : num(old.get("historyId"));
			playHistory.remove(old);
			playHistory.add(Json.map("historyId", id, "userId", user, "type", "VIDEO", "url", r.p("url"), "title", r.p("title"), "point",
					r.p("point") == null ? "0" : r.p("point"), "lastViewDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new java.util.Date()), "rsPath", "", "createTime", System.currentTimeMillis()));
			return id;
		}
		default:
			return null;
		}
	}

	/** A user's play history of a type (any for none), newest first. */
	private List<Map<String, Object>> playHistoryOf(String user, String type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> h : playHistory) {
			if (h.get("userId").equals(user) && matches(h.get("type"), type)) {
				out.add(h);
			}
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = String.valueOf(b.get("lastViewDate")).compareTo(String.valueOf(a.get("lastViewDate")));
				return c != 0 ? c : Long.compare(((Number) b.get("createTime")).longValue(), ((Number) a.get("createTime")).longValue());
			}
		});
		return out;
	}

	/** Deletes a user's history entry, or with historyId 0 the user's whole history; the answer is how many went. */
	private int deletePlayHistory(String user, int id) {
		int n = 0;
		for (java.util.Iterator<Map<String, Object>> it = playHistory.iterator(); it.hasNext();) {
			Map<String, Object> h = it.next();
			if (h.get("userId").equals(user) && (id == 0 || num(h.get("historyId")) == id)) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- the router's share (/share/storage)

	/**
	 * A directory listing of the router's share, as HTML: one li per entry, a link (directories end
	 * with /) and a small line "modified: <date> GMT <type> - <size in KB>". The files are the
	 * catalogue's "share" entries, their contents the files under share/ next to this class; the
	 * directories are the paths they lie under. The app asks for the directory URL-encoded as one
	 * segment (/share/storage%2Fphotos%2F); a file's own address answers its contents.
	 */
	private Object share(String path) {
		String dir;
		try {
			dir = URLDecoder.decode(path.substring("/share/".length()), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		for (Map<String, Object> f : list("share")) {
			if (dir.equals("storage/" + f.get("path"))) {
				return shareFile(f);
			}
		}
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		Map<String, String> dirs = new LinkedHashMap<String, String>();
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		boolean exists = false;
		for (Map<String, Object> f : list("share")) {
			String p = "storage/" + f.get("path");
			if (!p.startsWith(dir)) {
				continue;
			}
			exists = true;
			String rest = p.substring(dir.length());
			if (rest.contains("/")) {
				dirs.put(rest.substring(0, rest.indexOf('/') + 1), String.valueOf(f.get("modified")));
			} else {
				files.add(f);
			}
		}
		if (!exists && !"storage/".equals(dir)) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><body><ul>\n");
		for (Map.Entry<String, String> d : dirs.entrySet()) {
			html.append("<li><a href=\"/share/").append(html(dir + d.getKey())).append("\">").append(html(d.getKey()))
					.append("</a> <small>modified: ").append(d.getValue()).append(" GMT directory - </small></li>\n");
		}
		for (Map<String, Object> f : files) {
			String name = String.valueOf(f.get("path")).replaceAll(".*/", "");
			html.append("<li><a href=\"/share/").append(html(dir + name)).append("\">").append(html(name))
					.append("</a> <small>modified: ").append(f.get("modified")).append(" GMT ").append(f.get("type"))
					.append(" - ").append(String.format(Locale.ROOT, "%.1f", shareFile(f).length / 1024.0))
					.append("</small></li>\n");
		}
		return html.append("</ul></body></html>\n").toString();
	}

	private static byte[] shareFile(Map<String, Object> f) {
		try (InputStream in = WebStandIn.class.getResourceAsStream("share/" + f.get("path"))) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- aggregation API (_r)

	private Object aggregation(String action, Req r) {
		if (action == null) {
			return null;
		}
		switch (action) {
		case "advertise/Advertise/getFixAd":
			return Json.map("result", Collections.singletonList(Json.map("download_url", base(r) + cat.get("bootAd"))));
		case "aggregation/Api/GetParseUrl": {
			// the video a page shows, found by the page's address (any site: the stand-in serves them all); none for other pages
			String page = r.p("htmlUrl") == null ? "" : r.p("htmlUrl");
			Map<String, Object> v = videoAt(page);
			if (v == null) {
				return Json.map("videoToken", "", "skyRsId", "", "currentSegment", "", "title", "");
			}
			return Json.map("videoToken", Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8)), "skyRsId",
					v.get("id"), "currentSegment", episodeOf(page), "title", pageTitle(v, page));
		}
		case "aggregation/Api/GetBlackList":
			return Json.map("result", cat.get("blacklist"));
		case "aggregation/Api/GetSourceIcon": {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			@SuppressWarnings("unchecked")
			Map<String, Object> icons = (Map<String, Object>) cat.get("sourceIcons");
			for (Map.Entry<String, Object> e : icons.entrySet()) {
				out.put(e.getKey(), base(r) + e.getValue());
			}
			return out;
		}
		case "aggregation/Api/ListSource":
		case "aggregation/Api/ListTop": {
			List<Map<String, Object>> items = filter(byTopCate(r.p("topCate")), Json.object(r.p("condition")));
			if ("aggregation/Api/ListTop".equals(action)) {
				Collections.sort(items, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return String.valueOf(b.get("year")).compareTo(String.valueOf(a.get("year")));
					}
				});
			}
			int pageNo = r.i("page", 0), size = r.i("pagesize", 20);
			return Json.map("total", items.size(), "page", pageNo, "pagesize", size, "flag", 0, "result", page(items, pageNo, size));
		}
		case "aggregation/Api/ShowSource": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			String ids = r.p("ids") == null ? "" : r.p("ids");
			for (String id : ids.split(",")) {
				for (Map<String, Object> m : byTopCate(r.p("topCate"))) {
					if (id.equals(m.get("id")) || id.equals(m.get("ch_id"))) {
						out.add(m);
					}
				}
			}
			return out;
		}
		case "aggregation/Api/ListSegment": {
			Map<String, Object> v = null;
			for (Map<String, Object> m : list("videos")) {
				if (m.get("id").equals(r.p("sid"))) {
					v = m;
				}
			}
			List<Object> segs = new ArrayList<Object>();
			if (v != null) {
				// each episode's page on the asked source (the video's own page when it has no such source)
				String page = String.valueOf(v.get("url"));
				for (Object w : (List<?>) Json.parse(String.valueOf(v.get("sourceWebsites")))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> site = (Map<String, Object>) w;
					if (String.valueOf(site.get("source")).equals(r.p("source"))) {
						page = String.valueOf(site.get("url"));
					}
				}
				for (int k = 1; k <= 3; k++) {
					segs.add(Json.map("id", v.get("id") + "-" + k, "title", v.get("title") + " 第" + k + "集", "segment", k,
							"url", page + "?ep=" + k));
				}
			}
			return Json.map("total", segs.size(), "page", 0, "pagesize", segs.size(), "flag", 0, "result", segs);
		}
		case "aggregation/Search/GetFirstchars": {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : filter(list("videos"), "title", r.p("keyword"))) {
				items.add(Json.map("id", m.get("id"), "title", m.get("title")));
			}
			return Json.map("total", items.size(), "page", r.i("page", 0), "pagesize", r.i("pagesize", 10), "flag", 0,
					"result", page(items, r.i("page", 0), r.i("pagesize", 10)));
		}
		case "appstore/AppStore/showDetailByCondition": {
			List<Map<String, Object>> all = list("apps");
			all.addAll(list("clientApps"));
			for (Map<String, Object> a : all) {
				if (a.get("packagename").equals(r.p("packageName"))) {
					return Json.map("product_id", a.get("id"), "product_name", a.get("name"), "product_package",
							a.get("packagename"), "product_version_code", String.valueOf(a.get("version")),
							"product_version_name", a.get("versionname"), "vs_note", a.get("introduction"), "download_url",
							base(r) + "/apk/" + a.get("packagename") + ".apk");
				}
			}
			return "";
		}
		// ---- the Voole VOD and live catalogue (factory=voole)
		case "mediaFactory/General/ListCategory": {
			List<Map<String, Object>> cats = list("vooleCategories");
			return Json.map("total", cats.size(), "page", 0, "pagesize", cats.size(), "flag", 0, "result", cats);
		}
		case "mediaFactory/General/ListEnum": {
			// one category's filters, computed from its media: sub-types as name:id, areas, years
			String cat = r.p("object_id");
			StringBuilder types = new StringBuilder("全部:"), areas = new StringBuilder("全部"), years = new StringBuilder("全部");
			for (Map<String, Object> t : list("vooleSubtypes")) {
				if (t.get("category_id").equals(cat)) {
					types.append(',').append(t.get("name")).append(':').append(t.get("id"));
				}
			}
			for (Map<String, Object> m : list("vooleMedia")) {
				if (m.get("category_id").equals(cat)) {
					if (!("," + areas + ",").contains("," + m.get("area") + ",")) {
						areas.append(',').append(m.get("area"));
					}
					if (!("," + years + ",").contains("," + m.get("year") + ",")) {
						years.append(',').append(m.get("year"));
					}
				}
			}
			List<Object> out = new ArrayList<Object>();
			out.add(Json.map("id", cat + "-1", "category_id", cat, "attribute", "category_id", "attribute_name", "类型", "enums", types.toString()));
			if (!"filter_recommend".equals(r.p("type"))) {
				out.add(Json.map("id", cat + "-2", "category_id", cat, "attribute", "area", "attribute_name", "地区", "enums", areas.toString()));
				out.add(Json.map("id", cat + "-3", "category_id", cat, "attribute", "year", "attribute_name", "年份", "enums", years.toString()));
			}
			return out;
		}
		case "mediaFactory/General/ListSource": {
			// condition: category_id is a category or one of its sub-types; area, year, subtype narrow it
			Map<String, Object> c = Json.object(r.p("condition"));
			c = c == null ? new HashMap<String, Object>() : c;
			String cid = String.valueOf(c.get("category_id"));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : list("vooleMedia")) {
				if ((cid.equals(m.get("category_id")) || cid.equals(m.get("subtype"))) && matches(m.get("area"), (String) c.get("area"))
						&& matches(m.get("year"), (String) c.get("year")) && matches(m.get("subtype"), (String) c.get("subtype"))) {
					items.add(Json.map("id", m.get("v_id"), "v_id", m.get("v_id"), "title", m.get("title"), "thumb", m.get("thumb"), "price",
							m.get("price")));
				}
			}
			return Json.map("total", items.size(), "result", page(items, r.i("page", 0), r.i("pagesize", 30)));
		}
		case "mediaFactory/General/ShowSource": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> m : list("vooleMedia")) {
				if (m.get("v_id").equals(r.p("ids"))) {
					Map<String, Object> d = new LinkedHashMap<String, Object>(m);
					d.put("id", m.get("v_id"));
					d.put("classfication", m.get("genre"));
					for (Map<String, Object> k : list("vooleCategories")) {
						if (k.get("id").equals(m.get("category_id"))) {
							d.put("category_name", k.get("category_name"));
						}
					}
					d.put("sources", Collections.singletonList(Json.map("url", vooleSource(m, 1))));
					d.put("images", Collections.singletonList(Json.map("url", m.get("thumb"))));
					out.add(d);
				}
			}
			return out;
		}
		case "mediaFactory/General/ListSegment": {
			List<Object> segs = new ArrayList<Object>();
			for (Map<String, Object> m : list("vooleMedia")) {
				if (m.get("v_id").equals(r.p("sid"))) {
					for (int k = 1; k <= num(m.get("segment")); k++) {
						segs.add(Json.map("v_id", m.get("v_id"), "vs_id", m.get("v_id") + "-" + k, "url_id", String.valueOf(k), "title", m.get("title"),
								"segment_title", "第" + k + "集", "collection", String.valueOf(k), "thumb", m.get("thumb"), "sources",
								Collections.singletonList(Json.map("url", vooleSource(m, k)))));
					}
				}
			}
			return Json.map("total", segs.size(), "result", page(segs, r.i("page", 0), r.i("pagesize", 30)));
		}
		case "mediaFactory/VooleZhibo/zhibolist": {
			// the channel groups, each channel with the programme on now
			String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> g : list("vooleLive")) {
				List<Object> chans = new ArrayList<Object>();
				for (Object o : (List<?>) g.get("channels")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> ch = (Map<String, Object>) o;
					Map<String, Object> on = onNow(ch, now);
					chans.add(Json.map("tv_id", ch.get("tv_id"), "channel_title", ch.get("channel_title"), "logo", ch.get("logo"), "url",
							ch.get("url"), "isfree", ch.get("isfree"), "program_name", on == null ? "" : on.get("ProgramName"), "time",
							on == null ? "" : on.get("time")));
				}
				out.add(Json.map("name", g.get("name"), "data", chans));
			}
			return out;
		}
		case "mediaFactory/VooleZhibo/GetZhiboDetailByTvid": {
			// a channel's week from today, keyed by date; each day runs the channel's daily schedule, today's from the
			// programme on now (marked playing)
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
			java.util.Calendar day = java.util.Calendar.getInstance();
			String now = new java.text.SimpleDateFormat("HH:mm").format(day.getTime());
			for (Map<String, Object> g : list("vooleLive")) {
				for (Object o : (List<?>) g.get("channels")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> ch = (Map<String, Object>) o;
					if (!ch.get("tv_id").equals(r.p("tvid"))) {
						continue;
					}
					Map<String, Object> on = onNow(ch, now);
					for (int d = 0; d < 7; d++) {
						List<Object> progs = new ArrayList<Object>();
						for (Object p : (List<?>) ch.get("programs")) {
							if (d == 0 && on != null && String.valueOf(((Map<?, ?>) p).get("time")).compareTo(String.valueOf(on.get("time"))) < 0) {
								continue;
							}
							Map<String, Object> prog = new LinkedHashMap<String, Object>((Map<String, ?>) p);
							prog.put("PlayerTime", prog.get("time"));
							prog.put("isPlaying", d == 0 && p == on ? "正在播放" : "");
							progs.add(prog);
						}
						out.put(new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime()),
								Json.map("week", week[day.get(java.util.Calendar.DAY_OF_WEEK) - 1], "data", progs));
						day.add(java.util.Calendar.DATE, 1);
					}
				}
			}
			return out;
		}
		// ---- the Voole service's prices and orders
		case "vooleLive/VooleLive/ZKPrice":
			return list("voolePrices");
		case "vooleLive/VooleLive/IsZK": {
			boolean zk = false;
			for (Map<String, Object> p : list("voolePrices")) {
				zk |= num(p.get("zkprice")) < num(p.get("price"));
			}
			Map<String, Object> s = vooleService(r.p("hid"));
			s.put("iszk", String.valueOf(zk));
			return s;
		}
		case "vooleLive/VooleLive/GetUserVooleOrder":
			return vooleService(r.p("mac"));
		case "vooleLive/VooleLive/GetVooleUser":
			// the programme guide (epg) the user's titles are listed in
			return Json.map("voole_uid", need(r, "voole_uid"), "epgid", "100908");
		case "vooleLive/VooleLive/insertOrder": {
			for (Map<String, Object> p : list("voolePrices")) {
				if (p.get("buytype").equals(r.p("buytype"))) {
					Map<String, Object> o = Json.map("orderid", String.valueOf(20160000 + nextId++), "skyid", need(r, "skyid"), "mac",
							need(r, "mac"), "voole_uid", r.p("voole_uid"), "device_no", r.p("devname"), "order_name", "优朋影视" + p.get("title"),
							"order_body", p.get("title") + "服务", "totalfee", r.p("totalfee"), "buytype", p.get("buytype"), "months",
							p.get("months"), "start_date", "", "end_date", "", "pay_name", "未支付", "order_status", "0");
					vooleOrders.add(0, o);
					Map<String, Object> out = new LinkedHashMap<String, Object>(o);
					out.put("status", "0");
					return out;
				}
			}
			return Json.map("status", "1", "resultdesc", "没有这个套餐");
		}
		case "vooleLive/VooleLive/GetOrderString": {
			// what the app hands to the payment SDK, as Base64 JSON in msg
			Map<String, Object> o = vooleOrder(r.p("orderid"));
			Map<String, Object> m = o == null ? Json.map("code", "0001", "msg", "订单不存在") : Json.map("code", "0000", "msg", "",
					"paymethod", "0001", "orderinfo", "out_trade_no=\"" + o.get("orderid") + "\"&subject=\"" + o.get("order_name")
							+ "\"&total_fee=\"" + r.p("totalfee") + "\"");
			return Json.map("msg", Base64.getEncoder().encodeToString(Json.write(m).getBytes(StandardCharsets.UTF_8)));
		}
		case "vooleLive/VooleLive/CbOrderStat": {
			Map<String, Object> o = vooleOrder(r.p("orderid"));
			return Json.map("status", o != null && "1".equals(o.get("order_status")) ? "0" : "1");
		}
		case "vooleLive/VooleLive/VooleCard":
			// no card is valid here: a card payment stays unpaid
			return Json.map("success", false, "message", "点卡密码无效");
		case "vooleLive/VooleLive/GetUserOrder": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : vooleOrders) {
				if (o.get("skyid").equals(r.p("skyid"))) {
					out.add(o);
				}
			}
			return out;
		}
		case "vooleLive/VooleLive/GetUserOrderDetail":
			return vooleOrder(r.p("orderid"));
		default:
			return null;
		}
	}

	private Map<String, Object> vooleOrder(String orderid) {
		for (Map<String, Object> o : vooleOrders) {
			if (o.get("orderid").equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	/** A device's Voole service: until the last end of its paid orders, or stopped. */
	private Map<String, Object> vooleService(String mac) {
		String stop = "";
		for (Map<String, Object> o : vooleOrders) {
			if (o.get("mac").equals(mac) && "1".equals(o.get("order_status")) && String.valueOf(o.get("end_date")).compareTo(stop) > 0) {
				stop = String.valueOf(o.get("end_date"));
			}
		}
		return Json.map("status", "0", "resultdesc", "", "stoptime", stop, "service_stop", stop.isEmpty());
	}

	/** The seven-day free trial of a Voole uid: its state, and opening it. */
	private Object vooleTrial(String path, Req r) {
		String uid = need(r, "uid");
		if (path.endsWith("/open.action") && !vooleTrials.contains(uid)) {
			need(r, "sign");
			vooleTrials.add(uid);
		}
		return Json.map("success", true, "message", "", "data", Json.map("status", vooleTrials.contains(uid) ? "1" : "0"));
	}

	/** A Voole episode's source: JSON whose downUrl is Base64 of its parameters; a paid title has a preview (seconds). */
	private static String vooleSource(Map<String, Object> media, int episode) {
		String params = "mid=" + media.get("v_id") + "&fid=" + episode + "&Preview=" + (num(media.get("price")) > 0 ? 300 : 0);
		return Json.write(Json.map("downUrl", Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8))));
	}

	/** The programme of a Voole live channel that is on at the time HH:mm (the last that began by then). */
	private static Map<String, Object> onNow(Map<String, Object> channel, String now) {
		Map<String, Object> on = null;
		for (Object p : (List<?>) channel.get("programs")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> prog = (Map<String, Object>) p;
			if (String.valueOf(prog.get("time")).compareTo(now) <= 0) {
				on = prog;
			}
		}
		return on;
	}

	/** The catalogue video whose page (or one of whose episode pages, _k.html or ?ep=k) the address or path is, on any host. */
	private Map<String, Object> videoAt(String address) {
		String path = address.replaceFirst("^\\w+://[^/]*", "").replaceFirst("[?#].*", "");
		for (Map<String, Object> v : list("videos")) {
			String page = String.valueOf(v.get("url")).replaceFirst("^\\w+://[^/]*", "");
			if (path.equals(page) || path.matches(java.util.regex.Pattern.quote(page.replace(".html", "_")) + "\\d+\\.html")) {
				return v;
			}
		}
		return null;
	}

	/** The episode a video page shows: _k.html or ?ep=k, else 1. */
	private static String episodeOf(String address) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d+)\\.html|[?&]ep=(\\d+)").matcher(address);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : "1";
	}

	private static String pageTitle(Map<String, Object> video, String address) {
		String ep = episodeOf(address);
		return video.get("episodes") == null && "1".equals(ep) ? String.valueOf(video.get("title")) : video.get("title") + " 第" + ep + "集";
	}

	private List<Map<String, Object>> byTopCate(String topCate) {
		if ("0010".equals(topCate)) {
			return list("sites");
		}
		if ("0002".equals(topCate) || "0003".equals(topCate)) {
			// a programme starts today, "yyyy-MM-dd HH:mm" as the app reads it
			String today = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date());
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : list("0002".equals(topCate) ? "channels" : "programmes")) {
				Map<String, Object> c = new LinkedHashMap<String, Object>(m);
				c.put("start_time", today + m.get("start_time"));
				out.add(c);
			}
			return out;
		}
		return list("videos");
	}

	/** The items whose fields equal every non-empty value of the condition. */
	private static List<Map<String, Object>> filter(List<Map<String, Object>> items, Map<String, Object> condition) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : items) {
			boolean all = true;
			if (condition != null) {
				for (Map.Entry<String, Object> c : condition.entrySet()) {
					String want = c.getValue() == null ? "" : String.valueOf(c.getValue());
					if (want.length() > 0 && m.containsKey(c.getKey()) && !want.equals(String.valueOf(m.get(c.getKey())))) {
						all = false;
					}
				}
			}
			if (all) {
				out.add(m);
			}
		}
		return out;
	}

	/** The items whose field contains the keyword (all of them for no keyword). */
	private static List<Map<String, Object>> filter(List<Map<String, Object>> items, String field, String keyword) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : items) {
			if (keyword == null || keyword.isEmpty() || String.valueOf(m.get(field)).contains(keyword)) {
				out.add(m);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- app store (ctype)

	private Object appStore(String ctype, Req r) {
		if (ctype == null) {
			return null;
		}
		List<Map<String, Object>> apps = list("apps");
		switch (ctype) {
		case "class":
			return Json.map("data", cat.get("appSorts"));
		case "classlist": {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : apps) {
				if (a.get("classid").equals(r.p("classid"))) {
					items.add(appView(a, r));
				}
			}
			// pageindex counts from 1
			return Json.map("data", page(items, r.i("pageindex", 1) - 1, r.i("pagecount", 20)), "count", items.size());
		}
		case "details": {
			Map<String, Object> a = app("id", r.p("appid"));
			if (a == null) {
				return Json.map("details", null);
			}
			List<Object> info = new ArrayList<Object>();
			info.add(Json.map("key", "版本", "val", a.get("versionname")));
			info.add(Json.map("key", "大小", "val", a.get("softwaresize")));
			info.add(Json.map("key", "类型", "val", a.get("type")));
			info.add(Json.map("key", "下载", "val", a.get("downloads")));
			info.add(Json.map("key", "支持", "val", "遥控器"));
			// three screenshots an app, each small and big
			List<Object> previews = new ArrayList<Object>(), shots = new ArrayList<Object>();
			for (int k = 1; k <= 3; k++) {
				previews.add(base(r) + "/img/shot" + a.get("id") + "_" + k + "s.png");
				shots.add(base(r) + "/img/shot" + a.get("id") + "_" + k + ".png");
			}
			return Json.map("details", Json.map("packageName", a.get("packagename"), "iconUrl", base(r) + a.get("lmg"), "title",
					a.get("name"), "introduction", a.get("introduction"), "appInfoList", info, "screenShotsPreview", previews,
					"screenShotsBig", shots));
		}
		case "detailsbypkname": {
			Map<String, Object> a = app("packagename", r.p("packagename"));
			List<Object> data = new ArrayList<Object>();
			if (a != null) {
				data.add(Json.map("packageName", a.get("packagename"), "iconUrl", base(r) + a.get("lmg"), "title", a.get("name")));
			}
			return Json.map("data", data);
		}
		case "relevantAppForTvPai": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> a : apps) {
				if (!a.get("id").equals(r.p("appid")) && out.size() < 4) {
					out.add(appView(a, r));
				}
			}
			return Json.map("list", out);
		}
		case "search": {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : filter(apps, "name", r.p("wd"))) {
				items.add(appView(a, r));
			}
			return Json.map("count", items.size(), "list", page(items, r.i("pageindex", 1) - 1, r.i("pagecount", 20)));
		}
		case "apptheme": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> t : list("appThemes")) {
				Map<String, Object> v = new LinkedHashMap<String, Object>(t);
				v.put("themeImgUrl", base(r) + t.get("themeImgUrl"));
				out.add(v);
			}
			return Json.map("ret", 0, "message", "ok", "data", out);
		}
		case "appthemeitem": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> t : list("appThemes")) {
				if (t.get("themeId").equals(r.p("themeId"))) {
					for (String id : String.valueOf(t.get("themeData")).split(",")) {
						Map<String, Object> a = app("id", id);
						if (a != null) {
							out.add(appView(a, r));
						}
					}
				}
			}
			return Json.map("ret", 0, "data", out);
		}
		case "version": {
			List<Object> out = new ArrayList<Object>();
			Object posted = Json.parse(r.p("postdata"));
			if (posted instanceof List) {
				for (Object o : (List<?>) posted) {
					@SuppressWarnings("unchecked")
					Map<String, Object> q = (Map<String, Object>) o;
					Map<String, Object> a = app("packagename", String.valueOf(q.get("packagename")));
					if (a != null && num(a.get("version")) > num(q.get("version"))) {
						out.add(Json.map("appid", a.get("id"), "pkgname", a.get("packagename"), "packagename", a.get("packagename"),
								"name", a.get("name"), "appname", a.get("name"), "title", a.get("name"), "versionname",
								a.get("versionname"), "version", a.get("version"), "filesize", bytes(a.get("softwaresize")),
								"mainActivity", a.get("mainActivity"), "iconUrl", base(r) + a.get("lmg")));
					}
				}
			}
			return Json.map("errcode", 0, "error", "", "versionlist", out);
		}
		default:
			return null;
		}
	}

	/** A size as the catalogue shows it ("8.2M") in bytes, as the update list reads it. */
	private static String bytes(Object size) {
		return String.valueOf((long) (Double.parseDouble(String.valueOf(size).replace("M", "")) * 1024 * 1024));
	}

	private Map<String, Object> app(String key, String value) {
		for (Map<String, Object> a : list("apps")) {
			if (a.get(key).equals(value)) {
				return a;
			}
		}
		return null;
	}

	private Map<String, Object> appView(Map<String, Object> a, Req r) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(a);
		v.put("lmg", base(r) + a.get("lmg"));
		return v;
	}

	// ---------------------------------------------------------------- feedback, client apk, log sink

	/** The feedback service: the tags to choose from, and the feedback sent ("1" when kept). */
	private Object feedback(Req r) {
		if (!"survey/survey".equals(r.p("classpath"))) {
			return null;
		}
		if ("listSuggestionTags".equals(r.p("method"))) {
			return cat.get("suggestionTags");
		}
		if (!"pageSubmit".equals(r.p("method"))) {
			return null;
		}
		List<Object> tags = new ArrayList<Object>();
		for (String id : (r.p("tags") == null ? "" : r.p("tags")).split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			Object name = null;
			for (Map<String, Object> t : list("suggestionTags")) {
				if (id.equals(t.get("tag_id"))) {
					name = t.get("tag_name");
				}
			}
			if (name == null) {
				return "0";
			}
			tags.add(name);
		}
		feedbacks.add(Json.map("content", r.p("content"), "tel", r.p("tel"), "tags", tags));
		return "1";
	}

	/** The feedback kept so far. */
	public synchronized List<Map<String, Object>> feedbacks() {
		return new ArrayList<Map<String, Object>>(feedbacks);
	}

	/** The reports kept so far. */
	public synchronized List<Map<String, Object>> reports() {
		return new ArrayList<Map<String, Object>>(reports);
	}

	/** A release's apk: a zip whose manifest entry names the package and its version. */
	private Object apk(String pkg) {
		for (Map<String, Object> a : list("clientApps")) {
			if (a.get("packagename").equals(pkg)) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) {
					java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("AndroidManifest.txt");
					entry.setTime(0); // the same file at each request, so a broken-off download resumes on the same bytes
					z.putNextEntry(entry);
					z.write(("package=" + pkg + "\nversionCode=" + a.get("version") + "\nversionName=" + a.get("versionname") + "\n")
							.getBytes(StandardCharsets.UTF_8));
					z.closeEntry();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				return b.toByteArray();
			}
		}
		return null;
	}

	/**
	 * Decodes the log packets of one connection and keeps them. A packet: 4-byte total length, 2
	 * flags, 2 version, 4 sequence, 2-byte padding length and padding, 2-byte source-name length
	 * and name, 2-byte line count and each line as 2-byte length and text (fields split by the character 5).
	 */
	synchronized void logPacks(byte[] b) {
		java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(b);
		while (in.remaining() >= 4) {
			int start = in.position(), length = in.getInt();
			in.getShort();
			in.getShort();
			int seq = in.getInt();
			int padding = in.getShort();
			in.position(in.position() + padding);
			byte[] name = new byte[in.getShort()];
			in.get(name);
			List<Object> lines = new ArrayList<Object>();
			for (int n = in.getShort(); n > 0; n--) {
				byte[] text = new byte[in.getShort()];
				in.get(text);
				List<Object> fields = new ArrayList<Object>();
				Collections.addAll(fields, (Object[]) new String(text, StandardCharsets.UTF_8).replaceAll("\n$", "").split("\u0005", -1));
				lines.add(fields);
			}
			logPacks.add(Json.map("source", new String(name, StandardCharsets.UTF_8), "sequence", seq, "lines", lines));
			in.position(start + length);
		}
	}

	/** The log packets received so far. */
	public synchronized List<Map<String, Object>> logPacks() {
		return new ArrayList<Map<String, Object>>(logPacks);
	}

	// ---------------------------------------------------------------- helpers

	private static String base(Req r) {
		return "http://" + r.host;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String key) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Object o : (List<Object>) cat.get(key)) {
			out.add((Map<String, Object>) o);
		}
		return out;
	}

	private static <T> List<T> page(List<T> items, int page, int size) {
		int from = Math.max(0, page) * Math.max(1, size);
		if (from >= items.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + Math.max(1, size))));
	}

	private static int num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String need(Req r, String name) {
		String v = r.p(name);
		if (v == null || v.isEmpty()) {
			throw new Status(400, "缺少参数 " + name);
		}
		return v;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** An answer with an error status and a {"msg": ...} body. */
	private static class Status extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Status(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A request's parameters from the query, a form, a JSON object or a multipart body. */
	private static class Req {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, Object> json = new HashMap<String, Object>();
		final String host;

		Req(HttpExchange ex) throws IOException {
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h != null ? h : com.obbetia.stubs.tv.TvStandIn.HOST + ":" + ex.getLocalAddress().getPort();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			type = type == null ? "" : type;
			if (type.startsWith("multipart/")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
			} else if (body.length > 0) {
				String text = new String(body, StandardCharsets.UTF_8);
				Map<String, Object> o = text.trim().startsWith("{") ? Json.object(text) : null;
				if (o != null) {
					json = o;
					for (Map.Entry<String, Object> e : o.entrySet()) {
						if (e.getValue() != null && !(e.getValue() instanceof Map) && !(e.getValue() instanceof List)) {
							params.put(e.getKey(), String.valueOf(e.getValue()));
						}
					}
				} else {
					form(text);
				}
			}
		}

		private void form(String q) {
			if (q == null) {
				return;
			}
			for (String kv : q.split("&")) {
				if (kv.isEmpty()) {
					continue;
				}
				int e = kv.indexOf('=');
				try {
					String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
					String v = e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8");
					params.put(k, v);
				} catch (Exception ex) {
					params.put(kv.substring(0, Math.max(0, e)), e < 0 ? "" : kv.substring(e + 1));
				}
			}
		}

		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String data = part.substring(split + 4);
				if (data.endsWith("\r\n")) {
					data = data.substring(0, data.length() - 2);
				}
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!m.find()) {
					continue;
				}
				byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					files.put(m.group(1), bytes);
				} else {
					params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		String p(String name) {
			return params.get(name);
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		int i(String name, int def) {
			String v = params.get(name);
			if (v == null) {
				return def;
			}
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}
}
