// Stand-in for the shop's web service (SOAP doAct(func, args) at http://ws.example/app/ws.wsdl?ws=1)
// and for the hosts of its images, pages and update download: one loopback server with the catalogue
// of stubs/shopws/shop-data.json and its state (accounts, codes, tokens, favourites...) in memory.
// start() points the JVM's http proxy settings at it, so the app keeps its own addresses.
package shopws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Builds in-memory indexes from the JSON data: users by name, each subcategory's parent, and page,
 * news and store paths mapped to their titles. One HTTP context takes every request. A POST to a
 * path ending in /ws.wsdl has its doAct func and args parsed and handed to the synchronized act(),
 * whose {code,flag,msg} answer goes back inside a SOAP envelope, or as a 500 fault when parsing or
 * the call fails. Other requests are answered by get() with the ranged update download, generated
 * one-colour PNGs or title-only HTML pages. The tokens that login and register issue are what
 * loggedIn() checks.
 */
public class ShopServer {

	private static final String DATA = "stubs/shopws/shop-data.json";
	private static final int PAGE_SIZE = 10;

	private final JSONObject data;
	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>(); // mobile -> last SMS code
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> username
	private final Map<String, String> devices = new HashMap<String, String>(); // UUID -> username
	private final Map<String, String> parents = new HashMap<String, String>(); // category -> parent
	private final Map<String, String> titles = new HashMap<String, String>(); // page path -> title
	private final Set<String> received = new HashSet<String>(); // UUID:push id
	private final Set<String> read = new HashSet<String>(); // reader:message id
	private final List<JSONObject> favorites = new ArrayList<JSONObject>();
	private final List<JSONObject> guestBook = new ArrayList<JSONObject>();
	private final List<JSONObject> contacts = new ArrayList<JSONObject>();
	private int favoriteId;

