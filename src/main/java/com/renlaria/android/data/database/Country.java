package com.renlaria.android.data.database;

import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

import java.util.ArrayList;

public class Country {

	public int id;
	public String name;
	public boolean important;

	private static VKList<Country> importantList, allList;

	public Country() {
	}

	public Country(JSONObject o) {
		id = o.optInt("id");
		name = o.optString("title");
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The countries for a picker: an entry with id 0 titled noneTitle (when given), then the important
	 * ones (in bold) and then all of them. Loaded from the server once per session; the caller waits.
	 */
	public static ArrayList<Country> getCountries(boolean withImportant, boolean withAll, String noneTitle) {
		if (importantList == null || allList == null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					importantList = new ListAPIRequest<>("database.getCountries", Country.class).param("need_all", 0).execSyncWithResult();
					allList = new ListAPIRequest<>("database.getCountries", Country.class).param("need_all", 1).param("count", 1000).execSyncWithResult();
				}
			});
			t.start();
			try {
				t.join();
			} catch (InterruptedException ignore) {
			}
		}
		ArrayList<Country> r = new ArrayList<>();
		if (noneTitle != null) {
			Country none = new Country();
			none.name = noneTitle;
			r.add(none);
		}
		if (withImportant && importantList != null) {
			for (Country c : importantList) {
				c.important = true;
				r.add(c);
			}
		}
		if (withAll && allList != null)
			r.addAll(allList);
		return r;
	}
}
