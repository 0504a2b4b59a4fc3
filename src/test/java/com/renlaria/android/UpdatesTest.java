package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.renlaria.android.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		Field auth = MAC.class.getDeclaredField("auth");
		auth.setAccessible(true);
		auth.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static AlertDialog accountList() throws InterruptedException {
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
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void button(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in as Иван and opens Settings → Аккаунты, which lists the signed-in account. */
	static AlertDialog openAccounts(MainActivity[] main) throws Exception {
		main[0] = AuthTest.signIn("ivan@example.com", "ivan123");
		SettingsFragment settings = SettingsTest.openSettings(main[0]);
		SettingsTest.click(settings, "accounts");
		return accountList();
	}

	@Test
	public void addSecondAccountThroughSignIn() throws Exception {
		MainActivity[] main = new MainActivity[1];
		AlertDialog list = openAccounts(main);
		assertEquals(Arrays.asList("Иван Петров <-"), items(list));

		button(list, DialogInterface.BUTTON_POSITIVE);
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.auth_login_btn).performClick();
		assertEquals("Заполните все поля", ShadowToast.getTextOfLatestToast());

		((android.widget.TextView) login.findViewById(R.id.auth_login)).setText("dmitry@example.com");
		((android.widget.TextView) login.findViewById(R.id.auth_pass)).setText("dmitry123");
		login.findViewById(R.id.auth_login_btn).performClick();
		IntentForResult started = AuthTest.next(main[0], TransientAuthActivity.class);
		assertEquals(204, started.requestCode);
		TransientAuthActivity taa = AuthTest.start(TransientAuthActivity.class, started);
		AuthTest.waitFor(taa::isFinishing);
		shadowOf(main[0]).callOnActivityResult(204, shadowOf(taa).getResultCode(), null);

		AuthTest.waitFor(() -> MAC.getCount() == 2);
		assertEquals(Arrays.asList("Иван Петров <-", "Дмитрий Соколов"), items(accountList()));
		assertFalse(login.isShowing());
		assertFalse(MAC.checkStatusGetData());
		assertEquals(1, Global.uid);
		assertEquals(1, Global.prefs().getInt("uid", 0));
		assertEquals("Иван Петров", Global.prefs().getString("username", null));
		int suffix = MAC.getManipulateID(5);
		assertTrue(suffix != MAC.getManipulateID(1));
		assertEquals(5, main[0].getSharedPreferences("null" + suffix, 0).getInt("uid", 0));
		assertEquals("Работаю", main[0].getSharedPreferences("null" + suffix, 0).getString("userstatus", null));
		assertEquals("[]", main[0].getSharedPreferences("null" + suffix, 0).getString("ads_stoplist", null));
	}
}