	private ShopServer(JSONObject data) throws IOException, JSONException {
		this.data = data;
		for (JSONObject u : list(data.getJSONArray("users"))) {
			users.put(u.getString("username"), u);
		}
		for (JSONObject c : list(data.getJSONArray("categories"))) {
			for (JSONObject sub : list(c.getJSONArray("children"))) {
				parents.put(sub.getString("itemid"), c.getString("itemid"));
			}
		}
		JSONObject pages = data.getJSONObject("pages");
		for (Iterator<String> it = pages.keys(); it.hasNext();) {
			JSONObject p = pages.getJSONObject(it.next());
			titles.put(URI.create(p.getString("url")).getPath(), p.getString("title"));
		}
		for (JSONObject n : list(data.getJSONArray("news"))) {
			titles.put(URI.create(n.getString("url")).getPath(), n.getString("title"));
		}
		for (JSONObject s : list(data.getJSONArray("stores"))) {
			titles.put(URI.create(s.getString("goURL")).getPath(), s.getString("name"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	/** Loads the data file (path relative to the project root), starts, and points the http proxy settings here. */
	public static ShopServer start() throws IOException, JSONException {
		ShopServer s = new ShopServer(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	/** The proxy settings stay on this machine, so a call made after the stop is refused here. */
	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The last code printed for that mobile. */
	public synchronized String smsCode(String mobile) {
		return codes.get(mobile);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			if ("POST".equals(ex.getRequestMethod()) && uri.getPath().endsWith("/ws.wsdl")) {
				soap(ex);
			} else {
				get(ex, uri);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- SOAP ----

	private void soap(HttpExchange ex) throws IOException {
		String method = null, func = null, args = null;
		String answer;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser p = factory.newPullParser();
			p.setInput(ex.getRequestBody(), null);
			// Envelope, Body, the method, its parameters
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() == XmlPullParser.START_TAG && p.getDepth() == 3) {
					method = p.getName();
				} else if (p.getEventType() == XmlPullParser.START_TAG && p.getDepth() == 4) {
					String name = p.getName();
					if ("func".equals(name)) {
						func = p.nextText();
					} else if ("args".equals(name)) {
						args = p.nextText();
					}
				}
			}
			if (!"doAct".equals(method) || func == null) {
				throw new IllegalArgumentException("no doAct(func, args) call");
			}
			answer = act(func, new JSONObject(args == null || args.isEmpty() ? "{}" : args));
		} catch (Exception e) {
			String fault = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + escape(e.toString())
					+ "</faultstring></SOAP-ENV:Fault>";
			send(ex, 500, "text/xml; charset=utf-8", envelope(fault));
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", envelope("<ns1:doActResponse><return xsi:type=\"xsd:string\">"
				+ escape(answer) + "</return></ns1:doActResponse>"));
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:ServiceControllerwsdl\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- doAct ----

	/** The answer {"code","flag","msg"} to one call. */
	private synchronized String act(String func, JSONObject a) throws JSONException {
		String username = a.optString("username");
		if (!a.has("accountid")) { // every call names the shop's account
			return no("缺少账户标识");
		}
		switch (func) {
		case "sms": {
			String mobile = a.optString("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return no("手机号码格式不正确");
			}
			if ("findPWD".equals(a.optString("do")) && byMobile(mobile) == null) {
				return no("该手机号尚未注册");
			}
			String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("SMS code for " + mobile + ": " + code);
			return ok("验证码已发送，请注意查收");
		}
		case "register": {
			String mobile = a.optString("mobile");
			if (!a.optString("code").equals(codes.get(mobile))) {
				return no("验证码错误");
			}
			if (byMobile(mobile) != null) {
				return no("该手机号已注册");
			}
			JSONObject u = new JSONObject().put("username", mobile).put("password", a.optString("password"))
					.put("mobile", mobile).put("avatar", data.getString("avatar"));
			users.put(mobile, u);
			return ok(session(mobile, a.optString("UUID")));
		}
		case "login": {
			JSONObject u = users.containsKey(username) ? users.get(username) : byMobile(username);
			if (u == null) {
				return no("用户不存在");
			}
			if (!u.getString("password").equals(a.optString("password"))) {
				return no("密码错误");
			}
			return ok(session(u.getString("username"), a.optString("UUID")));
		}
		case "logout":
			tokens.values().removeAll(Collections.singleton(username));
			return ok("已退出登录");
		case "ChangePWD": {
			String mobile = a.optString("mobile");
			JSONObject u = byMobile(mobile);
			if (!a.optString("code").equals(codes.get(mobile))) {
				return no("验证码错误");
			}
			if (!a.optString("password").equals(a.optString("rePassword"))) {
				return no("两次输入的密码不一致");
			}
			if (u == null) {
				return no("该手机号尚未注册");
			}
			u.put("password", a.optString("password"));
			tokens.values().removeAll(Collections.singleton(u.getString("username")));
			return ok("密码修改成功，请重新登录");
		}
		case "userInfo": {
			JSONObject u = users.get(username);
			if (u == null) {
				return no("用户不存在");
			}
			return ok(pick(u, "username", "truename", "mobile", "qq", "email", "address", "avatar"));
		}
		case "changeUserInfo": {
			if (loggedIn(a) == null) {
				return no("登录已失效，请重新登录");
			}
			for (String k : new String[] { "company", "truename", "qq", "telephone", "fax", "address", "email", "business" }) {
				users.get(username).put(k, a.optString(k));
			}
			return ok("资料修改成功");
		}
		case "deviceBook":
			devices.put(a.optString("UUID"), username);
			return ok("设备登记成功");
		case "received":
			received.add(a.optString("UUID") + ":" + a.optString("id"));
			return ok("已接收");
		case "getCacheData": {
			if (number(a.optString("catFileTime")) >= number(data.getString("catFileTime"))) {
				return no("分类已是最新");
			}
			JSONArray tree = new JSONArray();
			for (JSONObject c : list(data.getJSONArray("categories"))) {
				tree.put(pick(c, "itemid", "catname", "thumb").put("subCat", c.getJSONArray("children").toString()));
			}
			return ok(new JSONObject().put("catFileTime", data.getString("catFileTime")).put("catFileInfo", tree));
		}
		case "homePage": {
			JSONArray category = new JSONArray();
			for (JSONObject c : list(data.getJSONArray("categories"))) {
				int n = 0;
				for (JSONObject g : list(data.getJSONArray("goods"))) {
					n += inCategory(g, c.getString("itemid")) ? 1 : 0;
				}
				category.put(pick(c, "itemid", "thumb", "catname").put("goodsNumber", String.valueOf(n)));
			}
			List<JSONObject> goods = list(data.getJSONArray("goods"));
			sort(goods, new JSONObject().put("addtime", "desc"));
			JSONArray newest = new JSONArray();
			for (JSONObject g : goods.subList(0, Math.min(6, goods.size()))) {
				newest.put(pick(g, "itemid", "thumb", "title", "price1", "unit"));
			}
			return ok(new JSONObject().put("ad", data.getJSONArray("ad").toString())
					.put("category", category.toString()).put("goods", newest.toString()));
		}
		case "lists":
			return lists(a);
		case "details": {
			String itemid = a.optString("itemid");
			if ("goodsInfo".equals(a.optString("type"))) {
				JSONObject g = find("goods", itemid);
				if (g == null) {
					return no("商品不存在");
				}
				JSONObject service = data.getJSONObject("service");
				return ok(pick(g, "title", "brand", "origin", "minamount", "material", "color", "spec", "model", "sample",
						"note", "thumb", "thumb1", "thumb2").put("price", "￥" + g.getString("price1") + "/" + g.getString("unit"))
						.put("username", service.getString("username")).put("mobile", service.getString("mobile"))
						.put("isFavorite", favorite(username, itemid) == null ? "0" : "1"));
			}
			if ("message".equals(a.optString("type"))) {
				JSONObject m = find("messages", itemid);
				if (m == null) {
					return no("消息不存在");
				}
				read.add(reader(username) + ":" + itemid);
				return ok(pick(m, "title", "message", "url", "buyid"));
			}
			return no("不支持的类型");
		}
		case "addFavorite": {
			String itemid = a.optString("itemid");
			if (loggedIn(a) == null) {
				return no("登录已失效，请重新登录");
			}
			if (find("goods", itemid) == null) {
				return no("商品不存在");
			}
			JSONObject f = favorite(username, itemid);
			if (f != null) {
				favorites.remove(f);
				return ok("已取消收藏");
			}
			favorites.add(new JSONObject().put("id", String.valueOf(++favoriteId)).put("itemid", itemid)
					.put("username", username).put("module", a.optString("type")).put("addtime", now("yyyy-MM-dd HH:mm")));
			return ok("收藏成功");
		}
		case "delete": {
			// id is a JSON array of favourite ids (or one id); ids a comma-separated list
			Set<String> ids = new HashSet<String>(Arrays.asList(a.optString("ids").split(",")));
			JSONArray idArray = a.optJSONArray("id");
			for (int i = 0; idArray != null && i < idArray.length(); i++) {
				ids.add(idArray.getString(i));
			}
			if (idArray == null) {
				ids.add(a.optString("id"));
			}
			int before = favorites.size();
			for (JSONObject f : new ArrayList<JSONObject>(favorites)) {
				if (f.getString("username").equals(username) && ids.contains(f.getString("id"))) {
					favorites.remove(f);
				}
			}
			return favorites.size() < before ? ok("删除成功") : no("没有可删除的收藏");
		}
		case "my":
			return my(a);
		case "searchPrompt": {
			String keyword = a.optString("keyword");
			JSONArray out = new JSONArray();
			for (JSONObject c : list(data.getJSONArray("categories"))) {
				for (JSONObject k : concat(c, list(c.getJSONArray("children")))) {
					if (!keyword.isEmpty() && k.getString("catname").contains(keyword)) {
						out.put(pick(k, "itemid", "catname"));
					}
				}
			}
			return ok(out);
		}
		case "weather": {
			String city = a.optString("city").replaceAll("市$", "");
			JSONObject w = data.getJSONObject("weather").optJSONObject(city);
			if (w == null) {
				return no("暂无" + a.optString("city") + "的天气信息");
			}
			return ok(pick(w, "temp", "weather", "wind", "air", "img").put("city", city).put("date", now("yyyy-MM-dd")));
		}
		case "getPage": {
			JSONObject p = data.getJSONObject("pages").optJSONObject(a.optString("type"));
			if (p == null) {
				return no("页面不存在");
			}
			if (p.optBoolean("login") && loggedIn(a) == null) {
				return no("请先登录");
			}
			return ok(p.getString("url"));
		}
		case "serviceInfo":
			return ok(data.getJSONObject("service"));
		case "message":
			if (!username.isEmpty() && loggedIn(a) == null) {
				return no("登录已失效，请重新登录");
			}
			contacts.add(pick(a, "username", "project", "truename", "mobile"));
			return ok("提交成功，我们会尽快与您联系");
		case "doGuestBook":
			if (!username.isEmpty() && loggedIn(a) == null) {
				return no("登录已失效，请重新登录");
			}
			guestBook.add(pick(a, "username", "message"));
			return ok("感谢您的宝贵意见");
		case "RYchat":
			if (username.isEmpty()) {
				return no("缺少用户名");
			}
			return ok(new JSONObject().put("code", 200).put("token", "rc-" + username + "-" + hex(8)));
		case "upgrade":
			if (compareVersions(data.getString("version"), a.optString("version")) <= 0) {
				return no("已是最新版本");
			}
			return ok(new JSONObject().put("downloadUrl", "http://localhost:" + port() + "/" + data.getString("download"))
					.put("intro", data.getString("intro")));
		default:
			return new JSONObject().put("code", 0).put("flag", 0).put("msg", "未知的接口：" + func).toString();
		}
	}

	private String lists(JSONObject a) throws JSONException {
		String type = a.optString("type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if ("goodsInfo".equals(type)) {
			String keyword = a.optString("keyword"), recommend = a.optString("recommend");
			for (JSONObject g : list(data.getJSONArray("goods"))) {
				if (inCategory(g, a.optString("catid")) && g.getString("title").contains(keyword)
						&& (recommend.isEmpty() || recommend.equals(g.getString("recommend")))) {
					rows.add(g);
				}
			}
			sort(rows, a.optJSONObject("order"));
			return page(rows, a, "itemid", "thumb", "title", "note", "recommend", "price1", "sales");
		}
		if ("newsInfo".equals(type)) {
			rows = list(data.getJSONArray("news"));
			sort(rows, new JSONObject().put("addtime", "desc"));
			return page(rows, a, "itemid", "title", "thumb", "content", "addtime", "url");
		}
		if ("storeInfo".equals(type)) {
			double lon = a.optDouble("longitude", 0), lat = a.optDouble("latitude", 0);
			final Map<JSONObject, Double> meters = new HashMap<JSONObject, Double>();
			for (JSONObject s : list(data.getJSONArray("stores"))) {
				JSONObject row = new JSONObject(s.toString()).put("distance", "");
				if (lon != 0 && lat != 0) {
					double m = haversine(lat, lon, s.getDouble("latitude"), s.getDouble("longitude"));
					meters.put(row, m);
					row.put("distance", m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000));
				}
				rows.add(row);
			}
			if (!meters.isEmpty()) {
				Collections.sort(rows, Comparator.comparing(meters::get));
			}
			return page(rows, a, "itemid", "name", "address", "tel", "distance", "goURL", "longitude", "latitude");
		}
		return no("不支持的列表类型");
	}

	private String my(JSONObject a) throws JSONException {
		String username = a.optString("username");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if ("myFavorite".equals(a.optString("module"))) {
			if (loggedIn(a) == null) {
				return no("登录已失效，请重新登录");
			}
			for (JSONObject f : favorites) {
				JSONObject g = find("goods", f.getString("itemid"));
				if (f.getString("username").equals(username) && g != null) {
					rows.add(0, new JSONObject(f.toString()).put("thumb", g.getString("thumb")).put("title", g.getString("title"))
							.put("t1", "￥" + g.getString("price1") + "/" + g.getString("unit"))
							.put("t2", "品牌：" + g.getString("brand")).put("t3", "产地：" + g.getString("origin")));
				}
			}
			return page(rows, a, "id", "itemid", "username", "module", "thumb", "title", "t1", "t2", "t3", "addtime");
		}
		if ("message".equals(a.optString("module"))) {
			// messages to everyone, to the logged-in user, or to the user the device was booked for
			String user = loggedIn(a), deviceUser = devices.get(a.optString("uuid"));
			for (JSONObject m : list(data.getJSONArray("messages"))) {
				String to = m.getString("to");
				if (to.isEmpty() || to.equals(user) || to.equals(deviceUser)) {
					rows.add(new JSONObject(m.toString()).put("isRead", read.contains(reader(username) + ":" + m.getString("itemid")) ? "1" : "0"));
				}
			}
			return page(rows, a, "itemid", "title", "message", "thumb", "url", "sendTime", "friendlyTime", "isRead");
		}
		return no("不支持的模块");
	}

	// ---- helpers ----

	private static String ok(Object msg) throws JSONException {
		return new JSONObject().put("code", 1).put("flag", 1).put("msg", msg.toString()).toString();
	}

	private static String no(String msg) throws JSONException {
		return new JSONObject().put("code", 1).put("flag", 0).put("msg", msg).toString();
	}

	/** Page "page" (from 1) of the rows, those fields of each; flag 0 past the last page. */
	private static String page(List<JSONObject> rows, JSONObject a, String... fields) throws JSONException {
		int page = Math.max(1, a.optInt("page", 1));
		int from = (page - 1) * PAGE_SIZE;
		if (from >= rows.size()) {
			return no(page == 1 ? "暂无数据" : "没有更多数据了");
		}
		JSONArray out = new JSONArray();
		for (JSONObject r : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))) {
			out.put(pick(r, fields));
		}
		return ok(out);
	}

	/** Sorts by order {"price": "asc|desc", "addtime": "asc|desc"}, price first. */
	private static void sort(List<JSONObject> rows, JSONObject order) {
		Comparator<JSONObject> by = null;
		for (String key : new String[] { "price", "addtime" }) {
			String dir = order == null ? "" : order.optString(key);
			if (dir.isEmpty()) {
				continue;
			}
			Comparator<JSONObject> c = "price".equals(key) ? Comparator.comparingDouble((JSONObject g) -> g.optDouble("price1"))
					: Comparator.comparing((JSONObject g) -> g.optString("addtime"));
			c = "desc".equals(dir) ? c.reversed() : c;
			by = by == null ? c : by.thenComparing(c);
		}
		if (by != null) {
			Collections.sort(rows, by);
		}
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, from.optString(k));
		}
		return out;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private static List<JSONObject> concat(JSONObject first, List<JSONObject> rest) {
		rest.add(0, first);
		return rest;
	}

	private JSONObject find(String name, String itemid) throws JSONException {
		for (JSONObject o : list(data.getJSONArray(name))) {
			if (o.getString("itemid").equals(itemid)) {
				return o;
			}
		}
		return null;
	}

	private boolean inCategory(JSONObject goods, String catid) throws JSONException {
		String own = goods.getString("catid");
		return catid.isEmpty() || catid.equals(own) || catid.equals(parents.get(own));
	}

	private JSONObject byMobile(String mobile) throws JSONException {
		for (JSONObject u : users.values()) {
			if (u.getString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject favorite(String username, String itemid) throws JSONException {
		for (JSONObject f : favorites) {
			if (f.getString("username").equals(username) && f.getString("itemid").equals(itemid)) {
				return f;
			}
		}
		return null;
	}

	/** A new token for the user; the device, when sent, is booked for that user. */
	private JSONObject session(String username, String uuid) throws JSONException {
		String token = hex(32);
		tokens.put(token, username);
		if (!uuid.isEmpty()) {
			devices.put(uuid, username);
		}
		return new JSONObject().put("username", username).put("token", token);
	}

	/** The username when its token is valid, else null. */
	private String loggedIn(JSONObject a) {
		String username = a.optString("username");
		return !username.isEmpty() && username.equals(tokens.get(a.optString("token"))) ? username : null;
	}

	private static String reader(String username) {
		return username.isEmpty() ? "guest" : username;
	}

	private String hex(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	private static double haversine(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- plain GETs: images, pages, the update download ----

	private void get(HttpExchange ex, URI uri) throws IOException, JSONException {
		String path = uri.getPath();
		if (path.equals("/" + data.getString("download"))) {
			download(ex);
		} else if (path.endsWith("/img.html")) {
			String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			int at = query.indexOf("src=");
			if (at < 0) {
				send(ex, 404, "text/plain", "no src".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String src = URLDecoder.decode(query.substring(at + 4), "UTF-8");
			send(ex, 200, "image/png", png(src.replaceFirst("^https?://[^/]+", "")));
		} else if (titles.containsKey(path)) {
			String t = titles.get(path);
			send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
					+ "</title></head><body><h1>" + t + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
			send(ex, 200, "image/png", png(path));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The update file, a few KB of bytes; honours Range: bytes=N-M with 206. */
	private void download(HttpExchange ex) throws IOException, JSONException {
		byte[] file = new byte[data.getInt("downloadSize")];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 31);
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, "application/vnd.android.package-archive", file);
			return;
		}
		String[] r = range.substring(6).split("-", 2);
		int to = file.length - 1;
		int from = r[0].isEmpty() ? file.length - Integer.parseInt(r[1]) : Integer.parseInt(r[0]);
		if (!r[0].isEmpty() && !r[1].isEmpty()) {
			to = Math.min(to, Integer.parseInt(r[1]));
		}
		if (from < 0 || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(file, from, to + 1));
	}

	/** A 96x96 PNG of one colour, taken from the path's hash. */
	private static byte[] png(String path) throws IOException {
		int rgb = path.hashCode() * 0x9E3779B1;
		int size = 96;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		z.write(raw.toByteArray());
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		writeInt(out, body.length);
		out.write(t);
		out.write(body);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
