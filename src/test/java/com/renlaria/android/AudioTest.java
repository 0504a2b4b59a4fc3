/*
 * Drives the audio list, AudioPlayerService and the big player widget under Robolectric against
 * the stub API server, with user 1 signed in. The UI tests rely on the five tracks the stub serves
 * for that user. The service tests build their own tracks and so need no list from the API.
 * Helpers lay the RecyclerView out at a fixed size so a row can be fetched by position.
 * runStartedServices hands queued start intents to one service controller, as the system would.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.data.VKList;
import com.renlaria.android.fragments.AudioListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private ApiServer server;
	/**
	 * Created by runStartedServices or by a test itself; stop destroys it, which clears
	 * AudioPlayerService.sharedInstance before the next test.
	 */
	private ServiceController<AudioPlayerService> service;

	@Before
	public void start() throws Exception {
		server = AuthTest.startApiServer();
		Auth.setData("t-ivan-1", null, 1, false);
		// Every track reports 10 s with no preparation delay, so the 11 s idles below reach the
		// end of a track.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@After
	public void stop() {
		if (service != null)
			service.destroy();
		server.stop();
	}

	static void idle() {
		// Moves the main looper clock on 20 ms, so posted work and short delays run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static RecyclerView list(Activity a) {
		return a.findViewById(R.id.audio_list);
	}

	static View item(RecyclerView list, int pos) {
		// scrollToPosition alone binds nothing; the measure and layout at 480 by 2000 px create
		// the row's holder.
		list.scrollToPosition(pos);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.findViewHolderForAdapterPosition(pos).itemView;
	}

	static String title(RecyclerView list, int pos) {
		return ((TextView) item(list, pos).findViewById(R.id.audio_title)).getText().toString();
	}

	static MainActivity openAudios() throws InterruptedException {
		SPGet.DEF().edit().putInt("firstOpenApp", 6).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(MenuTest.menuTitles(main).contains("Аудиозаписи"));
		// The list fills asynchronously from the stub.
		ListsTest.waitFor(() -> list(main).getAdapter().getItemCount() == 5);
		return main;
	}

	/** Starts the service the way the list's PendingIntents and taps do: each started intent runs through onStartCommand. */
	void runStartedServices(Activity any) {
		// Takes queued intents one at a time; intents for other services are dropped, so later
		// getNextStartedService calls no longer see them.
		for (Intent i; (i = shadowOf(any.getApplication()).getNextStartedService()) != null; ) {
			if (!AudioPlayerService.class.getName().equals(i.getComponent().getClassName()))
				continue;
			if (service == null)
				service = Robolectric.buildService(AudioPlayerService.class).create();
			// Every intent goes to the same controller, so the one service instance sees all
			// commands in order.
			service.withIntent(i).startCommand(0, 0);
		}
		idle();
	}

	static VKList<AudioFile> ivansAudio() {
		return new ListAPIRequest<AudioFile>("audio.get", AudioFile.class).param("owner_id", 1).execSyncWithResult();
	}

	@Test
	public void listLoadsPlaysAndSearches() throws Exception {
		MainActivity main = openAudios();
		RecyclerView list = list(main);
		assertEquals("Группа крови", title(list, 0));
		assertEquals("Nuvole Bianche", title(list, 4));

		// The tap only queues a start intent; playback begins once runStartedServices delivers it.
		item(list, 1).performClick();
		runStartedServices(main);
		assertEquals("Звезда по имени Солнце", AudioPlayerService.sharedInstance.getCurrentFile().title);
		assertTrue(AudioPlayerService.sharedInstance.isPlaying());
		View panel = main.findViewById(R.id.audio_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Only the playing row shows its progress bar.
		assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.audio_item_progress).getVisibility());
		assertEquals(View.GONE, item(list, 0).findViewById(R.id.audio_item_progress).getVisibility());

		SearchView search = main.findViewById(R.id.audio_search);
		search.setQuery("кино", true);
		// Submitting the query reloads the list with the three matching tracks.
		ListsTest.waitFor(() -> list.getAdapter().getItemCount() == 3);
		assertEquals("Кукушка", title(list, 2));

		search.setQuery("нет такой песни", true);
		TextView empty = main.findViewById(R.id.audio_empty);
		ListsTest.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("Ничего не найдено", empty.getText().toString());
		assertEquals(0, list.getAdapter().getItemCount());

		// The query is cleared without a submit, and the full list of five still returns.
		search.setQuery("", false);
		ListsTest.waitFor(() -> list.getAdapter().getItemCount() == 5);
		assertEquals(View.GONE, empty.getVisibility());
	}

	/**
	 * The tests below use these dialog items: 0 edit, 1 delete, 3 similar, 4 and 5 download and
	 * cache, 6 copy.
	 */
	AlertDialog actions(RecyclerView list, int pos) {
		item(list, pos).findViewById(R.id.audio_actions).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void actionsEditDeleteEnqueueCopyAndDownload() throws Exception {
		MainActivity main = openAudios();
		RecyclerView list = list(main);

		shadowOf(actions(list, 0)).clickOnItem(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.audio_edit_title)).setText("Группа крови (live)");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// First waits for the change on the server, read through a fresh audio.get, then for the
		// row to redraw.
		ListsTest.waitFor(() -> "Группа крови (live)".equals(ivansAudio().get(0).title));
		ListsTest.waitFor(() -> title(list, 0).equals("Группа крови (live)"));

		shadowOf(actions(list, 2)).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("Сплин - Выхода нет"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting row 2 removes it from the adapter and from the server, and the old row 3 moves
		// up to 2.
		ListsTest.waitFor(() -> list.getAdapter().getItemCount() == 4);
		assertEquals(4, ivansAudio().size());
		assertEquals("Земфира", ((TextView) item(list, 2).findViewById(R.id.audio_artist)).getText().toString());

		shadowOf(actions(list, 2)).clickOnItem(6);
		ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts "artist - title" on the clipboard.
		assertEquals("Земфира - Искала", cb.getPrimaryClip().getItemAt(0).getText().toString());

		shadowOf(actions(list, 2)).clickOnItem(2);
		runStartedServices(main);
		assertEquals("Искала", AudioPlayerService.sharedInstance.getCurrentFile().title);

		shadowOf(actions(list, 1)).clickOnItem(4);
		shadowOf(actions(list, 1)).clickOnItem(5);
		// The download and cache intents come out in click order; their commands are run by hand
		// with start ids 1 and 2.
		Intent download = shadowOf(main.getApplication()).getNextStartedService();
		Intent cache = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(DownloaderSNL.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloaderSNL.class, download).create().startCommand(0, 1);
		Robolectric.buildService(DownloaderSNL.class, cache).create().startCommand(0, 2);
		File saved = new File(DownloaderSNL.getDownloadDir(), "Кино - Звезда по имени Солнце.mp3");
		File cached = DownloaderSNL.getCacheFile(1, 2);
		ListsTest.waitFor(() -> saved.exists() && cached.exists());
		// Both files hold the bytes the stub serves for this track.
		assertEquals(12510, saved.length());
		assertEquals(12510, cached.length());
	}

	@Test
	public void simShowsRecommendationsOnceThenResets() throws Exception {
		MainActivity main = openAudios();
		shadowOf(actions(list(main), 0)).clickOnItem(3);
		// The similar action starts FragmentWrapperActivity, which the test builds from the
		// captured intent.
		Activity sim = AuthTest.start(FragmentWrapperActivity.class, AuthTest.next(main, FragmentWrapperActivity.class));
		RecyclerView list = list(sim);
		ListsTest.waitFor(() -> list.getAdapter().getItemCount() > 0);
		assertEquals("Похожие аудиозаписи", sim.getTitle().toString());
		assertEquals("Звезда по имени Солнце", title(list, 0));
		assertEquals("Кукушка", title(list, 1));
		// The source track must not appear among its own recommendations.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
			assertNotEquals("Группа крови", title(list, i));

		// A newly opened audio list shows the owner's five tracks again, not the recommendations.
		Activity again = ListsTest.open(AudioListFragment.class.getName(), null);
		ListsTest.waitFor(() -> list(again).getAdapter().getItemCount() == 5);
		assertEquals("Аудиозаписи", again.getTitle().toString());
	}

	/**
	 * Builds n tracks of user 1 with aids 1 to n, artist An, title Tn and a file URL on the stub
	 * server.
	 */
	static ArrayList<AudioFile> tracks(int n) {
		ArrayList<AudioFile> r = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			AudioFile f = new AudioFile();
			f.oid = 1;
			f.aid = i;
			f.artist = "A" + i;
			f.title = "T" + i;
			f.url = SPGet.DEF().getString("api_server", null) + "/img/audio_" + i + ".mp3";
			r.add(f);
		}
		return r;
	}

	/**
	 * Sends one action to the existing service and runs posted work; service must already be
	 * created.
	 */
	AudioPlayerService command(int action) {
		service.withIntent(new Intent().putExtra("action", action)).startCommand(0, 0);
		idle();
		return service.get();
	}

	int current() {
		return service.get().getCurrentFile().aid;
	}

	@Test
	public void serviceNextPrevShuffleRepeatAndVideoPause() {
		service = Robolectric.buildService(AudioPlayerService.class).create();
		// position is zero-based, so 1 starts the track with aid 2.
		service.withIntent(new Intent().putExtra("action", AudioPlayerService.ACTION_PLAY).putParcelableArrayListExtra("list", tracks(3)).putExtra("position", 1)).startCommand(0, 0);
		idle();
		assertEquals(2, current());
		// With three tracks, next wraps from 3 to 1 and previous wraps from 1 to 3.
		assertEquals(3, command(AudioPlayerService.ACTION_NEXT).getCurrentFile().aid);
		assertEquals(1, command(AudioPlayerService.ACTION_NEXT).getCurrentFile().aid);
		assertEquals(3, command(AudioPlayerService.ACTION_PREV).getCurrentFile().aid);
		assertEquals(2, command(AudioPlayerService.ACTION_PREV).getCurrentFile().aid);

		// Four seconds of playback puts the track past the 3 s limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("past 3 s, previous restarts the track", 2, command(AudioPlayerService.ACTION_PREV).getCurrentFile().aid);

		assertTrue(command(AudioPlayerService.ACTION_SHUFFLE).isRandom());
		// Over ten shuffle steps, the next track is never the one that is playing.
		for (int i = 0; i < 10; i++) {
			int before = current();
			assertNotEquals(before, command(AudioPlayerService.ACTION_NEXT).getCurrentFile().aid);
		}
		assertFalse(command(AudioPlayerService.ACTION_SHUFFLE).isRandom());

		int playing = current();
		assertTrue(command(AudioPlayerService.ACTION_REPEAT).isLoop());
		// Eleven seconds outlasts the 10 s track, so its end is reached once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("repeat plays the track again", playing, current());
		assertTrue(service.get().isPlaying());
		assertFalse(command(AudioPlayerService.ACTION_REPEAT).isLoop());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Without repeat, the end moves to the next track: from aid 3, 3 % 3 + 1 is 1.
		assertEquals(playing % 3 + 1, current());

		// Video pause and resume arrive as a broadcast, not as a service command.
		video(AudioPlayerService.ACTION_PAUSE);
		assertFalse(service.get().isPlaying());
		video(AudioPlayerService.ACTION_RESUME);
		assertTrue(service.get().isPlaying());
		// PLAY_PAUSE counts as a user pause, which the later video resume must not undo.
		assertFalse(command(AudioPlayerService.ACTION_PLAY_PAUSE).isPlaying());
		video(AudioPlayerService.ACTION_PAUSE);
		video(AudioPlayerService.ACTION_RESUME);
		assertFalse("a track paused by the user stays paused after the video", service.get().isPlaying());
	}

	static void video(int action) {
		VKApplication.context.sendBroadcast(new Intent(AudioPlayerService.ACTION_PLAYER_CONTROL).putExtra("action", action));
		idle();
	}

	@Test
	public void widgetFollowsServiceAndItsButtonsControlIt() throws Exception {
		AppWidgetManager mgr = AppWidgetManager.getInstance(VKApplication.context);
		// A widget created before any service exists shows its inactive view.
		int id = shadowOf(mgr).createWidget(PlayerBigWidget.class, R.layout.widget_player_big);
		assertEquals(View.VISIBLE, shadowOf(mgr).getViewFor(id).findViewById(R.id.w_player_inactive_view).getVisibility());

		service = Robolectric.buildService(AudioPlayerService.class).create();
		service.withIntent(new Intent().putExtra("action", AudioPlayerService.ACTION_PLAY).putParcelableArrayListExtra("list", tracks(3))).startCommand(0, 0);
		idle();
		View w = shadowOf(mgr).getViewFor(id);
		assertEquals(View.GONE, w.findViewById(R.id.w_player_inactive_view).getVisibility());
		assertEquals("A1", ((TextView) w.findViewById(R.id.w_player_artist)).getText().toString());
		assertEquals("T1", ((TextView) w.findViewById(R.id.w_player_title)).getText().toString());
		// The cover loads asynchronously, so the test waits for it; the placeholder is then
		// hidden.
		ListsTest.waitFor(() -> shadowOf(mgr).getViewFor(id).findViewById(R.id.w_player_cover).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shadowOf(mgr).getViewFor(id).findViewById(R.id.w_player_placeholder).getVisibility());

		// Any activity gives access to the application's queue of started services.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		// Clicked in this order: next then prev returns to aid 1, shuffle and repeat switch on,
		// and play/pause pauses.
		int[] buttons = {R.id.w_player_next, R.id.w_player_prev, R.id.w_player_shuffle, R.id.w_player_repeat, R.id.w_player_play_pause};
		for (int b : buttons) {
			shadowOf(mgr).getViewFor(id).findViewById(b).performClick();
			runStartedServices(any);
		}
		assertEquals(1, current());
		assertFalse(service.get().isPlaying());
		assertTrue(service.get().isRandom());
		assertTrue(service.get().isLoop());
		assertEquals("T1", ((TextView) shadowOf(mgr).getViewFor(id).findViewById(R.id.w_player_title)).getText().toString());

		// Destroying the service clears sharedInstance and puts the widget back to its inactive
		// view, while the widget's view remains.
		service.destroy();
		service = null;
		assertNull(AudioPlayerService.sharedInstance);
		assertEquals(View.VISIBLE, shadowOf(mgr).getViewFor(id).findViewById(R.id.w_player_inactive_view).getVisibility());
		assertNotNull(shadowOf(mgr).getViewFor(id));
	}
}
