/*
 * Robolectric tests for multiple accounts, the update-server screen and the menu counter badge.
 * Each test starts a local ApiServer and nulls MAC's private static "auth" field through
 * reflection, so every test begins with the same account state. The account tests sign in through
 * AuthTest and open Settings → "accounts" with the SettingsTest helpers. They drive the resulting
 * AlertDialogs with the helpers here, and every helper idles the main looper so dialog handlers
 * have run before assertions.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.support.v7.preference.TwoStatePreference;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toolbar;

import com.renlaria.android.fragments.SettingsFragment;
import com.renlaria.android.fragments.settingscoffee.CoffeeServerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = AuthTest.startApiServer();
		// Static fields outlive a single test within the run, so the field is reset to null here
		// rather than left from the previous test.
		Field auth = MAC.class.getDeclaredField("auth");
		auth.setAccessible(true);
		auth.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static AlertDialog accountList() throws InterruptedException {
		// Polls until the newest AlertDialog is showing and titled "Выберите аккаунт". An older
		// dialog, or one that is not yet shown, does not satisfy the wait.
		AuthTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Выберите аккаунт".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static ArrayList<String> items(AlertDialog dialog) {
		ArrayList<String> items = new ArrayList<>();
		for (CharSequence item : shadowOf(dialog).getItems())
			items.add(item.toString());
		return items;
	}

	static void tapItem(AlertDialog dialog, int index) {
		ListView list = dialog.getListView();
		// A freshly built row view is passed along with the position, for item listeners that read
		// the clicked view.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void button(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in as Иван and opens Settings → Аккаунты, which lists the signed-in account. */
	static AlertDialog openAccounts(MainActivity[] main) throws Exception {
		// The caller's one-element array receives the signed-in activity, so the method can return
		// the dialog and the activity at once.
		main[0] = AuthTest.signIn("ivan@example.com", "ivan123");
		SettingsFragment settings = SettingsTest.openSettings(main[0]);
		SettingsTest.click(settings, "accounts");
		return accountList();
	}

	@Test
	public void addSecondAccountThroughSignIn() throws Exception {
		MainActivity[] main = new MainActivity[1];
		AlertDialog list = openAccounts(main);
		// The current account is the one whose item ends in " <-".
		assertEquals(Arrays.asList("Иван Петров <-"), items(list));

		button(list, DialogInterface.BUTTON_POSITIVE);
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.auth_login_btn).performClick();
		// With both fields empty, the sign-in button answers with the "Заполните все поля" toast.
		assertEquals("Заполните все поля", ShadowToast.getTextOfLatestToast());

		((android.widget.TextView) login.findViewById(R.id.auth_login)).setText("dmitry@example.com");
		((android.widget.TextView) login.findViewById(R.id.auth_pass)).setText("dmitry123");
		login.findViewById(R.id.auth_login_btn).performClick();
		// Sign-in runs through TransientAuthActivity, started for result with request code 204.
		// The test builds it, waits for it to finish, and delivers its result code to MainActivity
		// by hand.
		IntentForResult started = AuthTest.next(main[0], TransientAuthActivity.class);
		assertEquals(204, started.requestCode);
		TransientAuthActivity taa = AuthTest.start(TransientAuthActivity.class, started);
		AuthTest.waitFor(taa::isFinishing);
		shadowOf(main[0]).callOnActivityResult(204, shadowOf(taa).getResultCode(), null);

		// The second account is stored after the result arrives, so the count reaching 2 marks
		// completion.
		AuthTest.waitFor(() -> MAC.getCount() == 2);
		assertEquals(Arrays.asList("Иван Петров <-", "Дмитрий Соколов"), items(accountList()));
		assertFalse(login.isShowing());
		assertFalse(MAC.checkStatusGetData());
		// Adding an account keeps uid 1 as the current session in Global and the default
		// preferences.
		assertEquals(1, Global.uid);
		assertEquals(1, Global.prefs().getInt("uid", 0));
		assertEquals("Иван Петров", Global.prefs().getString("username", null));
		// Per-account data lives in a preferences file named "null" plus MAC.getManipulateID(uid).
		// uid 5 gets a suffix different from uid 1's, and its file holds uid 5, its status and an
		// empty "ads_stoplist".
		int suffix = MAC.getManipulateID(5);
		assertTrue(suffix != MAC.getManipulateID(1));
		assertEquals(5, main[0].getSharedPreferences("null" + suffix, Context.MODE_PRIVATE).getInt("uid", 0));
		assertEquals("Работаю", main[0].getSharedPreferences("null" + suffix, Context.MODE_PRIVATE).getString("userstatus", null));
		assertEquals("[]", main[0].getSharedPreferences("null" + suffix, Context.MODE_PRIVATE).getString("ads_stoplist", null));
	}

	/** Иван signed in and current, Дмитрий added as a second account; the list opened from Settings. */
	static AlertDialog twoAccounts(MainActivity[] main) throws Exception {
		main[0] = AuthTest.signIn("ivan@example.com", "ivan123");
		// Registers uid 1 with the current token and secret, then uid 5 with its own token, before
		// opening the list.
		MAC.addAcc(1, Global.accessToken, Global.secret, false);
		MAC.addAcc(5, "t-dmitry-5", "s5", true);
		SettingsTest.click(SettingsTest.openSettings(main[0]), "accounts");
		return accountList();
	}

	@Test
	public void switchingSwapsThePrefsAndRestarts() throws Exception {
		MainActivity[] main = new MainActivity[1];
		AlertDialog list = twoAccounts(main);
		// These two keys are set in the default preferences before switching, so the test can see
		// which ones move to the per-account file and which stay.
		SPGet.DEF().edit().putInt("firstOpenApp", 3).putBoolean("showCount", false).commit();
		tapItem(list, 1);
		AlertDialog acc = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Дмитрий Соколов", String.valueOf(shadowOf(acc).getTitle()));
		button(acc, DialogInterface.BUTTON_POSITIVE);
		// Through the dialog the uid stays 1 and a toast starting with "Критическая ошибка"
		// appears. The complete switch is driven below by calling goChangeAcc through reflection.
		AuthTest.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Критическая ошибка"));
		assertEquals(1, Global.uid);

		Method change = MAC.class.getDeclaredMethod("goChangeAcc", Activity.class, int.class);
		change.setAccessible(true);
		// goChangeAcc ends by exiting the JVM. A manager that allows every permission but throws
		// on checkExit turns that exit into a SecurityException, which reflection wraps in
		// InvocationTargetException. If invoke returns normally, the next line fails the test.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			change.invoke(null, main[0], 5);
			throw new AssertionError("no restart");
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SecurityException);
		} finally {
			// The previous manager is restored in finally, so the replacement does not outlive
			// this test even when an assertion fails.
			System.setSecurityManager(old);
		}
		assertTrue(main[0].isFinishing());
		assertTrue(MAC.changedAcc());
		assertEquals(5, MAC.getCurrentUID());
		// After the switch, "firstOpenApp" (3) has moved from the default preferences into
		// "GENERAL1". "showCount" and "api_server" remain in the default file, and uid 1's profile
		// stays in "null1".
		assertEquals(3, main[0].getSharedPreferences("GENERAL1", Context.MODE_PRIVATE).getInt("firstOpenApp", 0));
		assertFalse(SPGet.DEF().contains("firstOpenApp"));
		assertFalse(SPGet.DEF().getBoolean("showCount", true));
		assertEquals(server.getUrl(), SPGet.DEF().getString("api_server", null));
		assertEquals("Иван Петров", main[0].getSharedPreferences("null1", Context.MODE_PRIVATE).getString("username", null));

		// Global.load() rereads the stored session as a restarted process would, and now yields
		// uid 5 with its token.
		Global.load();
		assertEquals(5, Global.uid);
		assertEquals("t-dmitry-5", Global.accessToken);
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(restarted.isFinishing());
		SettingsTest.click(SettingsTest.openSettings(restarted), "accounts");
		// In the rebuilt activity the " <-" marker is on the second row.
		assertEquals(Arrays.asList("Иван Петров", "Дмитрий Соколов <-"), items(accountList()));
	}

	@Test
	public void deletingRemovesTheOtherAccount() throws Exception {
		MainActivity[] main = new MainActivity[1];
		AlertDialog list = twoAccounts(main);
		// The suffix is taken before deletion, because the account's file is emptied afterwards.
		int suffix = MAC.getManipulateID(5);
		tapItem(list, 0);
		AlertDialog current = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Иван Петров <-", String.valueOf(shadowOf(current).getTitle()));
		// The current account's dialog shows no negative button, which is the button that leads to
		// deletion for other accounts.
		assertFalse(current.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		current.dismiss();

		SettingsTest.click(SettingsTest.openSettings(main[0]), "accounts");
		tapItem(accountList(), 1);
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Вы точно желаете удалить данный аккаунт?", String.valueOf(shadowOf(confirm).getMessage()));
		// After confirming, one account remains, uid 5 is no longer known to MAC, its preferences
		// file is empty, and the current uid is still 1.
		button(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, MAC.getCount());
		assertFalse(MAC.checkDuplicate(5));
		assertTrue(main[0].getSharedPreferences("null" + suffix, Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(1, Global.uid);
	}

	@Test
	public void serverScreenSyncFailsToNotAvailableAndTestChannelUnchecks() throws Exception {
		// An accelerometer is added to the shadow SensorManager before the screen is built, so the
		// shake later in the test has a sensor to be delivered through.
		Auth.setData("t-ivan-1", null, 1, false);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsTest.click(SettingsTest.openSettings(main), "coffeeServer");
		ActivityController<FragmentWrapperActivity> c = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity screen = c.get();
		CoffeeServerFragment server = (CoffeeServerFragment) screen.getFragmentManager().findFragmentByTag("content");
		assertTrue(server.findPreference("inf").getSummary().toString().contains("Ветка: Release"));

		// When the update check reports the server unavailable, -1 is stored under
		// "controlVersion" in "OTA" and a LoadData.UPDATED_SERVER broadcast is sent.
		server.findPreference("update").performClick();
		AuthTest.waitFor(() -> "Сервер с обновлениями не доступен".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, screen.getSharedPreferences("OTA", Context.MODE_PRIVATE).getInt("controlVersion", 0));
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			broadcast |= LoadData.UPDATED_SERVER.equals(i.getAction());
		assertTrue(broadcast);

		ShadowToast.reset();
		// A reading of (30, 30, 9.8) counts as a shake: the screen vibrates for 100 ms and runs
		// the update check again. The toast is reset first so the wait sees the new toast, not the
		// old one.
		SensorEvent jolt = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[]{30f, 30f, 9.8f}).build();
		shadowOf(sensors).sendSensorEventToListeners(jolt);
		assertEquals(100, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		AuthTest.waitFor(() -> "Сервер с обновлениями не доступен".equals(ShadowToast.getTextOfLatestToast()));

		server.findPreference("viewChangeLog").performClick();
		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Список изменений:", String.valueOf(shadowOf(log).getTitle()));
		assertEquals("Недоступен...", String.valueOf(shadowOf(log).getMessage()));
		button(log, DialogInterface.BUTTON_POSITIVE);

		// Checking "publicTest" asks for confirmation. Once it is confirmed, the box is unchecked
		// again asynchronously and false is stored under "publicTest" in "OTA".
		TwoStatePreference publicTest = (TwoStatePreference) server.findPreference("publicTest");
		publicTest.performClick();
		assertTrue(publicTest.isChecked());
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AuthTest.waitFor(() -> !publicTest.isChecked());
		assertFalse(screen.getSharedPreferences("OTA", Context.MODE_PRIVATE).getBoolean("publicTest", false));

		// The UPDATED_SERVER receiver is registered while the screen lives and is unregistered by
		// the time it is destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(LoadData.UPDATED_SERVER)));
		c.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(LoadData.UPDATED_SERVER)));
	}

	@Test
	public void countersReachTheMenuBadge() throws Exception {
		// The static count is zeroed so the wait below sees the value produced by this test's own
		// polling.
		Auth.setData("t-ivan-1", null, 1, false);
		LongPollService.numNewMessages = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AuthTest.waitFor(() -> LongPollService.getNumNewMessages() == 1);
		// The toolbar is found by the framework id "action_bar". A pending count turns its
		// navigation icon into a BitmapDrawable wider than the plain menu icon.
		Toolbar bar = main.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		Drawable badge = bar.getNavigationIcon();
		assertTrue(badge instanceof BitmapDrawable);
		Drawable plain = main.getResources().getDrawable(R.drawable.ic_ab_menu);
		assertTrue(badge.getIntrinsicWidth() > plain.getIntrinsicWidth());

		// With every counter preference turned off, buildCounterDrawable yields an icon exactly as
		// wide as the plain one.
		SPGet.DEF().edit().putBoolean("notifCount", false).putBoolean("messCount", false).putBoolean("friendCount", false).putBoolean("groupCount", false)
				.putBoolean("photoCount", false).putBoolean("videoCount", false).putBoolean("gamesCount", false).commit();
		assertEquals(plain.getIntrinsicWidth(), GlobalMethodsCoffee.buildCounterDrawable(R.drawable.ic_ab_menu, main).getIntrinsicWidth());
	}
}
