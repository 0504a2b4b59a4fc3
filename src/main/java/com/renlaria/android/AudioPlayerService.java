/*
 * Plays a playlist of AudioFile tracks in a background service with one MediaPlayer. It is driven
 * by start intents carrying an "action" extra and by a control broadcast. playTrack resets the
 * player and prepares it asynchronously from the cached file if one exists, else from the track
 * url. onPrepared starts playback if playing is still set, and onCompletion either repeats the
 * track or advances. While playing, a main-thread runnable sends progress to static callbacks
 * every 500 ms. Every state change broadcasts ACTION_STATE_CHANGED and refreshes the player
 * widget.
 */
package com.renlaria.android;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renlaria.android.cache.AlbumArtRetriever;
import com.renlaria.android.fragments.AudioListFragment;
import com.renlaria.android.navigation.Navigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

	public static final String ACTION_PLAYER_CONTROL = "com.renlaria.android.PLAYER_CONTROL";
	public static final String ACTION_STATE_CHANGED = "com.renlaria.android.PLAYER_STATE_CHANGED";
	public static final int ACTION_PLAY = 1, ACTION_ENQUEUE = 2, ACTION_PLAY_PAUSE = 3, ACTION_SHOW = 4, ACTION_NEXT = 5, ACTION_PREV = 6, ACTION_PAUSE = 7, ACTION_RESUME = 8, ACTION_REPEAT = 9, ACTION_SHUFFLE = 10;

	/**
	 * Set in onCreate; onDestroy clears it only if it still points to this instance.
	 */
	public static AudioPlayerService sharedInstance;
	private static final ArrayList<ProgressCallback> progressCallbacks = new ArrayList<>();

	public interface ProgressCallback {
		void onPlayProgressChanged(int oid, int aid, int played, int pos);

		void onBufferProgressChanged(int oid, int aid, int buffered);
	}

	private MediaPlayer player;
	private final ArrayList<AudioFile> playlist = new ArrayList<>();
	/**
	 * Index into playlist; -1 until the first track is chosen.
	 */
	private int current = -1;
	/**
	 * pausedByControl marks a pause made by ACTION_PAUSE, so ACTION_RESUME restarts only playback
	 * that a control paused, never a pause made by the user.
	 */
	private boolean playing, prepared, random, loop, pausedByControl;
	private int buffered;
	Random rnd = new Random();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			sendProgress();
			// Reposts itself only while playing; pause, error, playTrack and onDestroy remove any
			// pending run.
			if (playing)
				handler.postDelayed(this, 500);
		}
	};

	private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int action = intent.getIntExtra("action", 0);
			if (action == ACTION_PAUSE && playing) {
				pausedByControl = true;
				pause();
			} else if (action == ACTION_RESUME && pausedByControl) {
				pausedByControl = false;
				resume();
			}
		}
	};

	private final AlbumArtRetriever.ImageLoadCallback coverCallback = new AlbumArtRetriever.ImageLoadCallback() {
		@Override
		public void onImageLoaded(Bitmap bmp, int oid, int aid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The cover may arrive after this service was destroyed or replaced, so it
					// refreshes state only if it is still the live instance.
					if (sharedInstance == AudioPlayerService.this)
						changed();
				}
			});
		}

		@Override
		public void notAvailable(int oid, int aid) {
		}
	};

	public static void addProgressCallback(ProgressCallback c) {
		// Ignores a callback already registered, so it is never called twice per update.
		if (!progressCallbacks.contains(c))
			progressCallbacks.add(c);
	}

	public static void removeProgressCallback(ProgressCallback c) {
		progressCallbacks.remove(c);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sharedInstance = this;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnErrorListener(this);
		IntentFilter filter = new IntentFilter(ACTION_PLAYER_CONTROL);
		// From Android 13 on, registers the receiver as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(controlReceiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(controlReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action, so it is ignored.
		if (intent == null)
			return START_NOT_STICKY;
		switch (intent.getIntExtra("action", 0)) {
			case ACTION_PLAY:
				ArrayList<AudioFile> list = intent.getParcelableArrayListExtra("list");
				if (list != null && !list.isEmpty()) {
					playlist.clear();
					playlist.addAll(list);
					// Clamps the start position into the list; for example, 7 with 5 tracks gives
					// 4, and -2 gives 0.
					playTrack(Math.max(0, Math.min(intent.getIntExtra("position", 0), list.size() - 1)));
				}
				break;
			case ACTION_ENQUEUE:
				AudioFile file = intent.getParcelableExtra("file");
				if (file != null) {
					playlist.add(file);
					// The first track enqueued starts playing at once; later ones only notify
					// listeners.
					if (current == -1)
						playTrack(playlist.size() - 1);
					else
						changed();
				}
				break;
			case ACTION_PLAY_PAUSE:
				togglePlayPause();
				break;
			case ACTION_SHOW:
				startActivity(new Navigator(AudioListFragment.class).intent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case ACTION_NEXT:
				next();
				break;
			case ACTION_PREV:
				prev();
				break;
			case ACTION_PAUSE:
			case ACTION_RESUME:
				// Routes through the receiver so that start intents and broadcasts apply the same
				// pausedByControl rules.
				controlReceiver.onReceive(this, intent);
				break;
			case ACTION_REPEAT:
				loop = !loop;
				changed();
				break;
			case ACTION_SHUFFLE:
				random = !random;
				changed();
				break;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Teardown order: stop the broadcasts and the progress runnable before releasing the
		// player, and clear sharedInstance before changed() so that listeners see the stopped
		// state.
		unregisterReceiver(controlReceiver);
		handler.removeCallbacks(progressUpdater);
		player.release();
		playing = false;
		if (sharedInstance == this)
			sharedInstance = null;
		changed();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public AudioFile getCurrentFile() {
		// Bounds-checked, so it returns null before the first track and after any index change
		// that leaves the list.
		return current >= 0 && current < playlist.size() ? playlist.get(current) : null;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isRandom() {
		return random;
	}

	public boolean isLoop() {
		return loop;
	}

	public void togglePlayPause() {
		// A user toggle clears the control flag, so a later ACTION_RESUME cannot undo the user's
		// pause.
		pausedByControl = false;
		if (playing)
			pause();
		else if (getCurrentFile() != null)
			resume();
	}

	public void next() {
		if (playlist.isEmpty())
			return;
		if (random && playlist.size() > 1) {
			// Picks uniformly among the other tracks. n is drawn from 0 to size-2 and shifted past
			// current; for example, with size 5 and current 2, n=2 plays 3 and n=1 plays 1.
			int n = rnd.nextInt(playlist.size() - 1);
			playTrack(n >= current ? n + 1 : n);
		} else {
			// Wraps from the last track to 0; with current at -1 it starts at 0.
			playTrack((current + 1) % playlist.size());
		}
	}

	public void prev() {
		if (playlist.isEmpty())
			return;
		// More than 3 seconds into a prepared track, "previous" rewinds the track instead of
		// changing it.
		if (prepared && player.getCurrentPosition() > 3000) {
			player.seekTo(0);
			sendProgress();
			return;
		}
		// Wraps from the first track (or from -1) to the last.
		playTrack(current <= 0 ? playlist.size() - 1 : current - 1);
	}

	private void pause() {
		playing = false;
		handler.removeCallbacks(progressUpdater);
		// MediaPlayer rejects pause() in states other than started or paused, so the call is
		// guarded.
		if (prepared && player.isPlaying())
			player.pause();
		changed();
	}

	private void resume() {
		playing = true;
		// If the track is not prepared yet, setting playing makes onPrepared start it.
		if (prepared) {
			player.start();
			handler.post(progressUpdater);
		}
		changed();
	}

	private void playTrack(int index) {
		// current is set before preparing, so getCurrentFile and the state broadcasts already show
		// the new track.
		current = index;
		AudioFile file = playlist.get(index);
		handler.removeCallbacks(progressUpdater);
		prepared = false;
		buffered = 0;
		// reset() returns a used MediaPlayer to idle, which setDataSource requires.
		player.reset();
		try {
			// Same path that DownloaderSNL uses for its audio cache, so a cached track plays from
			// local storage.
			File cached = DownloaderSNL.getCacheFile(file.oid, file.aid);
			player.setDataSource(cached.exists() ? cached.getPath() : file.url);
			player.prepareAsync();
			playing = true;
		} catch (Exception x) {
			Log.w("vk", x);
			playing = false;
		}
		changed();
		// Requests the cover only when none is held; coverCallback then calls changed() so the
		// widget can show it.
		if (AlbumArtRetriever.getCoverImage(file.aid, file.oid, 0) == null)
			AlbumArtRetriever.loadCoverImage(file.aid, file.oid, coverCallback);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// A pause during preparation clears playing, so the track stays prepared but silent until
		// resume().
		if (playing) {
			mp.start();
			handler.post(progressUpdater);
		}
		changed();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (loop) {
			// In repeat mode the same track restarts instead of advancing.
			mp.seekTo(0);
			mp.start();
			return;
		}
		next();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		buffered = percent;
		AudioFile file = getCurrentFile();
		if (file == null)
			return;
		for (ProgressCallback c : new ArrayList<>(progressCallbacks))
			c.onBufferProgressChanged(file.oid, file.aid, percent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w("vk", "audio player error " + what + "/" + extra);
		playing = prepared = false;
		handler.removeCallbacks(progressUpdater);
		changed();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void sendProgress() {
		AudioFile file = getCurrentFile();
		if (file == null || !prepared)
			return;
		int pos = player.getCurrentPosition();
		int duration = player.getDuration();
		// For example, pos 45000 of duration 180000 gives 25 percent and 45 seconds. The long
		// multiply avoids int overflow, and a duration of 0 or less gives 0.
		int played = duration > 0 ? (int) (pos * 100L / duration) : 0;
		for (ProgressCallback c : new ArrayList<>(progressCallbacks)) {
			c.onPlayProgressChanged(file.oid, file.aid, played, pos / 1000);
			c.onBufferProgressChanged(file.oid, file.aid, buffered);
		}
	}

	private void changed() {
		// setPackage limits the state broadcast to this app's own receivers.
		sendBroadcast(new Intent(ACTION_STATE_CHANGED).setPackage(getPackageName()));
		PlayerBigWidget.update(this, AppWidgetManager.getInstance(this));
	}
}
