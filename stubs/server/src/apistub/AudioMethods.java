// Stand-in for the social network's audio methods: audio.get, search, delete, edit, add, getRecommendations (the tracks' files are placeholders in img/).
package apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static apistub.ApiServer.*;

@SuppressWarnings("unchecked")
class AudioMethods {

	static void register(ApiServer s) {
		s.methods.put("audio.get", (p, uid) -> {
			int owner = intParam(p, "owner_id", uid);
			if (owner > 0 ? !s.users.containsKey(owner) : !s.groups.containsKey(-owner))
				throw invalid("owner_id");
			return s.page(items(s, tracks(s, owner)), p, 6000);
		});
		s.methods.put("audio.search", (p, uid) -> {
			String q = req(p, "q").trim().toLowerCase(Locale.ROOT);
			List<Object> found = new ArrayList<>();
			for (Map<String, Object> t : all(s))
				if ((t.get("artist") + " " + t.get("title")).toLowerCase(Locale.ROOT).contains(q) || (t.get("title") + " " + t.get("artist")).toLowerCase(Locale.ROOT).contains(q))
					found.add(t);
			return s.page(items(s, found), p, 30);
		});
		s.methods.put("audio.delete", (p, uid) -> {
			Map<String, Object> t = own(s, p, uid);
			// Removes the track from the in-memory data only; the data files are never rewritten,
			// so the track comes back on the next start, unlike a real deletion.
			tracks(s, uid).remove(t);
			return 1;
		});
		s.methods.put("audio.edit", (p, uid) -> {
			Map<String, Object> t = own(s, p, uid);
			// Edits, like deletions, last only while the server runs.
			if (p.get("artist") != null)
				t.put("artist", p.get("artist"));
			if (p.get("title") != null)
				t.put("title", p.get("title"));
			return num(t.get("lyrics_id"));
		});
		s.methods.put("audio.getRecommendations", (p, uid) -> {
			String target = p.get("target_audio");
			List<Object> found = new ArrayList<>();
			if (target == null) {
				for (Object o : tracks(s, intParam(p, "user_id", uid)))
					similar(s, (Map<String, Object>) o, found);
			} else {
				String[] ids = target.split("_");
				if (ids.length != 2)
					throw invalid("target_audio");
				Map<String, Object> t = find(s, parseId(ids[0], "target_audio"), parseId(ids[1], "target_audio"));
				if (t == null)
					throw invalid("target_audio");
				similar(s, t, found);
			}
			return s.page(items(s, found), p, 100);
		});
	}

	static List<Object> tracks(ApiServer s, int owner) {
		return s.userList("audio", owner);
	}

	static List<Map<String, Object>> all(ApiServer s) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Object l : map(s.data, "audio").values())
			for (Object t : (List<Object>) l)
				r.add((Map<String, Object>) t);
		return r;
	}

	static Map<String, Object> find(ApiServer s, int owner, int id) {
		for (Object o : tracks(s, owner))
			if (num(((Map<String, Object>) o).get("id")) == id)
				return (Map<String, Object>) o;
		return null;
	}

	static Map<String, Object> own(ApiServer s, Map<String, String> p, int uid) {
		int owner = intParam(p, "owner_id", uid);
		if (owner != uid)
			throw new ApiError(15, "Access denied");
		Map<String, Object> t = find(s, owner, intParam(p, "audio_id", 0));
		if (t == null)
			throw invalid("audio_id");
		return t;
	}

	// Tracks of the same artist first, then of the same genre; never the track itself.
	static void similar(ApiServer s, Map<String, Object> t, List<Object> found) {
		List<Object> genre = new ArrayList<>();
		for (Map<String, Object> o : all(s)) {
			if (o == t || found.contains(o))
				continue;
			if (String.valueOf(o.get("artist")).equalsIgnoreCase(String.valueOf(t.get("artist"))))
				found.add(o);
			else if (num(o.get("genre_id")) == num(t.get("genre_id")))
				genre.add(o);
		}
		for (Object o : genre)
			if (!found.contains(o))
				found.add(o);
	}

	static List<Object> items(ApiServer s, List<?> tracks) {
		List<Object> r = new ArrayList<>();
		for (Object o : tracks) {
			Map<String, Object> t = (Map<String, Object>) o;
			r.add(obj("id", num(t.get("id")), "owner_id", num(t.get("owner_id")), "artist", t.get("artist"), "title", t.get("title"),
					"duration", num(t.get("duration")), "url", s.abs(t.get("url")), "genre_id", num(t.get("genre_id"))));
		}
		return r;
	}
}
