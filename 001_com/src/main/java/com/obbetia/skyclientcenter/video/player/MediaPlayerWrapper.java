/*
 * Adapts android.media.MediaPlayer to IPlayerWrapper. Each method forwards to one MediaPlayer
 * owned by the wrapper, and each listener setter wraps the caller's listener so that callbacks
 * report the wrapper rather than the MediaPlayer. Calls must follow MediaPlayer's state order:
 * setDataSource, then prepareAsync, then start only after the prepared listener fires. Pause,
 * resume, seekTo and stop come after that; reset returns the player to the idle state and release
 * ends it.
 */
package com.obbetia.skyclientcenter.video.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * IPlayerWrapper over the system android.media.MediaPlayer.
 */
public class MediaPlayerWrapper implements IPlayerWrapper {

	/**
	 * One player per wrapper, made when the wrapper is made; after release() it may not be used
	 * again, so more playback needs a new wrapper.
	 */
	private final MediaPlayer player = new MediaPlayer();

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
		// MediaPlayer has no resume call; start() on a paused player continues from where it
		// paused.
		player.start();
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

	/**
	 * In milliseconds; MediaPlayer reports -1 here while no duration is known, for example before
	 * preparing finishes.
	 */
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
		// Takes effect only when set before the player is prepared.
		player.setAudioStreamType(streamType);
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		// A null listener is passed on as null, which leaves the player with no listener;
		// otherwise the adapter calls the caller's listener with this wrapper.
		player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(MediaPlayerWrapper.this);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(MediaPlayerWrapper.this);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		// The returned boolean says whether the error was handled; when it is false, MediaPlayer
		// goes on to call the completion listener.
		player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener.onError(MediaPlayerWrapper.this, what, extra);
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener.onInfo(MediaPlayerWrapper.this, what, extra);
			}
		});
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(MediaPlayerWrapper.this, percent);
			}
		});
	}
}
