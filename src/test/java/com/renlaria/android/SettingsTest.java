/*
 * Robolectric tests that drive the settings screen through its UI. Each test builds MainActivity
 * against a local ApiServer and opens Settings from the side menu. It then taps preference rows by
 * key and checks the resulting dialogs, toasts, stored preferences and started activities. The
 * static helpers openSettings, click and titles are also called from UpdatesTest. Both classes
 * therefore rely on these helpers idling the main looper after each tap and failing when a key has
 * no row. The @Before method sets a session for uid 1 and starts the server, and @After stops it,
 * so each test gets a fresh server.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.app.Fragment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.TextView;
import android.widget.ListView;

import com.renlaria.android.fragments.DebugModeFragment;
import com.renlaria.android.fragments.SettingsFragment;
import com.renlaria.android.fragments.SettingsFragmentProj;
import com.renlaria.android.fragments.discussions.BoardTopicViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ApiServer server;

	@Before
	public void session() throws Exception {
		// The session is stored before any activity is built, so every MainActivity created in
		// these tests starts with uid 1's token.
		Auth.setData("t-ivan-1", null, 1, false);
		server = AuthTest.startApiServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Looks the entry up by its visible title, so renaming the menu text breaks this helper and
	 * all its callers. The looper is idled after the click so the fragment transaction has run
	 * before the wrapper is queried and cast.
	 */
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
		// Rows are matched by identity against the adapter's items, because the list's items are
		// the Preference objects themselves. The index found is passed as both position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == pref) {
				list.performItemClick(null, i, i);
				// Idling runs whatever the click posted, such as dialogs, fragment changes or
				// started intents, before the caller asserts on it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A key that has no row in the shown list, whether mistyped or not displayed, fails the
		// test here instead of the tap being silently skipped.
		throw new AssertionError("no row for " + key);
	}

	/**
	 * Titles come out in adapter order. String.valueOf turns a null title into "null" instead of
	 * throwing.
	 */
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
		// Removing the stored choice makes the first screen fall back to its default, which the
		// next assertion checks is not Settings.
		SPGet.DEF().edit().remove("firstOpenApp").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.getFragmentManager().findFragmentById(R.id.fragment_wrapper) instanceof SettingsFragment);
		SettingsFragment settings = openSettings(main);
		click(settings, "firstStart");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The choice dialog lists 9 screens. Picking position 8 stores 8 as-is under
		// "firstOpenApp" and dismisses the dialog.
		assertEquals(9, dialog.getListView().getCount());
		dialog.getListView().performItemClick(null, 8, 8);
		assertEquals(8, SPGet.DEF().getInt("firstOpenApp", -1));
		assertFalse(dialog.isShowing());

		// A second MainActivity reads "firstOpenApp" at startup, so with 8 stored its first
		// fragment is the settings screen.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment first = next.getFragmentManager().findFragmentById(R.id.fragment_wrapper);
		assertTrue(first instanceof SettingsFragment);
	}

	@Test
	public void pinEntriesOpenPasswordDialogAndSwitchPinOnAndOff() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsFragment settings = openSettings(main);
		click(settings, "passAppEdit");
		String title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
		// Either of the two titles is accepted, so the assertion holds whichever variant of the
		// PIN dialog appears.
		assertTrue(title, title.equals("Изменение pin-кода") || title.equals("Установка pin-кода"));

		// PinHelper's cipher names are hidden strings, so the stored PIN never reads back as "empty":
		// the refusal branch stays out of reach here and turning on goes through.
		SwitchPreference pin = (SwitchPreference) settings.findPreference("goSetPin");
		// Forcing the switch off first makes the next tap a known off-to-on change. Each tap flips
		// both the switch and the "setterPin" preference and shows a matching toast.
		pin.setChecked(false);
		click(settings, "goSetPin");
		assertTrue(pin.isChecked());
		assertTrue(SPGet.DEF().getBoolean("setterPin", false));
		assertEquals("Pin-код включен", ShadowToast.getTextOfLatestToast());
		click(settings, "goSetPin");
		assertFalse(pin.isChecked());
		assertFalse(SPGet.DEF().getBoolean("setterPin", true));
		assertEquals("Pin-код выключен", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void debugModeOnlyForListedUids() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsFragment settings = openSettings(main);
		// "debugAccess" in the "Access" preferences holds uids wrapped in commas. With ",5,10,"
		// the signed-in uid 1 is absent, so the tap starts nothing. With ",5,1," it is listed, and
		// the tap opens DebugModeFragment.
		VKApplication.context.getSharedPreferences("Access", Context.MODE_PRIVATE).edit().putString("debugAccess", ",5,10,").commit();
		click(settings, "debugMode");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals("", ShadowToast.getTextOfLatestToast());

		VKApplication.context.getSharedPreferences("Access", Context.MODE_PRIVATE).edit().putString("debugAccess", ",5,1,").commit();
		click(settings, "debugMode");
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is used to build the wrapper activity by hand.
		Activity debug = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(ListsTest.content(debug) instanceof DebugModeFragment);
	}

	@Test
	public void aboutProjectTopicEntryOpensTheTopicWithItsComments() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(openSettings(main), "aboutProj");
		Activity about = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		SettingsFragmentProj proj = (SettingsFragmentProj) ListsTest.content(about);
		assertEquals("О проекте", about.getTitle().toString());

		// This entry starts the topic screen for tid 32469138. topicStarted passes over any other
		// starts recorded before it.
		click(proj, "goFUCKYOU");
		Intent started = topicStarted(about, 32469138);
		Activity topic = Robolectric.buildActivity(FragmentWrapperActivity.class, started).setup().get();
		assertTrue(ListsTest.content(topic) instanceof BoardTopicViewFragment);
		// Comments come from the server asynchronously, so the test polls until at least two rows
		// exist before it inspects rows 0 and 1.
		ListsTest.waitFor(() -> ListsTest.listOf(topic).getAdapter().getCount() > 1);
		ListView list = ListsTest.listOf(topic);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Пишите сюда об ошибках и о том, чего не хватает.", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
		assertTrue(((TextView) first.findViewById(android.R.id.text1)).getText().toString().startsWith("RenlaRia, "));
		View second = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) second.findViewById(android.R.id.text1)).getText().toString().startsWith("Иван Петров, "));
		assertEquals("Ошибки и предложения", topic.getTitle().toString());

		// The second topic entry passes tid 32511974 and puts 1 under "is_closed" in the "args"
		// bundle.
		click(proj, "goPowerModif");
		assertEquals(1, topicStarted(about, 32511974).getBundleExtra("args").getInt("is_closed"));
	}

	/** The next start of the topic screen for this topic; other screens started meanwhile are passed over. */
	static Intent topicStarted(Activity activity, int tid) throws InterruptedException {
		// Takes recorded starts one at a time from AuthTest.next. The first start whose "class"
		// extra ends in ".BoardTopicViewFragment" and whose "args" hold the given "tid" is
		// returned.
		Intent started;
		do
			started = AuthTest.next(activity, FragmentWrapperActivity.class).intent;
		while (!started.getStringExtra("class").endsWith(".BoardTopicViewFragment") || started.getBundleExtra("args").getInt("tid") != tid);
		return started;
	}

	@Test
	public void outgoingRequestsEntryListsSentRequests() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(openSettings(main), "outRequests");
		Activity out = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits for exactly one row before reading the texts, because the list fills after the
		// request returns.
		ListsTest.waitFor(() -> ListsTest.rowTexts(ListsTest.listOf(out)).size() == 1);
		assertEquals(Arrays.asList("Павел Лебедев"), ListsTest.rowTexts(ListsTest.listOf(out)));
	}
}
