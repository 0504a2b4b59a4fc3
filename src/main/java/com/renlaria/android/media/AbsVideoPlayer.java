/*
 * A video player contract, with a MediaPlayer implementation that draws on a TextureView and
 * reports through an optional listener. Callers set the listener, call setDataSourceAndPrepare,
 * and wait for onPlayerReady before play, pause or seek take effect. stopAndRelease ends the
 * player for good. The prepared and released flags guard every MediaPlayer call. Once prepared, a
 * main-thread task reports the position every second until release.
 */
package com.renlaria.android.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.renlaria.android.Log;

import java.io.IOException;

/**
 * A video player drawing on a TextureView. Positions are in milliseconds, except the playback
 * position reported to the listener, which is in seconds. Error codes: -1 network, 0 system,
 * 1 decoding.
 */
public abstract class AbsVideoPlayer {

	public interface PlayerStateListener {
		void onPlayerReady(int width, int height);
		void onPlaybackCompleted();
		void onPlaybackResumed();
		void onEndOfBuffer();
		void onError(int code);
		void onUpdateBuffered(int percent);
		void onUpdatePlaybackPosition(int position);
	}

	/**
	 * May be null; every callback checks it before use.
	 */
	protected PlayerStateListener listener;

	/**
	 * Returns null for a null url, so callers must check. Any other url gets the MediaPlayer
	 * implementation; the url is not used here and must still be passed to
	 * setDataSourceAndPrepare.
	 */
	public static AbsVideoPlayer createPlayer(Context context, TextureView view, String url) {
		if (url == null)
			return null;
		return new SystemPlayer(view);
	}

	public void setPlayerStateListener(PlayerStateListener l) {
		listener = l;
	}

	/**
	 * The MediaPlayer implementation ignores vigoQuality.
	 */
	public abstract void setDataSourceAndPrepare(String url, int vigoQuality);

	public abstract void play();

	public abstract void pause();

	public abstract void seek(int ms);

	public abstract int getPosition();

	public abstract void stopAndRelease();

	/** The platform's MediaPlayer. */
	private static class SystemPlayer extends AbsVideoPlayer implements TextureView.SurfaceTextureListener {
		private final TextureView view;
		private final MediaPlayer player = new MediaPlayer();
		/**
		 * Bound to the main looper, so position updates arrive on the UI thread whichever thread
		 * created the player.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private Surface surface;
		/**
		 * prepared is set once onPrepared fires, and released once stopAndRelease runs; neither is
		 * ever reset. Both gate MediaPlayer calls, which throw IllegalStateException when made
		 * before prepare or after release.
		 */
		private boolean prepared, released;
		/**
		 * Reschedules itself every second and stops at release. It reports only while playing, in
		 * whole seconds by integer division: 61500 ms gives 61.
		 */
		private final Runnable positionUpdater = new Runnable() {
			public void run() {
				if (released || !prepared)
					return;
				if (player.isPlaying() && listener != null)
					listener.onUpdatePlaybackPosition(player.getCurrentPosition() / 1000);
				handler.postDelayed(this, 1000);
			}
		};

		SystemPlayer(TextureView view) {
			this.view = view;
			// The listener is registered before the availability check, so the surface is attached
			// whether the texture is ready now or later.
			view.setSurfaceTextureListener(this);
			if (view.isAvailable())
				setSurface(view.getSurfaceTexture());
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					if (listener != null)
						listener.onPlayerReady(mp.getVideoWidth(), mp.getVideoHeight());
					// The first position tick comes one second after preparation.
					handler.postDelayed(positionUpdater, 1000);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (listener != null)
						listener.onPlaybackCompleted();
				}
			});
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (listener != null)
						listener.onUpdateBuffered(percent);
				}
			});
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					if (listener == null)
						return false;
					// The start of buffering is reported as onEndOfBuffer and the end as
					// onPlaybackResumed. Returning false leaves all info codes unhandled.
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
						listener.onEndOfBuffer();
					else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
						listener.onPlaybackResumed();
					return false;
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Maps the extra code: IO or timed out gives -1, unsupported or malformed
					// gives 1, anything else gives 0. Returning true marks the error handled, so
					// MediaPlayer does not also call the completion listener.
					if (listener != null)
						listener.onError(extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? -1
								: extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED ? 1 : 0);
					return true;
				}
			});
		}

		/**
		 * A new Surface is wrapped around each texture. It goes to the player only while the
		 * player is unreleased.
		 */
		private void setSurface(SurfaceTexture texture) {
			surface = new Surface(texture);
			if (!released)
				player.setSurface(surface);
		}

		@Override
		public void setDataSourceAndPrepare(String url, int vigoQuality) {
			// An IOException from setDataSource is reported as a network error, -1. Any other
			// exception, such as IllegalStateException from a second call, is reported as 0.
			try {
				player.setDataSource(url);
				player.prepareAsync();
			} catch (IOException x) {
				Log.w("vk", x);
				if (listener != null)
					listener.onError(-1);
			} catch (Exception x) {
				Log.w("vk", x);
				if (listener != null)
					listener.onError(0);
			}
		}

		@Override
		public void play() {
			// Calls before preparation or after release are dropped, not queued, so callers must
			// wait for onPlayerReady.
			if (prepared && !released && !player.isPlaying())
				player.start();
		}

		@Override
		public void pause() {
			if (prepared && !released && player.isPlaying())
				player.pause();
		}

		@Override
		public void seek(int ms) {
			if (prepared && !released)
				player.seekTo(ms);
		}

		@Override
		public int getPosition() {
			// Returns 0 before preparation and after release; otherwise milliseconds.
			return prepared && !released ? player.getCurrentPosition() : 0;
		}

		@Override
		public void stopAndRelease() {
			// A second call does nothing.
			if (released)
				return;
			released = true;
			handler.removeCallbacks(positionUpdater);
			// Clears the texture listener only if it still points here, so a listener set later by
			// another player is kept.
			if (view.getSurfaceTextureListener() == this)
				view.setSurfaceTextureListener(null);
			// stop can throw in some player states; the exception is swallowed so release and
			// surface cleanup still run.
			try {
				if (prepared)
					player.stop();
			} catch (IllegalStateException ignore) {
			}
			player.release();
			if (surface != null)
				surface.release();
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
			setSurface(texture);
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			// The player drops the surface before the surface is released. Returning true lets the
			// TextureView release the SurfaceTexture itself.
			if (!released)
				player.setSurface(null);
			if (surface != null)
				surface.release();
			surface = null;
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		}
	}
}
