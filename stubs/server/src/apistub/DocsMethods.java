// Stand-in for the social network's API server: apps, documents, sticker store and feedback methods.
package apistub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;

@SuppressWarnings("unchecked")
class DocsMethods {

	static void register(ApiServer s) {
		s.methods.put("apps.getCatalog", (p, uid) -> appsGetCatalog(s, p, uid));
		s.methods.put("docs.get", (p, uid) -> docsGet(s, p, uid));
		s.methods.put("docs.delete", (p, uid) -> docsDelete(s, p, uid));
		s.methods.put("docs.getUploadServer", (p, uid) -> ApiServer.obj("upload_url", s.getUrl() + "/upload/doc?uid=" + uid));
		// The wall upload server is the same handler as the personal one here, so it gives the
		// same URL and ignores any group_id, unlike the real API, which can give an upload server
		// for a community.
		s.methods.put("docs.getWallUploadServer", s.methods.get("docs.getUploadServer"));
		s.methods.put("docs.save", (p, uid) -> docsSave(s, p, uid));
		s.methods.put("store.getCatalog", (p, uid) -> storeGetCatalog(s, uid));
		s.methods.put("notifications.get", (p, uid) -> notificationsGet(s, p, uid));
		s.methods.put("newsfeed.getComments", (p, uid) -> newsfeedGetComments(s, p, uid));
		s.methods.put("store.getInventory", (p, uid) -> storeGetInventory(s, p, uid));
	}

	static Object notificationsGet(ApiServer s, Map<String, String> p, int uid) {
		List<Object> items = new ArrayList<>();
		Set<Integer> from = new LinkedHashSet<>();
		for (Object o : s.userList("notifications", uid)) {
			Map<String, Object> n = (Map<String, Object>) o;
			items.add(ApiServer.obj("type", n.get("type"), "date", ((Number) n.get("date")).longValue(), "feedback", ApiServer.obj("from_id", ApiServer.num(n.get("from_id")), "text", n.get("text"))));
		}
		Map<String, Object> r = s.page(items, p, 30);
		for (Object o : (List<Object>) r.get("items"))
			from.add(ApiServer.num(((Map<String, Object>) ((Map<String, Object>) o).get("feedback")).get("from_id")));
		new PhotosMethods(s).addOwners(r, from);
		return r;
	}

