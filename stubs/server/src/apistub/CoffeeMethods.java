// Stand-in for the social network's API: online state, wiki pages, conversation history and sending.
package apistub;

import java.util.*;

import static apistub.ApiServer.*;

@SuppressWarnings("unchecked")
class CoffeeMethods {
	static final int CHAT_PEER = 2000000000;

	static void register(ApiServer s) {
		// Only the stored online flag changes here, and it stays set until account.setOffline is
		// called, whereas the real method takes a voip argument and lets online status lapse after
		// a period of inactivity.
		s.methods.put("account.setOnline", (p, uid) -> {
			s.users.get(uid).put("online", 1);
			return 1;
		});
		s.methods.put("account.setOffline", (p, uid) -> {
			s.users.get(uid).put("online", 0);
			return 1;
		});
		s.methods.put("pages.get", (p, uid) -> {
			int owner = intParam(p, "owner_id", 0);
			int id = intParam(p, "page_id", 0);
			String title = p.get("title");
			if (id == 0 && empty(title))
				throw missing("page_id");
			for (Object o : list(s.data, "pages")) {
				Map<String, Object> pg = (Map<String, Object>) o;
				if (num(pg.get("owner_id")) == owner && (id != 0 ? num(pg.get("id")) == id : title.equals(pg.get("title"))))
					return obj("id", num(pg.get("id")), "owner_id", owner, "group_id", owner < 0 ? -owner : null, "title", pg.get("title"),
							"source", intParam(p, "need_source", 0) == 1 ? pg.get("text") : null, "html", intParam(p, "need_html", 0) == 1 ? pg.get("text") : null);
			}
			throw new ApiError(140, "Page not found");
		});
		s.methods.put("messages.getHistory", (p, uid) -> {
			int peer = peer(p);
			if (peer == 0)
				throw missing("user_id");
			List<Object> all = new ArrayList<>();
			for (Object o : s.userList("messages", uid)) {
				Map<String, Object> m = (Map<String, Object>) o;
				if (peer >= CHAT_PEER ? num(m.get("chat_id")) == peer - CHAT_PEER : m.get("chat_id") == null && num(m.get("user_id")) == peer)
					all.add(message(m, uid));
			}
			Collections.sort(all, (a, b) -> Long.compare(((Number) ((Map<String, Object>) b).get("date")).longValue(), ((Number) ((Map<String, Object>) a).get("date")).longValue()));
			if (intParam(p, "rev", 0) == 1)
				Collections.reverse(all);
			return s.page(all, p, 20);
		});
		s.methods.put("messages.send", (p, uid) -> {
			int peer = peer(p);
			if (peer == 0)
				throw missing("user_id");
			Map<String, Object> chat = peer >= CHAT_PEER ? chat(s, peer - CHAT_PEER) : null;
			if (peer < CHAT_PEER && !s.users.containsKey(peer))
				throw invalid("user_id");
			if (peer >= CHAT_PEER && (chat == null || !containsId(list(chat, "users"), uid)))
				throw invalid("chat_id");
			String text = p.get("message") == null ? "" : p.get("message");
			// Only the message text and the attachment count as content in this stub, while the
			// real messages.send also accepts forwarded messages or a sticker as the whole
			// message.
			if (empty(text) && empty(p.get("attachment")))
				throw missing("message");
			int id = 1;
			for (Object box : map(s.data, "messages").values())
				for (Object o : (List<Object>) box)
					id = Math.max(id, num(((Map<String, Object>) o).get("id")) + 1);
			long date = System.currentTimeMillis() / 1000;
			if (chat != null) {
				for (Object member : list(chat, "users"))
					s.userList("messages", num(member)).add(obj("id", id, "user_id", uid, "chat_id", num(chat.get("id")), "date", date, "out", num(member) == uid ? 1 : 0,
							"read_state", num(member) == uid ? 1 : 0, "important", 0, "body", text, "attachment", p.get("attachment")));
				return id;
			}
			s.userList("messages", uid).add(obj("id", id, "user_id", peer, "date", date, "out", 1, "read_state", 0, "important", 0, "body", text, "attachment", p.get("attachment")));
			dialog(s, uid, peer, obj("id", id, "user_id", peer, "date", date, "out", 1, "read_state", 0, "body", text, "attachment", p.get("attachment")));
			if (peer != uid) {
				s.userList("messages", peer).add(obj("id", id, "user_id", uid, "date", date, "out", 0, "read_state", 0, "important", 0, "body", text, "attachment", p.get("attachment")));
				dialog(s, peer, uid, obj("id", id, "user_id", uid, "date", date, "out", 0, "read_state", 0, "body", text, "attachment", p.get("attachment")));
			}
			return id;
		});
		s.methods.put("messages.getChat", (p, uid) -> {
			Map<String, Object> c = chat(s, intParam(p, "chat_id", 0));
			if (c == null || !containsId(list(c, "users"), uid))
				throw invalid("chat_id");
			return obj("id", num(c.get("id")), "type", "chat", "title", c.get("title"), "admin_id", num(c.get("admin_id")), "photo_100", s.abs(c.get("photo")), "users", chatUsers(s, c, p));
		});
		s.methods.put("messages.getChatUsers", (p, uid) -> {
			Map<String, Object> c = chat(s, intParam(p, "chat_id", 0));
			if (c == null || !containsId(list(c, "users"), uid))
				throw invalid("chat_id");
			return chatUsers(s, c, p);
		});
	}

	static int peer(Map<String, String> p) {
		int peer = intParam(p, "peer_id", 0);
		if (peer == 0)
			peer = intParam(p, "user_id", 0);
		if (peer == 0 && intParam(p, "chat_id", 0) != 0)
			peer = CHAT_PEER + intParam(p, "chat_id", 0);
		return peer;
	}

	static Map<String, Object> message(Map<String, Object> m, int uid) {
		int out = num(m.get("out"));
		return obj("id", num(m.get("id")), "date", ((Number) m.get("date")).longValue(), "out", out, "user_id", num(m.get("user_id")),
				"from_id", m.get("chat_id") != null ? num(m.get("user_id")) : out == 1 ? uid : num(m.get("user_id")), "chat_id", m.get("chat_id") == null ? null : num(m.get("chat_id")),
				"read_state", num(m.get("read_state")), "body", m.get("body"));
	}

	static void dialog(ApiServer s, int owner, int peer, Map<String, Object> last) {
		List<Object> dialogs = s.userList("dialogs", owner);
		for (Iterator<Object> it = dialogs.iterator(); it.hasNext(); )
			if (num(((Map<String, Object>) it.next()).get("user_id")) == peer)
				it.remove();
		dialogs.add(last);
	}

	static Map<String, Object> chat(ApiServer s, int id) {
		for (Object o : list(s.data, "chats"))
			if (num(((Map<String, Object>) o).get("id")) == id)
				return (Map<String, Object>) o;
		return null;
	}

	static boolean containsId(List<Object> l, int id) {
		for (Object o : l)
			if (num(o) == id)
				return true;
		return false;
	}

	static List<Object> chatUsers(ApiServer s, Map<String, Object> c, Map<String, String> p) {
		List<Object> r = new ArrayList<>();
		for (Object o : list(c, "users")) {
			Map<String, Object> u = s.users.get(num(o));
			if (u == null)
				continue;
			if (empty(p.get("fields")))
				r.add(num(o));
			else {
				Map<String, Object> j = s.userJson(u);
				j.put("invited_by", num(c.get("admin_id")));
				r.add(j);
			}
		}
		return r;
	}
}
