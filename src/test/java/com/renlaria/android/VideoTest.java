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
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
		ListsTest.waitFor(() -> activity.getFragmentManager().findFragmentByTag("VIDEOS") instanceof TabbedVideoListFragment
				&& pager(activity) != null && pager(activity).getAdapter().getCount() > 1);
		return (TabbedVideoListFragment) activity.getFragmentManager().findFragmentByTag("VIDEOS");
	}

	static ViewPager pager(Activity activity) {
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
		ListsTest.waitFor(() -> currentTab(activity).getView() != null && ((LoaderFragment) currentTab(activity)).loaded);
		return ListsTest.findList(currentTab(activity).getView());
	}

	static Fragment currentTab(Activity activity) {
		return (Fragment) pager(activity).getAdapter().instantiateItem(pager(activity), pager(activity).getCurrentItem());
	}

	/** The titles of the videos a list holds, in order. */
	static ArrayList<String> videoTitles(ListView list) {
		ArrayList<String> titles = new ArrayList<>();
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
		list.getItemView(item).findViewById(R.id.album_actions).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	static void choose(PopupMenu popup, String title) {
		Menu menu = popup.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no " + title + " in the popup");
	}

	static AlertDialog dialog() throws InterruptedException {
		return AuthTest.errorDialog();
	}

	@Test
	public void tabsAndTheirLoading() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		openVideos(activity);
		assertEquals(Arrays.asList("Добавленные", "Загруженные", "Видео со мной", "Альбомы"), tabTitles(activity));
		assertEquals(Arrays.asList("Отпуск", "Прогулка по парку", "День рождения", "Концерт в парке"), videoTitles(tabList(activity)));

		pager(activity).setCurrentItem(1);
		assertEquals(Arrays.asList("Отпуск", "Прогулка по парку", "День рождения"), videoTitles(tabList(activity)));
		pager(activity).setCurrentItem(2);
		assertEquals(Arrays.asList("Концерт в парке", "Кошка играет"), videoTitles(tabList(activity)));
		pager(activity).setCurrentItem(3);
		ListView albums = tabList(activity);
		assertEquals("Путешествия", ((TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.album_title)).getText().toString());
	}

	@Test
	public void userWithoutExtraTabsSeesOnlyAdded() throws Exception {
		Auth.setData("t-dmitry-5", null, 5, false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = activity.findViewById(R.id.left_menu);
		int pos = MenuTest.menuTitles(activity).indexOf("Видеозаписи");
		menu.performItemClick(menu.getChildAt(pos), pos, pos);
		ListsTest.waitFor(() -> pager(activity) != null && ((LoaderFragment) currentTab(activity)).loaded);
		assertEquals(Arrays.asList("Добавленные", "Загруженные", "Альбомы"), tabTitles(activity));
		assertEquals(Arrays.asList("Клип группы"), videoTitles(tabList(activity)));
	}
}
