/*
 * Robolectric tests cover the photo screens against a local API server: the year-sectioned grid,
 * the photo viewer (swipe paging, edit, move, cover, delete, likes, copy link, save, tags and load
 * errors), the horizontal photo strip, PhotoStatic menu items and the fave tabs. As in the people
 * tests, start brings up a fresh server with auth data and stop shuts it down. find walks view
 * trees by class, swipeLeft sends synthetic touches, and dialog and choose wait for and pick from
 * alert dialogs. The grid adapter mixes String section titles with Photo[] rows, which
 * sectionTitles and photoIds separate, while results are checked with direct synchronous requests
 * such as PhotosGet and PhotosGetAll.
 */
package com.renlaria.android;

import static com.renlaria.android.ListsTest.content;
import static com.renlaria.android.ListsTest.listOf;
import static com.renlaria.android.ListsTest.open;
import static com.renlaria.android.ListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.api.PhotoAlbum;
import com.renlaria.android.api.photos.PhotosGet;
import com.renlaria.android.api.photos.PhotosGetAll;
import com.renlaria.android.api.photos.PhotosGetAlbums;
import com.renlaria.android.api.photos.PhotosGetInfo;
import com.renlaria.android.data.VKList;
import com.renlaria.android.fragments.PhotoViewerFragment;
import com.renlaria.android.fragments.photos.YearSectionedPhotoListFragment;
import com.renlaria.android.ui.HorizontalListView;
import com.renlaria.android.ui.PhotoFeedView;
import com.renlaria.android.ui.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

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

	/** The user's photos by year, with pages of 10 so that sections continue across pages. */
	public static class SmallPagesYears extends YearSectionedPhotoListFragment {
		public SmallPagesYears() {
			perPage = 10;
		}
	}

	static ArrayList<String> sectionTitles(ListView list) {
		ArrayList<String> titles = new ArrayList<>();
		// String items are section titles; every other item is a row of photos.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof String)
				titles.add((String) list.getAdapter().getItem(i));
		return titles;
	}

	static int photoCount(ListView list) {
		return photoIds(list).size();
	}

	static PhotoViewerActivity viewer(Activity from) throws InterruptedException {
		// The viewer was started by an intent from the given activity, which is taken and launched
		// here.
		return AuthTest.start(PhotoViewerActivity.class, AuthTest.next(from, PhotoViewerActivity.class));
	}

	static PhotoViewerActivity viewer(ArrayList<Photo> list, int position) {
		Bundle args = new Bundle();
		args.putParcelableArrayList("list", list);
		args.putInt("position", position);
		// The viewer is launched as the app does: the fragment class name plus an args bundle
		// holding the photo list and start position.
		Intent intent = new Intent(VKApplication.context, PhotoViewerActivity.class).putExtra("class", "PhotoViewerFragment").putExtra("args", args);
		return Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
	}

	static PhotoView photoView(Activity viewer) {
		return find(viewer.getWindow().getDecorView(), PhotoView.class);
	}

	static <T> T find(View v, Class<T> cls) {
		// Depth-first preorder search including v itself; returns the first match or null.
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the right edge and moves left to 0.6 of the width: at width 480 the
		// x values are 470, 430, 310 and 182.
		float y = v.getHeight() / 2f, x = v.getWidth() - 10;
		float[] xs = {x, x - 40, x - v.getWidth() / 3f, x - v.getWidth() * 0.6f};
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		// All events share the down time t, and the moves are spaced 40 ms apart, so the pager
		// sees one fast drag ending 200 ms after the press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
	}

	static AlertDialog dialog() throws InterruptedException {
		// Progress dialogs also count as the latest alert dialog, so they are skipped, and a
		// dialog still being shown is waited for.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(int item) throws InterruptedException {
		AlertDialog d = dialog();
		// Resetting before the click makes the next dialog() wait for a newly shown dialog instead
		// of returning this one again.
		ShadowAlertDialog.reset();
		shadowOf(d).clickOnItem(item);
	}

	/** PHOTOS from the menu, once its first 50 photos are shown. */
	static ListView allPhotos(MainActivity main) throws InterruptedException {
		main.open("PHOTOS");
		// A one-element array lets the lambda keep the list it found.
		ListView[] grid = new ListView[1];
		waitFor(() -> (grid[0] = ListsTest.findList(main.findViewById(R.id.fragment_wrapper))) != null && photoCount(grid[0]) == 50);
		return grid[0];
	}

	@Test
	public void photosMenuShowsYearsAndViewerOpensAtTappedPhotoAndPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView grid = allPhotos(main);
		// A leading "photos" title, then one title per year.
		assertEquals(java.util.Arrays.asList("Фотографии", "2015 год", "2014 год", "2013 год"), sectionTitles(grid));

		FragmentWrapperActivity activity = open(SmallPagesYears.class.getName(), null);
		ListView list = listOf(activity);
		waitFor(() -> photoCount(list) >= 10);
		waitFor(() -> {
			((com.renlaria.android.fragments.PreloadingListFragment<?>) content(activity)).onScrolledToLastItem();
			return photoCount(list) == 60;
		});
		assertEquals(java.util.Arrays.asList("2015 год", "2014 год", "2013 год"), sectionTitles(list));

		int last = grid.getAdapter().getCount() - 1;
		// Walks back from the end to the last row of photos, skipping any trailing non-photo
		// items.
		while (!(grid.getAdapter().getItem(last) instanceof Photo[]))
			last--;
		LinearLayout cells = (LinearLayout) grid.getAdapter().getView(last, null, grid);
		cells.getChildAt(cells.getChildCount() - 1).performClick();
		PhotoViewerActivity v = viewer(main);
		// The last cell of the first 50 photos opens the viewer at 50 of 60.
		waitFor(() -> "50 из 60".equals(v.getTitle().toString()));
		PhotoView pv = photoView(v);
		waitFor(() -> pv.getWidth() > 0);
		Thread.sleep(300);
		// Up to 50 swipes, each followed by 300 ms of looper time, until photo 51 is shown; the
		// viewer has to load past the 50 photos it was given.
		for (int k = 0; k < 50 && !"51 из 60".equals(v.getTitle().toString()); k++) {
			swipeLeft(pv);
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		}
		assertEquals("51 из 60", v.getTitle().toString());
	}

	@Test
	public void viewerEditsMovesCoversAndDeletes() throws Exception {
		ArrayList<Photo> album = new PhotosGet(1, 101, 0, 50).execSyncWithResult();
		Photo first = album.get(0), second = album.get(1), third = album.get(2);
		PhotoViewerActivity v = viewer(album, 0);
		// Edit menu item 0 opens the description dialog.
		shadowOf(v).clickMenuItem(R.id.edit);
		choose(0);
		AlertDialog edit = dialog();
		find(edit.getWindow().getDecorView(), EditText.class).setText("Новое описание");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Новое описание".equals(new PhotosGet(1, 101, 0, 50).execSyncWithResult().get(0).descr));

		shadowOf(v).clickMenuItem(R.id.edit);
		// Edit menu item 2 makes the shown photo the album cover; the first album's thumbnail must
		// then end with that photo's 'm' image file name.
		choose(2);
		waitFor(() -> "Обложка альбома изменена".equals(ShadowToast.getTextOfLatestToast()));
		VKList<PhotoAlbum> albums = new PhotosGetAlbums(1, 0, 10).execSyncWithResult();
		assertTrue(albums.get(0).thumbURL.endsWith(first.getImage('m').url.substring(first.getImage('m').url.lastIndexOf('/'))));

		moveTo(v, 1, "Семья", 102);
		// GetFullPhotoList takes a post, so the photo is wrapped with post() to read back its
		// album id.
		assertEquals(102, new com.renlaria.android.api.photos.GetFullPhotoList(post(first)).execSyncWithResult().get(0).albumID);

		PhotoViewerActivity v2 = viewer(album, 1);
		shadowOf(v2).clickMenuItem(R.id.delete);
		// Deleting asks for confirmation first; the viewer closes once the delete is done.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(v2::isFinishing);
		assertEquals(0, new com.renlaria.android.api.photos.GetFullPhotoList(post(second)).execSyncWithResult().size());
		// Only the deleted photo disappears; its neighbor is still found.
		assertEquals(1, new com.renlaria.android.api.photos.GetFullPhotoList(post(third)).execSyncWithResult().size());
	}

	/** Edit → move: picks the album in the given row of the album list. */
	static void moveTo(PhotoViewerActivity v, int row, String title, long aid) throws InterruptedException {
		// Cleared so that choose() waits for the edit menu's new dialog.
		ShadowAlertDialog.reset();
		shadowOf(v).clickMenuItem(R.id.edit);
		// Edit menu item 1 opens the album list for a result.
		choose(1);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(v).getNextStartedActivityForResult();
		assertEquals("PhotoAlbumsFragment", pick.intent.getStringExtra("class"));
		FragmentWrapperActivity albumsScreen = Robolectric.buildActivity(FragmentWrapperActivity.class, pick.intent).setup().get();
		ListView albumList = listOf(albumsScreen);
		waitFor(() -> albumList.getAdapter().getCount() >= 3 && albumList.getChildCount() > 0);
		// Checks that the given row holds the expected album title before picking it.
		assertEquals(title, ((TextView) albumList.getChildAt(row).findViewById(R.id.flist_item_text)).getText().toString());
		albumList.performItemClick(albumList.getChildAt(row), row, aid);
		assertTrue(albumsScreen.isFinishing());
		// Robolectric does not route results between activities, so the album screen's result is
		// handed to the viewer by hand.
		shadowOf(v).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(albumsScreen).getResultIntent());
		waitFor(v::isFinishing);
	}

	static ArrayList<Integer> photoIds(ListView list) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Photo[])
				for (Photo p : (Photo[]) list.getAdapter().getItem(i))
					ids.add(p.id);
		return ids;
	}

	@Test
	public void movedPhotoKeepsItsPlaceAmongAllPhotos() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView grid = allPhotos(main);
		ArrayList<String> years = sectionTitles(grid);
		ArrayList<Integer> ids = photoIds(grid);
		VKList<Photo> all = new PhotosGetAll(1, 0, 50).execSyncWithResult();
		// The photo at index 23 of the first 50 has id 24.
		assertEquals(24, all.get(23).id);
		moveTo(viewer(all, 23), 0, "Путешествия", 101);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(years, sectionTitles(grid));
		// Moving the photo must not change year titles or reorder what was already shown; only a
		// prefix is compared, since more photos may have loaded.
		assertEquals(ids, photoIds(grid).subList(0, ids.size()));
	}

	static NewsEntry post(Photo p) {
		NewsEntry e = new NewsEntry();
		e.attachments.add(new PhotoAttachment(p));
		return e;
	}

	@Test
	public void viewerLikesCopiesLinkAndSavesToAlbum() throws Exception {
		ArrayList<Photo> marias = new PhotosGet(2, 201, 0, 50).execSyncWithResult();
		// The last of user 2's photos in album 201 is photo 201, which starts with one like.
		Photo liked = marias.get(marias.size() - 1);
		assertEquals(201, liked.id);
		PhotoViewerActivity v = viewer(marias, marias.size() - 1);
		waitFor(() -> "1".equals(((TextView) v.findViewById(R.id.photo_viewer_likes_t)).getText().toString()));
		v.findViewById(R.id.photo_viewer_likes).performClick();
		// The first click removes the like; the second, below, restores it, each checked on the
		// server.
		waitFor(() -> { PhotosGetInfo.Result r = new PhotosGetInfo(2, 201, null).execSyncWithResult(); return r.likes == 0 && !r.liked; });
		v.findViewById(R.id.photo_viewer_likes).performClick();
		waitFor(() -> { PhotosGetInfo.Result r = new PhotosGetInfo(2, 201, null).execSyncWithResult(); return r.likes == 1 && r.liked; });

		shadowOf(v).clickMenuItem(R.id.copy_link);
		assertEquals("http://vk.com/photo2_201", ((ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		int before = new PhotosGetAll(1, 0, 1).execSyncWithResult().total();
		shadowOf(v).clickMenuItem(R.id.save_to_album);
		waitFor(() -> "Фотография сохранена в ваш альбом".equals(ShadowToast.getTextOfLatestToast()));
		VKList<Photo> mine = new PhotosGetAll(1, 0, 1).execSyncWithResult();
		assertEquals(before + 1, mine.total());
		// The saved copy becomes the newest of user 1's photos, in album -15.
		assertEquals(-15, mine.get(0).albumID);
	}

	@Test
	public void likeReplyAfterSwipeStaysWithLikedPhoto() throws Exception {
		ArrayList<Photo> marias = new PhotosGet(2, 201, 0, 50).execSyncWithResult();
		// Two photos: liked photo 201 first, then the one before it in the album.
		ArrayList<Photo> two = new ArrayList<>(marias.subList(marias.size() - 1, marias.size()));
		two.add(marias.get(marias.size() - 2));
		PhotoViewerActivity v = viewer(two, 0);
		waitFor(() -> "1".equals(((TextView) v.findViewById(R.id.photo_viewer_likes_t)).getText().toString()));
		PhotoView pv = photoView(v);
		waitFor(() -> pv.getWidth() > 0);
		v.findViewById(R.id.photo_viewer_likes).performClick();
		// Swiping right after the click moves the viewer on before the like reply arrives.
		swipeLeft(pv);
		assertEquals("2 из 2", v.getTitle().toString());
		Intent[] update = new Intent[1];
		waitFor(() -> {
			// The loop keeps the last update broadcast, so the final state is checked.
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				if (PhotoViewerFragment.ACTION_UPDATE_PHOTO.equals(i.getAction()))
					update[0] = i;
			return update[0] != null;
		});
		Photo sent = update[0].getParcelableExtra("photo");
		assertEquals(201, sent.id);
		// The update still concerns photo 201, now unliked with 0 likes, even though another photo
		// is shown.
		assertFalse(sent.isLiked);
		assertEquals(0, sent.nLikes);
	}

	@Test
	public void viewerShowsTagsAndOpensTaggedProfile() throws Exception {
		VKList<Photo> all = new PhotosGetAll(1, 0, 60).execSyncWithResult();
		int tagged = 0;
		// Photo 1 is the photo with tags; its index in the list of 60 is searched for.
		while (all.get(tagged).id != 1)
			tagged++;
		PhotoViewerActivity v = viewer(all, tagged);
		waitFor(() -> "2".equals(((TextView) v.findViewById(R.id.photo_viewer_tags_t)).getText().toString()));
		v.findViewById(R.id.photo_viewer_tags).performClick();
		AlertDialog tags = dialog();
		ListView items = tags.getListView();
		assertEquals("Мария Смирнова", items.getAdapter().getItem(0));
		assertEquals("Кот Барсик", items.getAdapter().getItem(1));
		shadowOf(tags).clickOnItem(1);
		// The second tag opens nothing; only the first, a user, opens a profile (id 2).
		assertNull(shadowOf(v).getNextStartedActivity());
		v.findViewById(R.id.photo_viewer_tags).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent profile = shadowOf(v).getNextStartedActivity();
		assertEquals(2, profile.getBundleExtra("args").getInt("id"));

		Photo untagged = new PhotosGetAll(1, 0, 1).execSyncWithResult().get(0);
		ArrayList<Photo> one = new ArrayList<>();
		one.add(untagged);
		PhotoViewerActivity v2 = viewer(one, 0);
		v2.findViewById(R.id.photo_viewer_tags).performClick();
		// A photo with no tags shows a toast instead of a list.
		waitFor(() -> "На фотографии никто не отмечен".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedPhotoLoadShowsViewerError() throws Exception {
		Photo p = new PhotosGetAll(1, 0, 1).execSyncWithResult().get(0);
		for (Photo.Image im : p.sizes)
			im.url = server.getUrl() + "/img/missing.png";
		ArrayList<Photo> one = new ArrayList<>();
		one.add(p);
		PhotoViewerActivity v = viewer(one, 0);
		PhotoView pv = photoView(v);
		TextView error = find(pv.getOverlayView(), TextView.class);
		waitFor(() -> error.isShown() && "Не удалось загрузить фотографию".equals(error.getText().toString()));
	}

	@Test
	public void photoFeedStripPagesAndOpensViewer() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PhotoFeedView strip = new PhotoFeedView(host);
		host.setContentView(strip);
		VKList<Photo> first = new PhotosGetAll(1, 0, 25).execSyncWithResult();
		// The strip gets the first 25 photos, the owner's uid and the server total of 60.
		strip.init(first, 1, first.total());
		HorizontalListView list = find(strip, HorizontalListView.class);
		waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 2, 0);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), opened.getComponent().getClassName());
		Bundle args = opened.getBundleExtra("args");
		// The tapped position, owner uid, total and the 25 already loaded photos travel to the
		// viewer in its args.
		assertEquals(2, args.getInt("position"));
		assertEquals(1, args.getInt("all_uid"));
		assertEquals(60, args.getInt("total"));
		assertEquals(25, args.getParcelableArrayList("list").size());

		VKList<Photo> five = new PhotosGetAll(1, 0, 5).execSyncWithResult();
		// One photo loses its 'x' size; all five must still be listed.
		five.get(0).sizes.remove(five.get(0).getImage('x'));
		PhotoFeedView noX = new PhotoFeedView(host);
		host.setContentView(noX);
		noX.init(five, 1, five.size());
		HorizontalListView row = find(noX, HorizontalListView.class);
		waitFor(() -> row.getAdapter().getCount() == 5);
	}

	@Test
	public void photoStaticItemsDeletePlaceAndSearchGoogle() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RoboMenu menu = new RoboMenu(host);
		PhotoStatic.delLoc(menu, false, host, 1, 2);
		PhotoStatic.findGoogle(menu, false, host, "x");
		// With the flag false neither method adds an item.
		assertEquals(0, menu.size());
		Photo placed = new com.renlaria.android.api.photos.GetFullPhotoList(post(photo(1, 2))).execSyncWithResult().get(0);
		// Photo 2 of user 1 starts with a location, so its latitude differs from the -9000 it has
		// once cleared.
		assertTrue(placed.lat != -9000);
		PhotoStatic.delLoc(menu, true, host, 1, 2);
		PhotoStatic.findGoogle(menu, true, host, "http://img/1.png");
		assertEquals("Удалить локацию", menu.getItem(0).getTitle().toString());
		assertEquals("Найти в Google", menu.getItem(1).getTitle().toString());
		((org.robolectric.fakes.RoboMenuItem) menu.getItem(0)).click();
		// Deleting the location reports "OK" in a toast; the server then returns latitude -9000.
		waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));
		Photo cleared = new com.renlaria.android.api.photos.GetFullPhotoList(post(photo(1, 2))).execSyncWithResult().get(0);
		assertEquals(-9000, cleared.lat, 0);
		((org.robolectric.fakes.RoboMenuItem) menu.getItem(1)).click();
		Intent search = shadowOf(host).getNextStartedActivity();
		assertEquals(LinkRedirActivity.class.getName(), search.getComponent().getClassName());
		// Image search opens through LinkRedirActivity, with the image URL percent-encoded into
		// the query.
		assertEquals("https://www.google.com/searchbyimage?site=search&sa=X&image_url=http%3A%2F%2Fimg%2F1.png", search.getDataString());
	}

	static com.renlaria.android.fragments.LoaderFragment tab(android.app.Fragment fave, int i) {
		// Pager tab fragments are found by the "android:switcher:<container id>:<position>" tag
		// that FragmentPagerAdapter gives them.
		return (com.renlaria.android.fragments.LoaderFragment) fave.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.inner_fragment_wrapper + ":" + i);
	}

	static ListView tabList(android.app.Fragment fave, int i) throws InterruptedException {
		android.support.v4.view.ViewPager pager = find(fave.getView(), android.support.v4.view.ViewPager.class);
		// Selecting the page makes the pager create the tab, which is then waited for until loaded
		// and with a view.
		pager.setCurrentItem(i);
		waitFor(() -> tab(fave, i) != null && tab(fave, i).loaded && tab(fave, i).getView() != null);
		return ListsTest.findList(tab(fave, i).getView());
	}

	@Test
	public void faveTabsLoadTheirListsAndShowEmptyTexts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.open("FAVE");
		waitFor(() -> main.getFragmentManager().findFragmentByTag("FAVE") != null && main.getFragmentManager().findFragmentByTag("FAVE").getView() != null);
		android.app.Fragment fave = main.getFragmentManager().findFragmentByTag("FAVE");
		// Tabs in order: people, posts, links, photos, then a fifth list of entries.
		assertEquals("Мария Смирнова", ListsTest.rowTexts(tabList(fave, 0)).get(0));
		ListView posts = tabList(fave, 1);
		assertEquals("Наш новый латте-арт ☕", NewsTest.text(posts.getAdapter().getView(0, null, posts), R.id.post_text));
		assertEquals(2, NewsTest.entries(posts));
		ListView links = tabList(fave, 2);
		assertEquals(java.util.Arrays.asList("Как сварить хороший кофе", "Парки Москвы"), ListsTest.rowTexts(links));
		assertEquals(3, photoCount(tabList(fave, 3)));
		assertTrue(NewsTest.entries(tabList(fave, 4)) > 0);

		// User 2 has no fave people or links, so those tabs show their empty texts.
		Auth.setData("t-maria-2", null, 2, false);
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		other.open("FAVE");
		waitFor(() -> other.getFragmentManager().findFragmentByTag("FAVE") != null && other.getFragmentManager().findFragmentByTag("FAVE").getView() != null);
		android.app.Fragment empty = other.getFragmentManager().findFragmentByTag("FAVE");
		tabList(empty, 0);
		assertEquals("Нет людей в закладках", ListsTest.shownEmptyView(tab(empty, 0).getView()).getText().toString());
		tabList(empty, 2);
		assertEquals("Нет ссылок в закладках", ListsTest.shownEmptyView(tab(empty, 2).getView()).getText().toString());
	}

	static Photo photo(int oid, int pid) {
		// Only the owner and photo ids are set, enough for GetFullPhotoList to look the photo up.
		Photo p = new Photo();
		p.ownerID = oid;
		p.id = pid;
		return p;
	}
}
