/*
 * Adapts the app's own ObbetiaMediaPlayer to IPlayerWrapper with the same surface as the
 * system-player wrapper, so code written against IPlayerWrapper can use either one. Each method
 * forwards to one ObbetiaMediaPlayer made in the constructor after its native libraries are
 * loaded. Each listener setter wraps the caller's listener so that callbacks report this wrapper
 * instead of the inner player. Return values and exceptions of the inner player pass straight
 * through.
 */
package com.obbetia.skyclientcenter.video.player;

import android.view.SurfaceHolder;

import com.obbetia.skyvideo.skymediaplayer.ObbetiaMediaPlayer;

import java.io.IOException;

/**
 * IPlayerWrapper over the app's own native player (skyvideo.skymediaplayer.ObbetiaMediaPlayer),
 * which loads its decoder libraries first.
 */
public class ObbetiaMediaPlayerWrapper implements IPlayerWrapper {

	/**
	 * Final and set only in the constructor, after loadLibraries(); there is one inner player per
	 * wrapper.
	 */
	private final ObbetiaMediaPlayer player;

	public ObbetiaMediaPlayerWrapper() {
		// Runs before the player is built, because the player relies on the libraries it loads; it
		// runs again for every wrapper made.
		ObbetiaMediaPlayer.loadLibraries();
		player = new ObbetiaMediaPlayer();
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
		player.setDataSource(path);
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	@Override
	public void start() throws IllegalStateException {
		player.start();
	}

	@Override
	public void pause() throws IllegalStateException {
		player.pause();
	}

	@Override
	public void resume() throws IllegalStateException {
		// Unlike the system-player wrapper, which restarts with start(), this forwards to the
		// inner player's own resume().
		player.resume();
	}

	@Override
	public void stop() throws IllegalStateException {
		player.stop();
	}

	@Override
	public void reset() {
		player.reset();
	}

	@Override
	public void release() {
		player.release();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		player.seekTo(msec);
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void setAudioStreamType(int streamType) {
		player.setAudioStreamType(streamType);
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		// A null listener is passed on as null. Otherwise the adapter puts this wrapper in place
		// of the inner player in the callback, so listeners only ever see IPlayerWrapper.
		player.setOnPreparedListener(listener == null ? null : new ObbetiaMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(ObbetiaMediaPlayer mp) {
				listener.onPrepared(ObbetiaMediaPlayerWrapper.this);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(listener == null ? null : new ObbetiaMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(ObbetiaMediaPlayer mp) {
				listener.onCompletion(ObbetiaMediaPlayerWrapper.this);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(listener == null ? null : new ObbetiaMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(ObbetiaMediaPlayer mp, int what, int extra) {
				// The listener's boolean result goes back to the inner player unchanged.
				return listener.onError(ObbetiaMediaPlayerWrapper.this, what, extra);
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(listener == null ? null : new ObbetiaMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(ObbetiaMediaPlayer mp, int what, int extra) {
				return listener.onInfo(ObbetiaMediaPlayerWrapper.this, what, extra);
			}
		});
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(listener == null ? null : new ObbetiaMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(ObbetiaMediaPlayer mp, int percent) {
				// The percent value is handed on exactly as the inner player gives it.
				listener.onBufferingUpdate(ObbetiaMediaPlayerWrapper.this, percent);
			}
		});
	}
}
