/*
 * Walks the sign-in flows end to end against the stub API server. The launcher leads to
 * AuthActivity, which starts TransientAuthActivity for the request. That request may pass through
 * a two-factor code screen or a phone verification screen before control returns to AuthActivity
 * and then MainActivity. Robolectric starts no activities itself, so next pulls the intent an
 * activity queued and start builds the target from it. Results are handed back with
 * callOnActivityResult. The static helpers are shared with the other test classes.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.renlaria.android.activities.PhoneVerificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = startApiServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static ApiServer startApiServer() throws Exception {
		// Port 0 lets the stub pick a free port; its URL goes into the api_server preference the
		// client reads.
		ApiServer server = ApiServer.start(0);
		SPGet.DEF().edit().putString("api_server", server.getUrl()).commit();
		return server;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, about 10 s, and idles the main looper each
		// round so callbacks posted from background threads run. A condition still false after
		// that fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The next activity of this class started by any activity (Robolectric keeps one list for all). */
	static IntentForResult next(Activity any, Class<?> cls) throws InterruptedException {
		IntentForResult[] found = new IntentForResult[1];
		waitFor(() -> {
			// Drains the queue until it finds a match; intents for other classes are consumed
			// along the way.
			for (IntentForResult r; found[0] == null && (r = shadowOf(any).getNextStartedActivityForResult()) != null; )
				if (cls.getName().equals(r.intent.getComponent().getClassName()))
					found[0] = r;
			return found[0] != null;
		});
		return found[0];
	}

	static <T extends Activity> T start(Class<T> cls, IntentForResult started) {
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static AlertDialog errorDialog() throws InterruptedException {
		// ProgressDialog extends AlertDialog, so a showing progress dialog would otherwise pass
		// for the error dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Launcher → login screen, which starts TransientAuthActivity. */
	static IntentForResult login(AuthActivity[] auth, String login, String password) throws InterruptedException {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved session, the launcher finishes and starts the login screen.
		assertTrue(launcher.isFinishing());
		auth[0] = start(AuthActivity.class, next(launcher, AuthActivity.class));
		type(auth[0], R.id.auth_login, login);
		type(auth[0], R.id.auth_pass, password);
		auth[0].findViewById(R.id.auth_login_btn).performClick();
		return next(auth[0], TransientAuthActivity.class);
	}

	static MainActivity signIn(String login, String password) throws InterruptedException {
		AuthActivity[] auth = new AuthActivity[1];
		IntentForResult started = login(auth, login, password);
		TransientAuthActivity taa = start(TransientAuthActivity.class, started);
		// TransientAuthActivity finishes on its own once its request completes.
		waitFor(taa::isFinishing);
		return finishLogin(auth[0], started, taa);
	}

	static MainActivity finishLogin(AuthActivity auth, IntentForResult started, TransientAuthActivity taa) throws InterruptedException {
		assertEquals(Activity.RESULT_OK, shadowOf(taa).getResultCode());
		// The result is handed to AuthActivity by hand; it then finishes and starts MainActivity.
		shadowOf(auth).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
		assertTrue(auth.isFinishing());
		return start(MainActivity.class, next(auth, MainActivity.class));
	}

	@Test
	public void signInFromLoginScreenToMainScreen() throws Exception {
		MainActivity main = signIn("ivan@example.com", "ivan123");
		assertEquals(1, Global.uid);
		// The access token is stored under sid in the app's preferences.
		assertEquals(Global.accessToken, Global.prefs().getString("sid", null));
		assertEquals("Иван Петров", Global.prefs().getString("username", null));
		assertTrue(MenuTest.menuTitles(main).contains("Выход"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void wrongPasswordShowsErrorDialog() throws Exception {
		TransientAuthActivity taa = start(TransientAuthActivity.class, login(new AuthActivity[1], "ivan@example.com", "wrong"));
		AlertDialog dialog = errorDialog();
		assertEquals(taa.getString(R.string.auth_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's click handler run before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(taa).getResultCode());
		assertEquals(null, Global.accessToken);
	}

	@Test
	public void twoFactorWrongCodeThenRightCode() throws Exception {
		AuthActivity[] auth = new AuthActivity[1];
		IntentForResult started = login(auth, "+79161234502", "maria123");
		// Kept as a controller so the activity can be paused and resumed around the result, as it
		// would be when returning from another screen.
		ActivityController<TransientAuthActivity> controller = Robolectric.buildActivity(TransientAuthActivity.class, started.intent).setup();
		TransientAuthActivity taa = controller.get();
		IntentForResult check = next(taa, FragmentWrapperActivity.class);
		// The code screen receives a masked phone number that shows only the last two digits.
		assertEquals("+7 *** *** ** 02", check.intent.getBundleExtra("args").getString("phone"));

		Activity checkScreen = start(FragmentWrapperActivity.class, check);
		type(checkScreen, R.id.auth_check_code, "000000");
		checkScreen.findViewById(R.id.auth_check_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(checkScreen).getResultCode());
		controller.pause();
		shadowOf(taa).callOnActivityResult(check.requestCode, Activity.RESULT_OK, shadowOf(checkScreen).getResultIntent());
		controller.resume();

		// The first code is wrong, so an error dialog appears; confirming it reopens the code
		// screen with that code filled in.
		AlertDialog dialog = errorDialog();
		assertEquals(taa.getString(R.string.auth_wrong_code), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		check = next(taa, FragmentWrapperActivity.class);
		assertEquals("000000", check.intent.getBundleExtra("args").getString("code"));

		checkScreen = start(FragmentWrapperActivity.class, check);
		type(checkScreen, R.id.auth_check_code, "123456");
		checkScreen.findViewById(R.id.auth_check_btn).performClick();
		shadowOf(taa).callOnActivityResult(check.requestCode, Activity.RESULT_OK, shadowOf(checkScreen).getResultIntent());
		// The request is still running just after the right code, so the activity has not finished
		// yet.
		assertFalse(taa.isFinishing());
		waitFor(taa::isFinishing);
		finishLogin(auth[0], started, taa);
		assertEquals(2, Global.uid);
		// A successful two-factor login leaves a trusted_hash in the 2fa preferences.
		assertTrue(taa.getSharedPreferences("2fa", Context.MODE_PRIVATE).getString("trusted_hash", null) != null);
	}

	@Test
	public void phoneCheckThenSignIn() throws Exception {
		AuthActivity[] auth = new AuthActivity[1];
		IntentForResult started = login(auth, "alexey@example.com", "alexey123");
		TransientAuthActivity taa = start(TransientAuthActivity.class, started);
		IntentForResult phone = next(taa, PhoneVerificationActivity.class);
		PhoneVerificationActivity pv = start(PhoneVerificationActivity.class, phone);
		assertEquals("Алексей Кузнецов", ((TextView) pv.findViewById(R.id.external_name)).getText().toString());

		type(pv, R.id.signup_phone, "+7 916 123-45-03");
		pv.findViewById(R.id.signup_next).performClick();
		// The code field exists only after the phone step's request returns.
		waitFor(() -> pv.findViewById(R.id.signup_code) != null);
		type(pv, R.id.signup_code, "4321");
		pv.findViewById(R.id.signup_next).performClick();

		// The phone screen starts a second TransientAuthActivity that carries the code.
		IntentForResult verify = next(pv, TransientAuthActivity.class);
		assertEquals("4321", verify.intent.getStringExtra("code"));
		TransientAuthActivity second = start(TransientAuthActivity.class, verify);
		waitFor(second::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		// Results unwind in reverse order of the starts: the second auth activity's result goes to
		// the phone screen, the phone screen's to the first TransientAuthActivity, and that one's
		// to AuthActivity in finishLogin.
		shadowOf(pv).callOnActivityResult(verify.requestCode, Activity.RESULT_OK, null);
		assertTrue(pv.isFinishing());
		shadowOf(taa).callOnActivityResult(phone.requestCode, Activity.RESULT_OK, null);
		assertTrue(taa.isFinishing());
		finishLogin(auth[0], started, taa);
		assertEquals(3, Global.uid);
	}
}
