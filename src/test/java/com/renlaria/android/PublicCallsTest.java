/*
 * Robolectric tests that call the API through a local stub server, started before each test and
 * stopped after it, with a fixed session. They cover important-message listing, paging and marking
 * in two client classes, recent stickers and reading a dialog. They also check gift-category
 * parsing and parcel round trips, payment-type parsing, id lists kept in preferences, the
 * LongEngine file store, message-cache clearing, typing-drawable frames and localisation.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;

import com.renlaria.android.api.Callback;
import com.renlaria.android.api.messages.CoffeGetImp;
import com.renlaria.android.api.messages.CoffeeMarkAsImp;
import com.renlaria.android.api.messages.MessagesGetDialogs;
import com.renlaria.android.api.messages.MessagesGetHistory;
import com.renlaria.android.api.messages.MessagesGetRecentStickers;
import com.renlaria.android.api.messages.MessagesMarkAsReadDialog;
import com.renlaria.android.api.models.GiftCategory;
import com.renlaria.android.api.models.PaymentType;
import com.renlaria.android.data.VKList;
import com.renlaria.android.engines.LongEngine;
import com.renlaria.android.fragments.LoaderFragment;
import com.renlaria.android.fragments.messages.DialogsFragment;
import com.renlaria.android.ui.TypingDrawable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = AuthTest.startApiServer();
		Auth.setData("t-ivan-1", null, 1, false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Casts the result to MessagesGetHistory.Result and lists the message ids in order.
	 */
	static List<Integer> ids(Object result) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (Message m : ((MessagesGetHistory.Result) result).msgs)
			ids.add(m.id);
		return ids;
	}

	@Test
	public void importantMessagesMarksReadsAndStickers() {
		// Offset 0 returns four important messages, one of them unread. The fourth message is from
		// peer 2.
		MessagesGetHistory.Result all = (MessagesGetHistory.Result) new CoffeGetImp(0).execSyncWithResult();
		assertEquals(Arrays.asList(302, 303, 290, 309), ids(all));
		assertEquals(1, all.unread);
		assertEquals("Не забудь про субботу", all.msgs.get(3).text);
		assertEquals(2, all.msgs.get(3).peer);
		// The apicoffee class at offset 1 returns a three-message page and reports offset 1.
		MessagesGetHistory.Result page = (MessagesGetHistory.Result) new com.renlaria.android.apicoffee.CoffeGetImp(1).execSyncWithResult();
		assertEquals(Arrays.asList(302, 303, 290), ids(page));
		assertEquals(1, page.offset);
		// An offset past the end delivers an empty list through the callback in both classes.
		ArrayList<Object> pastEnd = new ArrayList<>();
		Callback<MessagesGetHistory.Result> collect = new Callback<MessagesGetHistory.Result>() {
			public void success(MessagesGetHistory.Result result) {
				pastEnd.add(result.msgs);
			}
		};
		new CoffeGetImp(10).setCallback(collect).execSync();
		new com.renlaria.android.apicoffee.CoffeGetImp(10).setCallback(collect).execSync();
		assertEquals(Arrays.asList(new ArrayList<>(), new ArrayList<>()), pastEnd);

		// Marking 304 (flag 1) and unmarking 302 (flag 0) change the list from 302, 303, 290, 309
		// to 303, 304, 290, 309.
		assertTrue(new CoffeeMarkAsImp(304, 1).execSync());
		assertTrue(new com.renlaria.android.apicoffee.CoffeeMarkAsImp(302, 0).execSync());
		assertEquals(Arrays.asList(303, 304, 290, 309), ids(new CoffeGetImp(0).execSyncWithResult()));

		assertEquals(Arrays.asList(104, 87, 3, 12), new MessagesGetRecentStickers().execSyncWithResult());

		// Reading dialog 2 marks it read in the dialog list and brings the important unread count
		// to 0.
		assertTrue(new MessagesMarkAsReadDialog(2).execSync());
		VKList<MessagesGetDialogs.Dialog> dialogs = new MessagesGetDialogs(0, 20).execSyncWithResult();
		assertEquals(2, dialogs.get(0).peer);
		assertTrue(dialogs.get(0).readState);
		assertEquals(0, ((MessagesGetHistory.Result) new CoffeGetImp(0).execSyncWithResult()).unread);
	}

	@Test
	public void giftCategoryAndPaymentType() throws Exception {
		// The bare item 5 is not an object and is dropped, leaving two items. The cache is keyed
		// by gift id.
		GiftCategory category = new GiftCategory(new JSONObject("{\"name\": \"love\", \"title\": \"Любовь\", \"items\": ["
				+ "{\"gift\": {\"id\": 7, \"thumb_96\": \"g7.png\"}, \"price\": 3}, 5, {\"gift\": {\"id\": 9}, \"price\": 1}]}"));
		assertEquals(2, category.items.size());
		assertEquals(3, category.cache.get(7).price);

		// Two categories and a string are written and then read back in order. The trailing string
		// proves that each parcelable reads exactly its own bytes; the category without items
		// keeps items as null.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(category, 0);
		parcel.writeParcelable(new GiftCategory(new JSONObject("{\"name\": \"empty\"}")), 0);
		parcel.writeString("after");
		parcel.setDataPosition(0);
		GiftCategory back = parcel.readParcelable(GiftCategory.class.getClassLoader());
		assertEquals("Любовь", back.title);
		assertEquals("g7.png", back.cache.get(7).gift.thumb);
		assertEquals(9, back.items.get(1).gift.id);
		GiftCategory empty = parcel.readParcelable(GiftCategory.class.getClassLoader());
		assertEquals("empty", empty.name);
		assertNull(empty.items);
		assertEquals("after", parcel.readString());
		parcel.recycle();

		// Parsing is case-sensitive, so "Inapp" gives null.
		assertEquals(PaymentType.Balance, PaymentType.parse("balance"));
		assertEquals(PaymentType.Inapp, PaymentType.parse("inapp"));
		assertNull(PaymentType.parse("Inapp"));
	}

	/**
	 * Removing 12, 45 or 8 must leave 312, 145 and 18 in place, even though those ids contain the
	 * removed digits.
	 */
	@Test
	public void idListsLeaveLongerIdsAlone() {
		GlobalMethodsCoffee.addToCrazy(12);
		GlobalMethodsCoffee.addToCrazy(312);
		assertEquals(2, GlobalMethodsCoffee.countCrazyInt());
		GlobalMethodsCoffee.deleteCrazy(12);
		assertFalse(GlobalMethodsCoffee.containsCrazy(12));
		assertTrue(GlobalMethodsCoffee.containsCrazy(312));
		assertEquals("Добавлено диалогов: 1", GlobalMethodsCoffee.countCrazy());

		GlobalMethodsCoffee.addToMarkedAsRead(45);
		GlobalMethodsCoffee.addToMarkedAsRead(145);
		GlobalMethodsCoffee.deleteMarkedAsRead(45);
		assertTrue(GlobalMethodsCoffee.containsMarkedAsRead(145));
		assertFalse(GlobalMethodsCoffee.containsMarkedAsRead(45));
		// With globalRead off, isMarkedAsRead depends only on the stored list.
		SPGet.DEF().edit().putBoolean("globalRead", false).commit();
		assertTrue(GlobalMethodsCoffee.isMarkedAsRead(145));
		assertFalse(GlobalMethodsCoffee.isMarkedAsRead(45));

		GlobalMethodsCoffee.addToTypingStr(8);
		GlobalMethodsCoffee.addToTypingStr(18);
		GlobalMethodsCoffee.deleteFromTypingStr(8);
		assertTrue(GlobalMethodsCoffee.containsTyping(18));
		assertFalse(GlobalMethodsCoffee.containsTyping(8));
		// The typing list is stored as comma-wrapped ids under "localType".
		assertTrue(SPGet.DEF().getString("localType", "").contains(",18,"));

		// The speed recorded for key 3 from these values formats as "512.0 КБ/с".
		GlobalMethodsCoffee.speed(3, 1000, 512);
		assertEquals("512.0 КБ/с", GlobalMethodsCoffee.getSpeed(3));
	}

	@Test
	public void longEngineKeepsOrderAndPayloadsAcrossReopen() throws Exception {
		// The engine holds four slots, and each payload is two bytes. keys() orders by sort key,
		// highest first: 30 (key 2), 20 (key 3), 10 (key 1), and empty slots show 0.
		LongEngine engine = new LongEngine("upd_engine", 4, 2);
		engine.put(1, 10, new byte[]{1, 1});
		engine.put(2, 30, new byte[]{2, 2});
		engine.put(3, 20, new byte[]{3, 3});
		assertEquals("[2, 3, 1, 0]", Arrays.toString(engine.keys()));
		assertEquals("[30, 20, 10, 0]", Arrays.toString(engine.sortKeys()));
		assertEquals(3, engine.payload(3)[0]);
		assertNull(engine.payload(4));

		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upd_engine");
		// The file is written later, so the test waits until it holds the three records in sorted
		// order as (key, sort key) pairs.
		AuthTest.waitFor(() -> Arrays.equals(new long[]{2, 30, 3, 20, 1, 10}, storedKeys(file)));
		LongEngine reopened = new LongEngine("upd_engine", 4, 2);
		assertEquals("[2, 3, 1, 0]", Arrays.toString(reopened.keys()));
		assertEquals(1, reopened.payload(1)[1]);
		// put(4, 5) fills the last slot. put(5, 1) then arrives with all slots full and a lower
		// sort key, and key 5 does not appear in the list.
		reopened.put(4, 5);
		reopened.put(5, 1);
		assertEquals("[2, 3, 1, 4]", Arrays.toString(reopened.keys()));
	}

	/**
	 * Each record is read as a key and a sort key, each a long, followed by 2 payload bytes. Any
	 * read error, such as a file that is still short, returns null, which keeps the wait polling.
	 */
	static long[] storedKeys(File file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			long[] r = new long[6];
			for (int i = 0; i < 3; i++) {
				r[i * 2] = in.readLong();
				r[i * 2 + 1] = in.readLong();
				in.skipBytes(2);
			}
			return r;
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void clearMessagesCacheTypingAndNotLocked() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsTest.openSettings(main);
		GlobalMethodsCoffee.clearMessagesCache(main);
		// Clearing the cache on a resumed activity shows a DialogsFragment, and the wait ends once
		// it reports loaded.
		AuthTest.waitFor(() -> main.getFragmentManager().findFragmentByTag("DialogsFragment") instanceof DialogsFragment
				&& ((LoaderFragment) main.getFragmentManager().findFragmentByTag("DialogsFragment")).loaded);
		assertEquals(1, main.getFragmentManager().findFragmentById(R.id.fragment_wrapper).getArguments().getInt("id"));
		// The cache is also cleared on an activity that has saved its state and stopped, which
		// must still end with a DialogsFragment in place.
		MainActivity left = Robolectric.buildActivity(MainActivity.class).setup().pause().saveInstanceState(new Bundle()).stop().get();
		GlobalMethodsCoffee.clearMessagesCache(left);
		AuthTest.waitFor(() -> left.getFragmentManager().findFragmentByTag("DialogsFragment") instanceof DialogsFragment);

		TypingDrawable typing = new TypingDrawable(main, R.drawable.ic_ab_count);
		int[] frames = new int[1];
		typing.setCallback(new Drawable.Callback() {
			public void invalidateDrawable(Drawable who) {
				frames[0]++;
			}

			public void scheduleDrawable(Drawable who, Runnable what, long when) {
			}

			public void unscheduleDrawable(Drawable who, Runnable what) {
			}
		});
		typing.setBounds(0, 0, 64, 16);
		Canvas canvas = new Canvas(Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888));
		// The count is reset before the first draw. Drawing before start causes no invalidation, a
		// draw while started causes two, and a draw after stop adds none.
		frames[0] = 0;
		typing.draw(canvas);
		assertEquals(0, frames[0]);
		typing.start();
		typing.draw(canvas);
		assertEquals(2, frames[0]);
		typing.stop();
		typing.draw(canvas);
		assertEquals(2, frames[0]);

		GlobalMethodsCoffee.setLocalization(main);
		// setLocalization leaves the activity's configuration set to Russian.
		assertEquals("ru", main.getResources().getConfiguration().locale.getLanguage());
		assertTrue(Robolectric.buildActivity(NotLockedActivity.class).setup().get().findViewById(R.id.audio_edit_title) != null);
	}
}
