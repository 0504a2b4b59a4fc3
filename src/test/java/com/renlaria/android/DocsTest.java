/*
 * Exercises list screens that load from the local API server: the games menu, documents, feedback
 * tabs and the sticker store. It also covers the row-holder classes that bind items and load
 * images. Helpers read row texts by inflating rows straight from the adapter, wait for an exact
 * row count, click by position after header rows, and build argument bundles. Server-side effects
 * such as a deletion or an upload are confirmed by opening the screen again and reading what the
 * server now returns. Started services are run by hand, because Robolectric only records them.
 */
package com.renlaria.android;

import static com.renlaria.android.ListsTest.findList;
import static com.renlaria.android.ListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.api.Document;
import com.renlaria.android.data.ApiApplication;
import com.renlaria.android.fragments.DocumentsFragment;
import com.renlaria.android.ui.GifDialog;
import com.renlaria.android.ui.holder.RecyclerHolderRef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DocsTest {

	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = AuthTest.startApiServer();
		Auth.setData("t-ivan-1", null, 1, false);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Inflates each row between the header and footer views with no convertView, and collects the
	 * text of the view with the given id. Rows lacking that view are skipped, so the result can be
	 * shorter than the row count.
	 */
	static ArrayList<String> texts(ListView list, int id) {
		ArrayList<String> r = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
			if (t != null)
				r.add(t.getText().toString());
		}
		return r;
	}

	@Test
	public void gamesMenuListsInstalledAppsAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.open("GAMES");
		// Polls until exactly three app titles are shown, since the list fills asynchronously.
		waitFor(() -> findList(main.findViewById(R.id.fragment_wrapper)) != null && texts(findList(main.findViewById(R.id.fragment_wrapper)), R.id.app_title).size() == 3);
		ListView list = findList(main.findViewById(R.id.fragment_wrapper));
		assertEquals("[Шахматы, Ферма, Слова]", texts(list, R.id.app_title).toString());

		// Position headers + 1 is the second app. The started intent's "class" extra is compared
		// with everything up to its last dot removed.
		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), list.getHeaderViewsCount() + 1, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("InstalledGameSettingsFragment", started.getStringExtra("class").replaceAll(".*\\.", ""));
		ApiApplication app = started.getBundleExtra("args").getParcelable("app");
		assertEquals("Ферма", app.title);
		FragmentWrapperActivity settings = Robolectric.buildActivity(FragmentWrapperActivity.class, started).setup().get();
		assertEquals("Ферма", ((TextView) settings.findViewById(R.id.profile_name)).getText().toString());
	}

	static ListView docsList(Activity activity, int rows) throws InterruptedException {
		// Waits for an exact count, so a list still loading or holding extra rows keeps the wait
		// going.
		waitFor(() -> ListsTest.listOf(activity) != null && texts(ListsTest.listOf(activity), R.id.docs_item_title).size() == rows);
		return ListsTest.listOf(activity);
	}

	static void click(ListView list, int i) {
		// The index i counts from the first row after the headers.
		int pos = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	static Bundle args(Object... kv) {
		// Takes alternating key and value pairs and puts a Boolean as a boolean and anything else
		// as an int. A value of another type throws ClassCastException, and an odd-length array
		// throws ArrayIndexOutOfBoundsException.
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Boolean)
				b.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
			else
				b.putInt((String) kv[i], (Integer) kv[i + 1]);
		}
		return b;
	}

	@Test
	public void documentsListDeleteAndEmptyText() throws Exception {
		FragmentWrapperActivity activity = ListsTest.open("DocumentsFragment", new Bundle());
		ListView list = docsList(activity, 4);
		assertEquals("[Отчёт за год.pdf, Котик.gif, Фото с дачи.jpg, Список дел.txt]", texts(list, R.id.docs_item_title).toString());

		int pos = list.getHeaderViewsCount();
		// Long-pressing the first document opens its menu. Item 1 there leads to a confirmation,
		// and accepting it drops the list to three rows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		docsList(activity, 3);

		// A fresh screen shows that the server itself no longer lists the deleted document.
		FragmentWrapperActivity again = ListsTest.open("DocumentsFragment", new Bundle());
		assertEquals("[Котик.gif, Фото с дачи.jpg, Список дел.txt]", texts(docsList(again, 3), R.id.docs_item_title).toString());

		// Owner id 5 has no documents, so the screen must show its empty view.
		FragmentWrapperActivity empty = ListsTest.open("DocumentsFragment", args("oid", 5));
		waitFor(() -> ListsTest.shownEmptyView(empty.getWindow().getDecorView()) != null);
	}

	@Test
	public void documentTapBranches() throws Exception {
		FragmentWrapperActivity activity = ListsTest.open("DocumentsFragment", new Bundle());
		ListView list = docsList(activity, 4);
		// Rows 1, 2 and 3 take separate branches: a GIF dialog, the photo viewer with the document
		// URL, and a single DownloadManager request.
		click(list, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof GifDialog);
		click(list, 2);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(server.getUrl() + "/img/g3.png", viewer.getBundleExtra("args").getString("doc_url"));
		click(list, 3);
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());

		// In select mode, tapping a document finishes the screen with RESULT_OK and returns the
		// document under "document".
		FragmentWrapperActivity select = ListsTest.open("DocumentsFragment", args("select", true));
		click(docsList(select, 4), 2);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("Фото с дачи.jpg", ((Document) shadowOf(select).getResultIntent().getParcelableExtra("document")).title);
	}

	@Test
	public void chosenFileIsUploadedAndListed() throws Exception {
		FragmentWrapperActivity activity = ListsTest.open("DocumentsFragment", new Bundle());
		docsList(activity, 4);
		File file = new File(activity.getCacheDir(), "заметки.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("привет".getBytes("UTF-8"));
		}
		ArrayList<Parcelable> chosen = new ArrayList<>();
		// The chosen file is wrapped the way a picker result would carry it, with its size taken
		// from the file just written.
		chosen.add(new PendingDocumentAttachment(file.getName(), file.getPath(), (int) file.length(), -1));
		DocumentsFragment fragment = (DocumentsFragment) ListsTest.content(activity);
		// Calls onActivityResult directly with request code 101 to mimic the picker returning. The
		// uploaded file then appears as the first of five rows.
		fragment.onActivityResult(101, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("documents", chosen));
		ListView list = docsList(activity, 5);
		assertEquals("заметки.txt", texts(list, R.id.docs_item_title).get(0));

		FragmentWrapperActivity again = ListsTest.open("DocumentsFragment", new Bundle());
		assertEquals("заметки.txt", texts(docsList(again, 5), R.id.docs_item_title).get(0));
	}

	@Test
	public void rowHoldersBindTheirItemAndLoadImages() throws Exception {
		Context context = VKApplication.context;
		ImageView image = new ImageView(context);
		com.renlaria.android.ui.holder.ListHolder<String> holder = new com.renlaria.android.ui.holder.ListHolder<String>(image) {
			public void bind(String item) {
			}
		};
		// The ListHolder constructor stores the holder as the view's tag.
		assertTrue(image.getTag() == holder);
		String url = server.getUrl() + "/img/g2.png";
		holder.setImage(image, url, R.drawable.group_placeholder);
		// Passes once the drawable's bitmap is the same object ImageCache keeps in memory for that
		// URL, which shows the image came through the cache.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == ImageCache.getFromMemory(url));

		// A one-element array lets the local class record what bind saw.
		String[] bound = new String[1];
		class Row extends RecyclerHolderRef.Ref<RecyclerHolderRef> {
			protected void bind(RecyclerHolderRef h) {
				bound[0] = ((TextView) h.itemView).getText().toString();
			}
		}
		TextView text = new TextView(context);
		text.setText("строка");
		RecyclerHolderRef<Row> rowHolder = new RecyclerHolderRef<>(text);
		Row row = new Row();
		// Binding hands the holder to the Ref, which calls its bind and keeps the holder for
		// getHolder.
		rowHolder.bind(row);
		assertEquals("строка", bound[0]);
		assertTrue(row.getHolder() == rowHolder);
	}

	@Test
	public void feedbackShowsNotificationsAndLoadsCommentsWhenTheirTabIsChosen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.open("FEEDBACK");
		waitFor(() -> main.getFragmentManager().findFragmentByTag("FEEDBACK") != null && main.getFragmentManager().findFragmentByTag("FEEDBACK").getView() != null);
		android.view.View feedback = main.getFragmentManager().findFragmentByTag("FEEDBACK").getView();
		android.support.v4.view.ViewPager pager = feedback.findViewById(R.id.inner_fragment_wrapper);
		waitFor(() -> findList(pager) != null && findList(pager).getAdapter() != null && findList(pager).getAdapter().getCount() >= 4);
		ListView notifications = findList(pager);
		// Notifications are expected in the first page of the pager.
		assertTrue(((TextView) notifications.getAdapter().getView(0, null, notifications).findViewById(android.R.id.text1)).getText().toString().startsWith("Мария"));

		com.renlaria.android.fragments.LoaderFragment comments = (com.renlaria.android.fragments.LoaderFragment) ((android.support.v13.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		// The comments page does not load until its tab becomes current, so loaded is false before
		// setCurrentItem(1) and true after it.
		assertEquals(false, comments.loaded);
		pager.setCurrentItem(1);
		waitFor(() -> comments.loaded);
		waitFor(() -> findList(comments.getView()) != null && findList(comments.getView()).getAdapter().getCount() > 0);
		ListView list = findList(comments.getView());
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.post_text)).getText().toString().contains("кино"));
	}

	static android.widget.Button packButton(android.view.View view, String title) {
		// Searches recursively, but inside a ListView it checks only the rows currently attached
		// as children, so a pack scrolled out of view is not found. The search does not descend
		// further into a ListView that has no match.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(R.id.sticker_title);
				if (t != null && t.getText().toString().equals(title))
					return list.getChildAt(i).findViewById(R.id.sticker_button);
			}
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.widget.Button b = packButton(((android.view.ViewGroup) view).getChildAt(i), title);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static void runStartedService(Activity activity) {
		// Takes the next recorded service start and runs StickerDownloaderService with it, since
		// Robolectric does not start services itself.
		Intent service = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(StickerDownloaderService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void stickerStoreDownloadsFreePacksAndKeepsUnpaidOnesLocked() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		com.renlaria.android.fragments.StickerStoreFragment.open(null, main);
		Intent started = shadowOf(main).getNextStartedActivity();
		FragmentWrapperActivity store = Robolectric.buildActivity(FragmentWrapperActivity.class, started).setup().get();
		android.view.View list = store.getWindow().getDecorView();
		waitFor(() -> packButton(list, "Космос") != null);
		// The paid pack shows its price on the button until it is bought.
		assertEquals("149 руб.", packButton(list, "Космос").getText().toString());

		packButton(list, "Смайлы").performClick();
		runStartedService(store);
		// A free pack downloads at once, and its first image lands in pack directory 3.
		waitFor(() -> "Добавлено".contentEquals(packButton(list, "Смайлы").getText()));
		assertTrue(new File(com.renlaria.android.stickers.Stickers.packDir(store, 3), "0.png").exists());

		packButton(list, "Космос").performClick();
		// Without a purchase, the click shows a failure toast, the price stays on the button and
		// pack 4 remains not downloaded.
		waitFor(() -> "Покупка не совершена".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("149 руб.", packButton(list, "Космос").getText().toString());
		assertEquals(false, com.renlaria.android.stickers.Stickers.get().isDownloaded(4));

		billing.AppStore.setPurchasedForTest("stickers_4");
		packButton(list, "Космос").performClick();
		// After the purchase is marked, the download service may be started asynchronously, so the
		// test waits for it to be recorded before running it.
		waitFor(() -> shadowOf(store).peekNextStartedService() != null);
		runStartedService(store);
		waitFor(() -> "Добавлено".contentEquals(packButton(list, "Космос").getText()));
		assertTrue(com.renlaria.android.stickers.Stickers.get().isDownloaded(4));
	}
}
