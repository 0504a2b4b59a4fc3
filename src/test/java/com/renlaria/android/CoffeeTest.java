/*
 * Drives the app's settings screens under Robolectric against a local API server that each test
 * starts fresh, with a fixed session set before any screen opens. The helpers open a fragment
 * inside FragmentWrapperActivity by class name and follow the activity that a screen starts. They
 * also fetch the fragment tagged "content" once the main looper is drained, and click a preference
 * row by laying out its RecyclerView. Each test checks the effect through dialogs, toasts, static
 * stores such as MenuListData, PinCodeData and PlatformData, or by querying the server. Because
 * those stores outlive a single test, some tests reset them first.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v14.preference.PreferenceFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.messages.MessagesGetHistory;

import com.renlaria.android.coffeeexternal.DragListView;
import com.renlaria.android.fragments.settingscoffee.CoffeeSecurityFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CoffeeTest {

	/**
	 * Created in session() and stopped in stopServer(), so each test talks to its own server
	 * instance.
	 */
	private ApiServer server;

	@Before
	public void session() throws Exception {
		server = AuthTest.startApiServer();
		// Set before any activity is built, so every request the screens send carries this
		// session.
		Auth.setData("t-ivan-1", null, 1, false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The fragment's class name and arguments travel as the "class" and "args" extras, and args
	 * may be null. setup() runs the activity through create, start and resume, so the fragment is
	 * attached when this returns.
	 */
	static FragmentWrapperActivity open(String cls, Bundle args) {
		Intent intent = new Intent(VKApplication.context, FragmentWrapperActivity.class).putExtra("class", cls).putExtra("args", args);
		return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
	}

	static FragmentWrapperActivity opened(android.app.Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call follows
		// the next recorded start, and a second call does not see the same one again.
		return Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static <T extends Fragment> T content(android.app.Activity activity) {
		// Pending fragment transactions run on the main looper, so the "content" fragment is found
		// only after it is idled. The cast is unchecked, so a wrong type fails at the caller's
		// assignment.
		shadowOf(Looper.getMainLooper()).idle();
		return (T) activity.getFragmentManager().findFragmentByTag("content");
	}

	/** Taps the preference's row in the screen's list. */
	static void tap(PreferenceFragment fragment, String key) {
		Preference pref = fragment.findPreference(key);
		RecyclerView list = fragment.getListView();
		PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
		// Rows are matched by identity against the adapter's flattened items; if no row holds the
		// preference, the loop ends and the AssertionError below is thrown.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (adapter.getItem(i) == pref) {
				// RecyclerView creates view holders only after measure and layout. Scrolling first
				// puts row i inside the 480x800 window, so findViewHolderForAdapterPosition does
				// not return null.
				list.scrollToPosition(i);
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 800);
				list.findViewHolderForAdapterPosition(i).itemView.performClick();
				// Handlers posted by the click, such as showing a dialog or starting an activity,
				// run here, before the caller inspects the result.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	@Test
	public void visualMovesAndHidesMenuEntries() {
		// Clears the stored menu order, so the list opens in its default order with NEWS at
		// position 0.
		MenuListData.clearChangedPos();
		FragmentWrapperActivity act = open("CoffeeVisualFragment", null);
		PreferenceFragment visual = content(act);
		tap(visual, "menuListEdit");
		Dialog edit = ShadowDialog.getLatestDialog();
		DragListView drag = edit.findViewById(R.id.list);
		assertEquals("NEWS", drag.getAdapter().getItem(0));
		// A 2000 px tall layout attaches a child view for every row up to index 11. getChildAt(11)
		// below relies on the first visible row being row 0.
		drag.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		drag.layout(0, 0, 480, 2000);
		long t = SystemClock.uptimeMillis();
		assertEquals("SETTINGS", drag.getAdapter().getItem(11));
		// Presses 5 px inside row 11, holds for one simulated second so the long-press starts a
		// drag, then moves to y=5 and releases. SETTINGS moves from index 11 to 0 and NEWS shifts
		// from 0 to 1.
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, drag.getChildAt(11).getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 5, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 5, 0));
		assertEquals("SETTINGS", drag.getAdapter().getItem(0));
		assertEquals("NEWS", drag.getAdapter().getItem(1));
		// Cancelling the editor after a change leads to the restart notice checked in the next
		// assertion.
		edit.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Сейчас приложение будет перезапущено", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// delMenu opens a second screen through an activity start. Tapping DIALOGS there hides
		// that entry, which getPos reports as -1.
		tap(visual, "delMenu");
		FragmentWrapperActivity menuAct = opened(act);
		PreferenceFragment menu = content(menuAct);
		tap(menu, "DIALOGS");
		assertEquals(-1, MenuListData.getPos("DIALOGS"));

		// A newly built MainActivity reads the stored order and hidden set when it builds its side
		// menu.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		java.util.ArrayList<String> titles = MenuTest.menuTitles(main);
		assertEquals("Настройки", titles.get(0));
		assertFalse(titles.contains("Сообщения"));
	}

	@Test
	public void chosenLanguageAppliesAtTheNextStart() {
		PreferenceFragment visual = content(open("CoffeeVisualFragment", null));
		tap(visual, "selectLangApp");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) shadowOf(choice).getView()).setValue(2);
		// The assertions below tie picker value 2 to the "uk" locale. The negative button applies
		// the choice, and the check after idling shows that a different dialog is now the latest
		// one.
		choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != choice);

		// The locale is applied only when an activity is created, so a new MainActivity is needed
		// to observe it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("uk", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("Скасувати", main.getString(android.R.string.cancel));
	}

	static int online(int uid) {
		// Runs users.get synchronously on the calling thread, so tests poll it inside waitFor. It
		// throws if the response list is empty.
		return new ListAPIRequest<UserProfile>("users.get", UserProfile.class).param("user_ids", uid).param("fields", "online").execSyncWithResult().get(0).online;
	}

	static <T extends View> T find(View root, Class<T> cls) {
		// Depth-first, pre-order search that checks the root itself first. It returns the first
		// match in child order, or null when nothing in the tree matches.
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void securityRefusesPinWithoutTheKeyAndStoresLockTime() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reaches the security screen through the normal settings menu rather than opening the
		// fragment directly.
		SettingsTest.click(SettingsTest.openSettings(main), "coffeeSecurity");
		PreferenceFragment security = content(opened(main));
		tap(security, "passAppEdit");
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) shadowOf(change).getView();
		((EditText) fields.getChildAt(0)).setText("0000");
		((EditText) fields.getChildAt(1)).setText("1234");
		((EditText) fields.getChildAt(2)).setText("4321");
		change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Старый pin-код не правильный", ShadowToast.getTextOfLatestToast());
		assertFalse(VKApplication.context.getSharedPreferences("P_Operations", Context.MODE_PRIVATE).contains("enPinCode"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != change);

		tap(security, "timeLock");
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) shadowOf(time).getView()).setValue(0);
		time.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PinCodeData.ONE_MINUTE, PinCodeData.getTime());
		assertEquals("1 минута", security.findPreference("timeLock").getSummary().toString());
	}

	@Test
	public void securityWithoutFingerprintServiceAndAfterLeaving() {
		// With the fingerprint service unavailable, the "finger" preference must be disabled and
		// show the unsupported-device summary.
		ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
		ActivityController<FragmentWrapperActivity> c = Robolectric.buildActivity(FragmentWrapperActivity.class,
				new Intent(VKApplication.context, FragmentWrapperActivity.class).putExtra("class", "CoffeeSecurityFragment")).setup();
		PreferenceFragment security = content(c.get());
		assertFalse(security.findPreference("finger").isEnabled());
		assertEquals("Устройство не поддерживает данную функцию", security.findPreference("finger").getSummary().toString());
		// After a full teardown, the UPDATE_LABEL broadcast is sent with the app's permission and
		// the looper is idled. The test passes as long as delivering it to the destroyed screen
		// throws nothing.
		c.pause().stop().destroy();
		VKApplication.context.sendBroadcast(new Intent(CoffeeSecurityFragment.UPDATE_LABEL), "com.renlaria.android.permission.ACCESS_DATA");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lockScreenComesBackAfterTheLockTimeAway() {
		// activities that earlier tests left resumed
		for (int i = 0; i < 1000; i++)
			ActUt.activityPaused();
		// Enables the PIN and sets a one-minute lock time before MainActivity starts.
		PinCodeData.onPinCode();
		PinCodeData.setTime(PinCodeData.ONE_MINUTE);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Drains every start recorded during setup, such as a lock screen shown at launch, so the
		// assertNull checks below see only starts caused by resume.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// Marks the code as entered. Without this, the next resume would start the lock screen
		// whatever time has passed.
		PinCodeData.allOK();
		c.pause();
		// Thirty seconds away is under the one-minute limit, so resume starts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		c.resume();
		assertNull(shadowOf(main).getNextStartedActivity());

		c.pause();
		// Sixty-one seconds exceeds the limit, so resume starts PinCodeViewCoffee and clears the
		// entered flag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		c.resume();
		assertEquals(PinCodeViewCoffee.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(PinCodeData.entered());

		// With MANUAL, even two hours away starts no lock screen on resume.
		PinCodeData.setTime(PinCodeData.MANUAL);
		PinCodeData.allOK();
		c.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		c.resume();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineAndOnlineReachTheStandIn() throws Exception {
		FragmentWrapperActivity act = open("CoffeeOnlineFragment", null);
		PreferenceFragment screen = content(act);
		// The server first reports user 1 as online. Each change is sent asynchronously, so the
		// checks poll with waitFor.
		assertEquals(1, online(1));
		tap(screen, "offline");
		AuthTest.waitFor(() -> online(1) == 0);
		// The second tap on "offline" asks for confirmation, and the positive button brings the
		// user back online.
		tap(screen, "offline");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AuthTest.waitFor(() -> online(1) == 1);

		tap(screen, "selectPlatform");
		// List item 1 selects PlatformData.IPHONE, and the preference summary names the new
		// platform.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlatformData.IPHONE, PlatformData.getCurrentPlatform());
		assertTrue(screen.findPreference("selectPlatform").getSummary().toString().contains("iPhone"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The side menu entry is located by its title, so the click position follows whatever
		// order the menu has at that moment.
		int pos = MenuTest.menuTitles(main).indexOf("Оффлайн");
		((ListView) main.findViewById(R.id.left_menu)).performItemClick(null, pos, pos);
		AuthTest.waitFor(() -> online(1) == 0);

		tap(screen, "stayOnlinePref");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records service starts without running them, so the recorded intent is
		// checked and then passed to buildService by hand.
		Intent start = shadowOf(act).getNextStartedService();
		assertEquals(OnlineSNL.class.getName(), start.getComponent().getClassName());
		ServiceController<OnlineSNL> service = Robolectric.buildService(OnlineSNL.class, start).create().startCommand(0, 1);
		AuthTest.waitFor(() -> online(1) == 1);
		// While the keep-online service runs, the "offline" preference is disabled. Destroying the
		// service clears OnlineSNL.onlineThread.
		assertFalse(screen.findPreference("offline").isEnabled());
		service.destroy();
		assertNull(OnlineSNL.onlineThread);
	}

	@Test
	public void aboutLinksOpenProfileAndWiki() throws Exception {
		FragmentWrapperActivity act = open("CoffeeAboutFragment", null);
		PreferenceFragment about = content(act);
		// Each link starts a new FragmentWrapperActivity, and the test polls until the loaded
		// profile name or wiki title appears.
		tap(about, "goOPERATOR");
		FragmentWrapperActivity profile = opened(act);
		AuthTest.waitFor(() -> profile.findViewById(R.id.profile_name) != null && "Роман Оператов".equals(((TextView) profile.findViewById(R.id.profile_name)).getText().toString()));
		tap(about, "goFUCKYOU");
		FragmentWrapperActivity wiki = opened(act);
		AuthTest.waitFor(() -> "Часто задаваемые вопросы".equals(wiki.getTitle().toString()));
		// The wiki page is expected to render its content inside a ScrollView somewhere under the
		// decor view.
		assertTrue(find(wiki.getWindow().getDecorView(), ScrollView.class) != null);
	}

	@Test
	public void writeToSupportOpensChatAndSends() throws Exception {
		// Support id 5 matches the peer that MessagesGetHistory(5, 0, 20) reads below.
		OnlineData.suppIDwrite("5");
		FragmentWrapperActivity act = open("CoffeeReqFragment", null);
		PreferenceFragment req = content(act);
		tap(req, "req1");
		// Tapping req1 copies the text of OnlineData.q1() to the clipboard.
		assertEquals(OnlineData.q1(), ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		tap(req, "goReq");
		// goReq starts the chat and finishes the request screen.
		FragmentWrapperActivity chat = AuthTest.start(FragmentWrapperActivity.class, AuthTest.next(act, FragmentWrapperActivity.class));
		assertTrue(act.isFinishing());
		AuthTest.waitFor(() -> {
			ListView list = find(chat.getWindow().getDecorView(), ListView.class);
			return list != null && list.getAdapter().getCount() > 0 && "Спасибо за фото".equals(list.getAdapter().getItem(0));
		});
		find(chat.getWindow().getDecorView(), EditText.class).setText("Хочу поддержать проект");
		find(chat.getWindow().getDecorView(), Button.class).performClick();
		// Sending is asynchronous, so the history is fetched again on each poll until an outgoing
		// message with the typed text appears.
		AuthTest.waitFor(() -> {
			for (Message m : new MessagesGetHistory(5, 0, 20).execSyncWithResult().msgs)
				if (m.out && m.text.equals("Хочу поддержать проект"))
					return true;
			return false;
		});
	}

	@Test
	public void debugInfoShowsDeviceAndClearsPlatform() {
		// Setting IPHONE first makes the reset to ANDROID by clearPlatfrom observable.
		PlatformData.setCurrentPlatform(PlatformData.IPHONE);
		ActivityController<FragmentWrapperActivity> c = Robolectric.buildActivity(FragmentWrapperActivity.class,
				new Intent(VKApplication.context, FragmentWrapperActivity.class).putExtra("class", "CoffeeDebugInfFragment")).setup();
		PreferenceFragment debug = content(c.get());
		assertTrue(debug.findPreference("device").getSummary().toString().contains("Current network: "));
		// debugMode is expected to be absent from this screen.
		assertNull(debug.findPreference("debugMode"));
		tap(debug, "clearPlatfrom");
		assertEquals(PlatformData.ANDROID, PlatformData.getCurrentPlatform());
		tap(debug, "reRegisterCoffeeGCM");
		// The re-registration toast appears only after the activity is torn down and two simulated
		// seconds pass, so it does not depend on the screen still existing.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Регистрация GCM обновлена.", ShadowToast.getTextOfLatestToast());
	}
}
