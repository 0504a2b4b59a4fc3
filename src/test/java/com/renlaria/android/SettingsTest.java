package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.renlaria.android.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void session() {
		Auth.setData("t-ivan-1", null, 1, false);
	}

	static SettingsFragment openSettings(MainActivity main) {
		ListView menu = main.findViewById(R.id.left_menu);
		int pos = MenuTest.menuTitles(main).indexOf("Настройки");
		menu.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		return (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.fragment_wrapper);
	}

	/** Taps the preference's row in the fragment's list, as the user does. */
	static void click(PreferenceFragment fragment, String key) {
		ListView list = fragment.getView().findViewById(android.R.id.list);
		Preference pref = fragment.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == pref) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	static ArrayList<String> titles(PreferenceFragment fragment) {
		ListView list = fragment.getView().findViewById(android.R.id.list);
		ArrayList<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
		return titles;
	}

	@Test
	public void menuOpensSettingsWithItsEntries() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsFragment settings = openSettings(main);
		ArrayList<String> titles = titles(settings);
		assertTrue(titles.contains("Внешний вид"));
		assertTrue(titles.contains("Аккаунты"));
		assertTrue(titles.contains("О проекте"));
		assertTrue(titles.contains("Pin-код при входе"));
		assertEquals("Настройки", main.getTitle().toString());
	}

	@Test
	public void firstStartChoiceOpensThatScreenAtNextStart() {
		SPGet.DEF().edit().remove("firstOpenApp").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.getFragmentManager().findFragmentById(R.id.fragment_wrapper) instanceof SettingsFragment);
		SettingsFragment settings = openSettings(main);
		click(settings, "firstStart");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(9, dialog.getListView().getCount());
		dialog.getListView().performItemClick(null, 8, 8);
		assertEquals(8, SPGet.DEF().getInt("firstOpenApp", -1));
		assertFalse(dialog.isShowing());

		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment first = next.getFragmentManager().findFragmentById(R.id.fragment_wrapper);
		assertTrue(first instanceof SettingsFragment);
	}
}
