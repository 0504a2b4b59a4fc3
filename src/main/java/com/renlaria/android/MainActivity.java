package com.renlaria.android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renlaria.android.fragments.BackListener;
import com.renlaria.android.fragments.AudioListFragment;
import com.renlaria.android.fragments.FaveFragment;
import com.renlaria.android.fragments.NewsFragment;
import com.renlaria.android.fragments.ProfileFragment;
import com.renlaria.android.api.PhotoAlbum;
import com.renlaria.android.fragments.TabbedVideoListFragment;
import com.renlaria.android.fragments.messages.DialogsFragment;
import com.renlaria.android.fragments.photos.YearSectionedPhotoListFragment;
import com.renlaria.android.ui.NavigationDrawerDelegate;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends VKActivity {

	static final HashMap<String, String> TITLES = new HashMap<>();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Auth.ensureLoggedIn(this))
			return;
		FrameLayout wrapper = new FrameLayout(this);
		wrapper.setId(R.id.fragment_wrapper);
		ListView list = new ListView(this);
		list.setId(R.id.left_menu);
		list.setBackgroundColor(getResources().getColor(Global.isTablet ? R.color.drawer_bg_tablet : R.color.drawer_bg_phone));
		menu = new SlidingMenu(this);
		menu.setContent(wrapper);
		menu.setMenu(list);
		setContentView(menu);
		NavigationDrawerDelegate.setN1cEmenu(menu);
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
	}

	private Fragment screen(String key) {
		if ("DIALOGS".equals(key))
			return new DialogsFragment();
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
		if ("PROFILE".equals(key)) {
			Fragment profile = new ProfileFragment();
			Bundle args = new Bundle();
			args.putInt("id", Global.uid);
			profile.setArguments(args);
			return profile;
		}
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
		return "CLOSE".equals(key) || "PIN".equals(key) || screen(key) != null;
	}

	void open(String key) {
		if ("CLOSE".equals(key)) {
			GlobalMethodsCoffee.closeApp();
		} else if ("PIN".equals(key)) {
			GlobalMethodsCoffee.pinLock(this);
		} else {
			Fragment fragment = screen(key);
			if (fragment.getArguments() == null)
				fragment.setArguments(new Bundle());
			setTitle(TITLES.containsKey(key) ? TITLES.get(key) : getString(R.string.app_name));
			getFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, fragment, key).commit();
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
