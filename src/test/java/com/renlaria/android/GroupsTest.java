/*
 * Tests the groups list reached from the side menu, including local filtering, global search with
 * paging and the empty result, along with the group invitation screen. The main list and the
 * invitation actions are checked both in the UI and on the local API server, queried directly
 * through PeopleTest.api. groupsScreen is reused to confirm that an accepted invitation shows up
 * in the user's groups.
 */
package com.renlaria.android;

import static com.renlaria.android.ListsTest.content;
import static com.renlaria.android.ListsTest.listOf;
import static com.renlaria.android.ListsTest.open;
import static com.renlaria.android.ListsTest.waitFor;
import static com.renlaria.android.PeopleTest.api;
import static com.renlaria.android.PeopleTest.clickMenu;
import static com.renlaria.android.PeopleTest.names;
import static com.renlaria.android.PeopleTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.renlaria.android.fragments.GroupInvitationsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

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

	static MainActivity groupsScreen() throws Exception {
		// Opens the screen through the side menu and waits for more than one row, which shows that
		// loading has produced content.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickMenu(main, "Группы");
		waitFor(() -> listOf(main).getAdapter().getCount() > 1);
		return main;
	}

	static int memberStatus(int gid) throws Exception {
		// Scans groups.get (extended) linearly for the id. It returns 0 when the group is absent,
		// which cannot be told apart from a member_status of 0.
		JSONArray items = api("groups.get", "extended", "1").getJSONObject("response").getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getInt("id") == gid)
				return items.getJSONObject(i).getInt("member_status");
		return 0;
	}

	@Test
	public void menuListsUsersGroupsFilterAddsGlobalResultsAndTapOpensGroup() throws Exception {
		MainActivity main = groupsScreen();
		ListView list = listOf(main);
		assertEquals(Arrays.asList("Клуб любителей кофе", "Новости Москвы", "Встреча выпускников 2015", "Закрытый клуб", "Фотография", "Субботник во дворе", "Книжный клуб"), names(list));
		// Row 3 is a closed group and row 1 a public page, each with its own subtext.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Закрытая группа", ((TextView) row.findViewById(R.id.flist_item_subtext)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("Публичная страница", ((TextView) row.findViewById(R.id.flist_item_subtext)).getText().toString());

		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search).getActionView();
		search.setQuery("фото", false);
		// Three rows are the search header, the single local match and the global header, followed
		// by 11 global results.
		waitFor(() -> names(list).size() == 3 + 11);
		assertEquals(Arrays.asList("Результаты поиска", "Фотография", "Глобальный поиск"), names(list).subList(0, 3));
		// The list-changed broadcast makes the screen reload, and the filtered view must survive
		// the reload unchanged.
		VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.GROUP_LIST_CHANGED"), "com.renlaria.android.permission.ACCESS_DATA");
		waitFor(() -> names(list).size() == 3 + 11);
		assertEquals(Arrays.asList("Результаты поиска", "Фотография", "Глобальный поиск"), names(list).subList(0, 3));

		search.setQuery("клуб", false);
		waitFor(() -> names(list).contains("Глобальный поиск"));
		ArrayList<String> rows = names(list);
		assertEquals(Arrays.asList("Результаты поиска", "Клуб любителей кофе", "Закрытый клуб", "Книжный клуб", "Глобальный поиск"), rows.subList(0, 5));
		// The first page of global results holds 50 rows. Selecting near the end on each poll
		// triggers loading the next page until there are 100.
		assertEquals(50, rows.size() - 5);
		waitFor(() -> {
			list.setSelection(list.getAdapter().getCount() - 2);
			return names(list).size() - 5 == 100;
		});

		search.setQuery("Ъъъ", false);
		// A query with no matches empties the list and shows the "nothing found" text.
		waitFor(() -> names(list).isEmpty() && ListsTest.shownEmptyView(list.getRootView()) != null);
		assertEquals("Ничего не найдено", ListsTest.shownEmptyView(list.getRootView()).getText().toString());

		search.setQuery("", false);
		// With the query cleared, position 6 opens ProfileFragment with the group's negative id,
		// -9.
		list.performItemClick(null, 6, 0);
		IntentForResult started = AuthTest.next(main, FragmentWrapperActivity.class);
		assertTrue(started.intent.getStringExtra("class").endsWith("ProfileFragment"));
		assertEquals(-9, started.intent.getBundleExtra("args").getInt("id"));
	}

	@Test
	public void invitationsAcceptUnsureAndDeclineReachTheServer() throws Exception {
		FragmentWrapperActivity a = open("GroupInvitationsFragment", new Bundle());
		GroupInvitationsFragment f = (GroupInvitationsFragment) content(a);
		waitFor(() -> f.loaded);
		ListView list = listOf(a);
		assertEquals(Arrays.asList("Концерт в парке", "Частный клуб шахматистов", "Кулинарные рецепты"), names(list));
		// A 4000 px layout attaches every invitation row, so rowWith can find each one.
		list.layout(0, 0, 480, 4000);
		View page = rowWith(list, R.id.friend_req_name, "Кулинарные рецепты");
		assertEquals("Алексей Кузнецов приглашает вас", ((TextView) page.findViewById(R.id.friend_req_info)).getText().toString());
		// This invitation has no second add button, while the event row below uses it.
		assertEquals(View.GONE, page.findViewById(R.id.friend_req_btn_add2).getVisibility());
		page.findViewById(R.id.friend_req_btn_add).performClick();
		assertEquals("Заявка принята", PeopleTest.resultText(page));
		View event = rowWith(list, R.id.friend_req_name, "Концерт в парке");
		event.findViewById(R.id.friend_req_btn_add2).performClick();
		View closed = rowWith(list, R.id.friend_req_name, "Частный клуб шахматистов");
		closed.findViewById(R.id.friend_req_btn_decline).performClick();
		assertEquals("Заявка отклонена", PeopleTest.resultText(closed));
		waitFor(() -> {
			try {
				JSONObject invites = api("groups.getInvites").getJSONObject("response");
				// Any exception while querying counts as "not yet" and the poll retries. It passes
				// once the three statuses match and no invitations remain.
				return memberStatus(10) == 1 && memberStatus(6) == 2 && memberStatus(7) == 0 && invites.getInt("count") == 0;
			} catch (Exception x) {
				return false;
			}
		});

		MainActivity main = groupsScreen();
		// The accepted group must now appear in the user's own groups list.
		waitFor(() -> names(listOf(main)).contains("Кулинарные рецепты"));
	}
}
