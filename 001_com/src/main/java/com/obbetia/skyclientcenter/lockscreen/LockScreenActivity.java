/*
 * Full-screen activity shown over the keyguard that mirrors and controls media playing on the
 * current device. initController finishes at once when there is no current device or monitor
 * cache; otherwise it registers a notification listener and sends two queries, whose replies go to
 * the handle methods. Those methods merge values into the shared ScreenLockInfo and refresh title,
 * progress and play/pause views. A resource URL triggers an HTTP request whose response names a
 * poster image; the poster is loaded, blurred on a worker thread and handed back through
 * messageHandler. The time receiver is registered in onResume and removed in onPause, and the HTTP
 * client is created in onStart and destroyed in onStop.
 */
package com.obbetia.skyclientcenter.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInfoEnum;
import com.obbetia.deservice.api.def.ObbetiaKeyMap.ObbetiaKey;
import com.obbetia.deservice.olddata.SkyData;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.data.SRTUIData;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.lockscreen.model.VideoInfoBean;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.utils.FastBlur;

import java.util.Calendar;
import java.util.Date;

public class LockScreenActivity extends Activity implements TVPHttpResponseHandler {

    ImageView mBlurBg;

    SlideArrowView mSlideArrow;

    TextView mTime24Tv;

    TextView mDateTv;

    SelectableRoundedImageView mPosterIv;

    ImageView mStopBtn;

    TextView mTitleTv;

    TextView mCurrentTimeTv;

    TextView mTotalTimeTv;

    SeekBar mMediaSeekBar;

    ImageView mPlayOrPauseBtn;

    ImageView mVolumeMinusBtn;

    ImageView mVolumePlusBtn;

    ScreenLockLayer mScreenLockLayer;

    RelativeLayout mediaProgressLayout;


    private SKYDeviceController skyDeviceController;
    private SKYSystemManager systemManager;
    private boolean isLocked = false;
    private boolean isPlaying = false;
    /**
     * True while the device reports playback paused; updatePlayPauseIcon reads it to pick the
     * icon.
     */
    private boolean isPausing = false;
    private Device device;
    /**
     * Created only on the initController path that keeps the activity open; every handle method
     * writes into it.
     */
    private ScreenLockInfo info;
    /**
     * Null until onStart and destroyed in onStop, so requestVideoInfo checks it before sending.
     */
    private TVPHttp tvpHttp;

