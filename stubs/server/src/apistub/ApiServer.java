// Stand-in for the social network's API server.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;

@SuppressWarnings("unchecked")
public class ApiServer {
	interface Method {
		Object call(Map<String, String> p, int uid);
	}

	static class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class Sid {
		final int uid;
		final String type;
		boolean sent;

		Sid(int uid, String type) {
			this.uid = uid;
			this.type = type;
		}
	}

	static final SecureRandom random = new SecureRandom();

	final HttpServer server;
	final Path imgDir;
	/**
	 * Users, groups and per-user sections are read once into memory and changed only there;
	 * nothing writes them back to data.json or the data-*.json files, so changes end with the
	 * process, unlike the real service, which keeps them.
	 */
	final Map<String, Object> data;
	final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
	final Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, Integer> trustedHashes = new HashMap<>();
	final Map<String, Sid> sids = new HashMap<>();
	final Map<String, Method> methods = new HashMap<>();
	final Set<String> openMethods = new HashSet<>();

	ApiServer(int port, Path dataFile) throws IOException {
		data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		imgDir = dataFile.toAbsolutePath().getParent().resolve("img");
		List<Path> more = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dataFile.toAbsolutePath().getParent(), "data-*.json")) {
			for (Path f : ds)
				more.add(f);
		}
		Collections.sort(more);
		for (Path f : more)
			merge((Map<String, Object>) Json.parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
		for (Object o : list(data, "users")) {
			Map<String, Object> u = (Map<String, Object>) o;
			users.put(num(u.get("id")), u);
			if (u.get("token") != null)
				tokens.put((String) u.get("token"), num(u.get("id")));
		}
		for (Object o : list(data, "groups"))
			groups.put(num(((Map<String, Object>) o).get("id")), (Map<String, Object>) o);

		methods.put("auth.validatePhone", this::authValidatePhone);
		openMethods.add("auth.validatePhone");
		methods.put("execute", this::execute);
		methods.put("users.get", this::usersGet);
		methods.put("groups.getById", this::groupsGetById);
		methods.put("fave.getUsers", this::faveGetUsers);
		methods.put("fave.removeUser", this::faveRemoveUser);
		methods.put("newsfeed.getBanned", this::newsfeedGetBanned);
		methods.put("newsfeed.deleteBan", this::newsfeedDeleteBan);
		methods.put("messages.getDialogs", this::messagesGetDialogs);
		DocsMethods.register(this);
		PhotosMethods.register(this);
		UpdatesMethods.register(this);
		SettingsMethods.register(this);
		CoffeeMethods.register(this);
		AudioMethods.register(this);
		VideoMethods.register(this);
		PeopleMethods.register(this);

		// Listens on the loopback address over plain HTTP, not on the network as the real service
		// does; port 0 lets the system choose a free port, which getUrl then reports.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> send(ex, 404, "text/plain", bytes("Not found")));
		server.createContext("/method/", this::handleMethod);
		server.createContext("/token", this::handleToken);
		server.createContext("/validate", this::handleValidate);
		server.createContext("/blank.html", ex -> send(ex, 200, "text/html; charset=utf-8", bytes("<html><body></body></html>")));
		server.createContext("/img/", this::handleImage);
		server.createContext("/upload/", ex -> DocsMethods.upload(this, ex));
		server.start();
	}

	// An area's data file (data-<area>.json beside data.json) adds its sections; its users and groups add fields by id.
	void merge(Map<String, Object> more) {
		for (Map.Entry<String, Object> e : more.entrySet()) {
			Object cur = data.get(e.getKey());
			if ((e.getKey().equals("users") || e.getKey().equals("groups")) && cur instanceof List) {
				for (Object o : (List<Object>) e.getValue()) {
					Map<String, Object> add = (Map<String, Object>) o;
					Map<String, Object> old = null;
					for (Object c : (List<Object>) cur)
						if (num(((Map<String, Object>) c).get("id")) == num(add.get("id")))
							old = (Map<String, Object>) c;
					if (old != null)
						old.putAll(add);
					else
						((List<Object>) cur).add(add);
				}
			} else if (cur instanceof Map && e.getValue() instanceof Map) {
				((Map<String, Object>) cur).putAll((Map<String, Object>) e.getValue());
			} else if (cur instanceof List && e.getValue() instanceof List) {
				((List<Object>) cur).addAll((List<Object>) e.getValue());
			} else {
				data.put(e.getKey(), e.getValue());
			}
		}
	}

	public static ApiServer start(int port) throws IOException {
		return start(port, "stubs/server/data.json");
	}

	public static ApiServer start(int port, String dataFile) throws IOException {
		return new ApiServer(port, Paths.get(dataFile));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ApiServer s = args.length > 1 ? start(port, args[1]) : start(port);
		System.out.println(s.getUrl());
		Thread.currentThread().join();
	}

	Object invoke(String name, Map<String, String> p) {
		Method m = methods.get(name);
		if (m == null)
			throw new ApiError(3, "Unknown method passed");
		// A known token opens every registered method; there is no check of the scopes that the
		// real API grants a token.
		Integer uid = p.get("access_token") == null ? null : tokens.get(p.get("access_token"));
		if (uid == null && !openMethods.contains(name))
			throw new ApiError(5, "User authorization failed");
		return m.call(p, uid == null ? 0 : uid);
	}

	void handleMethod(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/method/".length());
		Map<String, String> p = params(ex);
		Map<String, Object> reply;
		try {
			reply = Collections.singletonMap("response", invoke(name, p));
		} catch (ApiError e) {
			reply = obj("error", error(e.code, e.getMessage(), name, p));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = obj("error", error(10, "Internal server error", name, p));
		}
		sendJson(ex, reply);
	}

	static Map<String, Object> error(int code, String message, String method, Map<String, String> p) {
		List<Object> rp = new ArrayList<>();
		rp.add(obj("key", "method", "value", method));
		for (Map.Entry<String, String> e : p.entrySet())
			if (!e.getKey().equals("access_token"))
				rp.add(obj("key", e.getKey(), "value", e.getValue()));
		return obj("error_code", code, "error_msg", message, "request_params", rp);
	}

	void handleToken(HttpExchange ex) throws IOException {
		sendJson(ex, token(params(ex)));
	}

	Map<String, Object> token(Map<String, String> p) {
		String grant = p.get("grant_type");
		if (grant != null && !grant.equals("password"))
			return obj("error", "unsupported_grant_type", "error_description", "grant_type is not supported");
		String login = p.get("username") == null ? "" : p.get("username").trim();
		Map<String, Object> u = null;
		for (Map<String, Object> c : users.values())
			if (c.get("login") != null && login.equalsIgnoreCase((String) c.get("login")) && c.get("password").equals(p.get("password")))
				u = c;
		if (u == null)
			return obj("error", "invalid_client", "error_description", "Username or password is incorrect");
		int id = num(u.get("id"));
		String trustedHash = null;
		Map<String, Object> tf = (Map<String, Object>) u.get("two_factor");
		Integer trusted = p.get("trusted_hash") == null ? null : trustedHashes.get(p.get("trusted_hash"));
		if (tf != null && (trusted == null || trusted != id)) {
			String code = p.get("code");
			if (empty(code))
				return obj("error", "need_validation", "validation_type", tf.get("type") == null ? "2fa_sms" : tf.get("type"), "validation_sid", newSid(id, "2fa"), "phone_mask", tf.get("phone_mask"));
			// The expected code is the fixed two_factor.code from the data file, and no message is
			// sent; a real login gets a new code by SMS or from an authenticator app.
			if (!code.trim().equals(String.valueOf(tf.get("code"))))
				return obj("error", "invalid_request", "error_description", "code is invalid");
			trustedHash = randomHex(16);
			trustedHashes.put(trustedHash, id);
		}
		Map<String, Object> pc = (Map<String, Object>) u.get("phone_check");
		if (pc != null) {
			String code = p.get("vk_code");
			if (empty(code))
				return obj("error", "need_validation", "validation_type", "phone", "validation_sid", newSid(id, "phone"), "ext_user_name", u.get("first_name") + " " + u.get("last_name"), "ext_user_photo", abs(u.get("photo")));
			boolean sent = false;
			for (Map.Entry<String, Sid> e : sids.entrySet())
				if (e.getValue().uid == id && e.getValue().type.equals("phone") && e.getValue().sent && (p.get("sid") == null || p.get("sid").equals(e.getKey())))
					sent = true;
			if (!sent || !code.trim().equals(String.valueOf(pc.get("code"))))
				return obj("error", "invalid_request", "error_description", "code is invalid");
		}
		if (u.get("validation_redirect") != null)
			return obj("error", "need_validation", "redirect_uri", getUrl() + "/validate?sid=" + newSid(id, "url"));
		return obj("access_token", newToken(id), "user_id", id, "secret", randomHex(8), "trusted_hash", trustedHash);
	}

	String newSid(int uid, String type) {
		String sid = randomHex(12);
		sids.put(sid, new Sid(uid, type));
		return sid;
	}

	String newToken(int uid) {
		String token = randomHex(24);
		tokens.put(token, uid);
		return token;
	}

	static String randomHex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	void handleValidate(HttpExchange ex) throws IOException {
		Sid sid = sids.get(params(ex).get("sid"));
		if (sid == null || !sid.type.equals("url")) {
			send(ex, 404, "text/plain", bytes("Unknown sid"));
			return;
		}
		String page = (String) users.get(sid.uid).get("validation_redirect");
		ex.getResponseHeaders().set("Location", getUrl() + "/" + page + "#access_token=" + newToken(sid.uid) + "&user_id=" + sid.uid + "&secret=" + randomHex(8));
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	Object authValidatePhone(Map<String, String> p, int uid) {
		Sid sid = sids.get(req(p, "sid"));
		String phone = req(p, "phone");
		intParam(p, "voice", 0);
		if (sid == null || !sid.type.equals("phone"))
			throw invalid("sid");
		Map<String, Object> pc = (Map<String, Object>) users.get(sid.uid).get("phone_check");
		if (!phoneDigits(phone).equals(phoneDigits((String) pc.get("phone"))))
			throw new ApiError(1000, "Invalid phone number");
		// Nothing is sent to the phone, unlike the real method, which texts a code; marking the
		// sid lets token accept the fixed phone_check.code for it.
		sid.sent = true;
		return 1;
	}

	static String phoneDigits(String phone) {
		String d = phone.replaceAll("[^0-9]", "");
		if (d.length() == 11 && d.startsWith("8"))
			d = "7" + d.substring(1);
		return d;
	}

	Object execute(Map<String, String> p, int uid) {
		Object code;
		try {
			// Only API calls nested in objects and lists are run by eval, and other values pass
			// through as they are; the real execute also has variables, conditions and loops.
			code = Json.parseScript(req(p, "code"));
		} catch (IllegalArgumentException e) {
			throw new ApiError(12, "Unable to compile code");
		}
		return eval(code, p.get("access_token"));
	}

	Object eval(Object v, String token) {
		if (v instanceof Json.Call) {
			Json.Call c = (Json.Call) v;
			Object params = eval(c.params, token);
			if (params != null && !(params instanceof Map))
				throw new ApiError(13, "Runtime error occurred during code invocation: API call params must be an object");
			Map<String, String> q = new LinkedHashMap<>();
			if (params != null)
				for (Map.Entry<String, Object> e : ((Map<String, Object>) params).entrySet())
					if (e.getValue() != null)
						q.put(e.getKey(), paramString(e.getValue()));
			if (token != null)
				q.put("access_token", token);
			return invoke(c.method, q);
		}
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
				m.put(e.getKey(), eval(e.getValue(), token));
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object o : (List<Object>) v)
				l.add(eval(o, token));
			return l;
		}
		return v;
	}

	static String paramString(Object v) {
		if (v instanceof List) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (List<?>) v) {
				if (sb.length() > 0)
					sb.append(',');
				sb.append(paramString(o));
			}
			return sb.toString();
		}
		if (v instanceof Boolean)
			return (Boolean) v ? "1" : "0";
		if (v instanceof Double && (Double) v == Math.floor((Double) v))
			return String.valueOf(((Double) v).longValue());
		if (v instanceof Map)
			return Json.write(v);
		return String.valueOf(v);
	}

	Map<String, Object> userJson(Map<String, Object> u) {
		String photo = abs(u.get("photo"));
		return obj("id", num(u.get("id")), "first_name", u.get("first_name"), "last_name", u.get("last_name"), "photo_50", photo, "photo_100", photo, "photo_200", photo,
				"online", num(u.get("online")), "verified", num(u.get("verified")), "university_name", empty((String) u.get("university_name")) ? null : u.get("university_name"));
	}

	Map<String, Object> groupJson(Map<String, Object> g) {
		int id = num(g.get("id"));
		String photo = abs(g.get("photo"));
		return obj("id", id, "name", g.get("name"), "screen_name", g.get("screen_name") == null ? "club" + id : g.get("screen_name"), "type", g.get("type") == null ? "group" : g.get("type"),
				"is_closed", num(g.get("is_closed")), "photo_50", photo, "photo_100", photo, "photo_200", photo);
	}

	Map<String, Object> findUser(String key) {
		if (key.matches("(id)?[0-9]{1,9}"))
			return users.get(Integer.parseInt(key.replace("id", "")));
		for (Map<String, Object> u : users.values())
			if (key.equals(u.get("screen_name")))
				return u;
		return null;
	}

	Map<String, Object> findGroup(String key) {
		String n = key.replaceFirst("^(club|public|event|-)", "");
		if (n.matches("[0-9]{1,9}"))
			return groups.get(Integer.parseInt(n));
		for (Map<String, Object> g : groups.values())
			if (key.equals(g.get("screen_name")))
				return g;
		return null;
	}

	Object usersGet(Map<String, String> p, int uid) {
		List<Object> r = new ArrayList<>();
		List<String> ids = split(p.get("user_ids"));
		if (ids.isEmpty())
			ids.add(String.valueOf(uid));
		for (String id : ids) {
			Map<String, Object> u = findUser(id);
			if (u != null)
				r.add(userJson(u));
		}
		return r;
	}

	Object groupsGetById(Map<String, String> p, int uid) {
		List<String> ids = split(p.get("group_ids"));
		ids.addAll(split(p.get("group_id")));
		if (ids.isEmpty())
			throw missing("group_ids");
		List<Object> r = new ArrayList<>();
		for (String id : ids) {
			Map<String, Object> g = findGroup(id);
			if (g != null)
				r.add(groupJson(g));
		}
		return r;
	}

	Object faveGetUsers(Map<String, String> p, int uid) {
		List<Object> all = new ArrayList<>();
		for (Object id : userList("fave_users", uid))
			if (users.containsKey(num(id)))
				all.add(userJson(users.get(num(id))));
		return page(all, p, 50);
	}

	Object faveRemoveUser(Map<String, String> p, int uid) {
		int id = intParam(p, "user_id", -1);
		if (id == -1)
			throw missing("user_id");
		if (!removeId(userList("fave_users", uid), id))
			throw invalid("user_id");
		return 1;
	}

	Object newsfeedGetBanned(Map<String, String> p, int uid) {
		Map<String, Object> bans = userMap("newsfeed_bans", uid);
		boolean extended = intParam(p, "extended", 0) == 1;
		List<Object> members = new ArrayList<>();
		List<Object> gs = new ArrayList<>();
		for (Object id : list(bans, "users"))
			if (users.containsKey(num(id)))
				members.add(extended ? userJson(users.get(num(id))) : num(id));
		for (Object id : list(bans, "groups"))
			if (groups.containsKey(num(id)))
				gs.add(extended ? groupJson(groups.get(num(id))) : num(id));
		return obj(extended ? "profiles" : "members", members, "groups", gs);
	}

	Object newsfeedDeleteBan(Map<String, String> p, int uid) {
		List<String> us = split(p.get("user_ids"));
		List<String> gs = split(p.get("group_ids"));
		if (us.isEmpty() && gs.isEmpty())
			throw missing("user_ids");
		Map<String, Object> bans = userMap("newsfeed_bans", uid);
		for (String id : us)
			removeId(list(bans, "users"), parseId(id, "user_ids"));
		for (String id : gs)
			removeId(list(bans, "groups"), Math.abs(parseId(id, "group_ids")));
		return 1;
	}

	Object messagesGetDialogs(Map<String, String> p, int uid) {
		List<Object> dialogs = new ArrayList<>(userList("dialogs", uid));
		Collections.sort(dialogs, (a, b) -> Long.compare(((Number) ((Map<String, Object>) b).get("date")).longValue(), ((Number) ((Map<String, Object>) a).get("date")).longValue()));
		List<Object> all = new ArrayList<>();
		for (Object o : dialogs) {
			Map<String, Object> d = (Map<String, Object>) o;
			all.add(obj("message", obj("id", num(d.get("id")), "date", ((Number) d.get("date")).longValue(), "out", num(d.get("out")), "user_id", num(d.get("user_id")),
					"read_state", num(d.get("read_state")), "title", d.get("title") == null ? " ... " : d.get("title"), "body", d.get("body"))));
		}
		return page(all, p, 20);
	}

	Map<String, Object> page(List<Object> all, Map<String, String> p, int defaultCount) {
		int offset = intParam(p, "offset", 0);
		int count = intParam(p, "count", defaultCount);
		if (offset < 0)
			throw invalid("offset");
		if (count < 0)
			throw invalid("count");
		return obj("count", all.size(), "items", new ArrayList<>(all.subList(Math.min(offset, all.size()), (int) Math.min((long) offset + count, all.size()))));
	}

	static List<Object> list(Map<String, Object> m, String key) {
		if (m.get(key) == null)
			m.put(key, new ArrayList<Object>());
		return (List<Object>) m.get(key);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> map(Map<String, Object> m, String key) {
		if (m.get(key) == null)
			m.put(key, new LinkedHashMap<String, Object>());
		return (Map<String, Object>) m.get(key);
	}

	Map<String, Object> userMap(String section, int uid) {
		return map(map(data, section), String.valueOf(uid));
	}

	List<Object> userList(String section, int uid) {
		return list(map(data, section), String.valueOf(uid));
	}

	static boolean removeId(List<Object> l, int id) {
		for (Iterator<Object> it = l.iterator(); it.hasNext(); ) {
			if (num(it.next()) == id) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	static int num(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o ? 1 : 0;
		return o == null ? 0 : ((Number) o).intValue();
	}

	String abs(Object path) {
		if (path == null)
			return null;
		String s = (String) path;
		return s.startsWith("http://") || s.startsWith("https://") ? s : getUrl() + "/" + s;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static List<String> split(String s) {
		List<String> r = new ArrayList<>();
		if (s != null)
			for (String x : s.split(","))
				if (!x.trim().isEmpty())
					r.add(x.trim());
		return r;
	}

	static String req(Map<String, String> p, String key) {
		String v = p.get(key);
		if (empty(v))
			throw missing(key);
		return v;
	}

	static int intParam(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		return empty(v) ? def : parseId(v, key);
	}

	static int parseId(String v, String key) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(100, "One of the parameters specified was missing or invalid: " + key + " not integer");
		}
	}

	static ApiError missing(String key) {
		return new ApiError(100, "One of the parameters specified was missing or invalid: " + key + " is missing");
	}

	static ApiError invalid(String key) {
		return new ApiError(100, "One of the parameters specified was missing or invalid: " + key + " is invalid");
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	void handleImage(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length());
		Path f = imgDir.resolve(name);
		if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", bytes("Not found"));
			return;
		}
		send(ex, 200, "image/png", Files.readAllBytes(f));
	}

	static void sendJson(HttpExchange ex, Object reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", bytes(Json.write(reply)));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
