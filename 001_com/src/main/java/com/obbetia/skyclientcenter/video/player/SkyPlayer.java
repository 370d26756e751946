/*
 * Runs full-screen video playback for internet, local, online-channel and online-program sources.
 * onCreate builds a MediaRes playlist from the launching intent or from saved state. The
 * SurfaceView added on the first resume then calls openMedia, which plays a known play URL or
 * first resolves one through a loader. Playback goes through an IPlayerWrapper whose prepared,
 * info, buffering, completion and error listeners drive the loading window, surface sizing, resume
 * seeking and moving to the next item. A touch listener on the root view turns taps into
 * control-window toggles and drags into seek or volume gestures, and a full wake lock is held
 * between onResume and onPause.
 */
package com.obbetia.skyclientcenter.video.player;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaFragmentActivity;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.video.async.MediaUrlLoader;
import com.obbetia.skyclientcenter.video.cache.CacheHolder;
import com.obbetia.skyclientcenter.video.player.model.InternetMediaRes;
import com.obbetia.skyclientcenter.video.player.model.LocalMediaRes;
import com.obbetia.skyclientcenter.video.player.model.MediaRes;
import com.obbetia.skyclientcenter.video.player.model.OnlineChannelMediaRes;
import com.obbetia.skyclientcenter.video.player.model.OnlineProgramMediaRes;
import com.obbetia.skyclientcenter.video.player.model.SkyDSPMediaType;
import com.obbetia.skyclientcenter.video.player.ui.SkyLoadingWindow;
import com.obbetia.skyclientcenter.video.player.ui.SkyPlayerControlWindow;
import com.obbetia.skyclientcenter.video.plugin.VideoURLResult;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.obbetia.webSDK.webservice.resource.EpgChannel;
import com.obbetia.webSDK.webservice.resource.EpgProgram;
import com.obbetia.webSDK.webservice.resource.Media;

import java.util.List;

/**
 * Implements the control window's Callback so that its play, seek, progress, item and screen-size
 * controls act on the player held here.
 */
