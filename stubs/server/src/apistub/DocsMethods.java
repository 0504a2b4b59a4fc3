// Stand-in for the social network's API server: apps, documents, sticker store and feedback methods.
package apistub;

import java.util.*;

@SuppressWarnings("unchecked")
class DocsMethods {

	static void register(ApiServer s) {
		s.methods.put("apps.getCatalog", (p, uid) -> appsGetCatalog(s, p, uid));
	}

	static Object appsGetCatalog(ApiServer s, Map<String, String> p, int uid) {
		String filter = ApiServer.req(p, "filter");
		List<Object> apps = new ArrayList<>();
		for (Object o : ApiServer.list(s.data, "apps")) {
			Map<String, Object> a = (Map<String, Object>) o;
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
