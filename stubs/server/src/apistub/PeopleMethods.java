// Stand-in for the social network's friends, people search, places, gifts and groups methods (answered from data-people.json).
package apistub;

import static apistub.ApiServer.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
class PeopleMethods {

	static void register(ApiServer s) {
		s.methods.put("friends.get", (p, uid) -> friendsGet(s, p, uid));
		s.methods.put("friends.getLists", (p, uid) -> s.page(new ArrayList<>(s.userList("friend_lists", uid)), p, 100));
		s.methods.put("friends.getRequests", (p, uid) -> friendsGetRequests(s, p, uid));
		s.methods.put("friends.getSuggestions", (p, uid) -> friendsGetSuggestions(s, p, uid));
		s.methods.put("friends.add", (p, uid) -> friendsAdd(s, p, uid));
		s.methods.put("friends.delete", (p, uid) -> friendsDelete(s, p, uid));
		s.methods.put("friends.deleteAllRequests", (p, uid) -> {
			for (Object r : s.userList("friend_requests", uid))
				((Map<String, Object>) r).put("viewed", 1);
			return 1;
		});
		s.methods.put("users.search", (p, uid) -> usersSearch(s, p, uid));
		s.methods.put("search.getHints", (p, uid) -> searchGetHints(s, p, uid));
		s.methods.put("database.getCountries", (p, uid) -> databaseGetCountries(s, p));
		s.methods.put("database.getCities", (p, uid) -> databaseGetCities(s, p));
		s.methods.put("gifts.getCatalog", (p, uid) -> giftsGetCatalog(s, p, uid));
		s.methods.put("groups.get", (p, uid) -> groupsGet(s, p, uid));
		s.methods.put("groups.search", (p, uid) -> groupsSearch(s, p, uid));
		s.methods.put("groups.getInvites", (p, uid) -> groupsGetInvites(s, p, uid));
		s.methods.put("groups.join", (p, uid) -> groupsJoin(s, p, uid));
		s.methods.put("groups.leave", (p, uid) -> groupsLeave(s, p, uid));
		s.methods.put("groups.getCatalog", (p, uid) -> {
			List<Object> all = new ArrayList<>();
			for (Object id : list(s.data, "groups_catalog"))
				if (s.groups.containsKey(num(id)))
					all.add(groupItem(s, s.groups.get(num(id)), uid));
			return s.page(all, p, 50);
		});
	}

	static List<Object> friends(ApiServer s, int uid) {
		Map<String, Object> u = s.users.get(uid);
		return u == null ? new ArrayList<>() : list(u, "friends");
	}

	static boolean contains(List<Object> l, int id) {
		for (Object o : l)
			if (num(o instanceof Map ? ((Map<String, Object>) o).get("user_id") : o) == id)
				return true;
		return false;
	}

	// A user as the people methods return them: the common fields, the birthday, and how the caller stands to them.
	static Map<String, Object> person(ApiServer s, Map<String, Object> u, int uid) {
		Map<String, Object> m = s.userJson(u);
		int id = num(u.get("id"));
		int status = contains(friends(s, uid), id) ? 3 : contains(s.userList("out_requests", uid), id) ? 1 : contains(s.userList("friend_requests", uid), id) ? 2 : 0;
		m.put("friend_status", status);
		m.put("is_friend", status == 3 ? 1 : 0);
		if (u.get("bdate") != null)
			m.put("bdate", u.get("bdate"));
		if (u.get("sex") != null)
			m.put("sex", num(u.get("sex")));
		return m;
	}

	static Object friendsGet(ApiServer s, Map<String, String> p, int uid) {
		int owner = intParam(p, "user_id", uid);
		if (!s.users.containsKey(owner))
			throw invalid("user_id");
		List<Object> all = new ArrayList<>();
		for (Object id : friends(s, owner))
			if (s.users.containsKey(num(id)))
				all.add(empty(p.get("fields")) ? num(id) : person(s, s.users.get(num(id)), uid));
		return s.page(all, p, 5000);
	}

