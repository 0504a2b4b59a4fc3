/*
 * Robolectric tests drive the people screens (friend requests, quick search, user browsing with
 * paging, birthdays and friend pickers) against a local API server, then check both the rows shown
 * and what changed on the server. Each test gets a fresh server in start and shuts it down in
 * stop; serverWith swaps in a new one with extra data partway through a test. The helpers names,
 * rowWith, headers and title read text back out of adapter views. The helpers api and ids turn
 * server replies into id lists, so waitFor loops can poll until an asynchronous screen action has
 * reached the server.
 */
package com.renlaria.android;

import static com.renlaria.android.ListsTest.content;
import static com.renlaria.android.ListsTest.listOf;
import static com.renlaria.android.ListsTest.open;
import static com.renlaria.android.ListsTest.rowTexts;
import static com.renlaria.android.ListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.fragments.BirthdaysFragment;
import com.renlaria.android.fragments.BrowseUsersFragment;
import com.renlaria.android.fragments.FriendRequestsFragment;
import com.renlaria.android.fragments.IncomingFriendRequestsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * Reassigned by serverWith, so stop shuts down whichever server the test ended with.
	 */
	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = AuthTest.startApiServer();
		// Auth data is set only after the server is up and before any test builds an activity or
		// calls api.
		Auth.setData("t-ivan-1", null, 1, false);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** A call to the stand-in as the signed-in user, to see what the screens changed there. */
	static JSONObject api(String method, String... params) {
		// parse hands back the raw reply, so callers dig into "response" themselves.
		VKAPIRequest<JSONObject> r = new VKAPIRequest<JSONObject>(method) {
			@Override
			public JSONObject parse(JSONObject o) {
				return o;
			}
		};
		// params are read as name/value pairs: api("friends.getRequests", "extended", "1") sets
		// extended=1, and an odd count runs past the array end.
		for (int i = 0; i < params.length; i += 2)
			r.param(params[i], params[i + 1]);
		// Runs synchronously on the test thread, which is why it can be polled inside waitFor.
		return r.execSyncWithResult();
	}

	/**
	 * With a null key each item is read as a plain int, as in a friends.get list; otherwise each
	 * item is an object and the int under key is taken, as with user_id in extended request lists.
	 */
	static ArrayList<Integer> ids(JSONArray items, String key) throws Exception {
		ArrayList<Integer> r = new ArrayList<>();
		for (int i = 0; i < items.length(); i++)
			r.add(key == null ? items.getInt(i) : items.getJSONObject(i).getInt(key));
		return r;
	}

	static void clickMenu(MainActivity main, String title) {
		ListView menu = main.findViewById(R.id.left_menu);
		// The row position comes from the menu's title list, so the title must match the shown
		// text exactly.
		int pos = MenuTest.menuTitles(main).indexOf(title);
		menu.performItemClick(null, pos, menu.getAdapter().getItemId(pos));
		// Idling the main looper runs the click handler and fragment transaction, so callers can
		// look up the new fragment by tag straight after.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The names in the list's rows: people's, "show all" rows' and section headers' texts. */
	static ArrayList<String> names(ListView list) {
		// Each position is inflated fresh with a null convertView, so this works without any
		// layout pass; a single row may add several strings, one for each of the three text ids it
		// contains.
		ArrayList<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[]{R.id.friend_req_name, R.id.flist_item_text, R.id.text})
				if (row.findViewById(id) != null)
					r.add(((TextView) row.findViewById(id)).getText().toString());
			if (row instanceof TextView)
				r.add(((TextView) row).getText().toString());
		}
		return r;
	}

	static View rowWith(ListView list, int id, String text) {
		// Only laid-out children are searched, which is why callers first lay the list out tall
		// enough to hold every row; null when no child matches.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		return null;
	}

	static String resultText(View row) {
		return ((TextView) row.findViewById(R.id.friend_req_result_text)).getText().toString();
	}

	@Test
	public void friendsMenuShowsRequestsAndAcceptDeclineReachTheServer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickMenu(main, "Друзья");
		FriendRequestsFragment f = (FriendRequestsFragment) main.getFragmentManager().findFragmentByTag("FRIENDS");
		// The fragment loads asynchronously; rows are read only after its loaded flag turns true.
		waitFor(() -> f.loaded);
		ListView list = listOf(main);
		ArrayList<String> rows = names(list);
		// Only the first 11 rows are fixed: a recommendations section and a requests section, each
		// ending in its "show all" row, then the header of the possible-friends section.
		assertEquals(java.util.Arrays.asList("Рекомендации", "Светлана Макарова", "Роман Орлов", "Елена Васильева", "Показать все рекомендации", "Заявки в друзья",
				"Андрей Волков", "Анна Семёнова", "Павел Лебедев", "Показать все заявки", "Возможные друзья"), rows.subList(0, 11));
		// A 4000-pixel-high layout turns every adapter row into a child view, so rowWith can find
		// it and its buttons can be clicked.
		list.layout(0, 0, 480, 4000);
		View req = rowWith(list, R.id.friend_req_name, "Андрей Волков");
		req.findViewById(R.id.friend_req_btn_add).performClick();
		// The result text appears right after the click, before the server has answered; the
		// server side is checked by the wait below.
		assertEquals("Заявка принята", resultText(req));
		View req2 = rowWith(list, R.id.friend_req_name, "Анна Семёнова");
		req2.findViewById(R.id.friend_req_btn_decline).performClick();
		assertEquals("Заявка отклонена", resultText(req2));
		waitFor(() -> {
			// Both changes must land: 101 becomes a friend after the accept and 102 leaves the
			// incoming requests after the decline.
			try {
				return ids(api("friends.get").getJSONObject("response").getJSONArray("items"), null).contains(101)
						&& !ids(api("friends.getRequests", "extended", "1").getJSONObject("response").getJSONArray("items"), "user_id").contains(102);
			} catch (Exception x) {
				return false;
			}
		});

		// The "show all requests" row is found by its index in the earlier names list and clicked
		// with id -2.
		list.performItemClick(null, rows.indexOf("Показать все заявки"), -2);
		IntentForResult started = AuthTest.next(main, FragmentWrapperActivity.class);
		assertTrue(started.intent.getStringExtra("class").endsWith("IncomingFriendRequestsFragment"));
		// Robolectric records the started intent but does not launch it, so the wrapper activity
		// is built from that intent by hand.
		FragmentWrapperActivity all = Robolectric.buildActivity(FragmentWrapperActivity.class, started.intent).setup().get();
		IncomingFriendRequestsFragment inc = (IncomingFriendRequestsFragment) content(all);
		waitFor(() -> inc.loaded);
		// With one request accepted and one declined earlier, three remaining requests are listed.
		assertEquals(java.util.Arrays.asList("Павел Лебедев", "Ксения Егорова", "Николай Новиков"), names(listOf(all)));
		// A bare RoboMenuItem reaches the fragment's option handler; the wait below proves its
		// effect by polling until the server's request count is zero.
		inc.onOptionsItemSelected(new RoboMenuItem());
		waitFor(() -> {
			try {
				return api("friends.getRequests").getJSONObject("response").getInt("count") == 0;
			} catch (Exception x) {
				return false;
			}
		});
	}

	@Test
	public void quickSearchShowsFriendsAtOnceServerHintsAndExtendedSearch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickMenu(main, "Поиск");
		// The search menu item starts QuickSearchActivity rather than swapping a fragment, so that
		// activity is taken from the next started intent.
		QuickSearchActivity qs = AuthTest.start(QuickSearchActivity.class, AuthTest.next(main, QuickSearchActivity.class));
		ListView list = listOf(qs);
		// The friend list loads in the background; retyping the empty query on every poll re-runs
		// the filter until a friend shows up.
		waitFor(() -> { AuthTest.type(qs, R.id.quick_search_box, ""); return rowTexts(list).contains("Мария Смирнова"); });
		AuthTest.type(qs, R.id.quick_search_box, "мар");
		// The partial query matches a friend locally, so the match is the first row at once, with
		// no wait for the server.
		assertEquals("Мария Смирнова", rowTexts(list).get(0));
		AuthTest.type(qs, R.id.quick_search_box, "Волков");
		// Server hints arrive asynchronously under the global search row, so this waits for both.
		waitFor(() -> rowTexts(list).contains("Глобальный поиск") && rowTexts(list).contains("Андрей Волков"));
		ArrayList<String> rows = rowTexts(list);
		int ext = rows.indexOf("Расширенный поиск");
		// The extended-search row must sit above the server results, since its index is compared
		// with a result row's index.
		assertTrue(ext < rows.indexOf("Андрей Волков"));
		list.performItemClick(null, ext, list.getAdapter().getItemId(ext));
		IntentForResult started = AuthTest.next(qs, FragmentWrapperActivity.class);
		assertTrue(started.intent.getStringExtra("class").endsWith("BrowseUsersFragment"));
		// The typed query is handed on as the "q" argument of BrowseUsersFragment.
		assertEquals("Волков", started.intent.getBundleExtra("args").getString("q"));
	}

	@Test
	public void browseUsersParamsNarrowResultsAndAddFollows() throws Exception {
		FragmentWrapperActivity a = open("BrowseUsersFragment", new Bundle());
		ListView list = listOf(a);
		waitFor(() -> rowTexts(list).contains("Сейчас на сайте"));
		BrowseUsersFragment f = (BrowseUsersFragment) content(a);
		android.view.ViewGroup content = (android.view.ViewGroup) f.getView();
		// The search-parameters button is the last child of the fragment's root view.
		TextView paramsBtn = (TextView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("Параметры поиска", paramsBtn.getText().toString());
		paramsBtn.performClick();
		a.findViewById(R.id.gender_male).performClick();
		((android.widget.Spinner) a.findViewById(R.id.country_spinner)).setSelection(1);
		// With the parameters panel open, back is consumed (true) and the filters are applied
		// instead of leaving the screen.
		assertTrue(f.onBackPressed());
		// The same search run directly with country=1 and sex=2 gives the results the screen
		// should show after the male and second-country choices.
		JSONObject expected = api("users.search", "country", "1", "sex", "2");
		String narrowed = found(a, expected);
		waitFor(() -> rowTexts(list).contains(narrowed));
		// One extra row for the count header: a count of 3 means 4 rows. This holds only while all
		// results fit on one page.
		assertEquals(expected.getJSONObject("response").getInt("count") + 1, rowTexts(list).size());

		JSONArray items = expected.getJSONObject("response").getJSONArray("items");
		int pos = 0;
		// Skips user 1 and anyone with a non-zero friend_status, so the chosen user can still
		// receive a request.
		while (items.getJSONObject(pos).getInt("id") == 1 || items.getJSONObject(pos).getInt("friend_status") != 0)
			pos++;
		int first = items.getJSONObject(pos).getInt("id");
		list.layout(0, 0, 480, 8000);
		// Child pos + 1 because row 0 is the count header; the click on flist_item_online must
		// produce an outgoing request to that user.
		list.getChildAt(pos + 1).findViewById(R.id.flist_item_online).performClick();
		waitFor(() -> {
			try {
				return ids(api("friends.getRequests", "out", "1").getJSONObject("response").getJSONArray("items"), null).contains(first);
			} catch (Exception x) {
				return false;
			}
		});

		// The search text field is found through the platform's own search_src_text id and cleared
		// before a new query is set.
		AuthTest.type(a, a.getResources().getIdentifier("search_src_text", "id", "android"), "");
		android.widget.SearchView sv = (android.widget.SearchView) a.getActionBar().getCustomView();
		sv.setQuery("Ъъъ", true);
		// A query with no matches must leave the list empty and show the empty view.
		waitFor(() -> rowTexts(list).isEmpty() && ListsTest.shownEmptyView(list.getRootView()) != null);
		assertEquals("Ничего не найдено", ListsTest.shownEmptyView(list.getRootView()).getText().toString());
	}

	static String found(Activity a, JSONObject search) throws Exception {
		// The count is both the plural selector and the format argument, so a count of 3 yields
		// the form for 3 with "3" inserted.
		int n = search.getJSONObject("response").getInt("count");
		return a.getResources().getQuantityString(R.plurals.people_found, n, n);
	}

	static String day(int plus) {
		// Adding days past the month's end rolls into the next month; the result is day and
		// 1-based month joined by a dot, without zero padding or year.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, plus);
		return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1);
	}

	/** Restarts the stand-in with the given data merged into its own. */
	void serverWith(String more) throws Exception {
		// The old server is stopped first; the new one gets a free port (0), so its URL changes
		// and is written to the api_server preference.
		server.stop();
		Path dir = Files.createTempDirectory("people");
		// Every .json file from stubs/server is copied into a fresh temporary directory, so the
		// copies never collide with existing files and the shared stub data stays untouched.
		for (File f : new File("stubs/server").listFiles())
			if (f.getName().endsWith(".json"))
				Files.copy(f.toPath(), dir.resolve(f.getName()));
		Files.write(dir.resolve("data-zz-test.json"), more.getBytes(StandardCharsets.UTF_8));
		server = ApiServer.start(0, dir.resolve("data.json").toString());
		SPGet.DEF().edit().putString("api_server", server.getUrl()).commit();
	}

	@Test
	public void browseUsersPagesInOrderAndANewSearchReplacesTheOld() throws Exception {
		StringBuilder many = new StringBuilder("{\"users\": [");
		// 250 users with ids 1001 to 1250 all match the query, giving five pages of 50.
		for (int i = 1; i <= 250; i++)
			many.append(i > 1 ? ", " : "").append("{\"id\": ").append(1000 + i).append(", \"first_name\": \"Тест\", \"last_name\": \"Номер").append(i).append("\", \"photo\": \"img/u2.png\"}");
		serverWith(many.append("]}").toString());
		Bundle args = new Bundle();
		args.putString("q", "Тест");
		FragmentWrapperActivity a = open("BrowseUsersFragment", args);
		ListView list = listOf(a);
		// 51 rows are the count header plus the first page of 50.
		waitFor(() -> rowTexts(list).size() == 51);
		// The list's scroll listener is read by reflection so that reaching the end can be
		// simulated without real scrolling.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// The end is reached, and reached again while the next page is still loading.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		waitFor(() -> {
			scroll.onScroll(list, 0, list.getCount(), list.getCount());
			// Scrolling to the end is repeated until 201 rows (header plus four pages) are shown.
			return rowTexts(list).size() >= 201;
		});
		// Rows 151 to 200 must equal the server's page at offset 150; the shift by one is the
		// header. A page loaded twice or out of order would break the match.
		assertEquals(names(api("users.search", "q", "Тест", "offset", "150", "count", "50")), rowTexts(list).subList(151, 201));

		android.widget.SearchView sv = (android.widget.SearchView) a.getActionBar().getCustomView();
		sv.setQuery("Номер1", true);
		// Two queries back to back; only the second one's results may remain.
		sv.setQuery("Мария", true);
		waitFor(() -> rowTexts(list).contains("Мария Смирнова"));
		// The sleep and idle give any late reply to the first query time to arrive, so the
		// exact-match assertion would catch it replacing the newer results.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		JSONObject maria = api("users.search", "q", "Мария");
		ArrayList<String> expected = names(maria);
		expected.add(0, found(a, maria));
		assertEquals(expected, rowTexts(list));
	}

	static ArrayList<String> names(JSONObject search) throws Exception {
		ArrayList<String> r = new ArrayList<>();
		JSONArray items = search.getJSONObject("response").getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			r.add(items.getJSONObject(i).getString("first_name") + " " + items.getJSONObject(i).getString("last_name"));
		return r;
	}

	@Test
	public void birthdaysSplitTodayAndUpcomingAndGiftOpensCatalog() throws Exception {
		// User 2's birthday is today, user 5's in two days, user 3's in five days and user 6's in
		// sixty days; users 2 and 5 have birth years, users 3 and 6 do not.
		serverWith("{\"users\": [{\"id\": 2, \"bdate\": \"" + day(0) + ".1990\"}, {\"id\": 3, \"bdate\": \"" + day(5) + "\"}, {\"id\": 5, \"bdate\": \""
				+ day(2) + ".1985\"}, {\"id\": 6, \"bdate\": \"" + day(60) + "\"}]}");

		FragmentWrapperActivity a = open("BirthdaysFragment", new Bundle());
		BirthdaysFragment f = (BirthdaysFragment) content(a);
		waitFor(() -> f.loaded);
		ListView list = listOf(a);
		assertEquals(java.util.Arrays.asList("Сегодня", "Ближайшие дни рождения"), headers(list));
		// Five rows are two headers, one birthday today and two upcoming ones; the sixty-day
		// birthday is left out.
		assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("Мария Смирнова", title(list, 1));
		// Row 3 is the birthday in two days and row 4 the one in five, so upcoming birthdays are
		// ordered by nearness.
		assertEquals("Дмитрий Соколов", title(list, 3));
		assertEquals("Алексей Кузнецов", title(list, 4));
		// The subtitle of the two-day row starts with that day's number followed by a space.
		assertTrue(((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.subtitle)).getText().toString().startsWith(day(2).split("\\.")[0] + " "));

		list.layout(0, 0, 480, 2000);
		// Row 1 is today's birthday; its action button opens the gift catalog for that user, uid
		// 2.
		list.getChildAt(1).findViewById(R.id.action).performClick();
		IntentForResult started = AuthTest.next(a, FragmentWrapperActivity.class);
		assertTrue(started.intent.getStringExtra("class").endsWith("GiftsCatalogFragment"));
		assertEquals(2, ((UserProfile) started.intent.getBundleExtra("args").getParcelable("user")).uid);
		FragmentWrapperActivity gifts = Robolectric.buildActivity(FragmentWrapperActivity.class, started.intent).setup().get();
		waitFor(() -> rowTexts(listOf(gifts)).contains("День рождения"));
	}

	static ArrayList<String> headers(ListView list) {
		ArrayList<String> r = new ArrayList<>();
		// Section headers are disabled positions whose whole view is a TextView.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (!list.getAdapter().isEnabled(i) && list.getAdapter().getView(i, null, list) instanceof TextView)
				r.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return r;
	}

	static String title(ListView list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void pickersReturnThePickedFriendsAndLists() throws Exception {
		Bundle args = new Bundle();
		args.putBoolean("chat", true);
		// The pickers draw on the cached friend list, so the test waits until it holds all 4
		// friends.
		waitFor(() -> {
			ArrayList<UserProfile> friends = new ArrayList<>();
			com.renlaria.android.data.Friends.getFriends(friends);
			return friends.size() == 4;
		});
		FragmentWrapperActivity chat = open("CreateChatFragment", args);
		ListView list = listOf(chat);
		waitFor(() -> rowTexts(list).contains("Мария Смирнова"));
		ArrayList<String> rows = rowTexts(list);
		list.performItemClick(null, rows.indexOf("Мария Смирнова"), 0);
		list.performItemClick(null, rows.indexOf("Наталья Попова"), 0);
		// Options item 1's action view acts as the done button; the activity then finishes with
		// RESULT_OK and the picked users.
		shadowOf(chat).getOptionsMenu().getItem(1).getActionView().performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		ArrayList<UserProfile> users = shadowOf(chat).getResultIntent().getParcelableArrayListExtra("users");
		assertEquals(2, users.size());
		assertEquals(2, users.get(0).uid);
		// The two picked friends come back as uids 2 and 6, in that order.
		assertEquals(6, users.get(1).uid);

		args = new Bundle();
		args.putString("title", "Кто видит");
		FragmentWrapperActivity picker = open("PrivacyFriendPickerFragment", args);
		ListView plist = listOf(picker);
		waitFor(() -> rowTexts(plist).contains("Семья") && rowTexts(plist).contains("Дмитрий Соколов"));
		rows = rowTexts(plist);
		assertEquals("Списки друзей", rows.get(0));
		plist.performItemClick(null, rows.indexOf("Семья"), 0);
		plist.performItemClick(null, rows.indexOf("Дмитрий Соколов"), 0);
		// A friend-list change is broadcast while picks are made; the list must still contain the
		// picked list afterwards.
		VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.FRIEND_LIST_CHANGED"), "com.renlaria.android.permission.ACCESS_DATA");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.widget.SearchView) shadowOf(picker).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("Сем", false);
		assertTrue(rowTexts(plist).contains("Семья"));
		shadowOf(picker).getOptionsMenu().getItem(1).getActionView().performClick();
		ArrayList<UserProfile> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("users");
		// The picked list comes first as a UserProfile with uid 2000000002, then user 5.
		assertEquals(2000000002, picked.get(0).uid);
		assertEquals(5, picked.get(1).uid);
		assertTrue(picker.isFinishing());
	}
}