    /**
     * Created on the thread that constructs the activity, so worker threads use it to reach the
     * views. what 1 closes the screen, 2 redraws the clock from the current time, and 3 installs a
     * blurred bitmap carried in obj.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The handler is given to the lock layer in initController, which is a route by
                // which a 1 can arrive.
                case 1:
                    DebugLog.log("UNLOCK");
                    finish();
                    break;
                case 2:
                    Date date = Calendar.getInstance().getTime();
                    String time = MyDateUtil.formatTime(date);
                    String timeDate = MyDateUtil.formatDate(date);
                    mTime24Tv.setText(time);
                    mDateTv.setText(timeDate);
                    break;
                // Sent by blurBackground from its worker thread, since the view may only be
                // changed here.
                case 3:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mBlurBg.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    break;
            }
        }
    };

    /**
     * Each time broadcast (date change, clock change, minute tick) becomes a what 2 message, so
     * the clock labels are redrawn on the handler's thread.
     */
    class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log(intent.getAction());
            messageHandler.sendEmptyMessage(2);
        }
    }

    private TimeReceiver timeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show above the keyguard and wake the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Hides the status and navigation bars; with IMMERSIVE_STICKY, bars revealed by a swipe
        // hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.lock_layout);
        // Views must be bound before the next lines, which use mStopBtn and, through
        // initController, the other view fields.
        ButterKnife.inject(this);
        mStopBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.screen_lock_stop_icon));
        initController();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Sets up the data sources; every notification or query reply needs info and the views, so
     * both exist before listeners are added.
     */
    private void initController() {
        skyDeviceController = SKYDeviceController.sharedDevicesController();
        device = skyDeviceController.getCurrentDevice();
        systemManager = new SKYSystemManager();
        final MonitorCache monitorCache = MonitorCache.getINSTANCE();
        // Without a current device or monitor cache there is nothing to mirror, so the activity
        // closes.
        if (device != null && monitorCache != null) {
            Object type = monitorCache.get("type");
            if (type != null) {
                // The cached value is unboxed as an int; handleType may hide controls or close the
                // screen before any data arrives.
                handleType((int) type);
            }
            //register listeners
            info = new ScreenLockInfo();

            // Routes device notifications by command name to the handler for that kind of data;
            // commands matching none of the five are ignored.
            skyDeviceController.addInfoListener(LockScreenActivity.class, new SKYDeviceController.SKYInfoListener() {
                @Override
                public void onReceiveNotifyInfo(String seesion, String cmd, String value) {
                    DebugLog.log(String.format("seesion:%s\tcmd=%s\tvalue=%s", seesion, cmd, value));
                    if (SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA.toString().equals(cmd)) {
                        handlePlayData(value);
                    } else if (SkyDEServiceInfoEnum.SKY_INFO_GET_TIMEDATA.toString().equals(cmd)) {
                        handleTimeData(value);
                    } else if (SkyDEServiceInfoEnum.SKY_INFO_PLAYER_SEEK.toString().equals(cmd)) {
                        handleSeekData(value);
                    } else if (SkyDEServiceInfoEnum.SKY_INFO_PLAYER_STATE.toString().equals(cmd)) {
                        handlePlayerState(value);
                    } else if (SkyDEServiceInfoEnum.SKY_INFO_MEDIA_DATA.toString().equals(cmd)) {
                        handleMediaData(value);
                    }
                }
            });

            SKYMediaManager skyMediaManager = new SKYMediaManager();
            // Asks for the full play state once so the screen fills in without waiting for the
            // next notification.
            skyMediaManager.queryPlayData(new SRTAPIManagerBase.OnQueryListener() {
                @Override
                public void onReceive(String seesion, String value) {
                    DebugLog.log(String.format("seesion:%s\tcmd=%s\tvalue=%s", "", seesion, value));
                    handlePlayData(value);
                }
            });
            // The reply carries the resource name and URL, which handleResourceData uses to fetch
            // the poster.
            skyMediaManager.skyQueryCmd(SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString(), new SRTAPIManagerBase.OnQueryListener() {
                @Override
                public void onReceive(String seesion, String value) {
                    DebugLog.log(String.format("seesion:%s\tcmd=%s\tvalue=%s", "", seesion, value));
                    handleResourceData(value);
                }
            });

            systemManager.queryWifiList(null);
            // Lets the lock layer post messages such as the unlock message 1 to this activity's
            // handler.
            mScreenLockLayer.setHandler(messageHandler);
            bindControls();
        } else {
            DebugLog.log("finish");
            finish();
        }

    }

    /**
     * Sets the title from the name field only when one is read; a failed or empty read leaves the
     * current title unchanged.
     */
    private void handleMediaData(String value) {
        SkyData data = new SkyData(value);
        DebugLog.log("handlerMediaDataForOldVersion -> data = " + data);
        String name = "";
        try {
            name = data.getString("name");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!TextUtils.isEmpty(name)) {
                mTitleTv.setText(name);
            }
        }
    }

    /**
     * Unknown state strings change nothing but still refresh the icon; STOPPED closes the screen.
     */
    private void handlePlayerState(String value) {
        if (value.equals("SKYPLAYER_STATE_PLAYING")) {
            isPausing = false;
        } else if (value.equals("SKYPLAYER_STATE_PAUSE")) {
            isPausing = true;
        } else if (value.equals("SKYPLAYER_STATE_STOPPED")) {
            finish();
        }
        updatePlayPauseIcon();
    }

    /**
     * Gives the volume buttons pressed-state drawables and wires every control to the device's
     * remote-control manager.
     */
    private void bindControls() {

        mVolumePlusBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.screen_lock_sound_plus_icon));
        mVolumeMinusBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.screen_lock_sound_minus_icon));

        mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Also fires when updateProgress sets the progress, so the current-time label
                // follows both drags and device updates.
                mCurrentTimeTv.setText(CommonUtil.formatSecondsHms(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ClickAgent.onClickEvent("锁屏进度控制");
                // The seek is sent only when the drag ends, using the bar value as the position;
                // the bar's units match info.curTime, which the labels format as seconds.
                skyDeviceController.getRCManager().seekTo(seekBar.getProgress(), true);
                mCurrentTimeTv.setText(CommonUtil.formatSecondsHms(seekBar.getProgress()));
            }
        });

        mPlayOrPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
                ClickAgent.onClickEvent("锁屏播放暂停");
            }
        });

        mStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop is sent to the device before the screen closes; a later STOPPED state would
                // also close it.
                skyDeviceController.getRCManager().setStop();
                DebugLog.log("finish");
                ClickAgent.onClickEvent("锁屏终止按键");
                finish();
            }
        });

        mVolumePlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume is changed by sending the device's volume key codes, not by setting a
                // level.
                skyDeviceController.getRCManager().inputSkyKeyCode(ObbetiaKey.SKY_KEY_VOLUME_UP);
                ClickAgent.onClickEvent("锁屏音量控制");
            }
        });
        mVolumeMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skyDeviceController.getRCManager().inputSkyKeyCode(ObbetiaKey.SKY_KEY_VOLUME_DOWN);
                ClickAgent.onClickEvent("锁屏音量控制");
            }
        });
    }

    /**
     * Paired with unregisterReceiver in onPause; a new receiver is created on each resume.
     */
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        timeReceiver = new TimeReceiver();
        registerReceiver(timeReceiver, filter);
    }

    /**
     * One command switches playback; the icon changes only when the device reports its new state.
     */
    private void togglePlayPause() {
        skyDeviceController.getRCManager().setPlayOrPause();
    }

    @Override
    public void onTVPHttpResponse(TVPUrls key, String result, Object flag) {
        DebugLog.log(String.format("key:%s\tresult:%s", key, result));
        if (!TextUtils.isEmpty(result)) {
            try {
                // strip the JSONP callback wrapper
                int start = result.indexOf("{");
                int end = result.lastIndexOf("}") + 1;
                // For a response such as cb({"name":"x"}), start is 3 and end is just past the
                // last brace, so jsonStr is {"name":"x"}. A response with no brace makes substring
                // throw, which the catch below absorbs.
                String jsonStr = result.substring(start, end);
                DebugLog.log("start:" + start + "\tend:" + end);
                DebugLog.log("json:" + jsonStr);
                VideoInfoBean bean = VideoInfoBean.fromJson(jsonStr);
                // The bean's name is used as the poster image URI; with no name, nothing is loaded
                // and the poster keeps its current image.
                if (!TextUtils.isEmpty(bean.getName())) {
                    // The default poster stands in while loading, for an empty URI and on failure;
                    // images are cached in memory and on disk, decoded as RGB_565 and faded in
                    // over 300 ms.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.default_screen_lock_poster)
                            .showImageForEmptyUri(R.drawable.default_screen_lock_poster)
                            .showImageOnFail(R.drawable.default_screen_lock_poster)
                            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .displayer(new FadeInBitmapDisplayer(300))
                            .build();
                    ImageLoader.getInstance().displayImage(bean.getName(), mPosterIv, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                            // Blurring runs on a new thread because it is heavy; the result comes
                            // back as a what 3 message.
                            mPosterIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    blurBackground(bitmap, mBlurBg);
                                }
                            }).start();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    }, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTVPHttpError(TVPUrls key, String url, String errMsg) {
        DebugLog.log(String.format("key:%s\turl:%s\tmessage:%s", key, url, errMsg));
    }


    /**
     * Applies a full play-state snapshot: shows the stop button, checks the type, then updates
     * title, progress and the play/pause icon.
     */
    private void handlePlayData(String value) {
        mStopBtn.setVisibility(View.VISIBLE);
        DebugLog.log("value:" + value);
        SRTUIData infoData = new SRTUIData(value);
        int type = infoData.getInt("type");
        handleType(type);
        String title = infoData.getString("title");

        // Falls back to resourceName when title is empty; if both are empty the shown title is
        // kept.
        if (TextUtils.isEmpty(title)) {
            title = infoData.getString("resourceName");
        }

        int volume = infoData.getInt("volumeValue");
        int curTime = infoData.getInt("curTime");
        int totalTime = infoData.getInt("totalTime");
        boolean isMuted = infoData.getBoolean("isMute");

        // Integer.MIN_VALUE is treated as absent and stored as 0, so the seek bar never gets a
        // negative bound.
        info.curTime = curTime == Integer.MIN_VALUE ? 0 : curTime;
        info.totalTime = totalTime == Integer.MIN_VALUE ? 0 : totalTime;
        info.volume = volume == Integer.MIN_VALUE ? 0 : volume;
        info.isMute = isMuted;
        if (!TextUtils.isEmpty(title)) {
            info.title = title;
            showTitle();
        }
        info.type = type;
        DebugLog.log(info.toString());
        updateProgress();
        // A failed read of either flag counts as false, which for isPausing shows the pause icon.
        try {
            isPlaying = infoData.getBoolean("isPlaying");
        } catch (Exception e) {
            isPlaying = false;
        }
        try {
            isPausing = infoData.getBoolean("isPausing");
        } catch (Exception e) {
            isPausing = false;
        } finally {
            updatePlayPauseIcon();
        }
        DebugLog.log("info:" + info.toString());
    }

    /**
     * Stores the resource name and URL, with empty or missing values stored as "", then starts the
     * poster lookup.
     */
    private void handleResourceData(String value) {
        SRTUIData data = new SRTUIData(value);
        String title = data.getString("resourceName");
        String url = data.getString("resourceUrl");
        info.title = TextUtils.isEmpty(title) ? "" : title;
        info.url = TextUtils.isEmpty(url) ? "" : url;
        showTitle();
        requestVideoInfo();
        DebugLog.log("info:" + info.toString());
    }

    /**
     * Queries the aggregation API with the resource page URL, asking for a JSONP response under a
     * named callback; the reply arrives in onTVPHttpResponse.
     */
    private void requestVideoInfo() {
        if (!TextUtils.isEmpty(info.url)) {
            TVPHttpParams params = new TVPHttpParams();
            params.addPair("_r", "aggregation/Api/GetParseUrl");
            params.addPair("callback", "success_jsonpCallback");
            params.addPair("_new", "");
            params.addPair("ws", "");
            params.addPair("responsetype", "jsonp");
            params.addPair("htmlUrl", info.url);
            DebugLog.log(params.toString());
            if (tvpHttp != null) {
                tvpHttp.sendWithParams(TVPUrls.VIDEO_AGGREGATION, params);
            }
        }
    }

    /**
     * Types 0 and 1 keep the full controls; type 4 hides play/pause and the progress row; any
     * other type closes the screen and returns false.
     */
    private boolean handleType(int type) {
        switch (type) {
            case 0:
            case 1:
                return true;
            case 4:
                mPlayOrPauseBtn.setVisibility(View.GONE);
                mediaProgressLayout.setVisibility(View.INVISIBLE);
                return true;
            default:
                DebugLog.log("finish");
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Redraws the clock at once because the minute tick arrives only at the next minute
        // boundary.
        super.onResume();
        mScreenLockLayer.setActivity(this);
        messageHandler.sendEmptyMessage(2);
        registerTimeReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSlideArrow != null) {
            mSlideArrow.start();
        }
        // A new client is made on every start to match the destroy in onStop.
        tvpHttp = TVPHttp.create(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is set on the first onResume, which always comes after onPause's only guard
        // case, creation.
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSlideArrow != null) {
            mSlideArrow.stop();
        }

        if (tvpHttp != null) {
            tvpHttp.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showTitle() {
        mTitleTv.setText(info.title);
    }

    /**
     * Updates only the two times from a timing notification; volume, title and flags are left as
     * they were.
     */
    private void handleTimeData(String value) {
        DebugLog.log("value:" + value);
        SRTUIData data = new SRTUIData(value);
        int curTime = data.getInt("curTime");
        int totalTime = data.getInt("totalTime");
        info.curTime = curTime == Integer.MIN_VALUE ? 0 : curTime;
        info.totalTime = totalTime == Integer.MIN_VALUE ? 0 : totalTime;
        updateProgress();
    }

    /**
     * Reads a "current/total" string, so "75/3600" puts the bar at 75 of 3600. Any parse failure
     * leaves both as 0: a bad total resets curTime, and a bad current stops parsing before the
     * total.
     */
    private void handleSeekData(String value) {
        DebugLog.log("value:" + value);
        if (!TextUtils.isEmpty(value)) {
            String[] times = value.split("/");
            if (times.length > 1 && !TextUtils.isEmpty(times[1]) && !TextUtils.isEmpty(times[0])) {
                int curTime = 0, totalTime = 0;
                try {
                    curTime = Integer.parseInt(times[0]);
                    totalTime = Integer.parseInt(times[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    curTime = 0;
                }
                info.curTime = curTime == Integer.MIN_VALUE ? 0 : curTime;
                info.totalTime = totalTime == Integer.MIN_VALUE ? 0 : totalTime;
                updateProgress();
            }
        }
    }

    /**
     * The max is set before the progress so a position beyond the old max is not clamped; both
     * longs are narrowed to int.
     */
    private void updateProgress() {
        mMediaSeekBar.setMax((int) info.totalTime);
        mMediaSeekBar.setProgress((int) info.curTime);
        mCurrentTimeTv.setText(CommonUtil.formatSecondsHms(mMediaSeekBar.getProgress()));
        mTotalTimeTv.setText(CommonUtil.formatSecondsHms((int) info.totalTime));
    }

    /**
     * Shows the pause icon while playing (the action a tap would take) and the play icon while
     * paused.
     */
    private void updatePlayPauseIcon() {
        if (!isPausing) {
            mPlayOrPauseBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.screen_lock_pause_icon));
        } else {
            mPlayOrPauseBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.screen_lock_play_icon));
        }
    }

    /**
     * Draws the poster stretched to the target view's measured size, blurs it with radius 70 and
     * posts the result as a what 3 message. It runs off the main thread and relies on the view
     * already being measured.
     */
    private void blurBackground(Bitmap bitmap, ImageView targetView) {
        Bitmap scaledBitmap;
        // A factor of 1 keeps the canvas at the view's full size; a larger factor would shrink the
        // bitmap before blurring.
        float scaleFactor = 1.0f;
        float radius = 70;

        Bitmap screenShotBitmap;
        int width = (int) (targetView.getMeasuredWidth() / scaleFactor);
        int height = (int) (targetView.getMeasuredHeight() / scaleFactor);

        screenShotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(screenShotBitmap);
        Paint paint = new Paint();
        // Bitmap filtering smooths the poster while it is scaled to the view size.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        paint.setColor(0xcc000000);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, targetView.getMeasuredWidth(), targetView.getMeasuredHeight()), paint);
        scaledBitmap = FastBlur.doBlur(screenShotBitmap, (int) radius, true);

        Message msg = new Message();
        msg.obj = scaledBitmap;
        msg.what = 3;
        messageHandler.sendMessage(msg);
    }

    /**
     * Latest merged playback state; curTime and totalTime are the seek bar units that the labels
     * format as seconds.
     */
    class ScreenLockInfo {
        int type;
        String url;
        String title;
        int volume;
        boolean isMute;
        long curTime;
        long totalTime;
        boolean isPlaying;

        /**
         * Joins all fields with newlines for the debug log.
         */
        @Override
        public String toString() {
            return new StringBuffer().append(type).append("\n").append(url).append("\n").
                    append(title).append("\n").append(volume).append("\n")
                    .append(isMute).append("\n").append(curTime).append("\n").
                            append(totalTime).append("\n").append(isPlaying).toString();

        }
    }

}
