// Stand-in for the social network's video methods (video.*, fave.getVideos, likes of videos) and its video upload address.
package apistub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.*;

import static apistub.ApiServer.*;

@SuppressWarnings("unchecked")
class VideoMethods {
	final ApiServer s;
	boolean uploadContext;

	VideoMethods(ApiServer s) {
		this.s = s;
	}

	static void register(ApiServer s) {
		VideoMethods v = new VideoMethods(s);
		s.methods.put("video.get", v::get);
		s.methods.put("video.getUserVideos", v::getUserVideos);
		s.methods.put("fave.getVideos", v::faveGetVideos);
		s.methods.put("video.search", v::search);
		s.methods.put("video.getAlbums", v::getAlbums);
		s.methods.put("video.addAlbum", v::addAlbum);
		s.methods.put("video.addToAlbum", v::addToAlbum);
		s.methods.put("video.removeFromAlbum", v::removeFromAlbum);
		s.methods.put("video.add", v::add);
		s.methods.put("video.delete", v::delete);
		s.methods.put("video.edit", v::edit);
		s.methods.put("video.save", v::save);
		s.methods.put("video.getComments", v::getComments);
		for (String m : new String[]{"likes.add", "likes.delete"}) {
			ApiServer.Method other = s.methods.get(m);
			boolean like = m.equals("likes.add");
			s.methods.put(m, (p, uid) -> "video".equals(p.get("type")) || other == null ? v.like(p, uid, like) : other.call(p, uid));
		}
	}

	List<Object> videos() {
		return list(s.data, "videos");
	}

	Map<String, Object> find(int oid, int vid) {
		for (Object o : videos()) {
			Map<String, Object> v = (Map<String, Object>) o;
			if (num(v.get("owner_id")) == oid && num(v.get("id")) == vid)
				return v;
		}
		return null;
	}

	Map<String, Object> find(String ref) {
		String[] parts = ref.split("_");
		if (parts.length < 2)
			return null;
		try {
			return find(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	Map<String, Object> video(Map<String, String> p) {
		int oid = intParam(p, "owner_id", Integer.MIN_VALUE);
		int vid = intParam(p, "video_id", -1);
		if (oid == Integer.MIN_VALUE)
			throw missing("owner_id");
		if (vid == -1)
			throw missing("video_id");
		Map<String, Object> v = find(oid, vid);
		if (v == null)
			throw new ApiError(15, "Access denied: video not found");
		return v;
	}

	boolean canManage(int owner, int uid) {
		if (owner == uid)
			return true;
		Map<String, Object> g = owner < 0 ? s.groups.get(-owner) : null;
		return g != null && num(map(g, "admins").get(String.valueOf(uid))) > 0;
	}

	boolean visible(Map<String, Object> v, int uid) {
		int owner = num(v.get("owner_id"));
		if (owner == uid || owner < 0)
			return true;
		List<Object> rule = list(v, "privacy_view");
		if (rule.contains("only_me"))
			return false;
		if (rule.contains("friends")) {
			Map<String, Object> u = s.users.get(owner);
			return u != null && list(u, "friends").stream().anyMatch(f -> num(f) == uid);
		}
		return true;
	}

	boolean added(Map<String, Object> v, int uid) {
		String ref = num(v.get("owner_id")) + "_" + num(v.get("id"));
		if (num(v.get("owner_id")) == uid)
			return true;
		for (Object o : videos()) {
			Map<String, Object> c = (Map<String, Object>) o;
			if (num(c.get("owner_id")) == uid && ref.equals(c.get("source")))
				return true;
		}
		return false;
	}

	Map<String, Object> json(Map<String, Object> v, int uid) {
		int owner = num(v.get("owner_id"));
		String photo = s.abs(v.get("photo"));
		Map<String, Object> files = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : map(v, "files").entrySet())
			files.put(e.getKey(), e.getKey().equals("external") ? e.getValue() : s.abs(e.getValue()));
		boolean mine = canManage(owner, uid);
		List<Object> likes = list(v, "likes");
		return obj("id", num(v.get("id")), "owner_id", owner, "title", v.get("title"), "description", v.get("description") == null ? "" : v.get("description"),
				"duration", num(v.get("duration")), "date", num(v.get("date")), "views", num(v.get("views")), "comments", num(v.get("comments")),
				"photo_130", photo, "photo_320", photo, "photo_640", photo, "files", files.isEmpty() ? null : files, "player", v.get("player"),
				"can_add", owner != uid ? 1 : 0, "can_edit", mine && v.get("source") == null ? 1 : 0, "processing", num(v.get("processing")), "repeat", num(v.get("repeat")),
				"likes", obj("count", likes.size(), "user_likes", likes.stream().anyMatch(l -> num(l) == uid) ? 1 : 0),
				"access_key", mine ? v.get("access_key") : null, "added", added(v, uid) ? 1 : 0,
				"privacy_view", mine ? list(v, "privacy_view") : null, "privacy_comment", mine ? list(v, "privacy_comment") : null);
	}

	Map<String, Object> reply(List<Map<String, Object>> found, Map<String, String> p, int uid, int defaultCount) {
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> v : found)
			items.add(json(v, uid));
		Map<String, Object> r = s.page(items, p, defaultCount);
		if (intParam(p, "extended", 0) == 1) {
			Set<Integer> owners = new LinkedHashSet<>();
			for (Object o : (List<Object>) r.get("items"))
				owners.add(num(((Map<String, Object>) o).get("owner_id")));
			List<Object> profiles = new ArrayList<>(), groups = new ArrayList<>();
			for (int id : owners) {
				if (id > 0 && s.users.containsKey(id))
					profiles.add(s.userJson(s.users.get(id)));
				else if (id < 0 && s.groups.containsKey(-id))
					groups.add(s.groupJson(s.groups.get(-id)));
			}
			r.put("profiles", profiles);
			r.put("groups", groups);
		}
		return r;
	}

	List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		l.sort((a, b) -> Integer.compare(num(b.get("date")), num(a.get("date"))));
		return l;
	}

