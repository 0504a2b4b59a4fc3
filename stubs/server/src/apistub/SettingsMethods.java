// Stand-in for the social network's API server: board topics and their comments.
package apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apistub.ApiServer.*;

@SuppressWarnings("unchecked")
class SettingsMethods {

	static void register(ApiServer s) {
		s.methods.put("board.getTopics", (p, uid) -> {
			List<String> ids = split(p.get("topic_ids"));
			List<Object> all = new ArrayList<>();
			for (Object o : topics(s, p)) {
				Map<String, Object> t = (Map<String, Object>) o;
				// The result lacks the default_order and can_add_topics fields that the real
				// method adds beside the items.
				if (ids.isEmpty() || ids.contains(String.valueOf(num(t.get("id")))))
					all.add(obj("id", num(t.get("id")), "title", t.get("title"), "created", t.get("created"), "created_by", t.get("created_by"),
							"updated", t.get("updated"), "updated_by", t.get("updated_by"), "is_closed", num(t.get("is_closed")), "is_fixed", num(t.get("is_fixed")),
							"comments", list(t, "comments").size()));
			}
			return s.page(all, p, 40);
		});
		s.methods.put("board.getComments", (p, uid) -> {
			int tid = parseId(req(p, "topic_id"), "topic_id");
			Map<String, Object> topic = null;
			for (Object o : topics(s, p))
				if (num(((Map<String, Object>) o).get("id")) == tid)
					topic = (Map<String, Object>) o;
			if (topic == null)
				throw invalid("topic_id");
			Map<String, Object> page = s.page(new ArrayList<>(list(topic, "comments")), p, 20);
			if (intParam(p, "extended", 0) == 1) {
				List<Object> profiles = new ArrayList<>();
				List<Object> groups = new ArrayList<>();
				List<Integer> seen = new ArrayList<>();
				for (Object o : (List<Object>) page.get("items")) {
					int from = num(((Map<String, Object>) o).get("from_id"));
					if (seen.contains(from))
						continue;
					seen.add(from);
					if (from > 0 && s.users.containsKey(from))
						profiles.add(s.userJson(s.users.get(from)));
					else if (from < 0 && s.groups.containsKey(-from))
						groups.add(s.groupJson(s.groups.get(-from)));
				}
				page.put("profiles", profiles);
				page.put("groups", groups);
			}
			return page;
		});
	}

	static List<Object> topics(ApiServer s, Map<String, String> p) {
		int gid = Math.abs(parseId(req(p, "group_id"), "group_id"));
		if (!s.groups.containsKey(gid))
			throw invalid("group_id");
		return list(map(s.data, "board"), String.valueOf(gid));
	}
}
