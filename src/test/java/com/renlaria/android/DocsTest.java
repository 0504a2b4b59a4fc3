package com.renlaria.android;

import static com.renlaria.android.ListsTest.findList;
import static com.renlaria.android.ListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.data.ApiApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DocsTest {

	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = AuthTest.startApiServer();
		Auth.setData("t-ivan-1", null, 1, false);
	}

	@After
	public void stop() {
		server.stop();
	}

	static ArrayList<String> texts(ListView list, int id) {
		ArrayList<String> r = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			r.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return r;
	}

	@Test
	public void gamesMenuListsInstalledAppsAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.open("GAMES");
		waitFor(() -> findList(main.findViewById(R.id.fragment_wrapper)) != null && texts(findList(main.findViewById(R.id.fragment_wrapper)), R.id.app_title).size() == 3);
		ListView list = findList(main.findViewById(R.id.fragment_wrapper));
		assertEquals("[Шахматы, Ферма, Слова]", texts(list, R.id.app_title).toString());

		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), list.getHeaderViewsCount() + 1, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("InstalledGameSettingsFragment", started.getStringExtra("class").replaceAll(".*\\.", ""));
		ApiApplication app = started.getBundleExtra("args").getParcelable("app");
		assertEquals("Ферма", app.title);
		FragmentWrapperActivity settings = Robolectric.buildActivity(FragmentWrapperActivity.class, started).setup().get();
		assertEquals("Ферма", ((TextView) settings.findViewById(R.id.profile_name)).getText().toString());
	}
}
