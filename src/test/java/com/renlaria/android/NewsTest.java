/*
 * Robolectric tests of the news feed against the local API server from AuthTest, reusing
 * ListsTest's static helpers to open screens and poll for loads. They cover the default start
 * screen, photo and post taps, the poll and comments in opened posts, page-by-page loading that
 * leaves out certain sources, and an account whose feed is empty.
 */
package com.renlaria.android;

import static com.renlaria.android.ListsTest.listOf;
import static com.renlaria.android.ListsTest.open;
import static com.renlaria.android.ListsTest.shownEmptyView;
import static com.renlaria.android.ListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.fragments.NewsFragment;
import com.renlaria.android.fragments.PreloadingListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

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

	/**
	 * Public and static with a no-argument constructor so it can be opened by class name; pages of
	 * 10 make the feed need several loads.
	 */
	public static class SmallPagesNews extends NewsFragment {
		public SmallPagesNews() {
			perPage = 10;
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Subtracts the header and footer views the ListView adds, so only feed posts or comments are
	 * counted.
	 */
	static int entries(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void defaultStartOpensNewsWithPhotosAndTapOpensPost() throws Exception {
		// Started with fresh preferences, MainActivity must open NEWS, titled "Новости".
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.getFragmentManager().findFragmentByTag("NEWS") instanceof NewsFragment);
		assertEquals("Новости", main.getTitle().toString());
		ListView list = ListsTest.findList(main.findViewById(R.id.fragment_wrapper));
		waitFor(() -> entries(list) == 20 && list.getChildCount() > 0);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Клуб любителей кофе", text(first, R.id.post_name));
		assertEquals("Наш новый латте-арт ☕", text(first, R.id.post_text));
		ViewGroup photos = first.findViewById(R.id.post_attachments);
		assertEquals(2, photos.getChildCount());
		// Tapping the second photo of the first post must open the photo viewer.
		photos.getChildAt(1).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent post = shadowOf(main).getNextStartedActivity();
		// The regex strips everything up to the last dot, so short and fully qualified class names
		// compare equal.
		assertEquals("PostViewFragment", post.getStringExtra("class").replaceAll(".*\\.", ""));
		// The started intent is turned into a real activity. Its adapter position 0 is the post
		// itself, and the poll in its attachments fills in asynchronously until it has 4 children,
		// the first being the question.
		FragmentWrapperActivity poll = Robolectric.buildActivity(FragmentWrapperActivity.class, post).setup().get();
		View header = listOf(poll).getAdapter().getView(0, null, listOf(poll));
		assertEquals("Друзья, проголосуйте!", text(header, R.id.post_text));
		ViewGroup pollView = (ViewGroup) ((ViewGroup) header.findViewById(R.id.post_attachments)).getChildAt(0);
		waitFor(() -> pollView.getChildCount() == 4);
		assertEquals("Куда поедем летом?", ((TextView) pollView.getChildAt(0)).getText().toString());
		assertTrue(((TextView) pollView.getChildAt(1)).getText().toString().contains("На море — 3 (75%)"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		FragmentWrapperActivity withComments = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView comments = listOf(withComments);
		waitFor(() -> entries(comments) == 1);
		// Position 1 is read because position 0 is the post header, which entries does not count.
		assertEquals("Хочу такой!", text(comments.getAdapter().getView(1, null, comments), R.id.post_text));
		assertEquals("Мария Смирнова", text(comments.getAdapter().getView(1, null, comments), R.id.post_name));
	}

	/**
	 * Calling onScrolledToLastItem directly requests the next page without scrolling: 10, then 20,
	 * then 22 entries. None of the 22 posts may be by "Наталья Попова" or "Новости Москвы", the
	 * names the ban-list test shows as banned.
	 */
	@Test
	public void feedPagesLeavingOutHiddenSourcesAndEmptyFeedShowsText() throws Exception {
		FragmentWrapperActivity activity = open(SmallPagesNews.class.getName(), null);
		ListView list = listOf(activity);
		waitFor(() -> entries(list) == 10);
		for (int expected : new int[]{20, 22}) {
			((PreloadingListFragment<?>) ListsTest.content(activity)).onScrolledToLastItem();
			waitFor(() -> entries(list) == expected);
		}
		for (int i = 0; i < 22; i++) {
			String name = text(list.getAdapter().getView(i, null, list), R.id.post_name);
			assertTrue(name, !name.equals("Наталья Попова") && !name.equals("Новости Москвы"));
		}

		// Switching account before opening a new screen gives a feed with no posts, so the empty
		// text is shown.
		Auth.setData("t-alexey-3", null, 3, false);
		FragmentWrapperActivity empty = open("NewsFragment", null);
		waitFor(() -> shownEmptyView(empty.getWindow().getDecorView()) != null);
		assertEquals("Новостей пока нет", shownEmptyView(empty.getWindow().getDecorView()).getText().toString());
	}
}
