package com.renlaria.android;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.Group;
import com.renlaria.android.api.PhotoAlbum;
import com.renlaria.android.api.account.AccountGetCounters;
import com.renlaria.android.data.Friends;
import com.renlaria.android.data.Groups;
import com.renlaria.android.fragments.AudioListFragment;
import com.renlaria.android.fragments.BackListener;
import com.renlaria.android.fragments.FaveFragment;
import com.renlaria.android.fragments.FeedbackFragment;
import com.renlaria.android.fragments.FriendRequestsFragment;
import com.renlaria.android.fragments.GroupListFragment;
import com.renlaria.android.fragments.InstalledGamesFragment;
import com.renlaria.android.fragments.NewsFragment;
import com.renlaria.android.fragments.ProfileFragment;
import com.renlaria.android.fragments.SettingsFragment;
import com.renlaria.android.fragments.TabbedVideoListFragment;
import com.renlaria.android.fragments.messages.DialogsFragment;
import com.renlaria.android.fragments.photos.YearSectionedPhotoListFragment;
import com.renlaria.android.ui.NavigationDrawerDelegate;
import com.renlaria.android.ui.SearchViewWrapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends VKActivity {

	public static final HashMap<String, String> TITLES = new HashMap<>();
	static final String[] FIRST_START = {"PROFILE", "NEWS", "FEEDBACK", "DIALOGS", "GROUPS", "PHOTOS", "AUDIOS", "FAVE", "SETTINGS"};

	static {
		String[] keys = {"NEWS", "FEEDBACK", "DIALOGS", "FRIENDS", "GROUPS", "PHOTOS", "VIDEOS", "AUDIOS", "GAMES", "FAVE", "SEARCH",
				"SETTINGS", "OFFLINE", "UNREAD", "UNTYPING", "CLOSE", "PIN"};
		String[] titles = {"Новости", "Ответы", "Сообщения", "Друзья", "Группы", "Фотографии", "Видеозаписи", "Аудиозаписи", "Игры",
				"Закладки", "Поиск", "Настройки", "Оффлайн", "Непрочитанные", "Не печатать", "Выход", "Заблокировать"};
		for (int i = 0; i < keys.length; i++)
			TITLES.put(keys[i], titles[i]);
	}

	private SlidingMenu menu;
	private final ArrayList<String> entries = new ArrayList<>();
	private String current;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Fragment groups = getFragmentManager().findFragmentByTag("GROUPS");
			if (groups instanceof GroupListFragment) {
				ArrayList<Group> list = new ArrayList<>();
				Groups.getGroups(list);
				((GroupListFragment) groups).setData(list, false, true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The language chosen in the visual settings ("langApp") applies from the start.
		GlobalMethodsCoffee.setLocalization(this);
		super.onCreate(savedInstanceState);
		if (!Auth.ensureLoggedIn(this))
			return;
		Friends.reload(false);
		Groups.reload(false);
		registerReceiver(receiver, new IntentFilter("com.renlaria.android.GROUP_LIST_CHANGED"), "com.renlaria.android.permission.ACCESS_DATA", null);
		FrameLayout wrapper = new FrameLayout(this);
		wrapper.setId(R.id.fragment_wrapper);
		ListView list = new ListView(this);
		list.setId(R.id.left_menu);
		list.setBackgroundColor(getResources().getColor(Global.isTablet ? R.color.drawer_bg_tablet : R.color.drawer_bg_phone));
		menu = new SlidingMenu(this);
		menu.setContent(wrapper);
		menu.setMenu(list);
		setContentView(menu);
		NavigationDrawerDelegate.setMenu(menu);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		ArrayList<String> titles = new ArrayList<>();
		for (String key : MenuListData.getList().values()) {
			if (hasAction(key)) {
				entries.add(key);
				titles.add(TITLES.get(key));
			}
		}
		list.setAdapter(new ArrayAdapter<>(this, R.layout.left_menu_item, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menu.showContent();
				open(entries.get(position));
			}
		});
		if (savedInstanceState == null) {
			String first = FIRST_START[SPGet.DEF().getInt("firstOpenApp", 1)];
			if (hasAction(first))
				open(first);
		}
		loadCounters();
	}

	private void loadCounters() {
		new AccountGetCounters().setCallback(new Callback<JSONObject>() {
			public void success(JSONObject c) {
				LongPollService.numNotifications = c.optInt("notifications");
				LongPollService.numNewMessages = c.optInt("messages");
				LongPollService.numFriendRequests = c.optInt("friends");
				LongPollService.numGroupInvitations = c.optInt("groups");
				LongPollService.numPhotosMarks = c.optInt("photos");
				LongPollService.numVideosMarks = c.optInt("videos");
				LongPollService.numAppRequests = c.optInt("app_requests");
				if (getActionBar() != null)
					getActionBar().setHomeAsUpIndicator(GlobalMethodsCoffee.buildCounterDrawable(R.drawable.ic_ab_menu, MainActivity.this));
			}
		}).exec();
	}

	private Fragment screen(String key) {
		if ("DIALOGS".equals(key))
			return new DialogsFragment();
		if ("GAMES".equals(key))
			return new InstalledGamesFragment();
		if ("FEEDBACK".equals(key))
			return new FeedbackFragment();
		if ("NEWS".equals(key))
			return new NewsFragment();
		if ("FAVE".equals(key))
			return new FaveFragment();
		if ("PHOTOS".equals(key)) {
			Fragment photos = new YearSectionedPhotoListFragment();
			Bundle args = new Bundle();
			PhotoAlbum album = new PhotoAlbum();
			album.title = TITLES.get(key);
			args.putParcelable("album", album);
			args.putInt("uid", Global.uid);
			photos.setArguments(args);
			return photos;
		}
		if ("AUDIOS".equals(key))
			return new AudioListFragment();
		if ("FRIENDS".equals(key))
			return new FriendRequestsFragment();
		if ("GROUPS".equals(key)) {
			GroupListFragment groups = new GroupListFragment();
			ArrayList<Group> list = new ArrayList<>();
			Groups.getGroups(list);
			groups.setData(list, false, true);
			return groups;
		}
		if ("PROFILE".equals(key)) {
			Fragment profile = new ProfileFragment();
			Bundle args = new Bundle();
			args.putInt("id", Global.uid);
			profile.setArguments(args);
			return profile;
		}
		if ("SETTINGS".equals(key))
			return new SettingsFragment();
		if ("VIDEOS".equals(key)) {
			Fragment videos = new TabbedVideoListFragment();
			Bundle args = new Bundle();
			args.putInt("uid", Global.uid);
			videos.setArguments(args);
			return videos;
		}
		return null;
	}

	private boolean hasAction(String key) {
		return "CLOSE".equals(key) || "PIN".equals(key) || "OFFLINE".equals(key) || "SEARCH".equals(key) || screen(key) != null;
	}

	void open(String key) {
		if ("CLOSE".equals(key)) {
			GlobalMethodsCoffee.closeApp();
		} else if ("PIN".equals(key)) {
			GlobalMethodsCoffee.pinLock(this);
		} else if ("OFFLINE".equals(key)) {
			SettingsFragment.sendOffline(this);
		} else if ("SEARCH".equals(key)) {
			startActivity(new Intent(this, QuickSearchActivity.class));
		} else {
			Fragment fragment = screen(key);
			if (fragment.getArguments() == null)
				fragment.setArguments(new Bundle());
			setTitle(TITLES.containsKey(key) ? TITLES.get(key) : getString(R.string.app_name));
			getFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, fragment, key).commit();
			current = key;
			invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		if ("GROUPS".equals(current)) {
			new SearchViewWrapper(this, new SearchViewWrapper.SearchListener() {
				public void onQueryChanged(String query) {
					Fragment groups = getFragmentManager().findFragmentByTag("GROUPS");
					if (groups instanceof GroupListFragment)
						((GroupListFragment) groups).updateFilter(query);
				}

				public void onQuerySubmitted(String query) {
				}

				public void onQueryConfirmed(String query) {
				}
			}).onCreateOptionsMenu(m);
		}
		return super.onCreateOptionsMenu(m);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception ignore) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 204 && (MAC.checkStatusGetData() || MAC.checkStatusEditData())) {
			MAC.disableGetDataStatus();
			MAC.disableEditDataStatus();
			if (resultCode == RESULT_OK) {
				final int uid = Global.uid;
				final String sid = Global.accessToken, secret = Global.secret;
				Global.load();
				new Thread(new Runnable() {
					public void run() {
						MAC.addAcc(uid, sid, secret, true);
					}
				}).start();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			menu.toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_wrapper);
		if (menu.isMenuShowing())
			menu.showContent();
		else if (!(fragment instanceof BackListener && ((BackListener) fragment).onBackPressed()))
			super.onBackPressed();
	}
}
