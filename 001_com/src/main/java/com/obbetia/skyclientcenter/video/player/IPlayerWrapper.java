/*
 * Declares the calls a player offers: a data source set by path, asynchronous preparation,
 * playback control from start to release, seeking, and queries for position, duration and video
 * size. It also takes a display surface and an audio stream type. Five nested listener types
 * report preparation, completion, errors, info and buffering percent. Each listener is handed the
 * wrapper itself, not a platform player, so one listener works with any implementation.
 */
package com.obbetia.skyclientcenter.video.player;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The player SkyPlayer drives, whichever decoder stands behind it (SkyPlayerFactory picks one).
 * Shaped like android.media.MediaPlayer; listeners receive the wrapper.
 */
public interface IPlayerWrapper {

	void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException;

	void prepareAsync() throws IllegalStateException;

	void start() throws IllegalStateException;

	void pause() throws IllegalStateException;

	/** Goes on after pause. */
	void resume() throws IllegalStateException;

	void stop() throws IllegalStateException;

	void reset();

	void release();

	/**
	 * The target is in milliseconds, as the parameter name says.
	 */
	void seekTo(int msec) throws IllegalStateException;

	boolean isPlaying();

	int getCurrentPosition();

	int getDuration();

	int getVideoWidth();

	int getVideoHeight();

	void setDisplay(SurfaceHolder holder);

	void setAudioStreamType(int streamType);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnInfoListener(OnInfoListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	interface OnPreparedListener {
		void onPrepared(IPlayerWrapper mp);
	}

	interface OnCompletionListener {
		void onCompletion(IPlayerWrapper mp);
	}

	interface OnErrorListener {
		boolean onError(IPlayerWrapper mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IPlayerWrapper mp, int what, int extra);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IPlayerWrapper mp, int percent);
	}
}
