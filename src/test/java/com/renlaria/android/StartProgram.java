/*
 * Runs the app end to end against a local ApiServer and prints what a user would see. It signs in,
 * prints the stored user name and Global.uid, the title, the menu titles and the texts on the main
 * screen. It then opens "Сообщения" from the side menu and waits until the "DIALOGS" loader
 * reports loaded. Finally it prints that screen the same way and stops the server.
 */
package com.renlaria.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.fragments.LoaderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

/** The program's start under Robolectric (README): not a test, it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		ApiServer server = AuthTest.startApiServer();
		System.out.println("API stand-in: " + server.getUrl() + "; signing in as ivan@example.com");
		MainActivity activity = AuthTest.signIn("ivan@example.com", "ivan123");
		System.out.println("Вошёл: " + Global.prefs().getString("username", "") + " (id" + Global.uid + ")");
		System.out.println("== " + activity.getTitle());
		System.out.println("Меню: " + MenuTest.menuTitles(activity));
		System.out.println("Экран:");
		print(activity.findViewById(R.id.fragment_wrapper));
		ListView menu = activity.findViewById(R.id.left_menu);
		int dialogs = MenuTest.menuTitles(activity).indexOf("Сообщения");
		menu.performItemClick(null, dialogs, dialogs);
		AuthTest.waitFor(() -> {
			LoaderFragment screen = (LoaderFragment) activity.getFragmentManager().findFragmentByTag("DIALOGS");
			return screen != null && screen.loaded;
		});
		System.out.println("== " + activity.getTitle());
		print(activity.findViewById(R.id.fragment_wrapper));
		server.stop();
	}

	/**
	 * Walks the view tree depth first and prints each non-empty TextView text. An invisible or
	 * gone view is skipped together with all of its children.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
