/*
 * Tests of the left-menu order that MenuListData keeps as a map from position to entry key: how
 * saving, hiding, returning and clearing entries change it, and that MainActivity builds its menu
 * in that order. No API server is started; only Auth is set before each test.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void session() {
		Auth.setData("t-ivan-1", null, 1, false);
	}

	/**
	 * Collects each row's title through the adapter item's toString, in adapter order; ListsTest
	 * uses it to find a menu position by title.
	 */
	static ArrayList<String> menuTitles(MainActivity activity) {
		ListView list = activity.findViewById(R.id.left_menu);
		ArrayList<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(list.getAdapter().getItem(i).toString());
		return titles;
	}

	/**
	 * After PIN is returned and saved with position 0, the built menu must start with "Новости"
	 * and "Заблокировать" and still end with "Выход".
	 */
	@Test
	public void menuFollowsMenuListDataOrder() {
		MenuListData.returnPos("PIN");
		MenuListData.saveResult("PIN", 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<String> titles = menuTitles(activity);
		assertEquals(Arrays.asList("Новости", "Заблокировать"), titles.subList(0, 2));
		assertEquals("Выход", titles.get(titles.size() - 1));
	}

	@Test
	public void positionsAreSavedReturnedAndCleared() {
		MenuListData.clearChangedPos();
		Map<Integer, String> list = MenuListData.getList();
		assertFalse("PIN is hidden until turned on", list.containsValue("PIN"));
		assertEquals("NEWS", list.get(0));

		// A position of -1 drops NEWS from the map, yet the keys stay contiguous from 0 to 14, so
		// a removal leaves no gap. changedPos reports the edits until clearChangedPos resets it.
		MenuListData.saveResult("NEWS", -1);
		MenuListData.saveResult("CLOSE", 0);
		assertTrue(MenuListData.changedPos());
		list = MenuListData.getList();
		assertFalse(list.containsValue("NEWS"));
		assertEquals("CLOSE", list.get(0));
		assertEquals(new ArrayList<>(list.keySet()), new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14)));

		MenuListData.returnPos("PIN");
		assertEquals("PIN", MenuListData.getList().get(MenuListData.getList().size() - 1));
		MenuListData.clearChangedPos();
		assertFalse(MenuListData.changedPos());

		// Resetting restores NEWS first and CLOSE last.
		MenuListData.clearSettingsMenu();
		list = MenuListData.getList();
		assertEquals("NEWS", list.get(0));
		assertEquals("CLOSE", list.get(list.size() - 1));
	}
}