	static Object friendsGetRequests(ApiServer s, Map<String, String> p, int uid) {
		boolean out = intParam(p, "out", 0) == 1;
		boolean suggested = intParam(p, "suggested", 0) == 1;
		boolean extended = intParam(p, "extended", 0) == 1;
		boolean mutual = intParam(p, "need_mutual", 0) == 1;
		boolean viewed = intParam(p, "need_viewed", 0) == 1;
		List<Object> src = s.userList(out ? "out_requests" : suggested ? "friend_recommends" : "friend_requests", uid);
		List<Object> all = new ArrayList<>();
		for (Object o : src) {
			Map<String, Object> r = o instanceof Map ? (Map<String, Object>) o : obj("user_id", num(o));
			if (!s.users.containsKey(num(r.get("user_id"))) || (!viewed && num(r.get("viewed")) == 1))
				continue;
			all.add(r);
		}
		Map<String, Object> page = s.page(all, p, 100);
		List<Object> items = new ArrayList<>();
		Set<Integer> profiles = new LinkedHashSet<>();
		for (Object o : (List<Object>) page.get("items")) {
			Map<String, Object> r = (Map<String, Object>) o;
			int id = num(r.get("user_id"));
			if (!extended && !mutual) {
				items.add(id);
				continue;
			}
			Map<String, Object> item = obj("user_id", id, "message", r.get("message"));
			profiles.add(id);
			if (mutual) {
				List<Object> common = new ArrayList<>();
				for (Object f : friends(s, id))
					if (contains(friends(s, uid), num(f)) && s.users.containsKey(num(f))) {
						common.add(num(f));
						profiles.add(num(f));
					}
				item.put("mutual", obj("count", common.size(), "users", common));
			}
			items.add(item);
		}
		page.put("items", items);
		if (extended) {
			List<Object> pl = new ArrayList<>();
			for (int id : profiles)
				pl.add(person(s, s.users.get(id), uid));
			page.put("profiles", pl);
		}
		return page;
	}

	/**
	 * The real friends.getSuggestions accepts a filter argument that selects kinds of suggestions;
	 * this stub ignores it and lists every stored suggestion who is not already a friend.
	 */
	static Object friendsGetSuggestions(ApiServer s, Map<String, String> p, int uid) {
		List<Object> all = new ArrayList<>();
		for (Object id : s.userList("friend_suggestions", uid))
			if (s.users.containsKey(num(id)) && !contains(friends(s, uid), num(id)))
				all.add(person(s, s.users.get(num(id)), uid));
		return s.page(all, p, 500);
	}

	static Object friendsAdd(ApiServer s, Map<String, String> p, int uid) {
		int id = intParam(p, "user_id", 0);
		if (!s.users.containsKey(id))
			throw invalid("user_id");
		if (id == uid)
			throw new ApiError(174, "Cannot add user himself as friend");
		if (contains(friends(s, uid), id))
			return 2;
		removeRequest(s.userList("friend_recommends", uid), id);
		removeId(s.userList("friend_suggestions", uid), id);
		if (removeRequest(s.userList("friend_requests", uid), id)) {
			removeId(s.userList("out_requests", id), uid);
			friends(s, uid).add(id);
			if (!contains(friends(s, id), uid))
				friends(s, id).add(uid);
			return 2;
		}
		if (contains(s.userList("out_requests", uid), id))
			return 4;
		s.userList("out_requests", uid).add(id);
		Map<String, Object> req = obj("user_id", uid, "message", p.get("text"));
		s.userList("friend_requests", id).add(req);
		return 1;
	}

	static boolean removeRequest(List<Object> l, int id) {
		for (int i = 0; i < l.size(); i++) {
			Object o = l.get(i);
			if (num(o instanceof Map ? ((Map<String, Object>) o).get("user_id") : o) == id) {
				l.remove(i);
				return true;
			}
		}
		return false;
	}

	static Object friendsDelete(ApiServer s, Map<String, String> p, int uid) {
		int id = intParam(p, "user_id", 0);
		if (!s.users.containsKey(id))
			throw invalid("user_id");
		if (removeId(friends(s, uid), id)) {
			removeId(friends(s, id), uid);
			return obj("success", 1, "friend_deleted", 1);
		}
		if (removeId(s.userList("out_requests", uid), id)) {
			removeRequest(s.userList("friend_requests", id), uid);
			return obj("success", 1, "out_request_deleted", 1);
		}
		if (removeRequest(s.userList("friend_requests", uid), id)) {
			removeId(s.userList("out_requests", id), uid);
			return obj("success", 1, "in_request_deleted", 1);
		}
		if (removeRequest(s.userList("friend_recommends", uid), id) | removeId(s.userList("friend_suggestions", uid), id))
			return obj("success", 1, "suggestion_deleted", 1);
		throw invalid("user_id");
	}

	static boolean matches(String q, String text) {
		String[] words = text.toLowerCase(Locale.ROOT).replace('ё', 'е').split("[\\s\\p{Punct}]+");
		for (String w : q.toLowerCase(Locale.ROOT).replace('ё', 'е').trim().split("\\s+")) {
			if (w.isEmpty())
				continue;
			boolean found = false;
			for (String t : words)
				found |= t.startsWith(w);
			if (!found)
				return false;
		}
		return true;
	}

