/*
 * Robolectric tests that drive the app's list screens against a local API server, which is started
 * before each test and stopped after it. Each screen is opened through FragmentWrapperActivity,
 * and the tests read rows, avatars, dialogs, toasts and empty views straight from the view tree.
 * Every test waits for background loads by polling with waitFor, which advances the paused main
 * looper between polls, so assertions run only once a fragment reports loaded or the list has
 * laid-out rows. The helpers are static and package-visible so NewsTest and MenuTest can reuse
 * them.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.api.fave.FaveGetUsers;
import com.renlaria.android.api.newsfeed.NewsfeedGetBanned;
import com.renlaria.android.data.VKList;
import com.renlaria.android.fragments.LoaderFragment;
import com.renlaria.android.ui.EmptyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Created in start and stopped in stop, so each test gets its own server; img builds image
	 * URLs from its address.
	 */
	private ApiServer server;

	@Before
	public void start() throws Exception {
		// The server is up before Auth is set, so every test opens its screens as the same
		// account; tests needing another account call Auth.setData again before opening a screen.
		server = AuthTest.startApiServer();
		Auth.setData("t-ivan-1", null, 1, false);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls done up to 500 times. Each round sleeps 10 ms of real time so background threads can
	 * run, then advances the main looper by 20 ms so their posted callbacks are delivered, for at
	 * most 5 s of real sleep. The final assertTrue makes a condition that never holds fail the
	 * test instead of letting it continue.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	static FragmentWrapperActivity open(String cls, Bundle args) {
		// Tests pass both short names and fully qualified class names as "class". setup() takes
		// the activity through create, start, resume and visible, so the fragment is attached when
		// this returns.
		Intent intent = new Intent(VKApplication.context, FragmentWrapperActivity.class).putExtra("class", cls).putExtra("args", args);
		return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
	}

	static Fragment content(Activity activity) {
		// The shown fragment is found by the tag "content", the same tag
		// listLoadedBeforeItIsAttachedShowsAtOnce uses when it adds its own fragment.
		return activity.getFragmentManager().findFragmentByTag("content");
	}

	static ListView listOf(Activity activity) {
		return findList(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first search in child order that returns the first ListView met, or null when the
	 * subtree has none.
	 */
	static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (l != null)
					return l;
			}
		}
		return null;
	}

	/** The texts of the list's rows (the adapter's, header rows included). */
	static ArrayList<String> rowTexts(ListView list) {
		ArrayList<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row for every adapter position, so
			// rows scrolled out of view are read too. A row that neither has the text view nor is
			// a TextView itself, such as a load-more footer, is skipped, so the result can be
			// shorter than getCount.
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row.findViewById(R.id.flist_item_text);
			if (t != null || row instanceof TextView)
				texts.add((t != null ? t : (TextView) row).getText().toString());
		}
		return texts;
	}

	static View visibleRow(ListView list, int position) {
		// An adapter position becomes a child index by subtracting the first visible position:
		// with first visible 15, position 17 is child 2. A position that is not laid out falls
		// outside the children, and getChildAt then gives null, which callers test for.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Whether the row shows the downloaded image of url (not its placeholder). */
	static boolean hasAvatar(ListView list, int position, String url) {
		View row = visibleRow(list, position);
		// Without a cached bitmap there is nothing to compare against, so the row counts as still
		// showing its placeholder.
		if (row == null || ImageCache.getFromMemory(url) == null)
			return false;
		ImageView photo = row.findViewById(R.id.flist_item_photo);
		// Compares identity, not equality: the drawable must wrap the very bitmap instance held in
		// the memory cache.
		return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() == ImageCache.getFromMemory(url);
	}

	static EmptyView shownEmptyView(View view) {
		// isShown also needs every ancestor to be visible, so an EmptyView inside a hidden layout
		// is passed over.
		if (view instanceof EmptyView && view.isShown())
			return (EmptyView) view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EmptyView e = shownEmptyView(((android.view.ViewGroup) view).getChildAt(i));
				if (e != null)
					return e;
			}
		}
		return null;
	}

	static android.widget.Button buttonOf(EmptyView view) {
		// Only direct children are searched.
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getChildAt(i) instanceof android.widget.Button)
				return (android.widget.Button) view.getChildAt(i);
		return null;
	}

	static String img(ApiServer server, String name) {
		return server.getUrl() + "/img/" + name;
	}

	/**
	 * The first page has 20 rows, and reaching its end grows the list to 33. Removing the first
	 * row through its button and the confirm dialog drops it to 32, and the server is then read
	 * back to confirm that uid 2 is gone.
	 */
	@Test
	public void faveUsersPageOnScrollShowAvatarsAndRemove() throws Exception {
		FragmentWrapperActivity activity = open("FaveUserListFragment", null);
		LoaderFragment fragment = (LoaderFragment) content(activity);
		waitFor(() -> fragment.loaded);
		ListView list = listOf(activity);
		waitFor(() -> list.getChildCount() > 0);
		ArrayList<String> rows = rowTexts(list);
		assertEquals(20, rows.size());
		assertEquals("Мария Смирнова", rows.get(0));
		assertEquals("Алексей Кузнецов", rows.get(1));
		// Avatars arrive after the rows, so they are polled separately.
		waitFor(() -> hasAvatar(list, 0, img(server, "u2.png")) && hasAvatar(list, 1, img(server, "u3.png")));

		// Selecting the last of the 20 rows reaches the end of the list, which makes the fragment
		// request the rest.
		list.setSelection(19);
		waitFor(() -> rowTexts(list).size() == 33);
		assertEquals("Анна Семёнова", rowTexts(list).get(32));

		// Scrolls back first so row 0 has a laid-out child whose button can be clicked.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
		visibleRow(list, 0).findViewById(R.id.flist_item_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Удалить пользователя из закладок?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rowTexts(list).size() == 32);
		assertEquals("Алексей Кузнецов", rowTexts(list).get(0));
		assertEquals("Пользователь удалён из закладок", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// Reads the bookmarks back in one synchronous request, so the removal is checked on the
		// server and not only in the list.
		VKList<UserProfile> left = new FaveGetUsers(0, 100).execSyncWithResult();
		assertEquals(32, left.total());
		for (UserProfile p : left)
			assertFalse(p.uid == 2);
	}

	/** The bookmarks list with pages of 10, so that paging asks the stand-in for further pages. */
	public static class SmallPagesFaveList extends com.renlaria.android.fragments.userlist.FaveUserListFragment {
		/**
		 * Android creates fragments by class name through a public no-argument constructor, which
		 * is why this is a public static nested class.
		 */
		public SmallPagesFaveList() {
			perPage = 10;
		}
	}

	/**
	 * With pages of 10, the 33 rows arrive in four loads: 10 at start, then 20, 30 and 33, each
	 * after selecting the current last row. Once all rows are in, the load-more footer at adapter
	 * position 33, which rowTexts skips, reports itself not visible.
	 */
	@Test
	public void pagesArePreloadedAndShownOnScroll() throws Exception {
		FragmentWrapperActivity activity = open(SmallPagesFaveList.class.getName(), null);
		waitFor(() -> ((LoaderFragment) content(activity)).loaded);
		ListView list = listOf(activity);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(10, rowTexts(list).size());
		for (int expected : new int[]{20, 30, 33}) {
			// Selects the last current row, for example index 9 on the first pass; expected is a
			// fresh variable each iteration, so the lambda sees that round's value.
			list.setSelection(rowTexts(list).size() - 1);
			waitFor(() -> rowTexts(list).size() == expected);
		}
		assertEquals("Анна Семёнова", rowTexts(list).get(32));
		assertFalse(((com.renlaria.android.ui.LoadMoreFooterView) list.getAdapter().getView(33, null, list)).isVisible());
	}

	/**
	 * Loads the fragment's data while it has no activity and then attaches it under the "content"
	 * tag; the list must then show all 20 rows.
	 */
	@Test
	public void listLoadedBeforeItIsAttachedShowsAtOnce() throws Exception {
		com.renlaria.android.fragments.userlist.FaveUserListFragment fave = new com.renlaria.android.fragments.userlist.FaveUserListFragment();
		fave.loadData();
		waitFor(() -> fave.loaded);
		// A plain Fragment is opened only to get a wrapper activity, whose container is then
		// replaced.
		FragmentWrapperActivity activity = open(Fragment.class.getName(), null);
		activity.getFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, fave, "content").commit();
		waitFor(() -> listOf(activity) != null && listOf(activity).isShown() && listOf(activity).getChildCount() > 0);
		assertEquals(20, rowTexts(listOf(activity)).size());
	}

	/**
	 * A request canceled up front must yield null. A live request must report progress whose last
	 * call has done equal to a positive total, and a later lookup must return the same Bitmap
	 * instance.
	 */
	@Test
	public void imageCacheDownloadsWithProgressAndKeepsImages() throws Exception {
		String url = img(server, "g3.png");
		assertFalse(ImageCache.isInCache(url));
		ImageCache.RequestWrapper canceled = new ImageCache.RequestWrapper();
		canceled.cancel();
		assertNull(ImageCache.get(url, canceled, null, true));
		// Holds the most recent done and total values passed to the listener.
		int[] progress = new int[2];
		android.graphics.Bitmap bmp = ImageCache.get(url, new ImageCache.RequestWrapper(), (done, total) -> {
			progress[0] = done;
			progress[1] = total;
		}, true);
		assertNotNull(bmp);
		assertTrue(progress[1] > 0 && progress[0] == progress[1]);
		assertTrue(ImageCache.isInCache(url));
		assertTrue(ImageCache.get(url) == bmp);
	}

	/**
	 * Sections 0, 1 and 2 hold 2, 0 and 2 items, and only non-empty sections show a header. That
	 * gives 6 positions: 0 is the S0 header, 1 and 2 are S0 items, 3 is the S2 header, 4 and 5 are
	 * S2 items. View types are the 2 extra ones plus 2 more, 4 in all; headers report type 1 and
	 * are disabled. Position 5 resolves to section 2, item 1, so its id is 2 * 10 + 1 = 21.
	 */
	@Test
	public void adaptersCountHeadersAndKeepViewTypes() {
		com.renlaria.android.ui.MultiSectionAdapter sections = new com.renlaria.android.ui.MultiSectionAdapter() {
			public int getSectionCount() { return 3; }
			public int getItemCount(int s) { return s == 1 ? 0 : 2; }
			public View getView(int s, int i, View v) { return new View(VKApplication.context); }
			public String getSectionTitle(int s) { return "S" + s; }
			public boolean isSectionHeaderVisible(int s) { return getItemCount(s) > 0; }
			public long getItemId(int s, int i) { return s * 10 + i; }
			public int getItemViewType(int s, int i) { return s == 2 ? 2 : 0; }
			public int getExtraViewTypeCount() { return 2; }
		};
		assertEquals(6, sections.getCount());
		assertEquals(4, sections.getViewTypeCount());
		assertEquals(1, sections.getItemViewType(0));
		assertFalse(sections.isEnabled(3));
		assertEquals(2, sections.getItemViewType(5));
		assertEquals(java.util.Arrays.asList(2, 1), java.util.Arrays.asList(sections.resolveIndex(5)[0], sections.resolveIndex(5)[1]));
		assertEquals(21, sections.getItemId(5));
		assertEquals("S2", ((TextView) sections.getView(3, null, new ListView(VKApplication.context))).getText().toString());

		// Concatenates its adapters: positions 0 and 1 come from the first, and position 2 is the
		// first item of the second.
		com.renlaria.android.ui.MergeAdapter merge = new com.renlaria.android.ui.MergeAdapter();
		merge.addAdapter(new android.widget.ArrayAdapter<>(VKApplication.context, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
		merge.addAdapter(new android.widget.ArrayAdapter<>(VKApplication.context, android.R.layout.simple_list_item_1, new String[]{"c"}));
		assertEquals(3, merge.getCount());
		assertEquals("c", merge.getItem(2));

		final ArrayList<Integer> loaded = new ArrayList<>();
		// Two wrapped adapters of 2 items each make 4 merged items; merged item 3 is item 1 of the
		// second adapter, whose URL is "y" plus 1.
		com.renlaria.android.ui.imageloader.MergeImageLoaderAdapter images = new com.renlaria.android.ui.imageloader.MergeImageLoaderAdapter();
		for (final String prefix : new String[]{"x", "y"}) {
			images.addAdapter(new com.renlaria.android.ui.imageloader.ListImageLoaderAdapter() {
				public int getCount() { return 2; }
				public int getImageCountForItem(int item) { return 1; }
				public String getImageURL(int item, int image) { return prefix + item; }
				public void imageLoaded(int item, int image, android.graphics.Bitmap bitmap) { loaded.add(item); }
			});
		}
		assertEquals(4, images.getCount());
		assertEquals("y1", images.getImageURL(3, 0));
		images.imageLoaded(3, 0, null);
		assertEquals(java.util.Arrays.asList(3), loaded);
	}

	/**
	 * Another account, whose bookmark list comes back empty, makes the fragment finish loading and
	 * show the empty view's text instead of rows.
	 */
	@Test
	public void emptyListShowsItsText() throws Exception {
		Auth.setData("t-maria-2", null, 2, false);
		FragmentWrapperActivity activity = open("FaveUserListFragment", null);
		waitFor(() -> ((LoaderFragment) content(activity)).loaded);
		waitFor(() -> shownEmptyView(activity.getWindow().getDecorView()) != null);
		assertEquals("Список пуст", shownEmptyView(activity.getWindow().getDecorView()).getText().toString());
	}

	@Test
	public void failedLoadShowsErrorAndRetryLoads() throws Exception {
		// Binding port 0 lets the system pick a free port. Closing the socket leaves nothing
		// listening there, so pointing "api_server" at it makes requests fail to connect and the
		// error view appear in place of the list.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		SPGet.DEF().edit().putString("api_server", "http://127.0.0.1:" + port).commit();
		FragmentWrapperActivity activity = open("FaveUserListFragment", null);
		View root = activity.getWindow().getDecorView();
		waitFor(() -> shownEmptyView(root) != null);
		EmptyView error = shownEmptyView(root);
		assertEquals(activity.getString(R.string.err_text), error.getText().toString());
		assertEquals("Повторить", buttonOf(error).getText().toString());
		assertFalse("list shown", listOf(activity).isShown());

		// The real address is restored before retry is clicked, so the same fragment reloads;
		// afterwards the list is shown and the error view hidden.
		SPGet.DEF().edit().putString("api_server", server.getUrl()).commit();
		buttonOf(error).performClick();
		waitFor(() -> ((LoaderFragment) content(activity)).loaded);
		ListView list = listOf(activity);
		waitFor(() -> list.isShown() && list.getChildCount() > 0);
		assertEquals("Мария Смирнова", rowTexts(list).get(0));
		assertFalse(error.isShown());
	}

	/**
	 * Passes 25 users, with uids 101 to 125 and a university only on the first, as the "users"
	 * argument. It then checks every row, the subtext of row 0, that a refresh keeps the rows, and
	 * where a click leads.
	 */
	@Test
	public void predefinedUsersShowsItsArgument() throws Exception {
		ArrayList<UserProfile> users = new ArrayList<>();
		for (int i = 0; i < 25; i++) {
			UserProfile p = new UserProfile();
			p.uid = 101 + i;
			p.fullName = "Пользователь " + (i + 1);
			// i % 4 + 1 cycles u1, u2, u3, u4, u1 and so on, so rows 0 and 1 expect u1 and u2.
			p.photo = img(server, "u" + (i % 4 + 1) + ".png");
			p.university = i == 0 ? "МГУ" : null;
			users.add(p);
		}
		Bundle args = new Bundle();
		args.putParcelableArrayList("users", users);
		args.putBoolean("extended", true);
		FragmentWrapperActivity activity = open("PredefinedUserListFragment", args);
		waitFor(() -> ((LoaderFragment) content(activity)).loaded);
		ListView list = listOf(activity);
		waitFor(() -> list.getChildCount() > 0);
		ArrayList<String> rows = rowTexts(list);
		assertEquals(25, rows.size());
		assertEquals("Пользователь 1", rows.get(0));
		assertEquals("Пользователь 25", rows.get(24));
		assertEquals("МГУ", ((TextView) visibleRow(list, 0).findViewById(R.id.flist_item_subtext)).getText().toString());
		waitFor(() -> hasAvatar(list, 0, img(server, "u1.png")) && hasAvatar(list, 1, img(server, "u2.png")));

		((com.renlaria.android.fragments.BaseListFragment) content(activity)).onRefreshStarted(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(25, rowTexts(list).size());

		// Row 1 holds uid 101 + 1 = 102, so the click must open the profile with that id in the
		// wrapper activity.
		list.performItemClick(visibleRow(list, 1), 1, list.getItemIdAtPosition(1));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FragmentWrapperActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(com.renlaria.android.fragments.ProfileFragment.class.getName(), next.getStringExtra("class"));
		assertEquals(102, next.getBundleExtra("args").getInt("id"));
	}

	/**
	 * The comma-separated values stored under "donnated" and "thnk" in the VERIFICATION
	 * preferences choose the rows. With "don" true the screen is titled "Меценаты" and shows three
	 * rows; with false it is titled "Благодарность" and shows two. Tapping a row on the first
	 * screen starts no activity.
	 */
	@Test
	public void listDonShowsTheUsersOfItsExecuteCode() throws Exception {
		VKApplication.context.getSharedPreferences("VERIFICATION", Context.MODE_PRIVATE).edit().putString("donnated", "2,3,5,-55555,9").putString("thnk", "6,,101,").commit();
		Bundle args = new Bundle();
		args.putBoolean("don", true);
		FragmentWrapperActivity activity = open("ListDon", args);
		waitFor(() -> ((LoaderFragment) content(activity)).loaded);
		ListView list = listOf(activity);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("Меценаты", activity.getTitle().toString());
		assertEquals(java.util.Arrays.asList("Мария Смирнова", "Алексей Кузнецов", "Дмитрий Соколов"), rowTexts(list));
		waitFor(() -> hasAvatar(list, 0, img(server, "u2.png")));
		list.performItemClick(visibleRow(list, 0), 0, list.getItemIdAtPosition(0));
		assertNull(shadowOf(activity).getNextStartedActivity());

		args = new Bundle();
		args.putBoolean("don", false);
		FragmentWrapperActivity thanks = open("ListDon", args);
		waitFor(() -> ((LoaderFragment) content(thanks)).loaded);
		ListView list2 = listOf(thanks);
		waitFor(() -> list2.getChildCount() > 0);
		assertEquals("Благодарность", thanks.getTitle().toString());
		assertEquals(java.util.Arrays.asList("Наталья Попова", "Андрей Волков"), rowTexts(list2));
	}

	/**
	 * Banned people and communities share one list with a header row per section, at positions 0
	 * and 4. Unbanning removes the row and shows a toast. Afterwards the server holds 2 users and
	 * 1 community, and finishing returns RESULT_OK with new_count 3, equal to those 2 + 1 entries.
	 */
	@Test
	public void newsfeedBanlistShowsSectionsAndUnbans() throws Exception {
		Intent intent = new Intent(VKApplication.context, NewsfeedBanlistActivity.class).putExtra("title", "Скрытые");
		org.robolectric.android.controller.ActivityController<NewsfeedBanlistActivity> controller = Robolectric.buildActivity(NewsfeedBanlistActivity.class, intent).setup();
		NewsfeedBanlistActivity activity = controller.get();
		ListView list = listOf(activity);
		waitFor(() -> list.getChildCount() > 1);
		assertEquals("Скрытые", activity.getTitle().toString());
		assertEquals(java.util.Arrays.asList("Люди", "Наталья Попова", "Анна Семёнова", "Николай Новиков", "Сообщества", "Новости Москвы", "Закрытый клуб"), rowTexts(list));
		waitFor(() -> hasAvatar(list, 1, img(server, "u2.png")) && hasAvatar(list, 5, img(server, "g2.png")) && hasAvatar(list, 6, img(server, "g1.png")));

		// Position 5 is the first community after the header at 4; it opens the profile with id
		// -2, the same id as the ban left on the server at the end.
		list.performItemClick(visibleRow(list, 5), 5, list.getItemIdAtPosition(5));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.renlaria.android.fragments.ProfileFragment.class.getName(), next.getStringExtra("class"));
		assertEquals(-2, next.getBundleExtra("args").getInt("id"));

		// Removing position 2 shifts "Закрытый клуб" from 6 to 5, so the next wait lets the list
		// lay out again before that row's button is clicked.
		visibleRow(list, 2).findViewById(R.id.flist_item_btn).performClick();
		waitFor(() -> rowTexts(list).size() == 6);
		assertEquals("Новости пользователя снова будут показываться", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(java.util.Arrays.asList("Люди", "Наталья Попова", "Николай Новиков", "Сообщества", "Новости Москвы", "Закрытый клуб"), rowTexts(list));
		waitFor(() -> visibleRow(list, 5) != null && "Закрытый клуб".equals(((TextView) visibleRow(list, 5).findViewById(R.id.flist_item_text)).getText().toString()));
		visibleRow(list, 5).findViewById(R.id.flist_item_btn).performClick();
		waitFor(() -> rowTexts(list).size() == 5);
		assertEquals("Новости сообщества снова будут показываться", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		NewsfeedGetBanned.Result bans = new NewsfeedGetBanned().execSyncWithResult();
		assertEquals(2, bans.users.size());
		assertEquals(1, bans.groups.size());
		assertEquals(-2, bans.groups.get(0).uid);

		activity.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("new_count", 0));
	}

	/**
	 * Id 2 must show a person's name and the u2 photo; id -1 must show a community's name.
	 */
	@Test
	public void profileShowsNameAndPhoto() throws Exception {
		Bundle args = new Bundle();
		args.putInt("id", 2);
		FragmentWrapperActivity activity = open("ProfileFragment", args);
		waitFor(() -> ((LoaderFragment) content(activity)).loaded);
		assertEquals("Мария Смирнова", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
		ImageView photo = activity.findViewById(R.id.profile_photo);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() == ImageCache.getFromMemory(img(server, "u2.png")));

		args = new Bundle();
		args.putInt("id", -1);
		FragmentWrapperActivity group = open("ProfileFragment", args);
		waitFor(() -> ((LoaderFragment) content(group)).loaded);
		assertEquals("Клуб любителей кофе", ((TextView) group.findViewById(R.id.profile_name)).getText().toString());
	}

	@Test
	public void dialogsFromTheMenu() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = activity.findViewById(R.id.left_menu);
		// The entry is found by its title, because MenuListData can change the menu order.
		int pos = MenuTest.menuTitles(activity).indexOf("Сообщения");
		assertTrue(pos >= 0);
		// The same index serves as position and id.
		menu.performItemClick(menu.getChildAt(pos), pos, pos);
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("DIALOGS") instanceof com.renlaria.android.fragments.messages.DialogsFragment
				&& ((LoaderFragment) activity.getFragmentManager().findFragmentByTag("DIALOGS")).loaded);
		ListView list = findList(activity.findViewById(R.id.fragment_wrapper));
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(java.util.Arrays.asList("Мария Смирнова", "Алексей Кузнецов", "Дмитрий Соколов", "Наталья Попова", "Андрей Волков", "Ксения Егорова"), rowTexts(list));
		assertEquals("Привет! Как дела?", ((TextView) visibleRow(list, 0).findViewById(R.id.flist_item_subtext)).getText().toString());
		waitFor(() -> hasAvatar(list, 0, img(server, "u2.png")));
	}

	/**
	 * The stored "firstOpenApp" value picks the start screen: 0 opens the PROFILE fragment, and 3
	 * opens DIALOGS with the title "Сообщения".
	 */
	@Test
	public void firstOpenAppChoosesTheScreenAtStart() throws Exception {
		SPGet.DEF().edit().putInt("firstOpenApp", 0).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment profile = activity.getFragmentManager().findFragmentByTag("PROFILE");
		assertTrue(profile instanceof com.renlaria.android.fragments.ProfileFragment);
		waitFor(() -> ((LoaderFragment) profile).loaded);
		assertEquals("Иван Петров", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());

		SPGet.DEF().edit().putInt("firstOpenApp", 3).commit();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(second.getFragmentManager().findFragmentByTag("DIALOGS") instanceof com.renlaria.android.fragments.messages.DialogsFragment);
		assertEquals("Сообщения", second.getTitle().toString());
	}
}