	// Posts of the user, or commented on by the user, that have comments; newest comment first.
	static Object newsfeedGetComments(ApiServer s, Map<String, String> p, int uid) {
		PhotosMethods photos = new PhotosMethods(s);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Object o : photos.posts()) {
			Map<String, Object> post = (Map<String, Object>) o;
			List<Object> comments = ApiServer.list(post, "comments");
			boolean mine = ApiServer.num(post.get("owner_id")) == uid || ApiServer.num(post.get("from_id")) == uid;
			for (Object c : comments)
				mine |= ApiServer.num(((Map<String, Object>) c).get("from_id")) == uid;
			if (mine && !comments.isEmpty())
				all.add(post);
		}
		int start = ApiServer.intParam(p, "start_from", 0);
		Map<String, String> q = new HashMap<>(p);
		q.put("offset", String.valueOf(start));
		Map<String, Object> r = photos.postPage(all, q, uid, false);
		int next = start + ((List<Object>) r.get("items")).size();
		if (next < all.size())
			r.put("next_from", String.valueOf(next));
		return r;
	}

	static boolean purchased(ApiServer s, Map<String, Object> pack, int uid) {
		return ApiServer.num(pack.get("free")) == 1 || s.userList("sticker_purchases", uid).contains(pack.get("id"));
	}

	static Map<String, Object> packJson(ApiServer s, Map<String, Object> pack, int uid) {
		List<Object> stickers = new ArrayList<>();
		for (Object o : ApiServer.list(pack, "stickers"))
			stickers.add(s.abs(o));
		return ApiServer.obj("id", ApiServer.num(pack.get("id")), "title", pack.get("title"), "author", pack.get("author"), "price_str", pack.get("price_str"),
				"photo_140", s.abs(pack.get("thumb")), "purchased", purchased(s, pack, uid) ? 1 : 0, "stickers", stickers);
	}

	static Map<String, Object> pack(ApiServer s, Object id) {
		for (Object o : ApiServer.list(ApiServer.map(s.data, "store"), "packs"))
			if (ApiServer.num(((Map<String, Object>) o).get("id")) == ApiServer.num(id))
				return (Map<String, Object>) o;
		return null;
	}

	static Object storeGetCatalog(ApiServer s, int uid) {
		Map<String, Object> store = ApiServer.map(s.data, "store");
		List<Object> sections = new ArrayList<>();
		int newItems = 0;
		for (Object o : ApiServer.list(store, "sections")) {
			Map<String, Object> sec = (Map<String, Object>) o;
			sections.add(ApiServer.obj("name", sec.get("name"), "title", sec.get("title")));
			if ("new".equals(sec.get("name")))
				for (Object id : ApiServer.list(sec, "packs"))
					if (!purchased(s, pack(s, id), uid))
						newItems++;
		}
		List<Object> banners = new ArrayList<>();
		for (Object o : ApiServer.list(store, "banners")) {
			Map<String, Object> b = (Map<String, Object>) o;
			banners.add(ApiServer.obj("photo", s.abs(b.get("photo")), "section", b.get("section"), "stock_item", b.get("pack") == null ? null : packJson(s, pack(s, b.get("pack")), uid)));
		}
		return ApiServer.obj("sections", sections, "banners", banners, "new_items", newItems);
	}

	static Object storeGetInventory(ApiServer s, Map<String, String> p, int uid) {
		String section = ApiServer.req(p, "section");
		List<Object> items = new ArrayList<>();
		for (Object o : ApiServer.list(ApiServer.map(s.data, "store"), "packs")) {
			Map<String, Object> pack = (Map<String, Object>) o;
			boolean in = section.equals("purchased") ? purchased(s, pack, uid) : false;
			for (Object sec : ApiServer.list(ApiServer.map(s.data, "store"), "sections"))
				if (section.equals(((Map<String, Object>) sec).get("name")) && ApiServer.list((Map<String, Object>) sec, "packs").contains(pack.get("id")))
					in = true;
			if (in)
				items.add(packJson(s, pack, uid));
		}
		return ApiServer.obj("count", items.size(), "items", items);
	}

	static Object docsGet(ApiServer s, Map<String, String> p, int uid) {
		int oid = ApiServer.intParam(p, "owner_id", uid);
		List<Object> docs = new ArrayList<>();
		for (Object o : s.userList("docs", oid))
			docs.add(docJson(s, (Map<String, Object>) o, oid));
		Map<String, Object> r = s.page(docs, p, 50);
		r.put("can_add", oid == uid ? 1 : 0);
		return r;
	}

	static Map<String, Object> docJson(ApiServer s, Map<String, Object> d, int oid) {
		return ApiServer.obj("id", ApiServer.num(d.get("id")), "owner_id", oid, "title", d.get("title"), "size", ApiServer.num(d.get("size")), "ext", d.get("ext"),
				"url", s.abs(d.get("url")), "photo_130", s.abs(d.get("thumb")));
	}

	static Object docsDelete(ApiServer s, Map<String, String> p, int uid) {
		int oid = ApiServer.intParam(p, "owner_id", -1);
		int did = ApiServer.intParam(p, "doc_id", -1);
		if (did == -1)
			throw ApiServer.missing("doc_id");
		// Deleting is allowed only for the caller's own documents in this stub, whereas the real
		// docs.delete also lets community administrators delete documents with a negative
		// owner_id.
		if (oid != uid)
			throw new ApiServer.ApiError(15, "Access denied");
		for (Iterator<Object> it = s.userList("docs", oid).iterator(); it.hasNext(); ) {
			if (ApiServer.num(((Map<String, Object>) it.next()).get("id")) == did) {
				it.remove();
				return 1;
			}
		}
		throw ApiServer.invalid("doc_id");
	}

	static Object docsSave(ApiServer s, Map<String, String> p, int uid) {
		Map<String, Object> file = (Map<String, Object>) ApiServer.map(s.data, "uploads").remove(ApiServer.req(p, "file"));
		if (file == null || ApiServer.num(file.get("uid")) != uid)
			throw ApiServer.invalid("file");
		String title = p.get("title") == null || p.get("title").trim().isEmpty() ? (String) file.get("name") : p.get("title");
		String name = (String) file.get("name");
		List<Object> docs = s.userList("docs", uid);
		int id = 1;
		for (Object o : docs)
			id = Math.max(id, ApiServer.num(((Map<String, Object>) o).get("id")) + 1);
		Map<String, Object> d = ApiServer.obj("id", id, "title", title, "size", file.get("size"), "ext", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
				"url", "upload/" + file.get("key"));
		docs.add(0, d);
		return Collections.singletonList(docJson(s, d, uid));
	}

	/** POST /upload/doc?uid=: stores a multipart "file"; GET /upload/<key>: returns it. */
	static void upload(ApiServer s, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/upload/".length());
		if (ex.getRequestMethod().equalsIgnoreCase("GET")) {
			byte[] body = files.get(path);
			ApiServer.send(ex, body == null ? 404 : 200, "application/octet-stream", body == null ? ApiServer.bytes("Not found") : body);
			return;
		}
		String query = ex.getRequestURI().getQuery();
		int uid = Integer.parseInt(query.substring(query.indexOf("uid=") + 4));
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int nameAt = text.indexOf("filename=\"");
		int start = text.indexOf("\r\n\r\n", nameAt);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (nameAt < 0 || start < 0 || type == null || !type.contains("boundary=")) {
			ApiServer.sendJson(ex, ApiServer.obj("error", "no file"));
			return;
		}
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		int end = text.indexOf(boundary, start + 4);
		String name = new String(text.substring(nameAt + 10, text.indexOf('"', nameAt + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		String key = UUID.randomUUID().toString();
		files.put(key, Arrays.copyOfRange(body, start + 4, end));
		ApiServer.map(s.data, "uploads").put(key, ApiServer.obj("uid", uid, "name", name, "key", key, "size", end - start - 4));
		ApiServer.sendJson(ex, ApiServer.obj("file", key));
	}

	private static final Map<String, byte[]> files = new HashMap<>();

	static Object appsGetCatalog(ApiServer s, Map<String, String> p, int uid) {
		String filter = ApiServer.req(p, "filter");
		List<Object> apps = new ArrayList<>();
		for (Object o : ApiServer.list(s.data, "apps")) {
			Map<String, Object> a = (Map<String, Object>) o;
			// Only the "installed" filter narrows the list here; any other filter value returns
			// every stored app in stored order, whereas the real catalog sorts and selects apps
			// differently for each filter.
			if (!filter.equals("installed") || s.userList("installed_apps", uid).contains(a.get("id")))
				apps.add(appJson(s, a));
		}
		return s.page(apps, p, 20);
	}

	static Map<String, Object> appJson(ApiServer s, Map<String, Object> a) {
		String icon = s.abs(a.get("icon"));
		return ApiServer.obj("id", ApiServer.num(a.get("id")), "title", a.get("title"), "icon_75", icon, "icon_150", icon);
	}
}
