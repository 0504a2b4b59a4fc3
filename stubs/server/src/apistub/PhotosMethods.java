// Stand-in methods of the API server for photos, albums, likes, comments, polls, bookmarks, posts and the news feed.
package apistub;

import java.util.*;

import static apistub.ApiServer.*;

@SuppressWarnings("unchecked")
class PhotosMethods {
	/**
	 * Only three size types are built here, each scaled so its longer side is at most the matching
	 * number of pixels; the real API can also list other size types.
	 */
	static final String[] SIZES = {"m", "x", "y"};
	static final int[] SIZE_MAX = {130, 604, 807};

	final ApiServer s;

	PhotosMethods(ApiServer s) {
		this.s = s;
	}

	static void register(ApiServer s) {
		PhotosMethods m = new PhotosMethods(s);
		s.methods.put("photos.get", m::photosGet);
		s.methods.put("photos.getAll", m::photosGetAll);
		s.methods.put("photos.getUserPhotos", m::photosGetUserPhotos);
		s.methods.put("photos.getById", m::photosGetById);
		s.methods.put("photos.getAlbums", m::photosGetAlbums);
		s.methods.put("photos.copy", m::photosCopy);
		s.methods.put("photos.delete", m::photosDelete);
		s.methods.put("photos.edit", m::photosEdit);
		s.methods.put("photos.makeCover", m::photosMakeCover);
		s.methods.put("photos.move", m::photosMove);
		s.methods.put("photos.getTags", m::photosGetTags);
		s.methods.put("photos.getComments", m::photosGetComments);
		s.methods.put("photos.report", m::photosReport);
		s.methods.put("likes.add", (p, uid) -> m.like(p, uid, true));
		s.methods.put("likes.delete", (p, uid) -> m.like(p, uid, false));
		s.methods.put("fave.getPhotos", m::faveGetPhotos);
		s.methods.put("fave.getPosts", m::faveGetPosts);
		s.methods.put("fave.getLinks", m::faveGetLinks);
		s.methods.put("wall.getComments", m::wallGetComments);
		s.methods.put("wall.repost", m::wallRepost);
		s.methods.put("polls.getById", m::pollsGetById);
		s.methods.put("newsfeed.get", m::newsfeedGet);
	}

	List<Object> photos() {
		return list(s.data, "photos");
	}

	List<Object> albums() {
		return list(s.data, "photo_albums");
	}

	List<Object> posts() {
		return list(s.data, "posts");
	}

	Map<String, Object> photo(int oid, int pid) {
		for (Object o : photos()) {
			Map<String, Object> ph = (Map<String, Object>) o;
			if (num(ph.get("owner_id")) == oid && num(ph.get("id")) == pid)
				return ph;
		}
		return null;
	}

	Map<String, Object> album(int oid, int aid) {
		for (Object o : albums()) {
			Map<String, Object> a = (Map<String, Object>) o;
			if (num(a.get("owner_id")) == oid && num(a.get("id")) == aid)
				return a;
		}
		return null;
	}

	Map<String, Object> post(int oid, int id) {
		for (Object o : posts()) {
			Map<String, Object> p = (Map<String, Object>) o;
			if (num(p.get("owner_id")) == oid && num(p.get("id")) == id)
				return p;
		}
		return null;
	}

	Map<String, Object> poll(int oid, int id) {
		for (Object o : list(s.data, "polls")) {
			Map<String, Object> p = (Map<String, Object>) o;
			if (num(p.get("owner_id")) == oid && num(p.get("id")) == id)
				return p;
		}
		return null;
	}

	Map<String, Object> needPhoto(Map<String, String> p) {
		Map<String, Object> ph = photo(intParam(p, "owner_id", 0), intParam(p, "photo_id", 0));
		if (ph == null)
			throw invalid("photo_id");
		return ph;
	}

	// Changes to a photo are the owner's; a group's photo is its uploader's.
	static void checkOwner(Map<String, Object> ph, int uid) {
		if (num(ph.get("owner_id")) != uid && num(ph.get("user_id")) != uid)
			throw new ApiError(15, "Access denied");
	}

	int nextId(List<Object> items) {
		int max = 0;
		for (Object o : items)
			max = Math.max(max, num(((Map<String, Object>) o).get("id")));
		return max + 1;
	}

