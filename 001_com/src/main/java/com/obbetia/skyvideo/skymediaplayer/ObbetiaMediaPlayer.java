/*
 * Wraps a native media player behind a Java API shaped like Android's MediaPlayer. loadLibraries
 * must run first to load the native libraries and call native_init. Each instance then registers
 * with native code through a weak reference in its constructor. Playback commands pass straight to
 * native methods, while start, pause, stop, reset and release also update a stay-awake flag that
 * drives the optional wake lock and the surface's keep-screen-on setting. Events come back as
 * Messages to an inner Handler on the creating thread's looper, which dispatches them to whichever
 * of the seven listeners are set.
 */
package com.obbetia.skyvideo.skymediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ObbetiaMediaPlayer{
	/**
	 * Set only when every name in libraryNames loaded without error; while it is false, each
	 * loadLibraries call retries the whole list.
	 */
	private static boolean libraryLoaded = false;
	/**
	 * Passed in this order to System.loadLibrary, which maps each name to a platform file such as
	 * lib<name>.so on Android.
	 */
	public static final String[] libraryNames = { "jniaudio.2.2", "jniaudio.2.3",
		"jniaudio.4.0","jnivideo.2.2", "jnivideo.4.0", "ffmpeg_sf.2.2", "ffmpeg_sf.4.0",
		"ffmpeg", "ffmpeg_jni", "ffmpeg_mstar" };



/**
 * Load the player's native libraries dynamically.
 * @return True, if load libraries successfully. False, if failed.
 */
	public static boolean loadLibraries() {
		boolean hasException = false;
		if( libraryLoaded == false) {
			for (int i=0; i < libraryNames.length; i++) {
				try {
					Log.i("ObbetiaMediaPlayer", "start load library: " + libraryNames[i]);
					System.loadLibrary(libraryNames[i]);
				} catch(UnsatisfiedLinkError e) {
					Log.d( "FFMpeg", "Couldn't load lib: " + libraryNames[i] + " - " + e.getMessage());
					// One failed name is enough to keep libraryLoaded false, but the loop still
					// goes on to try the remaining names.
					hasException = true;
				}
			}
			if( hasException == false)
				libraryLoaded = true;
			// native_init runs after every pass made while libraryLoaded is false, including a
			// pass where a library failed, so a later retry calls it again.
			native_init();
		}
		// Returns false if any name failed in this pass; once it is true, later calls skip all
		// loading and native_init.
		return libraryLoaded;
		}
	
	/**
	 * Only EventHandler reads it in this class, and it drops every incoming event while the value
	 * is 0.
	 */
	private int nativeHandle;
	private static final native void native_init();
	public ObbetiaMediaPlayer() {
		// Default decoding type 1, the same value the decodingType field starts with.
		this(1);
	}
        public ObbetiaMediaPlayer(int decodingType) {
                Looper looper;
		// Events are delivered on the constructing thread if it has a Looper, otherwise on the
		// main thread; the handler is null only if neither exists.
		if ((looper = Looper.myLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else {
			eventHandler = null;
		}
                this.decodingType = decodingType;
				// The native side receives a WeakReference rather than this, so holding it does
				// not by itself keep the player reachable.
				native_setup(new WeakReference<ObbetiaMediaPlayer>(this));
                // Runs after native_setup, so the decoding type reaches a native player that has
                // already been set up.
                setDecodingType(decodingType);
	}
	
	public native void setDecodingType(int decodingType);
	public native void setDataSource(String path)
			throws IOException, IllegalArgumentException, IllegalStateException;
	public void setDisplay(SurfaceHolder sh) {
		Log.i("ObbetiaMediaPlayer", "===>setDisplay");
		surfaceHolder = sh;
		// A null holder passes null, which clears the native video surface.
		_setVideoSurface(surfaceHolder != null ? surfaceHolder.getSurface() : null);
		updateKeepScreenOn();
	}
	private native void _setVideoSurface(Surface surface) ;
	public native void prepareAsync() throws IllegalStateException;
	public void start() throws IllegalStateException {
		// The stay-awake state is set before the native call, so if _start throws it stays set.
		setStayAwake(true);
		_start();
	}
	private native void _start() throws IllegalStateException;
	public void resume() throws IllegalStateException {
		// Unlike start, resume leaves the stay-awake state unchanged and discards the int that
		// native_resume returns.
		native_resume();
	}
	public native int native_resume() ;
	public void stop() throws IllegalStateException {
		setStayAwake(false);
		_stop();
	}
	private native void _stop() throws IllegalStateException;
	public native int getVideoWidth();
	public native int getVideoHeight();
	public native boolean isPlaying();
	public native void seekTo(int msec) throws IllegalStateException;
	public native int getCurrentPosition();
	public native int getDuration();
	public void pause() throws IllegalStateException {
		setStayAwake(false);
		_pause();
	}
	private native void _pause() throws IllegalStateException;

	public void release() {
	        setStayAwake(false);
        	// setStayAwake already calls updateKeepScreenOn, so this call repeats the same update.
        	updateKeepScreenOn();

		// Listeners are cleared before the native release, so events handled after this point find
		// no listener to call.
		preparedListener = null;
		bufferingUpdateListener = null;
		completionListener = null;
		seekCompleteListener = null;
		errorListener = null;
		infoListener = null;
		videoSizeChangedListener = null;
		_release();
	}
	private native void _release();
	public void reset() {
	        setStayAwake(false);
		_reset();
		// Pending events are removed after the native reset, so none left from the previous
		// session reach the listeners.
		eventHandler.removeCallbacksAndMessages(null);
	}
	private native void _reset();
	private native void native_setup(Object mediaplayer_this);
	private EventHandler eventHandler;
	private PowerManager.WakeLock wakeLock = null;
	private boolean stayAwake;
	private boolean keepScreenOn;
	private SurfaceHolder surfaceHolder;
	private int decodingType = 1;
	private int lastPosition = 0;
	
	
	/**
	 * Values of Message.what that EventHandler understands; MEDIA_ERROR and MEDIA_INFO sit apart
	 * from the 0 to 5 range.
	 */
	private static class EventTypes {
		private final static int MEDIA_NOP = 0;
		private final static int MEDIA_PREPARED = 1;
		private final static int MEDIA_PLAYBACK_COMPLETE = 2;
		private final static int MEDIA_BUFFERING_UPDATE = 3;
		private final static int MEDIA_SEEK_COMPLETE = 4;
		private final static int MEDIA_VIDEO_SIZE_CHANGED = 5;
		private final static int MEDIA_ERROR = 100;
		private final static int MEDIA_INFO = 200;
	}
	/**
	 * A non-static inner class, so the listener fields it reads belong to the enclosing player;
	 * player is that same instance, passed in by the constructor.
	 */
	private class EventHandler extends Handler {
		private ObbetiaMediaPlayer player;
		public EventHandler(ObbetiaMediaPlayer mp, Looper looper) {
			super(looper);
			player = mp;
		}
		@Override
		public void handleMessage(Message msg) {
			if(player.nativeHandle == 0) {
				Log.w("ObbetiaMediaPlayer", "mediaplayer went away with unhandled events");
				return;
			}
			// arg1 and arg2 carry each event's numbers: the percent for buffering, width and
			// height for size changes, and what and extra for errors and info.
			switch(msg.what) {
			case EventTypes.MEDIA_PREPARED:
				if(preparedListener != null) 
					preparedListener.onPrepared(player);
				return;
			case EventTypes.MEDIA_PLAYBACK_COMPLETE:
				if (completionListener != null)
					completionListener.onCompletion(player);
				// Completion also drops the stay-awake state, after the listener has run.
				setStayAwake(false);
				return;
			case EventTypes.MEDIA_BUFFERING_UPDATE:
				if (bufferingUpdateListener != null)
					bufferingUpdateListener.onBufferingUpdate(player, msg.arg1);
				return;
			case EventTypes.MEDIA_SEEK_COMPLETE:
				if (seekCompleteListener != null)
					seekCompleteListener.onSeekComplete(player);
				return;
			case EventTypes.MEDIA_VIDEO_SIZE_CHANGED:
				if (videoSizeChangedListener != null)
					videoSizeChangedListener.onVideoSizeChanged(player, msg.arg1, msg.arg2);
				return;
			case EventTypes.MEDIA_ERROR:
				Log.e("ObbetiaMediaPlayer", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				// An error counts as handled only if an error listener returns true; with no error
				// listener, or one returning false, the completion listener fires as well.
				boolean error_was_handled = false;
				if (errorListener != null)
					error_was_handled = errorListener.onError(player, msg.arg1, msg.arg2);
				if (completionListener != null && !error_was_handled)
					completionListener.onCompletion(player);
				setStayAwake(false);
				return;
			case EventTypes.MEDIA_INFO:
                               Log.i("ObbetiaMediaPlayer", "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                                if (infoListener != null)
                                        infoListener.onInfo(player, msg.arg1, msg.arg2);
				return;
			// Breaking out of the switch ends the method just as the return statements do.
			case EventTypes.MEDIA_NOP: // ignored
				break;
			default:
				Log.e("ObbetiaMediaPlayer", "Unknown message type " + msg.what);
				return;
			}
		}   
	}
	/**
	 * The wake lock is touched only when one is set, and only when its held state differs from the
	 * request, so repeated calls with the same value never acquire or release twice.
	 */
	private void setStayAwake(boolean awake) {
		if (wakeLock != null) {
			if (awake && !wakeLock.isHeld()) {
				wakeLock.acquire();
			} else if (!awake && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}  
		stayAwake = awake;
		updateKeepScreenOn();
	}
	private void updateKeepScreenOn() {
    	if (surfaceHolder != null) {
		// The screen is kept on only when both keepScreenOn and stayAwake are true; with no
		// holder, nothing changes.
		surfaceHolder.setKeepScreenOn(keepScreenOn && stayAwake);
    	}
	}
    //***Listener***/
	public interface OnPreparedListener
	{
	    void onPrepared(ObbetiaMediaPlayer mp);
	}
	public interface OnCompletionListener
	{
		void onCompletion(ObbetiaMediaPlayer mp);
	}
	public interface OnBufferingUpdateListener
	{
		void onBufferingUpdate(ObbetiaMediaPlayer mp, int percent);
	}
	public interface OnSeekCompleteListener
	{
		void onSeekComplete(ObbetiaMediaPlayer mp);
	}
	public interface OnVideoSizeChangedListener
	{
		void onVideoSizeChanged(ObbetiaMediaPlayer mp, int width, int height);
	}
	public interface OnErrorListener
	{
		boolean onError(ObbetiaMediaPlayer mp, int what, int extra);
	}
	public interface OnInfoListener
	{
		boolean onInfo(ObbetiaMediaPlayer mp, int what, int extra);
	}
	private OnPreparedListener	 			preparedListener;
	private OnCompletionListener 			completionListener;
	private OnBufferingUpdateListener 		bufferingUpdateListener;
	private OnSeekCompleteListener 			seekCompleteListener;
	private OnVideoSizeChangedListener		videoSizeChangedListener;
	private OnErrorListener					errorListener;
	private OnInfoListener					infoListener;
	/***Listener end***/
	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}
	public void setOnCompletionListener(OnCompletionListener listener)
    {
            completionListener = listener;
    }
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) 
    {
		bufferingUpdateListener = listener;
	}
	public void setOnErrorListener(OnErrorListener listener)
	{
		errorListener = listener;
	}
	public void setOnInfoListener(OnInfoListener listener)
	{
		infoListener = listener;
	}
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		seekCompleteListener = listener;
	}
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		videoSizeChangedListener = listener;
	}

	
	public void setAudioStreamType(int streamType)
	{
		System.out.println("<---------setAudioStreamType------------->");
	}
}