	static int age(String bdate) {
		String[] d = bdate == null ? new String[0] : bdate.split("\\.");
		if (d.length < 3)
			return -1;
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(d[2]);
		int m = now.get(Calendar.MONTH) + 1;
		if (m < Integer.parseInt(d[1]) || (m == Integer.parseInt(d[1]) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(d[0])))
			age--;
		return age;
	}

	static Object usersSearch(ApiServer s, Map<String, String> p, int uid) {
		String q = p.get("q") == null ? "" : p.get("q");
		int country = intParam(p, "country", 0), city = intParam(p, "city", 0), sex = intParam(p, "sex", 0);
		int from = intParam(p, "age_from", 0), to = intParam(p, "age_to", 0), status = intParam(p, "status", 0);
		if (sex < 0 || sex > 2)
			throw invalid("sex");
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> u : s.users.values()) {
			if (!matches(q, u.get("first_name") + " " + u.get("last_name")))
				continue;
			if ((country > 0 && num(u.get("country")) != country) || (city > 0 && num(u.get("city")) != city) || (sex > 0 && num(u.get("sex")) != sex)
					|| (status > 0 && num(u.get("relation")) != status))
				continue;
			int age = age((String) u.get("bdate"));
			if ((from > 0 || to > 0) && (age < 0 || (from > 0 && age < from) || (to > 0 && age > to)))
				continue;
			all.add(person(s, u, uid));
		}
		return s.page(all, p, 20);
	}

	static Object searchGetHints(ApiServer s, Map<String, String> p, int uid) {
		String q = req(p, "q");
		int limit = intParam(p, "limit", 9);
		if (limit < 0)
			throw invalid("limit");
		List<Object> r = new ArrayList<>();
		for (Map<String, Object> u : s.users.values())
			if (r.size() < limit && matches(q, u.get("first_name") + " " + u.get("last_name")))
				r.add(obj("type", "profile", "profile", person(s, u, uid)));
		for (Map<String, Object> g : s.groups.values())
			if (r.size() < limit && matches(q, (String) g.get("name")))
				r.add(obj("type", "group", "group", s.groupJson(g), "description", "event".equals(g.get("type")) ? "Мероприятие" : "page".equals(g.get("type")) ? "Публичная страница" : "Группа"));
		return r;
	}

	static Object databaseGetCountries(ApiServer s, Map<String, String> p) {
		boolean needAll = intParam(p, "need_all", 0) == 1;
		List<Object> all = new ArrayList<>();
		for (Object o : list(s.data, "countries")) {
			Map<String, Object> c = (Map<String, Object>) o;
			if (needAll || num(c.get("important")) == 1)
				all.add(obj("id", num(c.get("id")), "title", c.get("title")));
		}
		return s.page(all, p, 100);
	}

	static Object databaseGetCities(ApiServer s, Map<String, String> p) {
		// The need_all argument is not read here, so every city of the country that matches q is
		// returned, whereas the real database.getCities returns only the main cities unless
		// need_all is 1.
		int country = intParam(p, "country_id", 0);
		if (country <= 0)
			throw missing("country_id");
		String q = p.get("q");
		List<Object> all = new ArrayList<>();
		for (Object o : list(s.data, "cities")) {
			Map<String, Object> c = (Map<String, Object>) o;
			if (num(c.get("country_id")) == country && (empty(q) || matches(q, (String) c.get("title"))))
				all.add(obj("id", num(c.get("id")), "title", c.get("title")));
		}
		return s.page(all, p, 100);
	}

	static Object giftsGetCatalog(ApiServer s, Map<String, String> p, int uid) {
		if (!s.users.containsKey(intParam(p, "user_id", uid)))
			throw invalid("user_id");
		List<Object> r = new ArrayList<>();
		for (Object o : list(s.data, "gifts_catalog")) {
			Map<String, Object> c = (Map<String, Object>) o;
			List<Object> items = new ArrayList<>();
			for (Object i : list(c, "items")) {
				Map<String, Object> item = (Map<String, Object>) i;
				String thumb = s.abs(item.get("thumb"));
				items.add(obj("gift", obj("id", num(item.get("id")), "thumb_48", thumb, "thumb_96", thumb, "thumb_256", thumb), "price", num(item.get("price")),
						"price_str", num(item.get("price")) + " голосов"));
			}
			r.add(obj("name", c.get("name"), "title", c.get("title"), "items", items));
		}
		return r;
	}

	static Map<String, Object> groupItem(ApiServer s, Map<String, Object> g, int uid) {
		Map<String, Object> m = s.groupJson(g);
		Map<String, Object> admins = map(g, "admins");
		int level = num(admins.get(String.valueOf(uid)));
		m.put("is_admin", level > 0 ? 1 : 0);
		if (level > 0)
			m.put("admin_level", level);
		boolean member = contains(s.userList("user_groups", uid), num(g.get("id")));
		m.put("is_member", member ? 1 : 0);
		m.put("member_status", !member ? 0 : contains(s.userList("events_unsure", uid), num(g.get("id"))) ? 2 : 1);
		m.put("members_count", num(g.get("members_count")));
		if (g.get("start_date") != null)
			m.put("start_date", ((Number) g.get("start_date")).longValue());
		return m;
	}

	/**
	 * The real groups.get accepts a filter argument (for example, only communities the user
	 * administers, or only events); this stub ignores it and returns all of the user's
	 * communities.
	 */
	static Object groupsGet(ApiServer s, Map<String, String> p, int uid) {
		int owner = intParam(p, "user_id", uid);
		if (!s.users.containsKey(owner))
			throw invalid("user_id");
		boolean extended = intParam(p, "extended", 0) == 1;
		List<Object> all = new ArrayList<>();
		for (Object id : s.userList("user_groups", owner))
			if (s.groups.containsKey(num(id)))
				all.add(extended ? groupItem(s, s.groups.get(num(id)), uid) : num(id));
		return s.page(all, p, 1000);
	}

	/**
	 * Communities are matched by name only, and any type or sort argument the real groups.search
	 * accepts is ignored here.
	 */
	static Object groupsSearch(ApiServer s, Map<String, String> p, int uid) {
		String q = req(p, "q");
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> g : s.groups.values())
			if (num(g.get("is_closed")) != 2 && matches(q, (String) g.get("name")))
				all.add(groupItem(s, g, uid));
		return s.page(all, p, 20);
	}

	static Object groupsGetInvites(ApiServer s, Map<String, String> p, int uid) {
		List<Object> all = new ArrayList<>();
		for (Object o : s.userList("group_invites", uid)) {
			Map<String, Object> inv = (Map<String, Object>) o;
			if (s.groups.containsKey(num(inv.get("group_id")))) {
				Map<String, Object> m = groupItem(s, s.groups.get(num(inv.get("group_id"))), uid);
				m.put("invited_by", num(inv.get("invited_by")));
				all.add(m);
			}
		}
		Map<String, Object> page = s.page(all, p, 20);
		if (intParam(p, "extended", 0) == 1) {
			Map<Integer, Object> profiles = new LinkedHashMap<>();
			for (Object o : (List<Object>) page.get("items")) {
				int by = num(((Map<String, Object>) o).get("invited_by"));
				if (s.users.containsKey(by))
					profiles.put(by, s.userJson(s.users.get(by)));
			}
			page.put("profiles", new ArrayList<>(profiles.values()));
		}
		return page;
	}

	static Object groupsJoin(ApiServer s, Map<String, String> p, int uid) {
		int gid = Math.abs(intParam(p, "group_id", 0));
		Map<String, Object> g = s.groups.get(gid);
		if (g == null)
			throw invalid("group_id");
		boolean invited = contains(invites(s, uid), gid);
		if (num(g.get("is_closed")) == 2 && !invited)
			throw new ApiError(15, "Access denied: you are not invited");
		boolean notSure = intParam(p, "not_sure", 0) == 1;
		if (notSure && !"event".equals(g.get("type")))
			throw invalid("not_sure");
		removeInvite(s, uid, gid);
		if (!contains(s.userList("user_groups", uid), gid))
			s.userList("user_groups", uid).add(gid);
		removeId(s.userList("events_unsure", uid), gid);
		if (notSure)
			s.userList("events_unsure", uid).add(gid);
		return 1;
	}

	static Object groupsLeave(ApiServer s, Map<String, String> p, int uid) {
		int gid = Math.abs(intParam(p, "group_id", 0));
		if (!s.groups.containsKey(gid))
			throw invalid("group_id");
		boolean declined = removeInvite(s, uid, gid);
		boolean left = removeId(s.userList("user_groups", uid), gid);
		removeId(s.userList("events_unsure", uid), gid);
		if (!declined && !left)
			throw new ApiError(15, "Access denied: you are not a member");
		return 1;
	}

	static List<Object> invites(ApiServer s, int uid) {
		List<Object> ids = new ArrayList<>();
		for (Object o : s.userList("group_invites", uid))
			ids.add(num(((Map<String, Object>) o).get("group_id")));
		return ids;
	}

	static boolean removeInvite(ApiServer s, int uid, int gid) {
		List<Object> l = s.userList("group_invites", uid);
		for (int i = 0; i < l.size(); i++) {
			if (num(((Map<String, Object>) l.get(i)).get("group_id")) == gid) {
				l.remove(i);
				return true;
			}
		}
		return false;
	}
}