public class SkyPlayer extends DaFragmentActivity implements
        SkyPlayerControlWindow.Callback {

    /**
     * Selects the MediaRes subclass, is saved in the instance state under "media_location",
     * decides whether a transcoding player is created, and limits progress saving to internet
     * sources.
     */
    private SkyDSPMediaType mediaLocation;
    /**
     * onCreate always overrides this starting value with full screen, or with equal proportion for
     * local files; onScreenSizeChanged cycles it through 0, 1 and 2.
     */
    private int screenMode = SCREEN_MODE_SIXTEEN_TO_NINE;
    /**
     * Created on demand by playUrl, then released and nulled on surface destroy or activity
     * destroy, so most callers check it for null first.
     */
    private IPlayerWrapper player = null;
    private ViewGroup rootView = null;
    private SurfaceView surfaceView = null;
    /**
     * Start offset in milliseconds from the intent's seek_pos; it is only applied in the delayed
     * step after prepare, and only for traceable internet sources.
     */
    private int seekPosition = 0;
    /**
     * Holds the playlist and the current entry; each of the four source types assigns its own
     * subclass in onCreate.
     */
    private MediaRes mediaRes = null;
    /**
     * Created on the UI thread, so the delayed runnables posted through it run on the UI thread
     * and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Holds the result of bindService so that onDestroy unbinds only when the bind request
     * succeeded.
     */
    private boolean serviceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature has to happen before setContentView below, which is why it
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The main service is bound only when the DLNA auto-open setting is on; serviceBound
        // records the outcome for onDestroy.
        if (CommonUtils.isDlnaAutoOpen(getApplicationContext())) {
            bindMainService();
        }
        // Clears the shared cache holder each time a player activity is created.
        CacheHolder.getInstance(this).clear();
        setContentView(R.layout.activity_skyplayer);
        getWindow().setFormat(PixelFormat.UNKNOWN);
        // Full screen is the default; both LOCAL branches below switch to equal proportion
        // instead.
        screenMode = SCREEN_MODE_FULL;
        // On recreation the saved media_location picks an empty MediaRes subclass, which then
        // fills itself from the bundle; seekPosition is not restored and stays 0.
        if (savedInstanceState != null) {
            this.mediaLocation = (SkyDSPMediaType) savedInstanceState
                    .getSerializable("media_location");
            if (this.mediaLocation == SkyDSPMediaType.INTERNET) {
                mediaRes = new InternetMediaRes();
            } else if (this.mediaLocation == SkyDSPMediaType.ONLINE_CHANNEL) {
                mediaRes = new OnlineChannelMediaRes();
            } else if (this.mediaLocation == SkyDSPMediaType.LOCAL) {
                screenMode = SCREEN_MODE_EQUAL_PROPORTION;
                mediaRes = new LocalMediaRes();
            } else if (this.mediaLocation == SkyDSPMediaType.ONLINE_PROGRAM) {
                mediaRes = new OnlineProgramMediaRes();
            }
            // Reads back the fields that saveState stored in onSaveInstanceState.
            mediaRes.restoreState(savedInstanceState);

        } else {
            // First launch: the intent carries the source type, a JSON payload under "data", a
            // start offset and the selected index.
            Intent intent = getIntent();
            this.mediaLocation = (SkyDSPMediaType) intent.getSerializableExtra("media_location");
            String data = intent.getStringExtra("data");
            seekPosition = intent.getIntExtra("seek_pos", 0);
            int current_index = intent.getIntExtra("current_index", 0);

            // Internet sources decode a parent Media and the list of episodes from JSON; the index
            // is read again from the same current_index key.
            if (this.mediaLocation == SkyDSPMediaType.INTERNET) {
                String parent = intent.getStringExtra("parent");
                int mediaIndex = intent.getIntExtra("current_index", 0);
                Media parentMedia = JSON.parseObject(parent, Media.class);
                List<Media> medias = JSON.parseArray(data, Media.class);
                mediaRes = new InternetMediaRes(parentMedia, "", medias, mediaIndex);
            } else if (this.mediaLocation == SkyDSPMediaType.LOCAL) {
                String filePath = intent.getStringExtra("file_path");
                String realUrl = intent
                        .getStringExtra("real_url");
                mediaRes = new LocalMediaRes(filePath, realUrl);
                screenMode = SCREEN_MODE_EQUAL_PROPORTION;
            } else if (this.mediaLocation == SkyDSPMediaType.ONLINE_CHANNEL) {
                List<EpgChannel> epgChannels = JSON.parseArray(data, EpgChannel.class);
                mediaRes = new OnlineChannelMediaRes(epgChannels, current_index);
            } else if (this.mediaLocation == SkyDSPMediaType.ONLINE_PROGRAM) {
                List<EpgProgram> epgPrograms = JSON.parseArray(data,EpgProgram.class);
                mediaRes = new OnlineProgramMediaRes(epgPrograms, current_index);
            }
        }

        Log.i(TAG, "SkyPlayer onCreate");
        // 全屏显示
        setFullScreen(true);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks below
     * only log.
     */
    private void bindMainService() {
        Intent service = new Intent(this, MainService.class);
        serviceBound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "SkyPlayer onSaveInstanceState");
        // mediaRes writes its own fields first, then the source type is added so that onCreate
        // knows which subclass to rebuild.
        mediaRes.saveState(outState);
        outState.putSerializable("media_location", mediaLocation);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called only from the first onResume; the touch listener is created here and later shared
     * with the control window.
     */
    private void initViews() {
        rootView = (ViewGroup) findViewById(R.id.root);
        initSurface();
        touchListener = new CodyOnTouchListener(this);
        rootView.setOnTouchListener(touchListener);
    }

    /**
     * Builds the video surface in code at wrap-content size, centred in the root, and registers
     * surfaceCallback so that opening media waits until the surface exists.
     */
    private void initSurface() {
        surfaceView = new SurfaceView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        surfaceView.setLayoutParams(layoutParams);
        rootView.addView(surfaceView);

        surfaceHolder = surfaceView.getHolder();
        int decodeType = CommonUtils.getDecodeType(getApplicationContext());
        // A decode-type setting of 1 switches the holder to push-buffer mode; any other value
        // keeps the default surface type.
        if (decodeType == 1) {
            Log.i("cody", " decodeType = " + decodeType);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceHolder.addCallback(surfaceCallback);
    }

    /**
     * Sets the music stream volume with no flags, so no system volume panel is shown.
     */
    public void setVolume(int value) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    /**
     * Returns a two-slot array indexed by MAX_VOLUME_INDEX and CURRENT_VOLUME_INDEX, both for the
     * music stream; a 15-step stream at step 7 gives {15, 7}.
     */
    public int[] getVolumes() {
        int[] values = new int[2];
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        values[MAX_VOLUME_INDEX] = max;
        values[CURRENT_VOLUME_INDEX] = current;
        return values;
    }

    /**
     * Reports 0 while paused or preparing rather than the paused position, because the player is
     * only asked while it is playing.
     */
    public int getCurrentPosition() {
        return (player != null && player.isPlaying())? player.getCurrentPosition() : 0;
    }

    /**
     * Duration as the player reports it, or 0 before a player exists.
     */
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //wake lock
        refreshWakeLock();
        // refreshWakeLock leaves the new lock unheld unless the old one was held, so this acquire
        // is what keeps the screen on while the activity is in front.
        setWakeLockHeld(true);

        // The SurfaceView is added on the first resume. Its surfaceCreated opens the media, and
        // surfaceDestroyed releases the player.
        if (surfaceView == null) {
            // surfaceView stays set after the first call, so later resumes reuse the same surface.
            initViews();
        }
    }

    // 在surfaceView create之后调用
    private void openMedia() {
        // A stored play URL is played directly; otherwise loadMediaUrl resolves mediaRes.getUrl()
        // first.
        if (mediaRes.isPlayUrlEmpty()) {
            loadMediaUrl();
        } else {
            playUrl(mediaRes.getPlayUrl());
        }
    }

    // ---------------------------------------------------- waiting view --
    private void showLoadingWindow() {
        Log.i("", " showLoadingWindow ");
        // The window is built once, sized to the full screen, and reused until
        // releaseLoadingWindow nulls it; its dismiss listener brings up the controls if playback
        // is already running.
        if (loadingWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.player_waiting, null);
            final int[] wh = CommonUtils.getScreenSize(this);
            loadingWindow = new SkyLoadingWindow(view, wh[0], wh[1]);
            loadingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (player != null && player.isPlaying()) {
                        showControlWindow();
                    }
                }
            });
        }
        // Showing is deferred 100 ms on the handler, and the null check inside covers
        // releaseLoadingWindow having run in the meantime.
        if (!loadingWindow.isShowing()) {
            loadingWindow
                    .setLoadingState(SkyLoadingWindow.LoadingState.CONNECT_TO_SERVER);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (loadingWindow != null) {
                        loadingWindow.showAtLocation(rootView, Gravity.CENTER,
                                0, 0);
                    }
                }
            }, 100);

        }
    }

    /**
     * Resolves a source URL into stream URLs with MediaUrlLoader; the loader id is the activity's
     * hashCode, so restartLoader replaces any earlier request.
     */
    private LoaderManager.LoaderCallbacks<VideoURLResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<VideoURLResult>() {
        @Override
        public Loader<VideoURLResult> onCreateLoader(int id, Bundle args) {
            // The URL comes from the args bundle built in loadMediaUrl.
            String url = args.getString("url");
            Log.i("hq", "要解析的Url ：" + url);
            return new MediaUrlLoader(SkyPlayer.this, url);
        }

        @Override
        public void onLoadFinished(Loader<VideoURLResult> loader, VideoURLResult data) {
            // A null result means resolution failed, so the activity shows a toast and closes.
            if (data == null) {
                Toast.makeText(SkyPlayer.this, "视频地址解析失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            String url = null;
            // URL priority is HD, then SD, then LD. If none is present, the
            // activity shows a toast and finishes.
            if (data.hasHdUrl()) {
                url = data.getHdUrl();
            } else if (data.hasSdUrl()) {
                url = data.getSdUrl();
            } else if (data.hasLdUrl()) {
                url = data.getLdUrl();
            }
            Log.i("hq", "m3u8 : " + url);
            if (TextUtils.isEmpty(url)) {
                // show cannot play resource error
                Toast.makeText(SkyPlayer.this, "视频地址解析失败", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Storing the resolved URL on the entry lets a later openMedia or loadMediaUrl for
                // the same entry skip the loader.
                if (mediaRes != null) {
                    mediaRes.setPlayUrl(url);
                }
                playUrl(url);
            }
        }

        @Override
        public void onLoaderReset(Loader<VideoURLResult> loader) {
            Log.i("hq", "parse url reset");
        }
    };

    private void loadMediaUrl() {
        // Hides the controls before switching entries; they come back when the loading window is
        // dismissed during playback.
        dismissControlWindow();
        // Only an entry with an empty play URL goes through the loader, and an entry with no
        // source URL either closes the activity.
        if (mediaRes != null && mediaRes.isPlayUrlEmpty()) {
            // resource needs to be request url before playing
            String url = mediaRes.getUrl();
            if (!TextUtils.isEmpty(url)) {
                showLoadingWindow();
                Bundle args = new Bundle();
                args.putString("url", url);
                getSupportLoaderManager().restartLoader(hashCode(), args, loaderCallbacks);
            } else {
                finish();
            }
        } else {
            playUrl(mediaRes.getPlayUrl());
        }
    }

    // -------------------------------------------------------- media player --

    protected void playUrl(String url) {
        // Because the loading window appears only after a 100 ms delay, a window shown by this
        // call is not yet showing, and it stays in the connecting stage; a window already on
        // screen moves to the resource-loading stage.
        showLoadingWindow();
        if (loadingWindow != null && loadingWindow.isShowing()) {
            loadingWindow
                    .setLoadingState(SkyLoadingWindow.LoadingState.RESOURCE_LOADING);
        }
        // An empty URL closes the activity instead of reaching the player.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is null");
            finish();
            return;
        }
        // The first call builds and wires the player; later calls reset the existing instance
        // before the new data source is set.
        if (player == null) {
            Log.i(TAG, "onUrlPrepared new ObbetiaMediaPlayer()");
            initMediaPlayer();
        } else {
            Log.i(TAG, "skymediaplayer reset");
            player.reset();
        }
        // prepareAsync returns at once and preparedListener starts playback later; any exception
        // here drops the loading window and closes the activity.
        try {
            Log.i(TAG, "skymediaplayer prepareAsync url = " + url);
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releaseLoadingWindow();
            finish();
        }
    }

    private void initMediaPlayer() {
        Log.i(TAG, "   initMediaPlayer  ");
        // Online channels and programs ask the factory for a transcoding player, while internet
        // and local sources get the other kind.
        boolean istranscode = (mediaLocation == SkyDSPMediaType.ONLINE_CHANNEL)
                || (mediaLocation == SkyDSPMediaType.ONLINE_PROGRAM);
        player = SkyPlayerFactory.create(istranscode);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
        player.setOnInfoListener(infoListener);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // surfaceCreated stores the holder before it calls openMedia, so the display is attached
        // as soon as the player is built.
        player.setDisplay(surfaceHolder);
    }

    /**
     * Dismisses and drops the loading window, so the next showLoadingWindow builds a fresh one.
     */
    private void releaseLoadingWindow() {// dismiss loading window
        Log.i(TAG, " releaseLoadingWindow");
        if (loadingWindow != null && loadingWindow.isShowing()) {
            loadingWindow.dismiss();
        }
        loadingWindow = null;
    }

    /**
     * wait for playback start, to dismiss loading window
     */
    protected void waitForPlaybackStart() {
        // Polls the player every 20 ms on a background thread; once the position is above 0 it
        // dismisses the loading window on the UI thread. The loop also ends when the player field
        // is nulled, and each call starts its own thread.
        new Thread() {
            private boolean running = true;

            public void run() {
                while (running) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (player == null) {
                        running = false;
                    }
                    if (player != null) {
                        // Exceptions from the position query are ignored and the next poll tries
                        // again.
                        try {
                            int time = player.getCurrentPosition();
                            if (time > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        releaseLoadingWindow();
                                    }
                                });
                                running = false;
                            }
                        } catch (Exception e) {
                            // must ignore
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses but keeps the player; it is released in surfaceDestroyed or onDestroy, not here.
        if (player != null) {
            if(player.isPlaying()){
                player.pause();
            }
        }
        // Progress is saved only for traceable internet sources with a live player, using the
        // position and duration read after pausing.
        if(shouldSaveProgress()){
            Log.i(TAG, "onStop 保存记录");
            int current = player.getCurrentPosition();
            int duration = player.getDuration();

            mediaRes.saveProgress(getApplicationContext(), current, duration);
            saveHistory((InternetMediaRes) mediaRes, current, duration);
        }

        // Lets the screen sleep again while the activity is not in front.
        setWakeLockHeld(false);
    }

    private void saveHistory(InternetMediaRes mediaRes, int position,
                             int duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * When this is true mediaLocation is INTERNET, which onCreate always pairs with an
     * InternetMediaRes, so the cast in onPause holds.
     */
    private boolean shouldSaveProgress() {
        return player != null
                && isInternetSource(getApplicationContext());
    }

    /**
     * True only for internet sources while the trace setting is enabled.
     */
    public boolean isInternetSource(Context context) {
        return mediaLocation == SkyDSPMediaType.INTERNET && CommonUtils.isTraceable(context);
    }

    /**
     * Nulls the window whether or not it was showing, so the next showControlWindow builds one for
     * the current entry.
     */
    private void dismissControlWindow() {
        if (controlWindow != null && controlWindow.isShowing()) {
            controlWindow.dismiss();
        }
        controlWindow = null;
    }
    private void resetControlWindow() {
        dismissControlWindow();
        controlWindow = null;
    }

    @Override
    protected void onDestroy() {

        // Tears down the loading window, the player and the control window before super.onDestroy,
        // and drops the service binding after it.
        releaseLoadingWindow();
        releasePlayer();
        resetControlWindow();

        super.onDestroy();
        Log.i("player", "SkyPlayer onDestroy");
        if (serviceConnection != null && serviceBound) {
            Log.i("cody", "unbind dlna service");
            unbindService(serviceConnection);
        }
    }

    /**
     * Stops, releases and nulls the player; nulling it also ends any polling thread started by
     * waitForPlaybackStart.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Back never closes the activity directly; it opens the confirmation dialog, and only that
     * dialog's positive button finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isHandled = true;
                showExitDialog();
                break;
            default:
                isHandled = super.onKeyDown(keyCode, event);
                break;
        }

        return isHandled;
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_exit)
                .setTitle(R.string.attention)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    // Cancel only closes the dialog, and playback carries on.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    // ---------------------------- control UI ---------------------

    private SkyLoadingWindow loadingWindow = null;
    /**
     * Set by showControlWindow and nulled both by dismissControlWindow and by the window's own
     * dismiss listener.
     */
    private SkyPlayerControlWindow controlWindow = null;
    /**
     * Holds the MainService binding; both callbacks only log, and the same instance is passed to
     * unbindService in onDestroy.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("cody", " onServiceConnected ");

        }
    };

    // 切换全屏标志
    private void setFullScreen(boolean fullScreen) {
        // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations; both are set or cleared together, and they are cleared
        // while the control window shows.
        WindowManager.LayoutParams vlp = getWindow().getAttributes();
        if (fullScreen) {
            vlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(vlp);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            vlp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(vlp);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Tracks one touch sequence on the root view. A movement within the touch slop counts as a tap
     * and toggles the controls, while a drag locks into horizontal seeking or vertical volume.
     * gestureOffset adds up the steps until the finger lifts, and previewStart then applies them.
     */
    public class CodyOnTouchListener implements View.OnTouchListener {

        private Context context = null;
        /**
         * gestureMode is 0x4 when idle, 0x1 for horizontal and 0x2 for vertical, so (gestureMode &
         * 0x3) == 0 means no direction has been chosen; gestureOffset counts seconds when seeking
         * and volume steps otherwise.
         */
        private int touchSlopSquared = 400, touchSlop = 20, gestureMode = 0x4,
                downX = 0, downY = 0, lastX = 0, lastY = 0, gestureOffset = 0;
        private ImageView gestureIcon = null;
        private TextView gestureTimeText = null, gestureDurationText = null;
        private ProgressBar gestureVolumeBar = null;
        private PopupWindow gesturePopup = null;

        public CodyOnTouchListener(Context context) {
            this.context = context;
            // Replaces the default 20 with the device's scaled slop and squares it so that
            // distance checks need no square root; a slop of 24 gives 576.
            touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
            Log.i("cody", " touch slop = " + touchSlop);
            touchSlopSquared = touchSlop * touchSlop;
        }

        public void onClicked() {
            Log.i("cody", "onClicked");
            toggleControlWindow();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean closed = false;
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Down, move, up and cancel all return true, so the root view keeps receiving the rest
            // of the sequence.
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A tap is an up or cancel within the slop of the down point with no direction
                    // chosen; with slop 20, a move of 10 by 15 px gives 325, which is not above
                    // 400, so it counts.
                    int dx = x - downX;
                    int dy = y - downY;
                    // 判断是否是“点击”
                    boolean isClick = isInSlope(dx, dy, touchSlopSquared);
                    if (isClick && (gestureMode & 0x3) == 0) {
                        Log.i("cody",
                                "  click  事件 deltaX = " + dx + ";deltaY = " + dy);
                        onClicked();
                    }
                    // Every release goes through previewStart, a plain tap included.
                    dismissPopWindow();
                    previewStart();
                    // Clears all tracking so that the next down starts a fresh gesture.
                    lastX = lastY = downX = downY = 0;
                    gestureMode = 0x4;
                    gestureOffset = 0;
                    closed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are taken from the last handled point, so a step fires only when the
                    // finger has moved past the slop again, not on every move event.
                    int deltaX = x - lastX;
                    int deltaY = y - lastY;
                    // Ensure we have move beyond threshold
                    if (!isInSlope(deltaX, deltaY, touchSlopSquared)) {
                        int totalDeltaX = x - downX;
                        int totalDeltaY = y - downY;
                        // The first step locks the direction by the larger axis; a deltaX of 30
                        // with a deltaY of -10 picks horizontal.
                        if ((gestureMode & 0x3) == 0) { // gesture
                            if (Math.abs(deltaX) > Math.abs(deltaY)) { // horizontal
                                gestureMode = 0x1;
                                onHorizontal(deltaX);

                            } else { // vertical
                                gestureMode = 0x2;
                                onVerticle(deltaY);
                            }
                        } else {
                            // Once the direction is locked, the larger component of each step
                            // gives the signed delta, even when that is the other axis.
                            int delta = Math.abs(deltaX) > Math.abs(deltaY) ? deltaX
                                    : deltaY;
                            if (gestureMode == 0x1) {
                                onHorizontal(delta);
                            } else {
                                onVerticle(delta);
                            }
                        }
                        lastX = x;
                        lastY = y;
                    }
                    closed = true;
                    break;
                // Down records both the start point and the last handled point.
                case MotionEvent.ACTION_DOWN: {
                    lastX = downX = x;
                    lastY = downY = y;
                    closed = true;
                    break;
                }
            }
            return closed;
        }

        /**
         * Compares the squared distance with the squared slop, counting a point on the boundary as
         * inside.
         */
        private boolean isInSlope(int dx, int dy, int slopSquared) {
            int currentPoint = (dx * dx) + (dy * dy);
            return currentPoint <= slopSquared;
        }

        /**
         * Moving down (positive y) lowers the pending volume by one step and moving up raises it;
         * the popup only previews the change until release.
         */
        public void onVerticle(int curDy) {
            Log.i("cody", "onVertcal curDy = " + curDy);
            // volume adjust
            if (curDy > 0) {
                gestureOffset -= 1;
            } else {
                gestureOffset += 1;
            }
            showPopupWindow(MOD_VOLUME, curDy > 0 ? true : false);
        }

        /**
         * Each horizontal step moves the target by SEEK_INTERVAL_NORMAL seconds, so three steps to
         * the right give +60 s.
         */
        public void onHorizontal(int delta) {
            if (delta > 0) {
                gestureOffset += SEEK_INTERVAL_NORMAL;
            } else {
                gestureOffset -= SEEK_INTERVAL_NORMAL;
            }
            showPopupWindow(MOD_VELOCITY, delta > 0 ? true : false);
        }

        /**
         * The popup is nulled only when it was showing, so the next gesture inflates a popup for
         * its own mode.
         */
        protected void dismissPopWindow() {
            if (gesturePopup != null && gesturePopup.isShowing()) {
                gesturePopup.dismiss();
                gesturePopup = null;
            }
        }

        /**
         * Builds and shows the popup on the first step of a gesture, then refreshes its content
         * from gestureOffset on each step.
         */
        protected void showPopupWindow(int mode, boolean addFlag) {
            Log.i("cody", "onHorizontal  offset = " + gestureOffset);
            if ((gesturePopup == null || !gesturePopup.isShowing())) {
                initialPopupWindow(mode);
                gesturePopup.showAtLocation(
                        (View) findViewById(R.id.root), Gravity.CENTER, 0,
                        0);
            }

            // Seek preview: the target time over the total duration, with a forward or rewind icon
            // from the direction of this step.
            if (mode == MOD_VELOCITY) {
                int newPosition = getTargetPosition();
                Log.i("progress", "seek : " + newPosition + ";"
                        + CommonUtils.formatDuration(newPosition));
                String text = CommonUtils.formatDuration(newPosition <= 0 ? 0
                        : newPosition);
                gestureDurationText.setText("/" + CommonUtils.formatDuration(SkyPlayer.this.getDuration()));
                gestureIcon
                        .setImageResource(addFlag ? R.drawable.gesture_forward
                                : R.drawable.gesture_rewind);
                gestureTimeText.setText(text);
            } else {
                // Volume preview: the current system volume plus gestureOffset, clamped to 0..max;
                // nothing is applied until release.
                int[] volumes = getVolumes();
                Log.i("progress", "curVolume = " + volumes[CURRENT_VOLUME_INDEX] + ";max = " + volumes[MAX_VOLUME_INDEX]);
                int volume = volumes[CURRENT_VOLUME_INDEX] + gestureOffset;
                Log.i("progress", "volume = " + volume);

                int ivolume = getRealPosition(volume, 0, volumes[MAX_VOLUME_INDEX]);
                Log.i("cody", "currentVolume" + volumes[CURRENT_VOLUME_INDEX] + "text : " + (String) null + ";max = " + volumes[MAX_VOLUME_INDEX]);
                gestureVolumeBar.setProgress(ivolume);
                gestureIcon
                        .setImageResource(ivolume == 0 ? R.drawable.gesture_volume_off
                                : R.drawable.gesture_volume_on);
            }
        }

        /**
         * Release applies the gesture: gestureMode 0x1 equals MOD_VELOCITY and seeks, while any
         * other mode, idle after a tap included, sets the clamped volume, which is the unchanged
         * current volume when the offset is 0.
         */
        private void previewStart() {
            if (gestureMode == MOD_VELOCITY) {
                int newPosition = getTargetPosition();
                if (player != null) {
                    player.seekTo(newPosition);
                }
            } else {
                int[] volumes = getVolumes();
                Log.i("progress", "curVolume = " + volumes[CURRENT_VOLUME_INDEX] + ";max = " + volumes[MAX_VOLUME_INDEX]);
                int ivolume = getRealPosition(volumes[CURRENT_VOLUME_INDEX] + gestureOffset, 0, volumes[MAX_VOLUME_INDEX]);
                SkyPlayer.this.setVolume(ivolume);
            }
        }

        /* 目标位置 */
        private int getTargetPosition() {
            // The target is the player's position plus gestureOffset seconds, clamped to
            // 0..duration; at 65000 ms with an offset of 40 it is 105000 ms, capped at the
            // duration.
            int newPosition = 0;
            int pos = player != null ? player.getCurrentPosition() : 0;
            int offset = (gestureOffset * 1000);
            Log.i("progress", "getCurrentPosition : " + pos + ";" + CommonUtils.formatDuration(pos));
            Log.i("progress", "offset : " + offset + "; " + CommonUtils.formatDuration(offset));
            newPosition = gestureOffset * 1000 + pos;
            Log.i("progress", "seek : " + newPosition + ";" + CommonUtils.formatDuration(newPosition));
            newPosition = getRealPosition(newPosition, 0, SkyPlayer.this.getDuration());
            return newPosition;
        }

        /**
         * Clamps into [min, max], testing max first; (-3, 0, 15) gives 0 and (20, 0, 15) gives 15.
         */
        private int getRealPosition(int newPosition, int min, int max) {
            if (newPosition > max) {
                Log.i("progress", "大于max : " + max + ";" + CommonUtils.formatDuration(max));
                newPosition = max;
            } else if (newPosition < min) {
                Log.i("progress", "小于min ");
                newPosition = min;
            }
            return newPosition;
        }

        /**
         * Inflates the layout for the mode and keeps its views in the fields that showPopupWindow
         * updates; the volume bar starts at the current system volume.
         */
        protected void initialPopupWindow(int mode) {
            View contentView = null;
            if (mode == MOD_VELOCITY) {
                contentView = LayoutInflater.from(SkyPlayer.this).inflate(
                        R.layout.activity_skyplayer_progress, null);
                gestureTimeText = (TextView) contentView
                        .findViewById(R.id.text);
                gestureDurationText = (TextView) contentView
                        .findViewById(R.id.duration);
                gestureIcon = (ImageView) contentView.findViewById(R.id.iv);
            } else {
                contentView = LayoutInflater.from(SkyPlayer.this).inflate(
                        R.layout.activity_skyplayer_volume_gesture, null);
                gestureIcon = (ImageView) contentView.findViewById(R.id.iv);
                gestureVolumeBar = (ProgressBar) contentView
                        .findViewById(R.id.volumn);
                int[] volumes = getVolumes();
                gestureVolumeBar.setMax(volumes[MAX_VOLUME_INDEX]);
                gestureVolumeBar.setProgress(volumes[CURRENT_VOLUME_INDEX]);
                gestureIcon.setImageResource(volumes[CURRENT_VOLUME_INDEX] == 0 ? R.drawable.gesture_volume_off
                        : R.drawable.gesture_volume_on);
            }
            // A fixed 150 dp square that neither takes focus nor touches, so touch events keep
            // reaching the root view's listener.
            gesturePopup = new PopupWindow(contentView);
            gesturePopup.setWidth(UtilClass.dpToPx(SkyPlayer.this, 150));
            gesturePopup.setHeight(UtilClass.dpToPx(SkyPlayer.this, 150));
            gesturePopup.setFocusable(false);
            gesturePopup.setTouchable(false);
            gesturePopup.setOutsideTouchable(true);
        }
    }

    /**
     * Toggles only once a player exists; taps before that are ignored.
     */
    private void toggleControlWindow() {
        if (player != null) {
            if ((controlWindow == null || !controlWindow.isShowing())) {
                showControlWindow();
            } else {
                dismissControlWindow();
            }
        }
    }

    /**
     * ---control UI--------------
     */
    private CodyOnTouchListener touchListener = null;
    /**
     * Set in initSurface and replaced in surfaceCreated; it is used to attach the player display
     * and to set the video size.
     */
    private SurfaceHolder surfaceHolder = null;

    private void showControlWindow() {
        // Reuses an open window, or builds one with the current entry and the shared touch
        // listener; its dismiss listener restores full screen and nulls the field.
        if (controlWindow == null) {
            controlWindow = new SkyPlayerControlWindow(this, mediaRes, this,
                    touchListener);
            controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setFullScreen(true);
                    controlWindow = null;
                }
            });
        }

        // Leaves full screen while the controls show and places them 25 dp below the top of the
        // root view.
        setFullScreen(false);
        controlWindow.showAtLocation(rootView, Gravity.TOP, 0, UtilClass.dpToPx(this, 25));
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    // ---------------------    listeners --------------------------
    private IPlayerWrapper.OnInfoListener infoListener = new IPlayerWrapper.OnInfoListener() {
        @Override
        public boolean onInfo(IPlayerWrapper mp, int arg1, int what) {
            // arg1 carries the info code here: BUFFERING_START shows the loading window,
            // BUFFERING_END starts polling to hide it again, and the other codes are only logged.
            switch (arg1) {
                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    Log.i(TAG, "MEDIA_INFO_UNKNOWN");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.i(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoadingWindow();
                    // player buffering
                    Log.i(TAG, "MEDIA_INFO_BUFFERING_START");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    waitForPlaybackStart();
                    // buffering finished, wait for playback to go on
                    Log.i(TAG, "MEDIA_INFO_BUFFERING_END");
                    break;
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.i(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.i(TAG, "MEDIA_INFO_NOT_SEEKABLE");
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.i(TAG, "MEDIA_INFO_METADATA_UPDATE");
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    // buffer progress update
    private int bufferPercent = 0;
    private IPlayerWrapper.OnBufferingUpdateListener bufferingListener = new IPlayerWrapper.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IPlayerWrapper mp, int percent) {
            Log.i("mediacallback", "onBufferingUpdate percent = " + percent);
            // Kept for updateProgress, which shows it as the seek bar's secondary progress.
            bufferPercent = percent;
        }
    };

    private IPlayerWrapper.OnCompletionListener completionListener = new IPlayerWrapper.OnCompletionListener() {
        @Override
        public void onCompletion(IPlayerWrapper mp) {
            Log.i(TAG, " onCompletion ");

            // With no next entry the activity finishes; otherwise onForward moves to the next
            // entry and resolves it.
            if (mediaRes != null && !mediaRes.hasNext()) {
                finish();
            }
            onForward();
        }
    };

    private IPlayerWrapper.OnErrorListener errorListener = new IPlayerWrapper.OnErrorListener() {

        @Override
        public boolean onError(IPlayerWrapper mp, int what, int extra) {
            Log.e(TAG, "onError");
            // Unknown-error and server-died codes show a toast and close the activity; other codes
            // are only logged.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    Log.i(TAG, "MEDIA_ERROR_UNKNOWN");
                    Toast.makeText(SkyPlayer.this, "媒体错误...", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Log.i(TAG, "MEDIA_ERROR_SERVER_DIED");
                    Toast.makeText(SkyPlayer.this, "网络不稳定...", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
            return true;
        }
    };

    private IPlayerWrapper.OnPreparedListener preparedListener = new IPlayerWrapper.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayerWrapper mp) {
            Log.i(TAG, " onPrepared ");
            // Starts playback as soon as preparation finishes, then sizes the surface for the
            // current screen mode and starts polling to hide the loading window.
            player.start();
            // apply screen mode and wait to hide loading window
            updateScreenMode();
            waitForPlaybackStart();
            // After 400 ms, traceable internet sources seek to the later of the launch offset and
            // the saved position; a seek_pos of 0 with 120000 ms saved seeks to 120000 ms.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, " postDelayed");
                    if (mediaRes != null && shouldSaveProgress()) {
                        int history = mediaRes
                                .getSavedPosition(getApplicationContext());
                        seekPosition = (seekPosition > history) ? seekPosition
                                : history;
                        if (seekPosition > 0) {
                            Log.i(TAG, "onPrepared trace to ");
                            player.seekTo(seekPosition);
                        }
                        seekPosition = 0;// 只定位一次
                    }

                }
            }, 400);

        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed");
            // Losing the surface releases the player entirely; the next surfaceCreated opens the
            // media again from mediaRes.
            releasePlayer();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            // The new holder replaces the earlier one so that the player built next draws on it.
            SkyPlayer.this.surfaceHolder = holder;
            openMedia();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };

    @Override
    public void onForward() {
        Log.i(TAG, "播放下一集");
        // Stops a playing entry, then moves to the next one and resolves its URL; with no next
        // entry the activity finishes.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (mediaRes != null && mediaRes.hasNext()) {
            mediaRes.moveToNext();
            loadMediaUrl();
        } else {
            finish();

        }
    }

    @Override
    public void onBackward() {
        Log.i(TAG, "播放上一集");
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        // At the first entry nothing moves; only a playing entry is stopped.
        if (mediaRes != null && mediaRes.hasPrevious()) {
            mediaRes.moveToPrevious();
            loadMediaUrl();
        }
    }

    @Override
    public void onScreenSizeChanged(View v) {
        // Cycles full (0), 16:9 (1) and equal proportion (2), so from 2 the next mode is 0; the
        // icon shown is the one for the mode now active.
        screenMode = ++screenMode % 3;
        ImageView fullScreenIV = (ImageView) v;
        if (screenMode == SCREEN_MODE_FULL) {
            fullScreenIV.setImageResource(R.drawable.ic_video_fullscreen);
        } else if (screenMode == SCREEN_MODE_EQUAL_PROPORTION) {
            fullScreenIV.setImageResource(R.drawable.ic_video_cropscreen);
        } else if (screenMode == SCREEN_MODE_SIXTEEN_TO_NINE) {
            fullScreenIV.setImageResource(R.drawable.ic_video_bigscreen);
        }
        updateScreenMode();

    }

    /**
     * 更新屏幕显示模式
     */
    private void updateScreenMode() {
        // Full mode fills the screen, equal proportion uses the video's own size and shrinks it
        // only when it is larger, and 16:9 fits a 16 by 9 box into the screen; the result goes to
        // setFixedSize.
        int width = 0, height = 0;
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        int mWidth = dMetrics.widthPixels;
        int mHeight = dMetrics.heightPixels;
        Log.i("updateScreenMode", "updateScreenMode mWidth = " + mWidth + ";mHeight = " + mHeight);
        if (screenMode == SCREEN_MODE_FULL) {
            width = mWidth;
            height = mHeight;
        } else if (screenMode == SCREEN_MODE_EQUAL_PROPORTION) {
            width = player.getVideoWidth();
            height = player.getVideoHeight();
            // A video smaller than the screen keeps its native size; 640x360 on a 1920x1080 screen
            // stays 640x360.
            if (width > mWidth || height > mHeight) {
                int[] size = fitSize(mWidth, mHeight, width, height);
                width = size[0];
                height = size[1];
            }

        } else if (screenMode == SCREEN_MODE_SIXTEEN_TO_NINE) {
            // On a 1280x800 screen the ratio is min(80, 88.9) = 80, giving 1280x720.
            int[] size = fitSize(mWidth, mHeight, 16, 9);
            width = size[0];
            height = size[1];
            Log.i("updateScreenMode", "mScreenMode == sixteenToNine " + size[0] + " : " + size[1]);
        }
        Log.i("updateScreenMode", "width = " + width + ";height = " + height);
        surfaceHolder.setFixedSize(width, height);
    }

    /**
     * @param realWidth   屏幕实际宽度
     * @param realHeight  屏幕实际高度
     * @param videoWidth  视频原始宽度
     * @param videoHeight 视频原始高度
     * @return 0: 宽度 , 1: 高度
     */
    private int[] fitSize(int realWidth, int realHeight, int videoWidth, int videoHeight) {
        // Scales by the smaller of the two screen-to-video ratios so that both sides fit, then
        // rounds each side down to an even number; 1920x1080 into 1280x800 gives a ratio of 0.6667
        // and 1280x720. A zero video side falls back to the full screen size.
        int[] s = new int[2];
        Log.i("updateScreenMode", "equalProportionSize 屏幕原始尺寸 screenWidth = " + realWidth + ";screenHeight = " + realHeight);
        Log.i("updateScreenMode", "equalProportionSize 视频原始尺寸 orginWidth = " + videoWidth + ";orginHeight = " + videoHeight);
        if (videoWidth != 0 && videoHeight != 0) {
            float sfWidth = realWidth * 1f / videoWidth;
            float sfHeight = realHeight * 1f / videoHeight;
            float ratio = Math.min(sfWidth, sfHeight);
            s[0] = evenize((int) (videoWidth * ratio));
            s[1] = evenize((int) (videoHeight * ratio));
        } else {
            s[0] = realWidth;
            s[1] = realHeight;
        }

        Log.i("cody", "equalProportionSize 缩放后的视频尺寸 showWidth = " + s[0] + ";showHeight = " + s[1]);
        return s;
    }

    /**
     * Lowers an odd value by one, so 721 becomes 720; even values pass through.
     */
    private int evenize(int val) {
        return val % 2 != 0 ? val - 1 : val;
    }

    @Override
    public void onPlay(View v) {
        // Toggles pause and resume and swaps the button icon to the action now available.
        if (player.isPlaying()) {
            player.pause();
            ((ImageView) (v)).setImageResource(R.drawable.ic_btn_play);

        } else if (!player.isPlaying()) {
            player.resume();
            ((ImageView) (v)).setImageResource(R.drawable.ic_btn_pause);
        }
    }

    @Override
    public void onSeek(int progress) {
        if (player != null) {
            // progress is a percentage of the duration; 25 on a 200000 ms entry seeks to 50000 ms.
            int position = (int) (progress * 0.01 * player.getDuration());
            Log.i("cody", "SkyPlayer onPlayProgressChanged "
                    + CommonUtils.formatDuration(position));
            player.seekTo(position);
        }
    }

    @Override
    public void updateProgress(TextView positionTV,
                               TextView durationTV, SeekBar skbProgress) {
        if (player != null) {
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            positionTV.setText(CommonUtils.formatDuration(position));
            durationTV.setText("/" + CommonUtils.formatDuration(duration));
            // Progress is the position as a percent of the duration, the same 0..100 scale onSeek
            // reads; 30000 of 120000 ms gives 25.
            skbProgress.setProgress((int) (position * 100.0 / duration));
            skbProgress.setSecondaryProgress(bufferPercent);
        }
    }

    @Override
    public void onReturn() {
        showExitDialog();
    }

    @Override
    public void onItemSelected(int position) {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        // Jumps to the chosen entry and resolves it the same way onForward does.
        mediaRes.setIndex(position);
        loadMediaUrl();
    }

    private static final String TAG = "cody";
    /**
     * Slots of the array returned by getVolumes.
     */
    private static final int MAX_VOLUME_INDEX = 0;
    private static final int CURRENT_VOLUME_INDEX = 1;
    /**
     * MOD_VOLUME and MOD_VELOCITY equal the gesture listener's vertical and horizontal mode bits.
     */
    private static final int MOD_VOLUME = 0x2;
    /**
     * Seconds added or removed per horizontal gesture step.
     */
    private static final int SEEK_INTERVAL_NORMAL = 20;
    private static final int MOD_VELOCITY = 0x1;
    /**
     * Screen modes in the order onScreenSizeChanged cycles through them.
     */
    private static final int SCREEN_MODE_FULL = 0;
    private static final int SCREEN_MODE_SIXTEEN_TO_NINE = 1;
    private static final int SCREEN_MODE_EQUAL_PROPORTION = 2;


    /**
     * Full wake lock, rebuilt on each onResume, held while the activity is resumed and released in
     * onPause.
     */
    private PowerManager.WakeLock wakeLock;

    public void refreshWakeLock() {
        // Rebuilds the lock as non-reference-counted and carries over the held state: a lock held
        // before is released and the new one acquired, so a single release frees it.
        boolean needReleaseAndAcquire = wakeLock != null && wakeLock.isHeld();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int flags;
        flags = PowerManager.FULL_WAKE_LOCK;
        wakeLock = pm.newWakeLock(flags, SkyPlayer.class.getName());
        wakeLock.setReferenceCounted(false);
        if (needReleaseAndAcquire) {
            wakeLock.acquire();
        }
    }

    private void setWakeLockHeld(boolean held) {
        // Does nothing before refreshWakeLock has created the lock; acquire and release run only
        // when the held state actually changes.
        if (wakeLock == null) {
            return;
        }
        if (held) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

}