	Map<String, Object> photoJson(Map<String, Object> ph, int uid) {
		List<Object> sizes = new ArrayList<>();
		int w = num(ph.get("width")), h = num(ph.get("height"));
		for (int i = 0; i < SIZES.length; i++) {
			float k = Math.min(1f, SIZE_MAX[i] / (float) Math.max(w, h));
			sizes.add(obj("src", s.abs(ph.get("img")), "width", Math.round(w * k), "height", Math.round(h * k), "type", SIZES[i]));
		}
		List<Object> likes = list(ph, "likes");
		// can_comment is fixed at 1 here whatever the user, while the real API sets it from the
		// user's rights to comment on the photo.
		return obj("id", num(ph.get("id")), "album_id", num(ph.get("album_id")), "owner_id", num(ph.get("owner_id")), "user_id", num(ph.get("user_id")),
				"sizes", sizes, "text", ph.get("text") == null ? "" : ph.get("text"), "date", ((Number) ph.get("date")).longValue(),
				"lat", ph.get("lat"), "long", ph.get("long"), "post_id", ph.get("post_id"), "hidden", ph.get("hidden"),
				"likes", obj("user_likes", has(likes, uid) ? 1 : 0, "count", likes.size()),
				"comments", obj("count", list(ph, "comments").size()), "tags", obj("count", list(ph, "tags").size()), "can_comment", 1);
	}

	static boolean has(List<Object> l, int id) {
		for (Object o : l)
			if (num(o) == id)
				return true;
		return false;
	}

