package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server, which can't be had: every example host named by the app's
 * URLs is this one server. It answers on a loopback port, reads its data from data.json beside this
 * file (relative to the project root) and keeps every change in memory. Replies are
 * {"status":1,"data":...} or {"status":0,"errcode":n,"errmsg":"..."}; the text "{server}" in the
 * data stands for the server's own address. Paths are matched with runs of slashes collapsed.
 * Web pages: a path in "page_items" with ?id= shows that item's title and desc, another path in
 * "pages" its title; /img/qrcode.png?code= is the QR code of the code, other images a 1x1 PNG.
 * Start: {@code StubServer.start(0).url()} in-process, or {@code main(port)}.
 */
public class StubServer {

	public static final String DATA = "stubs/server/data.json";
	static final int PAGE = 2, BAD_TOKEN = 100001;
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	interface Api {
		JSONObject call(Map<String, String> p) throws Fail;
	}

	static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final HttpServer http;
	private final JSONObject db;
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Api> routes = new HashMap<>();
	private final Random random = new Random();

	public static StubServer start(int port) throws IOException {
		return start(port, DATA);
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		StubServer s = new StubServer(port, new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("API stand-in at " + s.url());
	}

	private StubServer(int port, String data) throws IOException {
		db = JSON.parseObject(data, Feature.OrderedField);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		routes();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to a mobile, or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The live data (users, suggestions, door_logs, ...); read it under a lock on this server. */
	public JSONObject data() {
		return db;
	}

	private void routes() {
		routes.put("/API/token/get_access_token", p -> {
			String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			tokens.put(t, now() + 7200);
			return ok(obj("access_token", t, "expires_in", 7200));
		});
		String u = "/API/userinfo/v1.1/", m = "/API/mine/v1.1/", z = "/API/zhongchou/", x = "/API/proxy/";
		routes.put(u + "login", p -> {
			JSONObject user = find("users", "mobile", arg(p, "mobile"));
			if (user == null)
				throw new Fail(20001, "该手机号未注册");
			if (!user.getString("password").equals(arg(p, "password")))
				throw new Fail(20002, "密码错误");
			return ok(userData(user));
		});
		routes.put(u + "send_sms_code", p -> {
			String mobile = arg(p, "mobile");
			if (!mobile.matches("1\\d{10}"))
				throw new Fail(40001, "手机号码格式不正确");
			JSONObject user = find("users", "mobile", mobile);
			if ("1".equals(p.get("type")) && user == null)
				throw new Fail(20001, "该手机号未注册");
			if (!"1".equals(p.get("type")) && user != null)
				throw new Fail(20003, "该手机号已注册");
			String code = String.format("%04d", random.nextInt(10000)); // the app reads 4 digits from the SMS
			smsCodes.put(mobile, code);
			return ok(obj("code", code, "uid", user == null ? "" : user.getString("uid")));
		});
		routes.put(u + "register", this::register);
		routes.put(u + "reset_password", p -> {
			user(p).put("password", arg(p, "password"));
			return ok(null);
		});
		routes.put(m + "update_my_password", p -> {
			JSONObject user = user(p);
			if (!user.getString("password").equals(arg(p, "old_password")))
				throw new Fail(20002, "原密码错误");
			user.put("password", arg(p, "new_password"));
			return ok(null);
		});
		routes.put(u + "get_citys", p -> ok(grouped(list("cities"))));
		routes.put(u + "get_estates", p -> ok(grouped(where("estates", "city_id", arg(p, "city_id")))));
		routes.put(u + "get_buildings", p -> ok(grouped(where("buildings", "estate_id", arg(p, "estate_id")))));
		routes.put(u + "get_rooms", p -> {
			List<JSONObject> rooms = new ArrayList<>();
			for (JSONObject r : where("rooms", "building_id", arg(p, "building_id")))
				rooms.add(roomData(r));
			return ok(grouped(rooms));
		});
		routes.put(u + "refresh_room_info", p -> ok(roomData(need("rooms", "id", arg(p, "room_id"), "房间不存在"))));
		routes.put(u + "validate_invite_code", p -> {
			JSONObject inv = find("invites", "code", arg(p, "code"));
			if (inv == null || inv.getString("house").isEmpty())
				throw new Fail(40005, "邀请码无效");
			return ok(houseData(need("houses", "id", inv.getString("house"), "邀请码无效")));
		});
		routes.put(u + "setting_weixin_to_user_info", p -> {
			user(p).put("user_open_id", arg(p, "open_id"));
			return ok(null);
		});
		routes.put("/API/main/main", p -> {
			user(p);
			List<JSONObject> all = new ArrayList<>(where("shops", null, null));
			all.addAll(where("flash", null, null));
			all.addAll(where("navigations", null, null));
			long t = latest(all);
			boolean fresh = fresh(t, p, "last_update_time");
			List<Object> shops = slice(fresh ? list("shops") : new JSONArray(), 1);
			JSONObject r = ok(obj("shops", shops, "flash", fresh ? list("flash") : new JSONArray(),
					"navigations", fresh ? list("navigations") : new JSONArray()));
			return counts(r, list("shops").size(), shops.size(), t);
		});
		routes.put("/API/shops", p -> {
			user(p);
			return paged(where("shops", null, null), p, null);
		});
		routes.put("/API/shops/info", p -> {
			user(p);
			return ok(need("shops", "id", arg(p, "id"), "商家不存在"));
		});
		routes.put("/API/flash/lists", p -> {
			user(p);
			return paged(where("2".equals(p.get("type")) ? "zhongchou_flash" : "flash", null, null), p, "last_update_time");
		});
		routes.put(z + "main", p -> {
			String uid = user(p).getString("uid");
			List<JSONObject> goods = goods(uid), all = new ArrayList<>(goods);
			all.addAll(where("zhongchou_flash", null, null));
			long t = latest(all);
			boolean fresh = fresh(t, p, "last_update_time");
			List<Object> page = slice(fresh ? new ArrayList<Object>(goods) : new ArrayList<>(), 1);
			JSONObject r = ok(obj("goods", page, "flash", fresh ? list("zhongchou_flash") : new JSONArray()));
			return counts(r, goods.size(), page.size(), t);
		});
		routes.put(z + "lists", p -> paged(goods(user(p).getString("uid")), p, "last_update_time"));
		routes.put(z + "info", p -> ok(goodsData(need("zhongchou", "id", arg(p, "id"), "项目不存在"), user(p).getString("uid"))));
		routes.put(z + "buy", p -> {
			String uid = user(p).getString("uid");
			JSONObject g = need("zhongchou", "id", arg(p, "id"), "项目不存在");
			if (g.getJSONArray("supporters").contains(uid))
				throw new Fail(30001, "您已经支持过该项目");
			if (now() < g.getLongValue("start_time"))
				throw new Fail(30002, "项目尚未开始");
			if (now() > g.getLongValue("end_time"))
				throw new Fail(30003, "项目已结束");
			g.getJSONArray("supporters").add(uid);
			g.put("current_person_count", g.getIntValue("current_person_count") + 1);
			g.put("current_money", g.getIntValue("current_money") + 1); // as the app counts a support
			g.put("update_time", now());
			return ok(goodsData(g, uid));
		});
		routes.put(x + "projects", p -> {
			user(p);
			return paged(where("projects", null, null), p, "last_update_time");
		});
		routes.put(x + "get_estates", p -> {
			// update_time is not applied: the app sends its customer list's time here and fills the list once
			user(p);
			return ok(grouped(list("recommend_estates")));
		});
		routes.put(x + "recommend", p -> {
			String uid = user(p).getString("uid"), mobile = arg(p, "mobile").trim(), estate = arg(p, "estate_id");
			need("recommend_estates", "id", estate, "楼盘不存在");
			if (!mobile.matches("1\\d{10}"))
				throw new Fail(40001, "手机号码格式不正确");
			for (JSONObject c : where("customers", "mobile", mobile))
				if (estate.equals(c.getString("estate_id")))
					throw new Fail(40006, "该客户已被推荐");
			String t = String.valueOf(now());
			JSONObject c = obj("id", nextId("customers", "id"), "uid", uid, "username", arg(p, "username").trim(),
					"mobile", mobile, "estate_id", estate, "status", "0", "create_time", t, "update_time", now(),
					"timeline", new JSONArray(List.of(obj("create_time", t, "remark", "推荐客户"))));
			list("customers").add(c);
			return ok(c);
		});
		routes.put(x + "customers", p -> paged(where("customers", "uid", user(p).getString("uid")), p, "update_time"));
		routes.put(x + "customer", p -> {
			JSONObject c = find("customers", "id", arg(p, "cid"));
			if (c == null || !c.getString("uid").equals(user(p).getString("uid")))
				throw new Fail(40004, "客户不存在");
			JSONObject d = obj("id", c.get("id"), "username", c.get("username"), "mobile", c.get("mobile"),
					"estate_id", c.get("estate_id"), "create_time", c.get("create_time"),
					"estate_name", need("recommend_estates", "id", c.getString("estate_id"), "楼盘不存在").get("name"));
			JSONArray years = new JSONArray();
			for (Map.Entry<String, JSONArray> e : byYear(c.getJSONArray("timeline")).entrySet())
				years.add(obj("year", e.getKey(), "data", e.getValue()));
			d.put("status", years);
			return ok(d);
		});
		routes.put(x + "commission", p -> {
			String uid = user(p).getString("uid");
			JSONObject d = new JSONObject(true);
			for (String type : new String[] { "order", "draw" }) {
				JSONArray items = new JSONArray();
				int sum = 0;
				for (JSONObject c : where("commissions", "uid", uid))
					if (type.equals(c.getString("type"))) {
						items.add(c);
						sum += c.getIntValue("money");
					}
				JSONObject years = new JSONObject(true);
				for (Map.Entry<String, JSONArray> e : byYear(items).entrySet())
					years.put(e.getKey(), obj("data", e.getValue()));
				d.put(type.equals("order") ? "total_money" : "draw_money", String.valueOf(sum));
				d.put(type + "_list", years);
			}
			return ok(d);
		});
		routes.put("/API/message/lists", p -> {
			user(p);
			return paged(where("notices", null, null), p, "last_update_time");
		});
		routes.put(m + "house", p -> {
			List<JSONObject> houses = new ArrayList<>();
			for (JSONObject h : where("houses", "uid", user(p).getString("uid")))
				houses.add(houseData(h));
			long t = latest(houses);
			return counts(ok(fresh(t, p, "last_update_time") ? houses : new JSONArray()), houses.size(), houses.size(), t);
		});
		routes.put(m + "get_invite_info", p -> {
			String uid = user(p).getString("uid"), house = p.getOrDefault("id", "");
			if ("3".equals(p.get("type"))) { // the visitor pass: its own code, which registration does not take
				JSONObject pass = find("visitor_passes", "uid", uid);
				if (pass == null)
					list("visitor_passes").add(pass = obj("code", newCode(), "uid", uid));
				String code = pass.getString("code");
				return ok(obj("code", code, "share_title", "访客通行证", "share_desc", "来访时出示通行码 " + code,
						"share_image", "{server}/img/share.png", "share_url", "{server}/page/visitor?code=" + code,
						"message", "您的访客通行码是 " + code + "，来访时出示", "qrcode", "{server}/img/qrcode.png?code=" + code));
			}
			if (!house.isEmpty() && !uid.equals(need("houses", "id", house, "房屋不存在").getString("uid")))
				throw new Fail(40003, "不是您的房屋");
			JSONObject inv = null;
			for (JSONObject i : where("invites", "uid", uid))
				if (house.equals(i.getString("house")))
					inv = i;
			if (inv == null)
				list("invites").add(inv = obj("code", newCode(), "uid", uid, "house", house));
			String code = inv.getString("code"), who = house.isEmpty() ? "好友" : "家人";
			return ok(obj("code", code, "share_title", "邀请" + who + "注册", "share_desc", "注册时填写邀请码 " + code,
					"share_image", "{server}/img/share.png", "share_url", "{server}/page/invite?code=" + code,
					"message", "您的邀请码是 " + code, "qrcode", "{server}/img/qrcode.png?code=" + code));
		});
		routes.put(m + "accounts", p -> {
			String uid = user(p).getString("uid");
			List<JSONObject> accounts = new ArrayList<>();
			for (JSONObject mine : where("houses", "uid", uid))
				if ("1".equals(mine.getString("role")))
					for (JSONObject h : where("houses", "room_id", mine.getString("room_id")))
						if (!uid.equals(h.getString("uid"))) {
							JSONObject a = need("users", "uid", h.getString("uid"), "用户不存在");
							accounts.add(obj("account_id", a.get("uid"), "user_room_id", h.get("id"), "username", a.get("username"),
									"mobile", a.get("mobile"), "role", h.get("role"), "status", "1",
									"create_time", h.get("create_time"), "update_time", h.get("update_time")));
						}
			return paged(accounts, p, null);
		});
		routes.put(m + "delete_account", p -> {
			String uid = user(p).getString("uid");
			JSONObject h = find("houses", "id", arg(p, "user_room_id"));
			if (h == null || !h.getString("uid").equals(arg(p, "account_id")))
				throw new Fail(40004, "账号不存在");
			boolean owner = false;
			for (JSONObject mine : where("houses", "room_id", h.getString("room_id")))
				owner |= uid.equals(mine.getString("uid")) && "1".equals(mine.getString("role"));
			if (!owner || uid.equals(h.getString("uid")))
				throw new Fail(40003, "无权删除该账号");
			list("houses").remove(h);
			return ok(null);
		});
		routes.put(m + "get_invite_friends", p -> paged(where("friends", "uid", user(p).getString("uid")), p, null));
		routes.put(m + "software_update", p -> {
			JSONObject app = db.getJSONObject("app");
			if (app.getIntValue("versionCode") <= num(p.get("versionCode")))
				return ok(null);
			return ok(obj("version", app.get("version"), "size", app.get("size"), "message", app.get("message"),
					"url", "{server}/download/" + app.getString("file")));
		});
		routes.put("/API/suggest/suggest", p -> {
			String content = arg(p, "content").trim();
			if (content.isEmpty())
				throw new Fail(40001, "建议内容不能为空");
			list("suggestions").add(obj("uid", user(p).get("uid"), "content", content, "create_time", now()));
			return ok(obj("message", "感谢您的建议，我们会尽快处理！"));
		});
		routes.put("/API/packet/view", p -> {
			JSONObject pk = packet(user(p).getString("uid"));
			return ok(obj("packet", pk == null ? "0" : pk.getString("packet")));
		});
		routes.put("/API/packet/showPacket", p -> {
			JSONObject pk = packet(user(p).getString("uid"));
			if (pk == null)
				throw new Fail(50001, "红包已经抢完了");
			pk.put("opened", true);
			return ok(obj("url", pk.get("url")));
		});
		routes.put("/API/door/open", p -> {
			String uid = user(p).getString("uid");
			String[] times = arg(p, "open_time").split(","), ssids = p.getOrDefault("wifi_ssid", "").split(",", -1);
			for (int i = 0; i < times.length; i++)
				list("door_logs").add(obj("uid", uid, "open_time", times[i], "wifi_ssid", i < ssids.length ? ssids[i] : ""));
			return ok(obj("count", times.length));
		});
	}

	private JSONObject register(Map<String, String> p) throws Fail {
		String mobile = arg(p, "mobile"), identity = arg(p, "identity"), code = p.getOrDefault("regcode", "");
		if (!mobile.matches("1\\d{10}"))
			throw new Fail(40001, "手机号码格式不正确");
		if (find("users", "mobile", mobile) != null)
			throw new Fail(20003, "该手机号已注册");
		if (!identity.matches("[123]"))
			throw new Fail(40001, "请选择身份");
		JSONObject room = need("rooms", "id", arg(p, "room_id"), "房间不存在");
		if (!code.isEmpty()) {
			JSONObject inv = find("invites", "code", code), h = inv == null ? null : find("houses", "id", inv.getString("house"));
			if (h == null || !room.get("id").equals(h.get("room_id")))
				throw new Fail(40005, "邀请码无效");
		}
		JSONObject friendOf = null;
		if (!p.getOrDefault("invite_code", "").isEmpty() && (friendOf = find("invites", "code", p.get("invite_code"))) == null)
			throw new Fail(40005, "邀请码无效");
		String uid = nextId("users", "uid"), t = String.valueOf(now());
		String name = p.getOrDefault("username", "").isEmpty() ? room.getString("username") : p.get("username");
		JSONArray keys = new JSONArray();
		for (JSONObject d : where("doors", "estate_id", building(room).getString("estate_id")))
			keys.add(obj("door", d.get("id"), "from", now(), "to", now() + 365 * 86400L));
		JSONObject user = obj("uid", uid, "mobile", mobile, "password", arg(p, "password"), "username", name,
				"door_code", "U" + (10000 + Integer.parseInt(uid)), "total_money", "0", "draw_money", "0", "money", "0",
				"create_time", t, "user_open_id", "", "keys", keys);
		list("users").add(user);
		list("houses").add(obj("id", nextId("houses", "id"), "uid", uid, "room_id", room.get("id"), "role", identity,
				"is_default", "1", "create_time", t, "update_time", now()));
		if (friendOf != null)
			list("friends").add(obj("uid", friendOf.get("uid"), "id", uid, "name", name, "mobile", mobile, "identity", identity, "status", "1"));
		return ok(userData(user));
	}

	/** A code that no invite or visitor pass has. */
	private String newCode() {
		String code;
		do
			code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
		while (find("invites", "code", code) != null || find("visitor_passes", "code", code) != null);
		return code;
	}

	// ---- views of the data

	private JSONObject userData(JSONObject user) throws Fail {
		JSONObject d = new JSONObject(true);
		for (String k : new String[] { "uid", "total_money", "draw_money", "money", "username", "mobile", "door_code", "create_time", "user_open_id" })
			d.put(k, user.getString(k));
		String estate = "";
		for (JSONObject h : where("houses", "uid", user.getString("uid")))
			if (estate.isEmpty() || "1".equals(h.getString("is_default")))
				estate = houseData(h).getString("estate_name");
		d.put("estate_name", estate);
		JSONArray keys = new JSONArray();
		for (Object o : user.getJSONArray("keys")) {
			JSONObject k = (JSONObject) o, door = need("doors", "id", k.getString("door"), "门禁不存在");
			keys.add(String.join("|", door.getString("id"), door.getString("name"), door.getString("mac"), door.getString("password"),
					door.getString("secret"), user.getString("door_code"), k.getString("from"), k.getString("to")));
		}
		if (!keys.isEmpty()) // a user without keys gets no door_key list
			d.put("door_key", keys);
		d.put("navigations", list("navigations"));
		return d;
	}

	private JSONObject roomData(JSONObject r) {
		String phone = r.getString("phone");
		return obj("id", r.get("id"), "name", r.get("name"), "username", r.get("username"),
				"mobile", md5(phone), "mobile_last_number", phone.substring(phone.length() - 4));
	}

	private JSONObject building(JSONObject room) throws Fail {
		return need("buildings", "id", room.getString("building_id"), "楼栋不存在");
	}

	private JSONObject houseData(JSONObject h) throws Fail {
		JSONObject room = need("rooms", "id", h.getString("room_id"), "房间不存在"), b = building(room);
		JSONObject e = need("estates", "id", b.getString("estate_id"), "小区不存在"), c = need("cities", "id", e.getString("city_id"), "城市不存在");
		return obj("id", h.get("id"), "ctiy_name", c.get("name"), "estate_name", e.get("name"), "building_name", b.get("name"),
				"city_id", c.get("id"), "ctiy_id", c.get("id"), "estate_id", e.get("id"), "building_id", b.get("id"),
				"room_id", room.get("id"), "room_no", room.get("name"), "role", h.get("role"), "is_default", h.get("is_default"),
				"update_time", h.get("update_time"));
	}

	private List<JSONObject> goods(String uid) {
		List<JSONObject> goods = new ArrayList<>();
		for (JSONObject g : where("zhongchou", null, null))
			goods.add(goodsData(g, uid));
		return goods;
	}

	private JSONObject goodsData(JSONObject g, String uid) {
		JSONObject d = new JSONObject(true);
		d.putAll(g);
		d.remove("supporters");
		d.put("is_support", g.getJSONArray("supporters").contains(uid) ? "1" : "0");
		return d;
	}

	private JSONObject packet(String uid) {
		for (JSONObject pk : where("packets", "uid", uid))
			if (!pk.getBooleanValue("opened"))
				return pk;
		return null;
	}

	/** Items with a create_time (Unix seconds, as text), grouped by their year in time order. */
	private static Map<String, JSONArray> byYear(JSONArray items) {
		Map<String, JSONArray> years = new LinkedHashMap<>();
		for (Object o : items) {
			String y = new SimpleDateFormat("yyyy").format(new Date(((JSONObject) o).getLongValue("create_time") * 1000));
			years.computeIfAbsent(y, k -> new JSONArray()).add(o);
		}
		return years;
	}

	/** [{group, name, data:[items]}], one entry per value of the items' "group". */
	private static JSONArray grouped(List<?> items) {
		Map<String, JSONArray> groups = new LinkedHashMap<>();
		for (Object o : items) {
			String g = ((JSONObject) o).getString("group");
			groups.computeIfAbsent(g == null ? "" : g, k -> new JSONArray()).add(o);
		}
		JSONArray a = new JSONArray();
		for (Map.Entry<String, JSONArray> g : groups.entrySet())
			a.add(obj("group", g.getKey(), "name", g.getKey(), "data", g.getValue()));
		return a;
	}

	// ---- replies, paging and lookups

	/** One page (PAGE items, page 1 when none is asked); without a page, nothing unless changed after the sent time. */
	private JSONObject paged(List<JSONObject> items, Map<String, String> p, String since) {
		long t = latest(items);
		List<Object> page = slice(fresh(t, p, since) ? new ArrayList<Object>(items) : new ArrayList<>(), (int) Math.max(1, num(p.get("page"))));
		return counts(ok(page), items.size(), page.size(), t);
	}

	private static boolean fresh(long latest, Map<String, String> p, String since) {
		return since == null || p.containsKey("page") || latest == 0 || num(p.get(since)) < latest;
	}

	private static List<Object> slice(List<Object> items, int page) {
		int from = Math.min((page - 1) * PAGE, items.size());
		return new ArrayList<>(items.subList(from, Math.min(from + PAGE, items.size())));
	}

	private static JSONObject counts(JSONObject r, int total, int current, long updateTime) {
		r.put("total_count", total);
		r.put("current_count", current);
		r.put("update_time", updateTime);
		return r;
	}

	private static long latest(List<JSONObject> items) {
		long t = 0;
		for (JSONObject o : items)
			t = Math.max(t, o.getLongValue("update_time"));
		return t;
	}

	private static JSONObject ok(Object data) {
		return obj("status", 1, "data", data);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private JSONArray list(String name) {
		return db.getJSONArray(name);
	}

	private List<JSONObject> where(String list, String key, String value) {
		List<JSONObject> found = new ArrayList<>();
		for (Object o : list(list))
			if (key == null || value.equals(((JSONObject) o).getString(key)))
				found.add((JSONObject) o);
		return found;
	}

	private JSONObject find(String list, String key, String value) {
		List<JSONObject> found = where(list, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private JSONObject need(String list, String key, String value, String error) throws Fail {
		JSONObject o = find(list, key, value);
		if (o == null)
			throw new Fail(40004, error);
		return o;
	}

	private JSONObject user(Map<String, String> p) throws Fail {
		return need("users", "uid", arg(p, "uid"), "用户不存在");
	}

	private String nextId(String list, String key) {
		long max = 0;
		for (JSONObject o : where(list, null, null))
			max = Math.max(max, num(o.getString(key)));
		return String.valueOf(max + 1);
	}

	private static String arg(Map<String, String> p, String key) throws Fail {
		String v = p.get(key);
		if (v == null || v.isEmpty())
			throw new Fail(40001, "缺少参数 " + key);
		return v;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Wall-clock seconds; Instant, because Robolectric turns System.currentTimeMillis() into its fake uptime. */
	private static long now() {
		return Instant.now().getEpochSecond();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI(); // a path starting "//" is read as an authority
			String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
					+ uri.getRawPath()).replaceAll("/+", "/");
			if (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			Map<String, String> p = new HashMap<>();
			parse(uri.getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type == null || type.contains("urlencoded"))
				parse(new String(body, StandardCharsets.UTF_8), p);
			synchronized (this) {
				String host = ex.getRequestHeaders().getFirst("Host"), self = host == null ? url() : "http://" + host;
				Api api = routes.get(path);
				JSONObject pages = db.getJSONObject("pages");
				String items = db.getJSONObject("page_items").getString(path);
				JSONObject item = items == null || !p.containsKey("id") ? null : find(items, "id", p.get("id"));
				if (api != null)
					send(ex, 200, "application/json; charset=utf-8", json(call(path, api, p)).replace("{server}", self));
				else if (item != null) // a page that names an item shows that item
					send(ex, 200, "text/html; charset=utf-8", page(item.getString("title"), item.getString("desc")));
				else if (pages.containsKey(path))
					send(ex, 200, "text/html; charset=utf-8", page(pages.getString(path), ""));
				else if (path.equals("/download/" + db.getJSONObject("app").getString("file")))
					send(ex, 200, "application/vnd.android.package-archive", ("poly " + db.getJSONObject("app").getString("version")).getBytes());
				else if (path.equals("/img/qrcode.png") && p.containsKey("code"))
					send(ex, 200, "image/png", qrcode(p.get("code")));
				else if (path.startsWith("/img/"))
					send(ex, 200, "image/png", PNG);
				else
					send(ex, 404, "application/json; charset=utf-8", json(obj("status", 0, "errcode", 404, "errmsg", "接口不存在")));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(obj("status", 0, "errcode", 500, "errmsg", String.valueOf(e))));
		}
	}

	private JSONObject call(String path, Api api, Map<String, String> p) {
		try {
			// the WeChat binding's access_token is WeChat's; the update check needs none
			boolean token = !path.startsWith("/API/token/") && !path.endsWith("/setting_weixin_to_user_info")
					&& !path.endsWith("/software_update");
			Long expires = tokens.get(p.get("access_token"));
			if (token && (expires == null || expires < now()))
				throw new Fail(BAD_TOKEN, "access_token 无效");
			return api.call(p);
		} catch (Fail f) {
			return obj("status", 0, "errcode", f.code, "errmsg", f.getMessage());
		}
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
	}

	/** A PNG of the QR code of the text, 4 pixels a module. */
	private static byte[] qrcode(String text) throws IOException {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
			BufferedImage img = new BufferedImage(m.getWidth() * 4, m.getHeight() * 4, BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					img.setRGB(x, y, m.get(x / 4, y / 4) ? 0xff000000 : 0xffffffff);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (WriterException e) {
			throw new IOException(e);
		}
	}

	private static String json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}

	private static void parse(String query, Map<String, String> p) {
		if (query == null)
			return;
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
