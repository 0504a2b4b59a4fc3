/*
 * Robolectric tests for the video screens: the tabbed list opened from the side menu, search with
 * its filter panel, per-item popup actions, adding by link or by picked file, the player, and
 * attachment round trips through Parcel and streams. Tests act through the UI, then read the
 * server's state back with synchronous API calls (VideoGet, VideoGetById, VideoIsAdded) to confirm
 * that edits, additions and deletions were stored. The static helpers find the pager, the current
 * tab's list, row titles, popups and newly shown dialogs. They wait through ListsTest.waitFor
 * wherever loading is asynchronous.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.renlaria.android.api.VideoFile;
import com.renlaria.android.api.video.VideoGet;
import com.renlaria.android.api.video.VideoGetById;
import com.renlaria.android.fragments.LoaderFragment;
import com.renlaria.android.fragments.TabbedVideoListFragment;
import com.renlaria.android.ui.MultiColumnListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = AuthTest.startApiServer();
		// uid 1 is the default user here. A test that needs another account calls Auth.setData
		// again before building its activity.
		Auth.setData("t-ivan-1", null, 1, false);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** VIDEOS from the main menu; returns the screen once its added-videos tab has loaded. */
	static TabbedVideoListFragment openVideos(MainActivity activity) throws InterruptedException {
		ListView menu = activity.findViewById(R.id.left_menu);
		int pos = MenuTest.menuTitles(activity).indexOf("Видеозаписи");
		assertTrue(pos >= 0);
		menu.performItemClick(menu.getChildAt(pos), pos, pos);
		// The tabs count as ready once the "VIDEOS" fragment is attached and its pager holds more
		// than one page.
		ListsTest.waitFor(() -> activity.getFragmentManager().findFragmentByTag("VIDEOS") instanceof TabbedVideoListFragment
				&& pager(activity) != null && pager(activity).getAdapter().getCount() > 1);
		return (TabbedVideoListFragment) activity.getFragmentManager().findFragmentByTag("VIDEOS");
	}

	static ViewPager pager(Activity activity) {
		// Returns null until the video screen's layout is attached, which the waits in the callers
		// test for.
		return activity.findViewById(R.id.inner_fragment_wrapper);
	}

	static ArrayList<String> tabTitles(Activity activity) {
		ArrayList<String> titles = new ArrayList<>();
		for (int i = 0; i < pager(activity).getAdapter().getCount(); i++)
			titles.add(pager(activity).getAdapter().getPageTitle(i).toString());
		return titles;
	}

	/** The list of the tab now shown. */
	static ListView tabList(Activity activity) throws InterruptedException {
		// Waits until the current tab's fragment has a view and its LoaderFragment loaded flag is
		// set, then returns the first list found in that view.
		ListsTest.waitFor(() -> currentTab(activity).getView() != null && ((LoaderFragment) currentTab(activity)).loaded);
		return ListsTest.findList(currentTab(activity).getView());
	}

	static Fragment currentTab(Activity activity) {
		return (Fragment) pager(activity).getAdapter().instantiateItem(pager(activity), pager(activity).getCurrentItem());
	}

	/** The titles of the videos a list holds, in order. */
	static ArrayList<String> videoTitles(ListView list) {
		ArrayList<String> titles = new ArrayList<>();
		// A row can hold several item cells. Each visible child that contains R.id.album_title
		// adds one title, so titles come out row by row in child order. Hidden cells, for example
		// the unused cells of a short last row, add nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (!(row instanceof ViewGroup))
				continue;
			for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
				TextView t = ((ViewGroup) row).getChildAt(c).findViewById(R.id.album_title);
				if (t != null && ((ViewGroup) row).getChildAt(c).getVisibility() == View.VISIBLE)
					titles.add(t.getText().toString());
			}
		}
		return titles;
	}

	static PopupMenu actions(MultiColumnListView list, int item) {
		// Scrolls in 100 px steps toward the item, down if it lies past the first visible position
		// and up otherwise, for at most 50 steps, until getItemView returns a view. If it is still
		// missing after that, the click below throws.
		for (int i = 0; i < 50 && list.getItemView(item) == null; i++)
			list.scrollListBy(item > list.getFirstVisiblePosition() ? 100 : -100);
		list.getItemView(item).findViewById(R.id.album_actions).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	static void choose(PopupMenu popup, String title) {
		Menu menu = popup.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				// Calls the popup's listener directly with the item whose title matches exactly,
				// as a tap on that entry would.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no " + title + " in the popup");
	}

	@Test
	public void tabsAndTheirLoading() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openVideos(activity);
		// uid 1 sees four tabs, and the first of them lists four videos in this order.
		assertEquals(Arrays.asList("Добавленные", "Загруженные", "Видео со мной", "Альбомы"), tabTitles(activity));
		assertEquals(Arrays.asList("Отпуск", "Прогулка по парку", "День рождения", "Концерт в парке"), videoTitles(tabList(activity)));

		// Switching pages makes tabList wait for that tab's own load before reading it.
		pager(activity).setCurrentItem(1);
		assertEquals(Arrays.asList("Отпуск", "Прогулка по парку", "День рождения"), videoTitles(tabList(activity)));
		pager(activity).setCurrentItem(2);
		assertEquals(Arrays.asList("Концерт в парке", "Кошка играет"), videoTitles(tabList(activity)));
		pager(activity).setCurrentItem(3);
		// Album rows show the album name in the same R.id.album_title view used for video titles.
		ListView albums = tabList(activity);
		assertEquals("Путешествия", ((TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.album_title)).getText().toString());
	}

	@Test
	public void userWithoutExtraTabsSeesOnlyAdded() throws Exception {
		// uid 5 gets three tabs, without "Видео со мной", and a single added video.
		Auth.setData("t-dmitry-5", null, 5, false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = activity.findViewById(R.id.left_menu);
		int pos = MenuTest.menuTitles(activity).indexOf("Видеозаписи");
		menu.performItemClick(menu.getChildAt(pos), pos, pos);
		ListsTest.waitFor(() -> pager(activity) != null && ((LoaderFragment) currentTab(activity)).loaded);
		assertEquals(Arrays.asList("Добавленные", "Загруженные", "Альбомы"), tabTitles(activity));
		assertEquals(Arrays.asList("Клип группы"), videoTitles(tabList(activity)));
	}

	@Test
	public void screenAttachedWithoutArgumentsShowsTheUsersVideos() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fragment attached with no arguments shows the same four tabs and list as the one
		// opened from the menu for uid 1.
		activity.getFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, new TabbedVideoListFragment()).commit();
		ListsTest.waitFor(() -> pager(activity) != null && pager(activity).getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("Добавленные", "Загруженные", "Видео со мной", "Альбомы"), tabTitles(activity));
		assertEquals(Arrays.asList("Отпуск", "Прогулка по парку", "День рождения", "Концерт в парке"), videoTitles(tabList(activity)));
	}

	static Menu optionsMenu(Activity activity) {
		// Invalidating and idling makes the activity rebuild its options menu for the shown
		// fragment before the shadow's copy is read.
		activity.invalidateOptionsMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu();
	}

	@Test
	public void faveVideos() throws Exception {
		Activity activity = ListsTest.open("FaveVideoListFragment", new Bundle());
		ListsTest.waitFor(() -> ((LoaderFragment) ListsTest.content(activity)).loaded);
		assertEquals(Arrays.asList("Концерт в парке", "Как сварить кофе"), videoTitles(ListsTest.listOf(activity)));
	}

	@Test
	public void searchWithParams() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openVideos(activity);
		MenuItem search = optionsMenu(activity).findItem(R.id.search);
		search.expandActionView();
		View wrap = activity.findViewById(R.id.id);
		ListsTest.waitFor(() -> wrap.getVisibility() == View.VISIBLE);
		((SearchView) search.getActionView()).setQuery("парк", true);
		// Results appear inside R.id.id, and "парк" matches two titles there.
		ListView list = ListsTest.findList(wrap);
		ListsTest.waitFor(() -> videoTitles(list).size() == 2);
		assertEquals(Arrays.asList("Прогулка по парку", "Концерт в парке"), videoTitles(list));

		// Ticking hd_only narrows the results to one video. Sort entry 2 reverses the order of the
		// two, and duration entry 2 leaves nothing, so the empty view appears.
		View params = activity.findViewById(R.id.hd_only);
		((android.widget.CheckBox) params).setChecked(true);
		ListsTest.waitFor(() -> videoTitles(list).size() == 1);
		assertEquals(Arrays.asList("Прогулка по парку"), videoTitles(list));
		((android.widget.CheckBox) params).setChecked(false);
		((android.widget.Spinner) activity.findViewById(R.id.sort_spinner)).setSelection(2);
		// The spinner's selection is handed on through the main looper, so the looper is idled
		// before waiting for the new order.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListsTest.waitFor(() -> videoTitles(list).equals(Arrays.asList("Концерт в парке", "Прогулка по парку")));
		((android.widget.Spinner) activity.findViewById(R.id.duration_spinner)).setSelection(2);
		ListsTest.waitFor(() -> videoTitles(list).isEmpty() && ListsTest.shownEmptyView(wrap) != null);

		((android.widget.Spinner) activity.findViewById(R.id.duration_spinner)).setSelection(0);
		ListsTest.waitFor(() -> videoTitles(list).size() == 2);
		// Clicking the OverlayTextView opens the filter panel, the grandparent of hd_only. Back
		// then hides that panel without finishing the activity.
		find(wrap, com.renlaria.android.ui.OverlayTextView.class, null).performClick();
		View panel = (View) activity.findViewById(R.id.hd_only).getParent().getParent();
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.onBackPressed();
		ListsTest.waitFor(() -> panel.getVisibility() == View.GONE);
		assertFalse(activity.isFinishing());
		((SearchView) search.getActionView()).setQuery("никакого такого видео", true);
		ListsTest.waitFor(() -> videoTitles(list).isEmpty() && ListsTest.shownEmptyView(wrap) != null);
		// The empty view's first child carries the no-results text.
		assertEquals("Ничего не найдено", ((TextView) ListsTest.shownEmptyView(wrap).getChildAt(0)).getText().toString());
	}

	/** The next activity started (by any activity) for an implicit Intent with this action. */
	static IntentForResult nextAction(Activity any, String action) throws InterruptedException {
		IntentForResult[] found = new IntentForResult[1];
		ListsTest.waitFor(() -> {
			// Drains recorded starts in order until one carries the action. Starts with other
			// actions are consumed along the way and cannot be looked up afterwards.
			for (IntentForResult r; found[0] == null && (r = shadowOf(any).getNextStartedActivityForResult()) != null; )
				if (action.equals(r.intent.getAction()))
					found[0] = r;
			return found[0] != null;
		});
		return found[0];
	}

	static AlertDialog newDialog(AlertDialog old) throws InterruptedException {
		// Accepts only a showing AlertDialog different from old that is not a ProgressDialog, so a
		// loading spinner shown in between is not taken for the awaited dialog. Passing null
		// accepts any showing dialog.
		ListsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static VideoFile byId(int oid, int vid) {
		// The tests treat a null result as the video no longer existing on the server.
		return new VideoGetById(oid, vid, null).execSyncWithResult();
	}

	@Test
	public void itemActionsChangeTheData() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openVideos(activity);
		MultiColumnListView list = (MultiColumnListView) tabList(activity);

		// Item 1 is video (1, 1), and its copied link ends in "video1_1".
		choose(actions(list, 1), "Копировать ссылку");
		assertEquals("http://vk.com/video1_1", ((android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		choose(actions(list, 1), "Редактировать");
		AlertDialog edit = newDialog(null);
		((EditText) edit.findViewById(R.id.title)).setText("Парк осенью");
		edit.findViewById(R.id.edit_video_privacy).performClick();
		// The privacy field opens PrivacySettingsEditActivity for result. Choosing rule 1 finishes
		// it, and its result intent is delivered back with receiveResult, after which the field
		// shows "Только друзья".
		IntentForResult privacy = AuthTest.next(activity, PrivacySettingsEditActivity.class);
		PrivacySettingsEditActivity chooser = AuthTest.start(PrivacySettingsEditActivity.class, privacy);
		ListView rules = ListsTest.findList(chooser.getWindow().getDecorView());
		rules.performItemClick(rules.getChildAt(1), 1, 1);
		assertTrue(chooser.isFinishing());
		shadowOf(activity).receiveResult(privacy.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals("Только друзья", ((TextView) edit.findViewById(R.id.edit_video_privacy)).getText().toString());
		// Saving stores the new title and privacy: VideoGetById then reports ["friends"] for
		// viewing, ["all"] for comments, and row 1 shows the new title.
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListsTest.waitFor(() -> !edit.isShowing());
		assertEquals("Парк осенью", byId(1, 1).title);
		assertEquals(Arrays.asList("friends"), byId(1, 1).privacy);
		assertEquals(Arrays.asList("all"), byId(1, 1).privacyComment);
		assertEquals("Парк осенью", videoTitles(list).get(1));

		// Picking the first album puts item 2 into it, and the toast names "Путешествия". The
		// VideoGet call below then lists it together with the edited video.
		choose(actions(list, 2), "Добавить в альбом");
		AlertDialog albums = newDialog(edit);
		shadowOf(albums).clickOnItem(0);
		ListsTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Путешествия"));
		assertEquals(Arrays.asList("День рождения", "Парк осенью"), videoTitles(new VideoGet(1, 0, 100, 1, false).execSyncWithResult().list));

		// Deleting item 0 asks "Удалить видеозапись?". After confirming, its title leaves the list
		// and VideoGetById(1, 6) returns null.
		choose(actions(list, 0), "Удалить");
		AlertDialog confirm = newDialog(albums);
		assertEquals("Удалить видеозапись?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListsTest.waitFor(() -> !videoTitles(list).contains("Отпуск"));
		assertNull(byId(1, 6));

		// On the "Видео со мной" tab, "Добавить" on item 1 adds that video to the added list,
		// where it appears first, and VideoIsAdded(1, 2, 8) confirms it on the server.
		pager(activity).setCurrentItem(2);
		MultiColumnListView tagged = (MultiColumnListView) tabList(activity);
		choose(actions(tagged, 1), "Добавить");
		ListsTest.waitFor(() -> "Видеозапись «Кошка играет» добавлена".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Кошка играет", videoTitles(list).get(0));
		assertTrue(new com.renlaria.android.api.video.VideoIsAdded(1, 2, 8).execSyncWithResult());
	}

	static ArrayList<String> videoTitles(java.util.List<VideoFile> videos) {
		ArrayList<String> titles = new ArrayList<>();
		for (VideoFile f : videos)
			titles.add(f.title);
		return titles;
	}

	/**
	 * Depth-first search that checks the root before its children. It returns the first view of
	 * the class whose content description equals description, and a null description matches any
	 * view.
	 */
	static <T extends View> T find(View root, Class<T> cls, CharSequence description) {
		if (cls.isInstance(root) && (description == null || description.equals(root.getContentDescription())))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = find(((ViewGroup) root).getChildAt(i), cls, description);
				if (v != null)
					return v;
			}
		return null;
	}

	/**
	 * Taps the image described as "Добавить" and waits for a dialog different from the one shown
	 * before, then picks item. In these tests item 1 leads to a file pick and item 2 to a link
	 * prompt.
	 */
	static AlertDialog addBox(MainActivity activity, int item) throws InterruptedException {
		AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
		find(activity.getWindow().getDecorView(), android.widget.ImageView.class, "Добавить").performClick();
		AlertDialog box = newDialog(old);
		shadowOf(box).clickOnItem(item);
		return box;
	}

	static void addByLink(MainActivity activity, String link) throws InterruptedException {
		// The link prompt is the dialog that follows the add box. Its first EditText receives the
		// link before the positive button is pressed.
		AlertDialog prompt = newDialog(addBox(activity, 2));
		find(prompt.getWindow().getDecorView(), EditText.class, null).setText(link);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void addByLinkSavesAndShowsTheVideoFirst() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openVideos(activity);
		optionsMenu(activity);
		ListView list = tabList(activity);
		addByLink(activity, "not a link");
		// Text that is not a link is answered with the "Неверная ссылка на видео" toast.
		ListsTest.waitFor(() -> "Неверная ссылка на видео".equals(ShadowToast.getTextOfLatestToast()));

		// A valid link adds a video titled by the link's host and shows it first. The server
		// returns it with urlExternal unchanged and processing false, and it appears exactly once
		// on tab 1.
		addByLink(activity, "https://video.example.com/watch/42");
		ListsTest.waitFor(() -> videoTitles(list).get(0).equals("video.example.com"));
		VideoFile saved = new VideoGet(1, 0, 1, -2, false).execSyncWithResult().list.get(0);
		assertEquals("https://video.example.com/watch/42", saved.urlExternal);
		assertFalse(saved.processing);

		pager(activity).setCurrentItem(1);
		ListView uploaded = tabList(activity);
		ListsTest.waitFor(() -> videoTitles(uploaded).size() > 0);
		assertEquals("video.example.com", videoTitles(uploaded).get(0));
		assertEquals(1, java.util.Collections.frequency(videoTitles(uploaded), "video.example.com"));
	}

	/** The player started from an item's post: list item → PostViewFragment → its video. */
	static IntentForResult playFromPost(MainActivity activity, int item) throws InterruptedException {
		MultiColumnListView list = (MultiColumnListView) tabList(activity);
		// Clicking an item opens its post in a FragmentWrapperActivity. The embedded video view
		// must have a laid-out size before its click starts NewVideoPlayerActivity.
		list.getItemView(item).performClick();
		Activity post = AuthTest.start(FragmentWrapperActivity.class, AuthTest.next(activity, FragmentWrapperActivity.class));
		ListsTest.waitFor(() -> ((LoaderFragment) ListsTest.content(post)).loaded);
		VideoAttachView video = find(post.getWindow().getDecorView(), VideoAttachView.class, null);
		assertTrue(video.getWidth() > 0 && video.getHeight() > 0);
		video.performClick();
		return AuthTest.next(post, NewVideoPlayerActivity.class);
	}

	@Test
	public void playerChoosesQualityOrHandsTheUrlToTheSystem() throws Exception {
		// A connected Wi-Fi network is reported, which is why the chosen quality is later checked
		// under "video_quality_wifi".
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) VKApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openVideos(activity);
		IntentForResult started = playFromPost(activity, 1);
		assertEquals("Прогулка по парку", ((VideoFile) started.intent.getParcelableExtra("file")).title);

		// Before "exVideo" is set to false, the player hands the 720 URL to the system as an
		// ACTION_VIEW intent instead of playing it.
		NewVideoPlayerActivity external = AuthTest.start(NewVideoPlayerActivity.class, started);
		Intent view = nextAction(external, Intent.ACTION_VIEW).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.getUrl() + "/video/1_1_720.mp4", view.getDataString());

		PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("exVideo", false).commit();
		// Every shadow MediaPlayer reports 640×360, and both quality URLs get a 125000 ms duration
		// with no preparation delay. Preparation therefore completes and the progress overlay can
		// be hidden.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			org.robolectric.util.ReflectionHelpers.setField(shadow, "videoWidth", 640);
			org.robolectric.util.ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
		for (String q : new String[]{"720", "360"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getUrl() + "/video/1_1_" + q + ".mp4"), new ShadowMediaPlayer.MediaInfo(125000, 0));
		NewVideoPlayerActivity player = AuthTest.start(NewVideoPlayerActivity.class, started);
		ListsTest.waitFor(() -> player.findViewById(R.id.video_progress_wrap).getVisibility() == View.GONE);
		assertEquals(server.getUrl() + "/video/1_1_720.mp4", player.currentUrl);
		assertEquals("720", ((TextView) player.findViewById(R.id.video_quality_text)).getText().toString());

		player.findViewById(R.id.video_quality_btn).performClick();
		PopupMenu quality = ShadowPopupMenu.getLatestPopupMenu();
		// The quality popup has 4 entries. Choosing "360" switches currentUrl to the 360 file and
		// stores 1 under "video_quality_wifi".
		assertEquals(4, quality.getMenu().size());
		choose(quality, "360");
		ListsTest.waitFor(() -> (server.getUrl() + "/video/1_1_360.mp4").equals(player.currentUrl) && player.findViewById(R.id.video_progress_wrap).getVisibility() == View.GONE);
		assertEquals(1, Global.prefs().getInt("video_quality_wifi", -1));
	}

	@Test
	public void processingVideoShowsTheError() throws Exception {
		// A VideoFile flagged as processing makes the player show an error dialog with the
		// processing message.
		VideoFile f = new VideoFile();
		f.oid = 1;
		f.vid = 6;
		f.title = "Отпуск";
		f.processing = true;
		Intent intent = new Intent(VKApplication.context, NewVideoPlayerActivity.class).putExtra("file", f);
		Robolectric.buildActivity(NewVideoPlayerActivity.class, intent).setup();
		assertEquals("Видеозапись ещё обрабатывается. Попробуйте позже.", shadowOf(AuthTest.errorDialog()).getMessage().toString());
	}

	@Test
	public void playerRemovesAVideoAddedBeforeFromAdded() throws Exception {
		// Video (2, 3) starts out added for uid 1. The add menu is requested repeatedly until its
		// first entry offers removal, because that state loads asynchronously.
		Intent intent = new Intent(VKApplication.context, NewVideoPlayerActivity.class).putExtra("file", byId(2, 3));
		NewVideoPlayerActivity player = Robolectric.buildActivity(NewVideoPlayerActivity.class, intent).setup().get();
		MenuItem add = new org.robolectric.fakes.RoboMenuItem(R.id.add);
		ListsTest.waitFor(() -> {
			player.onOptionsItemSelected(add);
			return "Удалить из моих видеозаписей".equals(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
		});
		choose(ShadowPopupMenu.getLatestPopupMenu(), "Удалить из моих видеозаписей");
		com.renlaria.android.api.video.VideoIsAdded added = new com.renlaria.android.api.video.VideoIsAdded(1, 2, 3);
		ListsTest.waitFor(() -> byId(1, 1) == null || !added.execSyncWithResult());
		assertFalse(added.execSyncWithResult());
		// After the removal, VideoIsAdded(1, 2, 3) is false and video (1, 1) keeps its title.
		assertEquals("Прогулка по парку", byId(1, 1).title);
	}

	@Test
	public void embeddedPageHandsALinkWithoutHostToTheSystem() throws Exception {
		// With "exVideoEX" false the embed page opens in a WebView. A URL without a host, such as
		// a mailto: link, is claimed by the WebViewClient and passed to the system as ACTION_VIEW.
		PreferenceManager.getDefaultSharedPreferences(VKApplication.context).edit().putBoolean("exVideoEX", false).commit();
		VideoFile f = new VideoFile();
		f.oid = 1;
		f.vid = 10;
		f.title = "Ролик";
		f.urlExternal = "https://video.example.com/watch/42";
		f.urlEmbed = "https://video.example.com/embed/42";
		Intent intent = new Intent(VKApplication.context, NewVideoPlayerActivity.class).putExtra("file", f);
		NewVideoPlayerActivity player = Robolectric.buildActivity(NewVideoPlayerActivity.class, intent).setup().get();
		android.webkit.WebView page = find(player.getWindow().getDecorView(), android.webkit.WebView.class, null);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:ivan@example.com"));
		assertEquals("mailto:ivan@example.com", nextAction(player, Intent.ACTION_VIEW).intent.getDataString());
	}

	@Test
	public void attachmentsSurviveParcelAndStream() throws Exception {
		// Two attachments, one built from fields and one from a VideoFile, each go through both
		// Parcel creators and then through serialize and Attachment.deserialize. After the stream
		// round trip a null referer comes back as an empty string.
		VideoAttachment plain = new VideoAttachment("Клип", "http://x/s.png", 5, 7, 240, "key");
		plain.bigImage = "http://x/b.png";
		VideoFile f = byId(1, 1);
		VideoAttachment full = new VideoAttachment(f);
		full.referer = "news";
		for (VideoAttachment a : new VideoAttachment[]{plain, full}) {
			for (Parcelable.Creator<? extends VideoAttachment> creator : Arrays.asList(VideoAttachment.CREATOR, PendingVideoAttachment.CREATOR)) {
				Parcel p = Parcel.obtain();
				a.writeToParcel(p, 0);
				// The position is rewound to 0 so the creator reads from the start of what was
				// just written.
				p.setDataPosition(0);
				VideoAttachment back = creator.createFromParcel(p);
				assertEquals(a.toString(), back.toString());
				assertEquals(a.bigImage, back.bigImage);
				assertEquals(a.duration, back.duration);
				assertEquals(a.title, back.title);
				p.recycle();
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			a.serialize(new DataOutputStream(buf));
			VideoAttachment back = (VideoAttachment) Attachment.deserialize(new DataInputStream(new ByteArrayInputStream(buf.toByteArray())));
			assertEquals(a.toString(), back.toString());
			assertEquals(a.title, back.title);
			assertEquals(a.referer == null ? "" : a.referer, back.referer);
		}
		// The stream form of a VideoFile-based attachment keeps the file's url720.
		assertEquals(f.url720, ((VideoAttachment) Attachment.deserialize(streamOf(full))).vfile.url720);
	}

	/**
	 * Serializes the attachment into memory and wraps the bytes for reading back.
	 */
	static DataInputStream streamOf(Attachment a) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		a.serialize(new DataOutputStream(buf));
		return new DataInputStream(new ByteArrayInputStream(buf.toByteArray()));
	}

	@Test
	public void pickedVideoIsUploadedAndShown() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openVideos(activity);
		optionsMenu(activity);
		ListView list = tabList(activity);
		// Add-box item 1 starts ACTION_PICK. The picked URI is backed by a three-byte stream and
		// returned with RESULT_OK, and SendActivity then uploads it and finishes. The new video,
		// titled by its file name, heads both the list and the server's answer.
		addBox(activity, 1);
		IntentForResult pick = nextAction(activity, Intent.ACTION_PICK);
		android.net.Uri clip = android.net.Uri.parse("content://media/external/video/clip.mp4");
		shadowOf(activity.getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(new byte[]{1, 2, 3}));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(clip));
		SendActivity send = AuthTest.start(SendActivity.class, AuthTest.next(activity, SendActivity.class));
		ListsTest.waitFor(send::isFinishing);
		ListsTest.waitFor(() -> "clip.mp4".equals(videoTitles(list).get(0)));
		assertEquals(Arrays.asList("clip.mp4", "Отпуск"), videoTitles(new VideoGet(1, 0, 2, -1, false).execSyncWithResult().list));
	}
}