	Map<String, Object> photoPage(List<Map<String, Object>> all, Map<String, String> p, int uid, int defaultCount) {
		all.sort((a, b) -> Long.compare(((Number) b.get("date")).longValue(), ((Number) a.get("date")).longValue()));
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> ph : all)
			items.add(photoJson(ph, uid));
		return s.page(items, p, defaultCount);
	}

	Object photosGet(Map<String, String> p, int uid) {
		int oid = intParam(p, "owner_id", uid);
		int aid = intParam(p, "album_id", 0);
		if (aid == 0)
			throw missing("album_id");
		if (album(oid, aid) == null && aid > 0)
			throw invalid("album_id");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Object o : photos())
			if (num(((Map<String, Object>) o).get("owner_id")) == oid && num(((Map<String, Object>) o).get("album_id")) == aid)
				all.add((Map<String, Object>) o);
		return photoPage(all, p, uid, 50);
	}

	Object photosGetAll(Map<String, String> p, int uid) {
		int oid = intParam(p, "owner_id", uid);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Object o : photos())
			if (num(((Map<String, Object>) o).get("owner_id")) == oid)
				all.add((Map<String, Object>) o);
		return photoPage(all, p, uid, 20);
	}

	Object photosGetUserPhotos(Map<String, String> p, int uid) {
		int user = intParam(p, "user_id", uid);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Object o : photos())
			for (Object t : list((Map<String, Object>) o, "tags"))
				if (num(((Map<String, Object>) t).get("user_id")) == user && !all.contains(o))
					all.add((Map<String, Object>) o);
		return photoPage(all, p, uid, 20);
	}

	Object photosGetById(Map<String, String> p, int uid) {
		List<String> ids = split(req(p, "photos"));
		List<Object> r = new ArrayList<>();
		for (String id : ids) {
			String[] parts = id.split("_");
			if (parts.length < 2)
				throw invalid("photos");
			Map<String, Object> ph = photo(parseId(parts[0], "photos"), parseId(parts[1], "photos"));
			if (ph != null)
				r.add(photoJson(ph, uid));
		}
		return r;
	}

	Object photosGetAlbums(Map<String, String> p, int uid) {
		int oid = intParam(p, "owner_id", uid);
		List<Object> all = new ArrayList<>();
		for (Object o : albums()) {
			Map<String, Object> a = (Map<String, Object>) o;
			if (num(a.get("owner_id")) != oid)
				continue;
			int size = 0;
			Map<String, Object> cover = photo(oid, num(a.get("cover_id")));
			for (Object ph : photos()) {
				if (num(((Map<String, Object>) ph).get("owner_id")) == oid && num(((Map<String, Object>) ph).get("album_id")) == num(a.get("id"))) {
					size++;
					if (cover == null)
						cover = (Map<String, Object>) ph;
				}
			}
			all.add(obj("id", num(a.get("id")), "owner_id", oid, "title", a.get("title"), "size", size, "thumb_id", cover == null ? null : num(cover.get("id")),
					"thumb_src", cover == null ? null : s.abs(cover.get("img"))));
		}
		return s.page(all, p, 100);
	}

	Object photosCopy(Map<String, String> p, int uid) {
		Map<String, Object> ph = needPhoto(p);
		Map<String, Object> copy = new LinkedHashMap<>(ph);
		copy.put("id", nextId(photos()));
		copy.put("owner_id", uid);
		copy.put("user_id", uid);
		copy.put("album_id", -15);
		copy.put("date", System.currentTimeMillis() / 1000);
		copy.put("likes", new ArrayList<>());
		copy.put("comments", new ArrayList<>());
		copy.put("tags", new ArrayList<>());
		photos().add(copy);
		return num(copy.get("id"));
	}

	Object photosDelete(Map<String, String> p, int uid) {
		Map<String, Object> ph = needPhoto(p);
		checkOwner(ph, uid);
		photos().remove(ph);
		String key = num(ph.get("owner_id")) + "_" + num(ph.get("id"));
		for (Object l : map(s.data, "fave_photos").values())
			((List<Object>) l).remove(key);
		return 1;
	}

	Object photosEdit(Map<String, String> p, int uid) {
		Map<String, Object> ph = needPhoto(p);
		checkOwner(ph, uid);
		if (p.get("caption") != null)
			ph.put("text", p.get("caption"));
		if (intParam(p, "delete_place", 0) == 1) {
			ph.remove("lat");
			ph.remove("long");
			ph.remove("place");
		}
		return 1;
	}

	Object photosMakeCover(Map<String, String> p, int uid) {
		Map<String, Object> ph = needPhoto(p);
		checkOwner(ph, uid);
		Map<String, Object> a = album(num(ph.get("owner_id")), intParam(p, "album_id", num(ph.get("album_id"))));
		if (a == null || num(a.get("id")) != num(ph.get("album_id")))
			throw invalid("album_id");
		a.put("cover_id", num(ph.get("id")));
		return 1;
	}

	Object photosMove(Map<String, String> p, int uid) {
		Map<String, Object> ph = needPhoto(p);
		checkOwner(ph, uid);
		Map<String, Object> a = album(num(ph.get("owner_id")), intParam(p, "target_album_id", 0));
		if (a == null)
			throw invalid("target_album_id");
		ph.put("album_id", num(a.get("id")));
		return 1;
	}

	Object photosGetTags(Map<String, String> p, int uid) {
		Map<String, Object> ph = needPhoto(p);
		List<Object> r = new ArrayList<>();
		for (Object o : list(ph, "tags")) {
			Map<String, Object> t = (Map<String, Object>) o;
			r.add(obj("id", num(t.get("id")), "user_id", num(t.get("user_id")), "tagged_name", t.get("tagged_name"), "x", t.get("x"), "y", t.get("y"), "x2", t.get("x2"), "y2", t.get("y2")));
		}
		return r;
	}

	Object photosGetComments(Map<String, String> p, int uid) {
		return comments(list(needPhoto(p), "comments"), p);
	}

	Object photosReport(Map<String, String> p, int uid) {
		Map<String, Object> ph = needPhoto(p);
		int reason = intParam(p, "reason", 0);
		if (reason < 0 || reason > 6)
			throw invalid("reason");
		list(s.data, "reports").add(obj("type", "photo", "owner_id", num(ph.get("owner_id")), "item_id", num(ph.get("id")), "from_id", uid, "reason", reason));
		return 1;
	}

	Object like(Map<String, String> p, int uid, boolean add) {
		String type = req(p, "type");
		int oid = intParam(p, "owner_id", uid);
		int id = intParam(p, "item_id", -1);
		Map<String, Object> item = type.equals("photo") ? photo(oid, id) : type.equals("post") ? post(oid, id) : null;
		if (item == null)
			throw invalid("item_id");
		List<Object> likes = list(item, "likes");
		if (add && !has(likes, uid))
			likes.add(uid);
		if (!add)
			removeId(likes, uid);
		return obj("likes", likes.size());
	}

	Object faveGetPhotos(Map<String, String> p, int uid) {
		List<Object> items = new ArrayList<>();
		for (Object key : s.userList("fave_photos", uid)) {
			String[] parts = ((String) key).split("_");
			Map<String, Object> ph = photo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			if (ph != null)
				items.add(photoJson(ph, uid));
		}
		return s.page(items, p, 50);
	}

	Object faveGetPosts(Map<String, String> p, int uid) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Object key : s.userList("fave_posts", uid)) {
			String[] parts = ((String) key).split("_");
			Map<String, Object> post = post(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			if (post != null)
				all.add(post);
		}
		return postPage(all, p, uid, false);
	}

	Object faveGetLinks(Map<String, String> p, int uid) {
		List<Object> items = new ArrayList<>();
		for (Object o : s.userList("fave_links", uid)) {
			Map<String, Object> l = (Map<String, Object>) o;
			items.add(obj("id", l.get("id"), "url", l.get("url"), "title", l.get("title"), "description", l.get("description"), "photo_50", s.abs(l.get("photo")), "photo_100", s.abs(l.get("photo"))));
		}
		return s.page(items, p, 50);
	}

	Object wallGetComments(Map<String, String> p, int uid) {
		Map<String, Object> post = post(intParam(p, "owner_id", uid), intParam(p, "post_id", 0));
		if (post == null)
			throw invalid("post_id");
		return comments(list(post, "comments"), p);
	}

	Object wallRepost(Map<String, String> p, int uid) {
		String object = req(p, "object");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(wall|photo|video)(-?\\d+)_(\\d+)").matcher(object);
		if (!m.find())
			throw invalid("object");
		int oid = Integer.parseInt(m.group(2)), id = Integer.parseInt(m.group(3));
		List<Object> atts = new ArrayList<>();
		if (m.group(1).equals("wall")) {
			Map<String, Object> orig = post(oid, id);
			if (orig == null)
				throw invalid("object");
			orig.put("reposts", num(orig.get("reposts")) + 1);
			atts.addAll(list(orig, "attachments"));
		} else if (m.group(1).equals("photo")) {
			if (photo(oid, id) == null)
				throw invalid("object");
			atts.add(obj("type", "photo", "owner_id", oid, "id", id));
		} else {
			atts.add(obj("type", "video", "owner_id", oid, "id", id));
		}
		int postId = 1;
		for (Object o : posts())
			if (num(((Map<String, Object>) o).get("owner_id")) == uid)
				postId = Math.max(postId, num(((Map<String, Object>) o).get("id")) + 1);
		posts().add(0, obj("owner_id", uid, "id", postId, "from_id", uid, "date", System.currentTimeMillis() / 1000, "text", p.get("message") == null ? "" : p.get("message"),
				"attachments", atts, "likes", new ArrayList<>(), "comments", new ArrayList<>(), "reposts", 0, "copy_of", object));
		// Only success and post_id come back here; the real method also returns reposts_count and
		// likes_count.
		return obj("success", 1, "post_id", postId);
	}

	Object pollsGetById(Map<String, String> p, int uid) {
		Map<String, Object> poll = poll(intParam(p, "owner_id", uid), intParam(p, "poll_id", 0));
		if (poll == null)
			throw invalid("poll_id");
		int votes = 0;
		for (Object o : list(poll, "answers"))
			votes += num(((Map<String, Object>) o).get("votes"));
		List<Object> answers = new ArrayList<>();
		for (Object o : list(poll, "answers")) {
			Map<String, Object> a = (Map<String, Object>) o;
			answers.add(obj("id", num(a.get("id")), "text", a.get("text"), "votes", num(a.get("votes")), "rate", votes == 0 ? 0 : num(a.get("votes")) * 100.0 / votes));
		}
		Object answer = map(poll, "voted").get(String.valueOf(uid));
		return obj("id", num(poll.get("id")), "owner_id", num(poll.get("owner_id")), "question", poll.get("question"), "votes", votes, "answer_id", num(answer), "answers", answers);
	}

	// The user's news: posts of friends and of the user's groups, newest first, less the sources the user hid.
	Object newsfeedGet(Map<String, String> p, int uid) {
		Map<String, Object> u = s.users.get(uid);
		Map<String, Object> bans = s.userMap("newsfeed_bans", uid);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Object o : posts()) {
			Map<String, Object> post = (Map<String, Object>) o;
			int oid = num(post.get("owner_id"));
			boolean source = oid > 0 ? has(list(u, "friends"), oid) && !has(list(bans, "users"), oid) : has(s.userList("user_groups", uid), -oid) && !has(list(bans, "groups"), -oid);
			if (source)
				all.add(post);
		}
		int start = intParam(p, "start_from", 0);
		Map<String, String> q = new HashMap<>(p);
		q.put("offset", String.valueOf(start));
		Map<String, Object> r = postPage(all, q, uid, true);
		int next = start + ((List<Object>) r.get("items")).size();
		r.remove("count");
		// next_from here is a plain decimal offset that start_from takes back; the real API gives
		// an opaque cursor, so a client should pass it back unchanged and not parse it.
		if (next < all.size())
			r.put("next_from", String.valueOf(next));
		return r;
	}

	Map<String, Object> postPage(List<Map<String, Object>> all, Map<String, String> p, int uid, boolean feed) {
		all.sort((a, b) -> Long.compare(((Number) b.get("date")).longValue(), ((Number) a.get("date")).longValue()));
		List<Object> items = new ArrayList<>();
		Set<Integer> owners = new LinkedHashSet<>();
		for (Map<String, Object> post : all)
			items.add(postJson(post, uid, feed));
		Map<String, Object> r = s.page(items, p, 50);
		for (Object o : (List<Object>) r.get("items")) {
			Map<String, Object> item = (Map<String, Object>) o;
			owners.add(num(item.get(feed ? "source_id" : "owner_id")));
			owners.add(num(item.get("from_id")));
		}
		addOwners(r, owners);
		return r;
	}

	Map<String, Object> postJson(Map<String, Object> post, int uid, boolean feed) {
		List<Object> atts = new ArrayList<>();
		for (Object o : list(post, "attachments")) {
			Map<String, Object> a = (Map<String, Object>) o;
			if ("photo".equals(a.get("type"))) {
				Map<String, Object> ph = photo(num(a.get("owner_id")), num(a.get("id")));
				if (ph != null)
					atts.add(obj("type", "photo", "photo", photoJson(ph, uid)));
			} else if ("poll".equals(a.get("type"))) {
				Map<String, Object> poll = poll(num(a.get("owner_id")), num(a.get("id")));
				if (poll != null)
					atts.add(obj("type", "poll", "poll", obj("id", num(poll.get("id")), "owner_id", num(poll.get("owner_id")), "question", poll.get("question"))));
			} else {
				atts.add(obj("type", a.get("type"), a.get("type"), obj("id", num(a.get("id")), "owner_id", num(a.get("owner_id")))));
			}
		}
		List<Object> likes = list(post, "likes");
		// can_like and can_post are fixed at 1 here for every user, while the real API sets them
		// from the user's rights on the post.
		return obj("type", feed ? "post" : null, feed ? "source_id" : "owner_id", num(post.get("owner_id")), feed ? "post_id" : "id", num(post.get("id")),
				"from_id", num(post.get("from_id")), "date", ((Number) post.get("date")).longValue(), "text", post.get("text"), "attachments", atts,
				"likes", obj("count", likes.size(), "user_likes", has(likes, uid) ? 1 : 0, "can_like", 1), "comments", obj("count", list(post, "comments").size(), "can_post", 1),
				"reposts", obj("count", num(post.get("reposts"))));
	}

	Map<String, Object> comments(List<Object> all, Map<String, String> p) {
		List<Object> items = new ArrayList<>();
		Set<Integer> owners = new LinkedHashSet<>();
		for (Object o : all) {
			Map<String, Object> c = (Map<String, Object>) o;
			items.add(obj("id", num(c.get("id")), "from_id", num(c.get("from_id")), "date", ((Number) c.get("date")).longValue(), "text", c.get("text")));
		}
		Map<String, Object> r = s.page(items, p, 20);
		for (Object o : (List<Object>) r.get("items"))
			owners.add(num(((Map<String, Object>) o).get("from_id")));
		if (intParam(p, "extended", 0) == 1)
			addOwners(r, owners);
		return r;
	}

	void addOwners(Map<String, Object> r, Set<Integer> ids) {
		List<Object> profiles = new ArrayList<>(), groups = new ArrayList<>();
		for (int id : ids) {
			if (id > 0 && s.users.containsKey(id))
				profiles.add(s.userJson(s.users.get(id)));
			else if (id < 0 && s.groups.containsKey(-id))
				groups.add(s.groupJson(s.groups.get(-id)));
		}
		r.put("profiles", profiles);
		r.put("groups", groups);
	}
}