	Object get(Map<String, String> p, int uid) {
		List<Map<String, Object>> found = new ArrayList<>();
		if (!empty(p.get("videos"))) {
			for (String ref : split(p.get("videos"))) {
				Map<String, Object> v = find(ref);
				if (v != null && visible(v, uid))
					found.add(v);
			}
			return reply(found, p, uid, 100);
		}
		int owner = intParam(p, "owner_id", uid);
		int album = intParam(p, "album_id", 0);
		if (album > 0) {
			Map<String, Object> a = album(owner, album);
			for (Object ref : list(a, "videos")) {
				Map<String, Object> v = find((String) ref);
				if (v != null && visible(v, uid))
					found.add(v);
			}
			return reply(found, p, uid, 100);
		}
		if (album != 0 && album != -1 && album != -2)
			throw invalid("album_id");
		for (Object o : videos()) {
			Map<String, Object> v = (Map<String, Object>) o;
			if (num(v.get("owner_id")) == owner && visible(v, uid) && (album != -1 || v.get("source") == null))
				found.add(v);
		}
		return reply(newestFirst(found), p, uid, 100);
	}

	Object getUserVideos(Map<String, String> p, int uid) {
		int user = intParam(p, "user_id", uid);
		if (user <= 0)
			throw invalid("user_id");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Object o : videos()) {
			Map<String, Object> v = (Map<String, Object>) o;
			if (list(v, "tags").stream().anyMatch(t -> num(t) == user) && visible(v, uid))
				found.add(v);
		}
		return reply(newestFirst(found), p, uid, 100);
	}

	Object faveGetVideos(Map<String, String> p, int uid) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Object ref : s.userList("fave_videos", uid)) {
			Map<String, Object> v = find((String) ref);
			if (v != null && visible(v, uid))
				found.add(v);
		}
		return reply(found, p, uid, 50);
	}

	Object search(Map<String, String> p, int uid) {
		String q = req(p, "q").trim().toLowerCase(Locale.ROOT);
		int sort = intParam(p, "sort", 2);
		if (sort < 0 || sort > 2)
			throw invalid("sort");
		boolean hd = intParam(p, "hd", 0) == 1, adult = intParam(p, "adult", 0) == 1;
		String filter = p.get("filters") == null ? "" : p.get("filters");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Object o : videos()) {
			Map<String, Object> v = (Map<String, Object>) o;
			String title = String.valueOf(v.get("title")).toLowerCase(Locale.ROOT);
			String descr = v.get("description") == null ? "" : ((String) v.get("description")).toLowerCase(Locale.ROOT);
			int duration = num(v.get("duration"));
			if (v.get("source") != null || num(v.get("processing")) == 1 || !visible(v, uid) || !(title.contains(q) || descr.contains(q)))
				continue;
			if (hd && map(v, "files").get("mp4_720") == null)
				continue;
			if (!adult && num(v.get("adult")) == 1)
				continue;
			if (filter.contains("short") && duration >= 600 || filter.contains("long") && duration <= 1200)
				continue;
			found.add(v);
		}
		if (sort == 0)
			newestFirst(found);
		else if (sort == 1)
			found.sort((a, b) -> Integer.compare(num(b.get("duration")), num(a.get("duration"))));
		else
			found.sort((a, b) -> Boolean.compare(!String.valueOf(a.get("title")).toLowerCase(Locale.ROOT).contains(q), !String.valueOf(b.get("title")).toLowerCase(Locale.ROOT).contains(q)));
		return reply(found, p, uid, 20);
	}

	Object getComments(Map<String, String> p, int uid) {
		Map<String, Object> v = video(p);
		if (!visible(v, uid))
			throw new ApiError(15, "Access denied");
		List<Object> items = new ArrayList<>();
		Set<Integer> authors = new LinkedHashSet<>();
		for (Object o : list(map(s.data, "video_comments"), num(v.get("owner_id")) + "_" + num(v.get("id")))) {
			Map<String, Object> c = (Map<String, Object>) o;
			authors.add(num(c.get("from_id")));
			items.add(obj("id", num(c.get("id")), "from_id", num(c.get("from_id")), "date", num(c.get("date")), "text", c.get("text"),
					"likes", obj("count", list(c, "likes").size(), "user_likes", list(c, "likes").stream().anyMatch(l -> num(l) == uid) ? 1 : 0)));
		}
		Map<String, Object> r = s.page(items, p, 20);
		if (intParam(p, "extended", 0) == 1) {
			List<Object> profiles = new ArrayList<>();
			for (int id : authors)
				if (s.users.containsKey(id))
					profiles.add(s.userJson(s.users.get(id)));
			r.put("profiles", profiles);
		}
		return r;
	}

	Map<String, Object> album(int owner, int id) {
		for (Object o : list(s.data, "video_albums")) {
			Map<String, Object> a = (Map<String, Object>) o;
			if (num(a.get("owner_id")) == owner && num(a.get("id")) == id)
				return a;
		}
		throw invalid("album_id");
	}

	Object getAlbums(Map<String, String> p, int uid) {
		int owner = intParam(p, "owner_id", uid);
		List<Object> items = new ArrayList<>();
		for (Object o : list(s.data, "video_albums")) {
			Map<String, Object> a = (Map<String, Object>) o;
			if (num(a.get("owner_id")) != owner)
				continue;
			List<Object> refs = list(a, "videos");
			Map<String, Object> first = refs.isEmpty() ? null : find((String) refs.get(0));
			items.add(obj("id", num(a.get("id")), "owner_id", owner, "title", a.get("title"), "count", refs.size(),
					"photo_320", first == null ? null : s.abs(first.get("photo"))));
		}
		return s.page(items, p, 50);
	}

	Object addAlbum(Map<String, String> p, int uid) {
		String title = req(p, "title").trim();
		int owner = p.get("group_id") == null ? uid : -intParam(p, "group_id", 0);
		if (!canManage(owner, uid))
			throw new ApiError(15, "Access denied");
		int id = 1;
		for (Object o : list(s.data, "video_albums"))
			id = Math.max(id, num(((Map<String, Object>) o).get("id")) + 1);
		list(s.data, "video_albums").add(obj("id", id, "owner_id", owner, "title", title, "videos", new ArrayList<>()));
		return obj("album_id", id);
	}

	Object addToAlbum(Map<String, String> p, int uid) {
		int target = intParam(p, "target_id", uid);
		if (!canManage(target, uid))
			throw new ApiError(15, "Access denied");
		Map<String, Object> a = album(target, intParam(p, "album_id", 0));
		Map<String, Object> v = video(p);
		String ref = num(v.get("owner_id")) + "_" + num(v.get("id"));
		if (list(a, "videos").contains(ref))
			throw new ApiError(800, "This video is already added");
		list(a, "videos").add(0, ref);
		return 1;
	}

	Object removeFromAlbum(Map<String, String> p, int uid) {
		int target = intParam(p, "target_id", uid);
		int albumId = intParam(p, "album_id", 0);
		if (!canManage(target, uid))
			throw new ApiError(15, "Access denied");
		Map<String, Object> v = video(p);
		if (albumId == -2) {
			for (Object o : videos())
				if (num(((Map<String, Object>) o).get("owner_id")) == target && (num(v.get("owner_id")) + "_" + num(v.get("id"))).equals(((Map<String, Object>) o).get("source")))
					v = (Map<String, Object>) o;
			if (num(v.get("owner_id")) != target)
				throw invalid("video_id");
			remove(v);
			return 1;
		}
		if (!list(album(target, albumId), "videos").remove(num(v.get("owner_id")) + "_" + num(v.get("id"))))
			throw invalid("video_id");
		return 1;
	}

	void remove(Map<String, Object> v) {
		String ref = num(v.get("owner_id")) + "_" + num(v.get("id"));
		videos().remove(v);
		for (Object a : list(s.data, "video_albums"))
			list((Map<String, Object>) a, "videos").remove(ref);
	}

	int nextId(int owner) {
		int id = 1;
		for (Object o : videos())
			if (num(((Map<String, Object>) o).get("owner_id")) == owner)
				id = Math.max(id, num(((Map<String, Object>) o).get("id")) + 1);
		return id;
	}

	Object add(Map<String, String> p, int uid) {
		Map<String, Object> v = video(p);
		if (!visible(v, uid))
			throw new ApiError(15, "Access denied");
		if (added(v, uid))
			throw new ApiError(800, "This video is already added");
		Map<String, Object> copy = new LinkedHashMap<>(v);
		copy.put("id", nextId(uid));
		copy.put("owner_id", uid);
		copy.put("source", num(v.get("owner_id")) + "_" + num(v.get("id")));
		copy.put("date", System.currentTimeMillis() / 1000);
		copy.put("likes", new ArrayList<>());
		copy.put("tags", new ArrayList<>());
		copy.remove("access_key");
		videos().add(copy);
		return num(copy.get("id"));
	}

	Object delete(Map<String, String> p, int uid) {
		Map<String, Object> v = video(p);
		if (!canManage(num(v.get("owner_id")), uid))
			throw new ApiError(15, "Access denied");
		remove(v);
		return 1;
	}

	Object edit(Map<String, String> p, int uid) {
		Map<String, Object> v = video(p);
		if (!canManage(num(v.get("owner_id")), uid) || v.get("source") != null)
			throw new ApiError(15, "Access denied");
		if (p.get("name") != null) {
			if (empty(p.get("name")))
				throw invalid("name");
			v.put("title", p.get("name"));
		}
		if (p.get("desc") != null)
			v.put("description", p.get("desc"));
		for (String key : new String[]{"privacy_view", "privacy_comment"}) {
			if (p.get(key) == null)
				continue;
			List<Object> rules = new ArrayList<>(split(p.get(key)));
			for (Object r : rules)
				if (!Arrays.asList("all", "friends", "friends_of_friends", "only_me").contains(r) && !((String) r).matches("-?(list)?[0-9]+"))
					throw invalid(key);
			v.put(key, rules);
		}
		return 1;
	}

	Object save(Map<String, String> p, int uid) {
		int owner = p.get("group_id") == null ? uid : -intParam(p, "group_id", 0);
		if (!canManage(owner, uid))
			throw new ApiError(15, "Access denied");
		int album = intParam(p, "album_id", 0);
		if (album > 0)
			album(owner, album);
		int id = nextId(owner);
		String key = randomHex(8);
		Map<String, Object> v = obj("id", id, "owner_id", owner, "title", empty(p.get("name")) ? "Видео" : p.get("name"), "description", p.get("description"),
				"date", System.currentTimeMillis() / 1000, "processing", 1, "access_key", key, "pending_link", p.get("link"), "album", album > 0 ? album : null);
		videos().add(v);
		if (!uploadContext) {
			uploadContext = true;
			s.server.createContext("/video_upload/", this::handleUpload);
		}
		return obj("upload_url", s.getUrl() + "/video_upload/" + owner + "_" + id + "?key=" + key, "video_id", id, "owner_id", owner, "access_key", key);
	}

	// The upload address of video.save: a GET imports the saved link, a POST carries the file.
	void handleUpload(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> q = new LinkedHashMap<>();
		parseForm(uri.getRawQuery(), q);
		ex.getRequestBody().readAllBytes();
		Map<String, Object> reply;
		synchronized (s) {
			Map<String, Object> v = find(uri.getPath().substring("/video_upload/".length()));
			if (v == null || num(v.get("processing")) != 1 || !String.valueOf(v.get("access_key")).equals(q.get("key"))) {
				reply = obj("error_code", 1, "error_message", "Unknown upload");
			} else if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
				String prefix = "video/" + num(v.get("owner_id")) + "_" + num(v.get("id"));
				// The bytes sent in the POST body were read and discarded earlier, so nothing from
				// the uploaded file is kept: every upload gets the same two fixed file names built
				// from owner and id, a fixed placeholder preview, and a reported size of 1. The
				// video also leaves processing at once, within this same request, rather than
				// after any conversion of the file.
				v.put("files", obj("mp4_240", prefix + "_240.mp4", "mp4_360", prefix + "_360.mp4"));
				v.put("photo", "img/video_new.png");
				done(v);
				reply = obj("video_id", num(v.get("id")), "owner_id", num(v.get("owner_id")), "size", 1);
			} else {
				String link = (String) v.get("pending_link");
				URI u = null;
				try {
					u = link == null ? null : new URI(link.trim());
				} catch (Exception ignore) {
				}
				if (u == null || u.getHost() == null || !("http".equals(u.getScheme()) || "https".equals(u.getScheme()))) {
					remove(v);
					reply = obj("error_code", 7, "error_message", "Wrong link");
				} else {
					// A link import checks only that the link parses as a URI with an http or
					// https scheme and a host; nothing is fetched. The link itself becomes both
					// the external file and the player address, and the host name replaces the
					// default title.
					v.put("files", obj("external", link.trim()));
					v.put("player", link.trim());
					if ("Видео".equals(v.get("title")))
						v.put("title", u.getHost());
					v.put("photo", "img/video_new.png");
					done(v);
					reply = obj("response", 1);
				}
			}
		}
		sendJson(ex, reply);
	}

	void done(Map<String, Object> v) {
		v.remove("processing");
		v.remove("pending_link");
		int album = num(v.remove("album"));
		if (album > 0)
			list(album(num(v.get("owner_id")), album), "videos").add(0, num(v.get("owner_id")) + "_" + num(v.get("id")));
	}

	Object like(Map<String, String> p, int uid, boolean like) {
		if (!"video".equals(p.get("type")))
			throw invalid("type");
		int oid = intParam(p, "owner_id", Integer.MIN_VALUE);
		Map<String, Object> v = find(oid, intParam(p, "item_id", -1));
		if (v == null || !visible(v, uid))
			throw new ApiError(15, "Access denied");
		List<Object> likes = list(v, "likes");
		if (like && likes.stream().noneMatch(l -> num(l) == uid))
			likes.add(uid);
		if (!like)
			removeId(likes, uid);
		return obj("likes", likes.size());
	}
}
