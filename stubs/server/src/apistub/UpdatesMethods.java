// Stand-in for the social network's API server: account info and counters, important messages, recent stickers, read marks.
package apistub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static apistub.ApiServer.*;

@SuppressWarnings("unchecked")
class UpdatesMethods {

	static Map<String, Object> country(ApiServer s, int id) {
		for (Object o : list(s.data, "countries"))
			if (num(((Map<String, Object>) o).get("id")) == id)
				return obj("id", id, "title", ((Map<String, Object>) o).get("title"));
		return null;
	}

	static void register(ApiServer s) {
		s.methods.put("account.getProfileInfo", (p, uid) -> {
			Map<String, Object> u = s.users.get(uid);
			// Only names, sex, status and country come back here; the real method also gives
			// fields such as the birth date and home town.
			return obj("first_name", u.get("first_name"), "last_name", u.get("last_name"), "screen_name", u.get("screen_name"), "sex", num(u.get("sex")),
					"status", u.get("status") == null ? "" : u.get("status"), "country", country(s, num(u.get("country"))));
		});
		s.methods.put("account.getInfo", (p, uid) -> {
			Map<String, Object> info = s.userMap("account_info", uid);
			List<String> fields = split(p.get("fields"));
			Map<String, Object> r = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : info.entrySet())
				if (fields.isEmpty() || fields.contains(e.getKey()))
					r.put(e.getKey(), e.getKey().equals("support_url") ? s.abs(e.getValue()) : e.getValue());
			return r;
		});
		s.methods.put("account.getCounters", (p, uid) -> {
			List<String> filter = split(p.get("filter"));
			int unread = 0;
			for (Object o : s.userList("dialogs", uid)) {
				Map<String, Object> d = (Map<String, Object>) o;
				if (num(d.get("out")) == 0 && num(d.get("read_state")) == 0)
					unread++;
			}
			// Only friends, messages and groups are counted here, while the real method also has
			// counters such as photos, videos and notifications.
			Map<String, Object> all = new LinkedHashMap<>();
			all.put("friends", s.userList("friend_requests", uid).size());
			all.put("messages", unread);
			all.put("groups", s.userList("group_invites", uid).size());
			Map<String, Object> r = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : all.entrySet())
				if ((filter.isEmpty() || filter.contains(e.getKey())) && num(e.getValue()) > 0)
					r.put(e.getKey(), e.getValue());
			return r.isEmpty() ? new ArrayList<Object>() : r;
		});
		s.methods.put("messages.get", (p, uid) -> {
			int filters = intParam(p, "filters", 0);
			boolean out = intParam(p, "out", 0) == 1;
			List<Object> all = new ArrayList<>();
			int unread = 0;
			for (Object o : s.userList("messages", uid)) {
				Map<String, Object> m = (Map<String, Object>) o;
				if ((num(m.get("out")) == 1) != out || ((filters & 1) != 0 && num(m.get("read_state")) == 1) || ((filters & 8) != 0 && num(m.get("important")) == 0))
					continue;
				all.add(messageJson(m));
				if (num(m.get("read_state")) == 0)
					unread++;
			}
			Collections.sort(all, (a, b) -> Long.compare(((Number) ((Map<String, Object>) b).get("date")).longValue(), ((Number) ((Map<String, Object>) a).get("date")).longValue()));
			Map<String, Object> r = s.page(all, p, 20);
			int offset = intParam(p, "offset", 0);
			if (offset > 0)
				r.put("skipped", Math.min(offset, all.size()));
			if (unread > 0)
				r.put("unread", unread);
			return r;
		});
		s.methods.put("messages.markAsImportant", (p, uid) -> {
			List<String> ids = split(p.get("message_ids"));
			if (ids.isEmpty())
				throw missing("message_ids");
			int important = intParam(p, "important", -1);
			if (important != 0 && important != 1)
				throw invalid("important");
			List<Object> changed = new ArrayList<>();
			for (String id : ids) {
				int mid = parseId(id, "message_ids");
				for (Object o : s.userList("messages", uid)) {
					Map<String, Object> m = (Map<String, Object>) o;
					if (num(m.get("id")) == mid && num(m.get("important")) != important) {
						m.put("important", important);
						changed.add(mid);
					}
				}
			}
			return changed;
		});
		s.methods.put("messages.getRecentStickers", (p, uid) -> obj("sticker_ids", new ArrayList<>(s.userList("recent_stickers", uid))));
		s.methods.put("messages.markAsRead", (p, uid) -> {
			int peer = intParam(p, "peer_id", 0);
			List<String> ids = split(p.get("message_ids"));
			if (peer == 0 && ids.isEmpty())
				throw missing("peer_id");
			List<Integer> mids = new ArrayList<>();
			for (String id : ids)
				mids.add(parseId(id, "message_ids"));
			for (String section : new String[]{"messages", "dialogs"})
				for (Object o : s.userList(section, uid)) {
					Map<String, Object> m = (Map<String, Object>) o;
					if (num(m.get("out")) == 0 && (num(m.get("user_id")) == peer || mids.contains(num(m.get("id")))))
						m.put("read_state", 1);
				}
			return 1;
		});
	}

	static Map<String, Object> messageJson(Map<String, Object> m) {
		return obj("id", num(m.get("id")), "date", ((Number) m.get("date")).longValue(), "out", num(m.get("out")), "user_id", num(m.get("user_id")),
				"read_state", num(m.get("read_state")), "important", num(m.get("important")), "title", " ... ", "body", m.get("body"));
	}
}
