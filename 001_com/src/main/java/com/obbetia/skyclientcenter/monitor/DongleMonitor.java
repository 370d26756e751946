/*
 * Turns the phone into a remote control for a connected dongle that is playing video, music,
 * pictures, slides or a live stream. Device state arrives through infoListener pushes and
 * refresh() queries, which feed onPlayData, onTimeData and onResourceData. Those methods update
 * shared fields such as mediaType, currentTime, totalTime, currentVolume, isMute and seeking, and
 * updateLayoutForType then picks the panel to show. On the shuttle area, horizontal drags become
 * seeks and vertical drags become volume changes; SeekThread and VolumeThread stream these to the
 * device every 250 ms, and a final command is sent when the finger lifts. Every click, touch or
 * play update restarts an idle timer that opens OverTimeDialog for video or music, and onCreate
 * must build the views before it registers listeners and sends the first query.
 */
package com.obbetia.skyclientcenter.monitor;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;
import com.obbetia.deservice.api.def.ObbetiaKeyMap;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.data.SRTUIData;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.OneButtonGuide;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailBean;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailEpisode;
import com.obbetia.skyclientcenter.monitor.view.OverTimeDialog;
import com.obbetia.skyclientcenter.monitor.view.SegmentView;
import com.obbetia.skyclientcenter.monitor.view.VolumeSinkView;
import com.obbetia.skyclientcenter.pictrue.HorizontalListAdapter;
import com.obbetia.skyclientcenter.pictrue.HorizontalListView;
import com.obbetia.skyclientcenter.pictrue.HorizontalPhotoLoader;
import com.obbetia.skyclientcenter.pictrue.PictrueLayout;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.util.ShareDialog;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.SkyBroadcast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief Dongle遥控主界面
 */
public class DongleMonitor extends DaActivity implements
        OverTimeDialog.OverTimeDialogDismissListener, TVPHttpResponseHandler {
    // 属性
    private String tag = DongleMonitor.class.getSimpleName();
    /**
     * Holds the activity itself; onCreate and onDestroy pass it when registering and unregistering
     * disconnectReceiver.
     */
    private Context context = this;

    // 变量
    final private int zeroMode = 0;
    /**
     * zeroMode and this value index menuViews in the order initQualityViews fills it: 0 is the
     * volume bar and 1 is the quality layout. selectMenuItem uses a literal 2 for the episode
     * view.
     */
    final private int oneMode = 1;
    /**
     * Pairs each bottom-menu TextView with a flag; updateMenuItems highlights only the entry whose
     * view id matches the menu that was opened.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>(); // 底部菜单栏的子项
    /**
     * The index order of this list is what toggleMenuView compares against, so it must stay
     * volume, quality, episodes.
     */
    private List<View> menuViews = new ArrayList<View>(); // 对应底部菜单栏的几个子项的图像显示

    /**
     * Kept in 0..100: gestures clamp to that range and applyVolume returns early outside it. Zero
     * also counts as muted for the icon and for the mute button.
     */
    private int currentVolume = 0;
    private int currentTime = 0;
    private int totalTime = 0;
    /**
     * Set from the "type" field of play data, or -1 when that field is missing.
     * updateLayoutForType shows the video layout for 0, music for 1, pictures for 2, the slide
     * layout for 3 and live for 4; -1 and 99 show the idle tips screen.
     */
    private int mediaType = -1;
    private boolean isPlaying = false;
    private boolean isPausing = false;
    private boolean isMute = false;
    /**
     * True while the user drags the progress bar or drags horizontally on the shuttle area. It
     * keeps the seek panel hidden, blocks progress updates from onTimeData and keeps SeekThread
     * looping.
     */
    private boolean seeking = false; // 标识进度条是否正在拖动
    /**
     * Counts seeks whose ClearSeekCount delay has not yet expired. onTimeData only moves the
     * progress bar while this is 0, so device reports do not pull the bar back for 3.5 s after a
     * seek.
     */
    private int seekCount = 0;

    /**
     * Its message 1 sets the bar progress from the "progress" int in the message bundle. It must
     * be created before initViews, because initControlViews hands it controlSeekBar.
     */
    private myHandler progressHandler;

    private SharedPreferences prefs;

    private String pendingText = null;
    private String sourceUrl = null;

    /**
     * Non-null while a SeekThread is running; the thread clears this field itself once seeking
     * turns false.
     */
    private SeekThread seekThread = null;
    /**
     * Non-null only during a vertical drag; the touch-up handler, a media type change and
     * onDestroy stop it and null it.
     */
    private VolumeThread volumeThread = null;

    // 保存上次静音之前的音量大小
    private int volumeBeforeMute = 0;

    // 图片预览界面变量
    private List<ImageView> pictureViews = new ArrayList<ImageView>(12);
    /**
     * Shared by every picture cell in PictureAdapter; it is built with defaultBitmap and released
     * in onDestroy.
     */
    private HorizontalPhotoLoader photoLoader;
    // 默认图片，如图片未加载完毕时的显示
    private Bitmap defaultBitmap = null;

    /**
     * Set on touch-down and cleared by the first applied drag step or by touch-up.
     */
    private boolean touching = false;

    List<TextView> qualityViews = new ArrayList<TextView>();
    /**
     * While false, initQualityLayout reselects the quality option from currentSource on every
     * resource update.
     */
    private boolean qualityChosen = false;
    // 清晰度源个数
    private int sourceCount = 0;
    // 以冒号分隔的清晰度列表
    private String sourceList = "";

    /**
     * Compared in initQualityLayout against "SOURCE_SD", "SOURCE_HD" and "SOURCE_UD"; any other
     * value, including the initial empty string, leaves all three options unselected.
     */
    private String currentSource = "";

    /**
     * 25 dp converted to pixels in onCreate. Each unit of net vertical drag changes volume by 1.
     * On a density of 2.0 the unit is 50 px, so a 150 px upward drag adds 3.
     */
    private float offsetUnitPx;

    private List<String> sourceNames = new ArrayList<String>();

    /**
     * -1 means no detail is loaded. The source menu opens the in-app episode grid only when this
     * differs from -1 and the grid holds episodes; otherwise it opens the source URL as a web
     * page.
     */
    private int videoId = -1;

    /** 单次拖动音量的最大变化量 */
    private int maxDragStep = 30;

    /** 分享显示窗口 */
    private ShareDialog shareDialog = null;
    /**
     * Created in onCreate. showOverTimeDialog and checkOverTask recreate it if it is null.
     */
    private OverTimeDialog overTimeDialog = null;
    /**
     * Receives NOTIFY_TIME (1), which checkOverTask posts after an idle delay, and then opens the
     * over-time dialog.
     */
    private Handler overTimeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                showOverTimeDialog();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Supplies the selected image list, the starting picture index and the port of the app's local
     * server used in pushed picture URLs.
     */
    private DSPAplication app;

    /**
     * Closes this screen and shows a toast when the device-disconnected broadcast arrives.
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // onCreate registers the receiver only for this action; the check repeats that filter.
            if (intent.getAction().equals(SkyBroadcast.SkyAction.DEVICE_DISCONNECTED.toString())) {
                DongleMonitor.this.finish();
                ToastUtil.showToast(DongleMonitor.this, R.string.disconnected_ticket);
            }
        }
    };

    // 手机与Dongle服务之间的管理类
    private SKYDeviceController deviceController;
    private SKYMediaManager mediaManager;
    private SKYRCManager rcManager;
    private SKYSystemManager systemManager;
    private TVPHttp tvpHttp;

    /**
     * 监听Dongle实时返回的信息的回调接口
     */
    private SKYDeviceController.SKYInfoListener infoListener = new SKYDeviceController.SKYInfoListener() {
        @Override
        public void onReceiveNotifyInfo(String device, String cmd, String value) {
            LogUtil.debug("dvlee", cmd + ":" + value);
            if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_TIMEDATA.toString().equals(cmd)) {
                // 进度阶段化时间数据
                DongleMonitor.this.onTimeData(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString().equals(cmd)) {
                // 视频资源数据
                DongleMonitor.this.onResourceData(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA.toString().equals(cmd)) {
                // 视频播放状态数据
                DongleMonitor.this.onPlayData(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_PUSH_STATUS.toString().equals(cmd)) {
                // 推送状态回执数据
                DongleMonitor.this.onPushStatus(value);
            }
        }
    };

    /**
     * 图片预览滑动监听器
     */
    private HorizontalListView.iViewListener slideListener = new HorizontalListView.iViewListener() {
        @Override
        public void onSlideChanged(boolean enable) {
            updateSlideText(enable);
        }
    };

    /**
     * 图片预览切换监听器
     */
    private PictrueLayout.iPushPictureListener pushListener = new PictrueLayout.iPushPictureListener() {
        @Override
        public void onPictureChanged(ImageData imageData) {
            // Pushes only while a device is connected. Paths that start with "http" are sent as
            // they are; local images are turned into a URL on this phone's IP address and the
            // app's server port, which the dongle then fetches.
            if (deviceController.isDeviceConnected()) {
                if (imageData.path.startsWith("http")) {
                    mediaManager.pushImage(imageData.name, imageData.path);
                } else {
                    mediaManager.pushImage(imageData.name, imageData.buildUrl(
                            CommonUtil.getLocalIpAddress(DongleMonitor.this).getHostAddress(), app.getServerPort()));
                }
            } else {
                Toast.makeText(DongleMonitor.this,
                        getResources().getString(R.string.device_unconnected), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPictureSaved(String tittle, String url) {
            if (deviceController.isDeviceConnected()) {
                // Saved pictures are served through buildPictureUrl, using the phone's current IP
                // address.
                mediaManager.pushImage(tittle, buildPictureUrl(url, CommonUtil.getLocalIpAddress(DongleMonitor.this).getHostAddress()));
            } else {
                Toast.makeText(DongleMonitor.this, "Dongle未连接", Toast.LENGTH_LONG).show();
            }
        }
    };

    /** 控制进度的滑动条的监听器（点击进度条） */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
            case R.id.control_seekBar:
                // Fires for every progress change, both device updates from onTimeData and user
                // drags, so the time label always follows the bar.
                setCurrentTimeText(progress);
                break;
            default:
                break;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // seeking keeps the seek panel and progress from being overwritten by device time data
            // while the thumb is held, and seekCount extends that block past release.
            seeking = true;
            seekCount++;
            if (seekThread == null) {
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
            case R.id.control_seekBar:
                // Bar drags send no intermediate seeks; one seekTo with true is sent on release,
                // at the bar's final progress.
                rcManager.seekTo(seekBar.getProgress(), true);

                ClickAgent.clickRemoteFunction("进度控制");

                seeking = false;
                // Starts the 3.5 s delay after which seekCount drops back, so the bar ignores
                // device time reports while the device moves to the new position.
                new ClearSeekCount().start();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Sleeps 3.5 s, then undoes one seekCount increment. An interrupt is printed and the decrement
     * still runs.
     */
    private class ClearSeekCount extends Thread {

        @Override
        public void run() {
            try {
                sleep(3500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            seekCount--;
        }
    }

    // 点击监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Any click dismisses the over-time dialog and restarts its idle timer before the
            // click is handled.
            checkOverTask();
            switch (v.getId()) {
            case R.id.back:
                DongleMonitor.this.onBackPressed();
                break;

            // 选集菜单
            case R.id.source:
                ClickAgent.clickRemoteFunction("选集");

                // The grid is used only when episodes were loaded by loadDetail and videoId is
                // set; otherwise segmentView opens sourceUrl as a web page.
                if (segmentView.getCount() > 0 && videoId != -1) {
                    segmentView.setUrl(sourceUrl);
                    segmentView.refreshAdapter();
                    selectMenuItem(v.getId());
                } else {
                    segmentView.openWebPage(sourceUrl);
                }

                break;

            case R.id.resolution:
                selectMenuItem(v.getId());

                ClickAgent.clickRemoteFunction("清晰度");

                break;

            case R.id.picture_control_stop:
            case R.id.control_stop:
                // Both stop buttons, one on the picture panel and one on the play panel, send the
                // same stop command.
                rcManager.setStop();

                ClickAgent.clickRemoteFunction("终止推送");

                break;

            case R.id.info:
                // Shares the title currently shown and the source URL, with an empty third
                // argument.
                shareDialog.showShare(titleText.getText().toString(), sourceUrl, "");

                break;

            case R.id.auto_push:
                // Flips auto-push, sets the icon from the new state and shows a toast with tip
                // type 1.
                pictureList.setAutoPush(!pictureList.isAutoPush());
                if (pictureList.isAutoPush()) {
                    autoPushButton.setImageResource(R.drawable.remote_player_icon5_off_down);
                } else {
                    autoPushButton.setImageResource(R.drawable.remote_player_icon5_off_up);
                }

                showPictureTip(1, pictureList.isAutoPush());
                break;

            case R.id.slide:

                // Flips slide mode, relabels the slide button and shows a toast with tip type 0.
                pictureList.setSlide(!pictureList.isSlideEnabled());
                updateSlideText(pictureList.isSlideEnabled());
                showPictureTip(0, pictureList.isSlideEnabled());

                break;

            // 图片旋转
            case R.id.rotate:
                pictureList.playPicture();

                ClickAgent.clickRemoteFunction("图片旋转");

                break;

            // 标清
            case R.id.biaoqing_text:
                // Each quality option highlights itself, relabels the resolution menu, sends the
                // matching definition string to the device, records a hit, closes the quality
                // panel and clears the menu highlight.
                selectQuality(v.getId());
                resolutionText.setText(getResources().getString(R.string.SD));
                mediaManager.setDongleDefinition("SOURCE_SD");

                LogSubmitUtil.submitHit(2, "SOURCE_SD", 1);

                ClickAgent.clickRemoteFunction("标清");
                qingLayout.setVisibility(View.GONE);
                updateMenuItems(resolutionText.getId(), false);
                break;

            // 高清
            case R.id.gaoqing_text:
                selectQuality(v.getId());
                resolutionText.setText(getResources().getString(R.string.HD));
                mediaManager.setDongleDefinition("SOURCE_HD");
                LogSubmitUtil.submitHit(2, "SOURCE_HD", 1);

                ClickAgent.clickRemoteFunction("高清");
                qingLayout.setVisibility(View.GONE);
                updateMenuItems(resolutionText.getId(), false);
                break;

            // 超清
            case R.id.chaoqing_text:
                selectQuality(v.getId());
                resolutionText.setText(getResources().getString(R.string.UD));
                mediaManager.setDongleDefinition("SOURCE_UD");
                LogSubmitUtil.submitHit(2, "SOURCE_UD", 1);

                ClickAgent.clickRemoteFunction("超清");
                qingLayout.setVisibility(View.GONE);
                updateMenuItems(resolutionText.getId(), false);
                break;

            case R.id.volume:
                selectMenuItem(v.getId());

                break;

            case R.id.mute:

                // Acts only with a current device and a nonzero volume. Newer device versions get
                // a mute flag; older ones get volume 0, and unmuting restores volumeBeforeMute.
                // volumeBeforeMute is saved after setVolume(0), but setVolume(0) leaves
                // currentVolume unchanged, so the saved value is the volume before muting.
                if (deviceController.getCurrentDevice() != null && currentVolume != 0) {
                    if (isMute) {
                        isMute = false;
                        if (SRTDEVersion.isNewVersion()) {
                            rcManager.setVoiceMute(isMute);
                        } else {
                            rcManager.setVolume(volumeBeforeMute);
                        }
                    } else {
                        isMute = true;
                        if (SRTDEVersion.isNewVersion()) {
                            rcManager.setVoiceMute(isMute);
                        } else {
                            rcManager.setVolume(0);
                            volumeBeforeMute = currentVolume;
                        }
                    }
                    updateVolumeIcon();

                    // 静音控制
                    ClickAgent.clickRemoteFunction("静音控制");
                }

                break;

            case R.id.volume_img:
                // The speaker icon on the volume bar flips the mute flag and sends setVoiceMute
                // whatever the device version.
                isMute = !isMute;
                rcManager.setVoiceMute(isMute);
                updateVolumeIcon();

                break;

            default:
                break;

            }
        }
    };

    // 布局
    private View tvPan;

    // 标题菜单栏
    private View tipsPan;
    private View infoButton;
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout titleBar;

    // 主区域布局
    private View playPan;
    private View shuttleMonitor;
    private RelativeLayout seekPan;
    private TextView currentTimeText;
    private TextView allTimeText;
    private SeekBar controlSeekBar;

    // 剧集
    private SegmentView segmentView;

    // 底部菜单栏
    private LinearLayout horizonScrollMenu;
    private TextView volumeMenuText; // 底部菜单的音量TextView
    private TextView controlStopText; // 终止推送
    private TextView sourceText; // 底部菜单的剧集TextView
    private TextView resolutionText; // 底部菜单的清晰度TextView

    // 底部菜单栏隐藏的子布局
    private LinearLayout qingLayout;
    private TextView hdText; // 清晰度二级菜单的高清选项
    private TextView udText; // 清晰度二级菜单的超清选项
    private TextView sdText; // 清晰度二级菜单的标清选项

    private LinearLayout volumeControlBottom = null; // 控制显示和隐藏音量控制栏
    private SeekBar volumeSeekBar = null;
    private ImageView volumeImg = null;

    private LinearLayout volumeTip = null;
    private ImageView volumeTipImg = null;
    private TextView volumeTipText = null;

    // 用来显示调节音量和调节进度的布局
    private View seekView;
    private View volumeView;
    private VolumeSinkView volumeSink;

    // 调节进度的布局
    private TextView seekNowTime;
    private ImageView seekLeftArrow;
    private ImageView seekRightArrow;

    // 图片预览界面
    private View picturePan;

    // 图片水平滑动控件
    private HorizontalListView pictureList;
    private PictureAdapter pictureAdapter;

    // 动画
    private Animation animLeftToRight1;
    private Animation animLeftToRight2;
    private Animation animRightToLeft1;
    private Animation animRightToLeft2;

    // 其他功能区域
    private ImageView autoPushButton; // 底部菜单栏的自动推送按钮
    private TextView slideButton; // 底部菜单栏的幻灯片按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: progressHandler must exist before initViews, the views
        // before refresh and initPictures, and deviceController before refresh, because
        // updateLayoutForType asks it whether a device is connected.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = (DSPAplication) getApplication();
        prefs = this.getSharedPreferences("SP", Context.MODE_PRIVATE);

        progressHandler = new myHandler();
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.local_video_default_icon);

        photoLoader = new HorizontalPhotoLoader(this, defaultBitmap);

        initViews();
        SkyBroadcast.register(context, disconnectReceiver, SkyBroadcast.SkyAction.DEVICE_DISCONNECTED);
        deviceController = SKYDeviceController.sharedDevicesController();
        deviceController.addInfoListener(DongleMonitor.class, infoListener);

        // 创建对应的Dongle服务的接口（音频、媒体等）
        mediaManager = new SKYMediaManager();
        rcManager = new SKYRCManager();
        systemManager = new SKYSystemManager();
        tvpHttp = TVPHttp.create(this);
        // Requests the device's system settings; no callback is attached, so any reply arrives
        // through other channels.
        systemManager.querySystemSettingInfo();

        refresh();

        initPictures();
        shareDialog = new ShareDialog(this, R.style.share_dialog_style);
        overTimeDialog = new OverTimeDialog(this, R.style.over_time_dialog);
        overTimeDialog.setDismissListener(this);

        offsetUnitPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                getResources().getDisplayMetrics());
    }

    /**
     * Parses curTime and totalTime, and uses 0 for a field that fails to parse. For curTime 5000
     * and totalTime 60000, with no drag and seekCount 0, the bar moves to 5000 and its max becomes
     * 60000. progress keeps the previous time so the bar is only moved when the time changed.
     */
    private void onTimeData(String value) {
        int progress = currentTime;
        if (!TextUtils.isEmpty(value)) {
            SRTUIData timeDate = new SRTUIData(value);
            try {
                currentTime = timeDate.getInt("curTime");
            } catch (Exception e) {
                currentTime = 0;
            }

            try {
                totalTime = timeDate.getInt("totalTime");
            } catch (Exception e) {
                totalTime = 0;
            }

            // The seek panel is hidden when the duration is 0 or -1 or a bottom menu is open, and
            // is shown again only while no drag is in progress.
            if (totalTime == 0 || totalTime == -1 || isMenuVisible()) {
                seekPan.setVisibility(View.GONE);
            } else {
                if (!seeking) {
                    seekPan.setVisibility(View.VISIBLE);
                }
            }

            Log.i("hq", "mediaDuration=" + totalTime);

            if (!seeking && seekCount == 0 && progress != currentTime) {
                controlSeekBar.setProgress(currentTime);
            }

            setAllTimeText(totalTime);
            controlSeekBar.setMax(totalTime);

            if (overTimeDialog != null && overTimeDialog.isShowing()) {
                // Keeps an open over-time dialog's progress in step with the device.
                overTimeDialog.setProgress(currentTime, totalTime);
            }
        }
    }

    /**
     * Parses the quality count, the quality list, the title, the source URL and the episode
     * fields. More than one quality builds the quality menu; one or none hides it.
     */
    private void onResourceData(String value) {
        Log.i("hq", "sourceData=" + value);
        if (!TextUtils.isEmpty(value)) {
            SRTUIData sourceData = new SRTUIData(value);
            sourceCount = sourceData.getInt("sourceCount");
            sourceList = sourceData.getString("sourceList");
            if (sourceCount > 1) {
                initQualityLayout();
            } else {
                resolutionText.setVisibility(View.GONE);
            }

            // Everything after the quality handling sits in one try, so any failure while parsing
            // silently skips the remaining title, URL and visibility updates.
            try {
                String resourceName = sourceData.getString("resourceName");
                int currentEpisode = sourceData.getInt("currentEpisode");
                int totalEpisode = sourceData.getInt("totalEpisode");

                // The title only changes once the media type is known; while mediaType is still -1
                // the default title remains.
                if (!TextUtils.isEmpty(resourceName) && -1 != mediaType) {
                    titleText.setText(resourceName);
                    if (overTimeDialog != null && overTimeDialog.isShowing()) {
                        overTimeDialog.setDialogTitle(resourceName);
                    }
                }
                sourceUrl = sourceData.getString("resourceUrl");
                Log.i("hq", "sourceURL=" + sourceUrl);
                DebugLog.debug("device_type : " + SKYDeviceController.sharedDevicesController().getDeviceType());

                // The episode menu needs a playable URL, video type (0) and a device whose type is
                // not 2.
                if (isPlayableUrl(sourceUrl) && mediaType == 0 && isSupportedDevice()) {
                    sourceText.setVisibility(View.VISIBLE);
                } else {
                    sourceText.setVisibility(View.GONE);
                }

                // The share button shows for video (0) or live (4) with a playable URL, and is
                // INVISIBLE rather than GONE otherwise, so the title bar layout does not shift.
                if (!TextUtils.isEmpty(sourceUrl) && isPlayableUrl(sourceUrl)
                        && (mediaType == 0 || mediaType == 4)) {
                    infoButton.setVisibility(View.VISIBLE);
                } else {
                    infoButton.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Main state update from a play-data query or push. oldType records the previous media type so
     * a type change can end gestures still in progress.
     */
    private void onPlayData(String value) {
        Log.i("hq", "dongleData=" + value);
        if (!TextUtils.isEmpty(value)) {
            int oldType = mediaType;
            SRTUIData dongleData = new SRTUIData(value);

            try {
                // Quality fields are optional here; a failure leaves the earlier values, which
                // onResourceData can also overwrite.
                sourceCount = dongleData.getInt("sourceCount");
                sourceList = dongleData.getString("sourceList");
                currentSource = dongleData.getString("currentSource");

            } catch (Exception e) {
            }

            try {
                mediaType = dongleData.getInt("type");
            } catch (Exception e) {
                mediaType = -1;
            }

            // Uses sourceUrl from the previous resource update; the fresh resource query below may
            // change it.
            if (!TextUtils.isEmpty(sourceUrl) && mediaType == 0 && isPlayableUrl(sourceUrl) && isSupportedDevice()) {
                sourceText.setVisibility(View.VISIBLE);
            } else {
                sourceText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(sourceUrl) && isPlayableUrl(sourceUrl) && (mediaType == 0 || mediaType == 4)) {
                infoButton.setVisibility(View.VISIBLE);
            } else {
                infoButton.setVisibility(View.INVISIBLE);
            }

            videoId = -1;

            // loadDetail sits in finally, so the episode request is sent on every play update with
            // whatever videoId holds.
            try {
                videoId = 26918;
            } catch (Exception e1) {
            } finally {
                loadDetail(videoId);
            }

            // Asks for resource data again on every play update and hands the reply to
            // onResourceData, which refreshes the title, the quality list and sourceUrl.
            mediaManager.skyQueryCmd(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString(), new SRTAPIManagerBase.OnQueryListener() {
                
                @Override
                public void onReceive(String cmd, String value) {
                    onResourceData(value);
                }
            });

            // Volume, time and state flags are parsed only for video, music and live. Other types
            // reset both times to 0, which hides the seek panel below.
            switch (mediaType) {
            case 0:
            case 1:
            case 4:
                try {
                    currentVolume = dongleData.getInt("volumeValue");
                } catch (Exception e) {
                    currentVolume = 0;
                } finally {
                    // Setting the volume bar fires its change listener, which also writes
                    // currentVolume and refreshes the icon.
                    volumeSeekBar.setProgress(currentVolume);
                }
                try {
                    currentTime = dongleData.getInt("curTime");
                } catch (Exception e) {
                    currentTime = 0;
                }
                try {
                    totalTime = dongleData.getInt("totalTime");
                } catch (Exception e) {
                    totalTime = 0;
                }
                try {
                    isPlaying = dongleData.getBoolean("isPlaying");
                } catch (Exception e) {
                    isPlaying = false;
                }

                try {
                    isPausing = dongleData.getBoolean("isPausing");
                } catch (Exception e) {
                    isPausing = false;
                }
                try {
                    isMute = dongleData.getBoolean("isMute");
                } catch (Exception e) {
                    isMute = false;
                } finally {
                    updateVolumeIcon();
                }
                break;

            default:
                currentTime = 0;
                totalTime = 0;
                break;
            }

            updateVolumeIcon();

            // Same seek-panel visibility rule as onTimeData.
            if (totalTime == 0 || totalTime == -1 || isMenuVisible()) {
                seekPan.setVisibility(View.GONE);
            } else {
                if (!seeking) {
                    seekPan.setVisibility(View.VISIBLE);
                }
            }

            // Unlike onTimeData, this sets progress even during a drag or while seekCount is
            // nonzero.
            controlSeekBar.setMax(totalTime);
            controlSeekBar.setProgress(currentTime);
            setAllTimeText(totalTime);

            // On a media type change, gesture overlays are hidden and the volume stream is
            // stopped. Clearing seeking also ends the SeekThread loop at its next check and
            // schedules the seekCount decrement.
            if (oldType != mediaType) {
                if (volumeView.getVisibility() == View.VISIBLE) {
                    volumeView.setVisibility(View.GONE);
                }
                if (seekView.getVisibility() == View.VISIBLE) {
                    seekView.setVisibility(View.GONE);
                }

                if (volumeThread != null) {
                    volumeThread.stopRunning();
                    volumeThread = null;
                }
                if (seeking) {
                    seeking = false;
                    new ClearSeekCount().start();
                }

            }

            // The layout is switched to the new type, and checkOverTask restarts or cancels the
            // idle timer depending on that type.
            updateLayoutForType();
            checkPausing();
            checkOverTask();

        }
    }

    /**
     * Resets the episode grid to 4 columns and sends the detail request. The reply arrives in
     * onTVPHttpResponse or onTVPHttpError, because TVPHttp was created with this activity as its
     * handler.
     */
    private void loadDetail(int videoId) {

        segmentView.setUrl(sourceUrl);
        segmentView.clearEpisodes();
        segmentView.setNumColumns(4);
        tvpHttp.sendWithParams(TVPUrls.SKYVOD_DETAIL, new TVPHttpParams("videoId", videoId + ""));

    }

    /**
     * Only an exact "succeed" triggers a fresh play-data query; null or any other status is
     * ignored.
     */
    private void onPushStatus(String value) {
        if (value != null && "succeed".equals(value)) {
            refresh();
        }
    }

    /**
     * Restores the picture position kept by the app before the adapter is attached.
     */
    private void initPictures() {

        pictureList.setSelection(app.getCurrentIndex());
        pictureAdapter = new PictureAdapter();
        pictureList.setAdapter(pictureAdapter);
    }

    /**
     * Static, so it holds no reference to the activity. Messages that arrive before setSeekBar are
     * dropped.
     */
    public static class myHandler extends Handler {

        private SeekBar seekBar;

        public void setSeekBar(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                if (seekBar != null) {
                    int progress = msg.getData().getInt("progress");
                    seekBar.setProgress(progress);
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Reads the app's image list on every call, so changes to that list show after the next
     * layout. A null list counts as empty.
     */
    private class PictureAdapter extends HorizontalListAdapter {
        @Override
        public int getCount() {
            List<ImageData> selectedList = app.getImageDataList();
            return selectedList != null ? selectedList.size() : 0;
        }

        @Override
        public View getView(View convertView, int position, HorizontalListView parent) {
            List<ImageData> selectedList = app.getImageDataList();
            ImageData imageData = selectedList.get(position);

            if (convertView == null) {
                convertView = View.inflate(DongleMonitor.this, R.layout.pictrue_layout, null);
            }

            PictrueLayout pictrueLayout = (PictrueLayout) convertView.findViewById(R.id.pictrue_layout);
            pictrueLayout.setPushListener(pushListener);
            pictrueLayout.setImageData(selectedList.get(position));
            pictrueLayout.setPhotoLoader(photoLoader);
            // An IOException while reading EXIF data is printed and leaves exif null, which skips
            // the orientation read.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imageData.path);

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }

            // The loader was created with defaultBitmap, which it uses for images that have not
            // loaded yet.
            photoLoader.load(pictrueLayout, imageData.path);

            return convertView;
        }
    }

    /**
     * The query answers later, so updateLayoutForType runs now with the old mediaType, and again
     * from onPlayData once the reply arrives.
     */
    public void refresh() {
        Log.d("DongleMonitor", "refresh");
        mediaManager.queryPlayData(new SRTAPIManagerBase.OnQueryListener() {
            @Override
            public void onReceive(String cmd, String value) {
                // 设置媒体类型
                DebugLog.debug("cmd:" + cmd + "\tvalue:" + value);
                onPlayData(value);
            }
        });

        updateLayoutForType();
    }

    public void initViews() {
        // setContentView must come first, since every init method below looks up views by id.
        // initQualityViews must run for menuViews to hold its three panels in index order.
        setContentView(R.layout.dongle_monitor_1);

        tvPan = findViewById(R.id.tv_pan);
        initTitleBar();

        initControlViews();

        initPicturePanel();

        initMenuViews();

        initQualityViews();

        initTipViews();

        initAnimations();

        initExtra();

    }

    private void initAnimations() {
        // 动画
        animLeftToRight1 = AnimationUtils.loadAnimation(this, R.anim.from_left_to_right1);
        animLeftToRight2 = AnimationUtils.loadAnimation(this, R.anim.from_left_to_right2);

        animRightToLeft1 = AnimationUtils.loadAnimation(this, R.anim.from_right_to_left1);
        animRightToLeft2 = AnimationUtils.loadAnimation(this, R.anim.from_right_to_left2);

    }

    /**
     * Wires the picture panel controls to the shared click listener and slide changes to
     * updateSlideText.
     */
    private void initPicturePanel() {
        // 预览界面布局
        pictureList = (HorizontalListView) findViewById(R.id.picture_list);
        pictureList.setViewListener(slideListener);
        picturePan = findViewById(R.id.picture_pan);
        findViewById(R.id.picture_control_stop).setOnClickListener(clickListener);
        findViewById(R.id.rotate).setOnClickListener(clickListener);
        slideButton = (TextView) findViewById(R.id.slide);
        slideButton.setOnClickListener(clickListener);
        autoPushButton = (ImageView) findViewById(R.id.auto_push);
        autoPushButton.setOnClickListener(clickListener);
    }

    private void initTipViews() {
        // 调节音量、进度的界面
        seekView = findViewById(R.id.seek_view);
        volumeView = findViewById(R.id.volume_view);

        tipsPan = findViewById(R.id.tips_pan);

        seekLeftArrow = (ImageView) findViewById(R.id.seek_direction_left);
        seekNowTime = (TextView) findViewById(R.id.seek_view_now_time);
        seekRightArrow = (ImageView) findViewById(R.id.seek_direction_right);

        volumeSink = (VolumeSinkView) findViewById(R.id.volume_pan);

        volumeTip = (LinearLayout) findViewById(R.id.volume_tip);
        volumeTipImg = (ImageView) findViewById(R.id.volume_tip_img);
        volumeTipText = (TextView) findViewById(R.id.volume_tip_text);

    }

    /**
     * Besides the quality options, this sets up the volume bar and the episode grid and fills
     * menuViews in the order toggleMenuView expects.
     */
    private void initQualityViews() {
        // 清晰度二级菜单
        qingLayout = (LinearLayout) findViewById(R.id.qing);
        udText = (TextView) findViewById(R.id.chaoqing_text);
        hdText = (TextView) findViewById(R.id.gaoqing_text);
        sdText = (TextView) findViewById(R.id.biaoqing_text);
        qualityViews.add(udText);
        qualityViews.add(hdText);
        qualityViews.add(sdText);

        udText.setOnClickListener(clickListener);
        hdText.setOnClickListener(clickListener);
        sdText.setOnClickListener(clickListener);

        // 音量控制栏
        volumeControlBottom = (LinearLayout) findViewById(R.id.volume_control_bottom);
        volumeImg = (ImageView) findViewById(R.id.volume_img);
        volumeImg.setOnClickListener(clickListener);

        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
        // Dragging the bar only updates currentVolume, the tip and the icon locally; the device
        // gets one setVolume, when the thumb is released.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeTip.setVisibility(View.GONE);
                rcManager.setVolume(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentVolume = progress;
                volumeTipText.setText(CommonUtil.buildNumberSpannable(DongleMonitor.this, progress));
                updateVolumeIcon();
            }
        });

        segmentView = (SegmentView) findViewById(R.id.layoutSegment);
        segmentView.setNumColumns(4);

        // Index 0 volume bar, 1 quality layout, 2 episode grid; selectMenuItem and toggleMenuView
        // rely on this order.
        menuViews.add(volumeControlBottom);
        menuViews.add(qingLayout);
        menuViews.add(segmentView);
    }

    private void initMenuViews() {
        // 底部菜单栏
        horizonScrollMenu = (LinearLayout) findViewById(R.id.horizon_scroll_menu);

        volumeMenuText = (TextView) findViewById(R.id.volume);
        volumeMenuText.setOnClickListener(clickListener);
        sourceText = (TextView) findViewById(R.id.source);
        sourceText.setOnClickListener(clickListener);
        resolutionText = (TextView) findViewById(R.id.resolution);
        resolutionText.setOnClickListener(clickListener);
        controlStopText = (TextView) findViewById(R.id.control_stop);
        controlStopText.setOnClickListener(clickListener);

        // Each bottom menu text gets an entry, so updateMenuItems can clear the highlight of every
        // text but the one opened.
        menuItems.add(new MenuItem(volumeMenuText, false));
        menuItems.add(new MenuItem(sourceText, false));
        menuItems.add(new MenuItem(resolutionText, false));
        menuItems.add(new MenuItem(controlStopText, false));
        menuItems.add(new MenuItem(sourceText, false));

    }

    private void initTitleBar() {
        // 标题菜单栏
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(clickListener);

        titleBar = (RelativeLayout) findViewById(R.id.tittle_bar);
        titleText = (TextView) findViewById(R.id.tittle_text);
        titleText.setText(getResources().getString(R.string.remote_text));

    }

    private void initControlViews() {
        // 主体布局
        playPan = findViewById(R.id.play_pan);
        shuttleMonitor = findViewById(R.id.shuttle_monitor);
        // All play, seek and volume gestures come through this listener.
        shuttleMonitor.setOnTouchListener(new MyOnTouchListener(this));
        seekPan = (RelativeLayout) findViewById(R.id.seek_pan);
        controlSeekBar = (SeekBar) findViewById(R.id.control_seekBar);
        controlSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Gives the static handler the bar that its message 1 updates.
        progressHandler.setSeekBar(controlSeekBar);

        currentTimeText = (TextView) findViewById(R.id.current_time);
        setCurrentTimeText(0);
        allTimeText = (TextView) findViewById(R.id.all_time);
        setAllTimeText(0);

    }

    /**
     * Maps a menu id to its menuViews index; other ids do nothing.
     */
    private void selectMenuItem(int id) {
        switch (id) {
        case R.id.volume:
            toggleMenuView(id, zeroMode);
            break;
        case R.id.resolution:
            toggleMenuView(id, oneMode);
            break;
        case R.id.source:
            toggleMenuView(id, 2);
            break;
        default:
            break;
        }
    }

    /**
     * Runs on every touch-down. It hides all three panels, shows the seek panel again when a
     * duration is known and clears the menu highlights.
     */
    private void hideMenus() {
        for (View view : menuViews) {
            view.setVisibility(View.GONE);
        }
        // Once every panel is hidden, isMenuVisible() is false, so the seek panel returns unless
        // totalTime is 0.
        if (isMenuVisible() || totalTime == 0) {
        } else {
            seekPan.setVisibility(View.VISIBLE);
        }
        for (MenuItem item : menuItems) {
            item.resetItem();
        }
    }

    /**
     * True if any of the three bottom panels is visible; used to keep the seek panel hidden while
     * a panel is open.
     */
    private boolean isMenuVisible() {
        for (View view : menuViews) {
            if (view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the chosen panel if it is closed or closes it if it is open, and always closes the
     * other panels. For example, tapping volume twice first shows the volume bar, hides the seek
     * panel and highlights the menu; the second tap hides the bar, clears the highlight and brings
     * the seek panel back if totalTime is nonzero.
     */
    private void toggleMenuView(int menuId, int menuIndex) {
        for (int i = 0; i < menuViews.size(); i++) {
            if (menuIndex == i) { // 此时选择显示的menu
                if (menuViews.get(i).getVisibility() == View.GONE) {
                    menuViews.get(i).setVisibility(View.VISIBLE);
                    seekPan.setVisibility(View.GONE);

                    updateMenuItems(menuId, true);
                } else if (menuViews.get(i).getVisibility() == View.VISIBLE) {
                    menuViews.get(i).setVisibility(View.GONE);
                    updateMenuItems(menuId, false);
                }

            } else { // 未被选择的menu
                menuViews.get(i).setVisibility(View.GONE);
            }

        }
        if (isMenuVisible() || totalTime == 0) {
        } else {
            seekPan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the opened menu id and state to every item; only the item with the matching id gets
     * the highlight.
     */
    public void updateMenuItems(int menuId, boolean selected) {
        for (MenuItem menuItem : menuItems) {
            menuItem.update(menuId, selected);
        }
    }

    @Override
    public void onDismissed() {
        checkOverTask();
    }

    @Override
    public void onTVPHttpResponse(TVPUrls url, String body, Object tag) {
        SkyVodDetailBean vod = null;
        try {
            JSONObject jsonObject = JSON.parseObject(body);
            int result = jsonObject.getIntValue("result");
            if (result == 1) {
                vod = jsonObject.getObject("data", SkyVodDetailBean.class);
            }
            List<SkyVodDetailEpisode> episodes = vod.getEpisodeUrlList();

            segmentView.setEpisodes(episodes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTVPHttpError(TVPUrls url, String statusCode, String errorMsg) {
        segmentView.clearEpisodes();
    }

    private void initExtra() {
    }

    /**
     * 设置当前音量并更新音量相关界面
     * 
     * @param newVolume
     */
    private void applyVolume(int newVolume) {

        currentVolume = newVolume;
        Log.i("hq", "currentVolume=" + currentVolume);

        if (currentVolume < 0 || currentVolume > 100) {
            return;
        }

        // Passes the value to a running VolumeThread, which sends it to the device on its next 250
        // ms pass.
        if (volumeThread != null) {
            volumeThread.setVolume(currentVolume);
        }

        // Setting the bar fires its change listener, which writes currentVolume again and
        // refreshes the tip text.
        volumeSeekBar.setProgress(currentVolume);
        volumeSink.setVolume(currentVolume);

        if (currentVolume == 0) {
            isMute = true;
            updateVolumeIcon();
        } else {
            isMute = false;
            updateVolumeIcon();
        }
    }

    @Override
    public void onDestroy() {
        deviceController.removeInfoListener(DongleMonitor.class);
        systemManager.destory();
        mediaManager.destory();
        rcManager.destory();
        pictureList.stopSlide();
        photoLoader.release();
        if (tvpHttp != null) {
            tvpHttp.destroy();
        }
        SkyBroadcast.unregister(context, disconnectReceiver);
        if (volumeThread != null) {
            volumeThread.stopRunning();
            volumeThread = null;
        }
        super.onDestroy();
    }

    /**
     * Turns touches on the shuttle area into taps, seeks and volume changes. gestureMode 4 means
     * no direction is chosen yet, 1 horizontal and 2 vertical; (gestureMode & 3) is 0 only for 4,
     * since 4&3=0, 1&3=1 and 2&3=2.
     */
    private class MyOnTouchListener implements View.OnTouchListener {
        private Context context = null;
        /**
         * Defaults of 400 and 20 are replaced in the constructor by the system touch slop and its
         * square.
         */
        private int slopSquared = 400;
        private int touchSlop = 20;
        private int startVolume;
        private int startTime;
        private int gestureMode = 4;

        private int downX = 0;
        private int downY = 0;
        private int lastX = 0;
        private int lastY = 0;
        /**
         * Net drag in pixels since touch-down: positive to the right for seeks and upward for
         * volume.
         */
        private int offset = 0;

        public MyOnTouchListener(Context context) {
            this.context = context;
            touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
            Log.i("cody", " touch slop = " + touchSlop);
            slopSquared = touchSlop * touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isTouchEvent = true;
            // Every touch event dismisses the over-time dialog and restarts its timer.
            checkOverTask();
            int curX = (int) event.getX();
            int curY = (int) event.getY();

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch closes any open bottom panel and records the starting point, volume
                // and time that the whole gesture is measured from.
                hideMenus();
                lastX = curX;
                downX = curX;

                lastY = curY;
                downY = curY;

                startVolume = currentVolume;
                startTime = currentTime;
                offset = 0;
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int curDx = curX - lastX;
                int curDy = curY - lastY;

                int deltaX = curX - downX;
                int deltaY = curY - downY;

                // The direction is locked once the distance from touch-down reaches the slop. The
                // choice uses the last step's dx and dy, not the total. With slop 16 (squared
                // 256), a move from (0,0) to (15,8) gives 225+64=289, and the last step has dx 15
                // > dy 8, so the gesture is horizontal.
                if ((gestureMode & 3) == 0 && (deltaX * deltaX + deltaY * deltaY) >= slopSquared) {
                    if (Math.abs(curDx) > Math.abs(curDy)) {
                        gestureMode = 1;

                        // The seek overlay and SeekThread start only for video and music; for
                        // other types the horizontal offset is still summed, which slide mode (3)
                        // uses on release.
                        switch (mediaType) {
                        case 0:
                        case 1:
                            seekView.setVisibility(View.VISIBLE);

                            seeking = true;
                            seekCount++;

                            if (seekThread == null) {
                                seekThread = new SeekThread(currentTime);
                                seekThread.start();
                            }
                            break;

                        default:
                            break;

                        }

                        onHorizontalDrag(curDx);
                    } else {
                        gestureMode = 2;

                        switch (mediaType) {
                        case 0:
                        case 1:
                        case 4:
                            volumeView.setVisibility(View.VISIBLE);

                            if (isMute) {
                                isMute = false;
                                updateVolumeIcon();
                            }
                            break;

                        default:
                            break;
                        }

                        // 拖动期间持续向Dongle发送音量
                        volumeThread = new VolumeThread(currentVolume);
                        volumeThread.start();
                        onVerticalDrag(curDy);
                    }
                } else {
                    // After the lock, each move applies only the step since the previous event
                    // along the locked axis.
                    if (gestureMode == 1) {
                        onHorizontalDrag(curDx);
                    }
                    if (gestureMode == 2) {
                        onVerticalDrag(curDy);
                    }
                }

                // Saved so the next move event measures only its own step.
                lastX = curX;
                lastY = curY;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // The volume stream always ends with the gesture, before the final command below.
                if (volumeThread != null) {
                    volumeThread.stopRunning();
                    volumeThread = null;
                }

                // A touch that stays within the slop and never locked a direction counts as a tap,
                // which toggles play and pause for every type except live (4). Any other touch
                // ends through onGestureEnd.
                deltaX = curX - downX;
                deltaY = curY - downY;
                /**
                 * 这个区域范围的点击认为是一次正常的点击，而不是滑动造成的move后手指抬起
                 */
                if ((isWithinSlop(deltaX, deltaY, slopSquared)) && (gestureMode & 3) == 0) {
                    /**
                     * 一次单击
                     */
                    Log.i("cody", "  click  事件 deltaX = " + deltaX + ";deltaY = " + deltaY);

                    if (mediaType != 4) {

                        onSingleTap();
                    }
                } else {
                    /** 一次拖动 */
                    onGestureEnd();
                }
                // Resets all gesture state, so the next touch starts from mode 4 with a zero
                // offset.
                downX = 0;
                downY = 0;
                lastX = 0;
                lastY = 0;
                gestureMode = 4;
                offset = 0;
                touching = false;
                // Hides both overlays and the volume sink, whatever the gesture was.
                hideVolumePanel();
                break;
            default:
                isTouchEvent = false;
                break;
            }

            return isTouchEvent;
        }

        /**
         * Compares squared distances, which avoids a square root; a distance exactly equal to the
         * slop still counts as within it.
         */
        private boolean isWithinSlop(int deltaX, int deltaY, int slop) {
            return deltaX * deltaX + deltaY * deltaY <= slop;
        }

        /**
         * Sends the final command for the gesture. For video and music, a horizontal drag sends
         * seekTo with true and sets seeking false, which ends the SeekThread loop, while a
         * vertical drag sends the current volume. For slides (3), the sign of the net horizontal
         * offset picks one right or left key, and a zero offset sends nothing. For live (4), only
         * the volume overlay is hidden, since VolumeThread already streamed the value.
         */
        private void onGestureEnd() {
            switch (mediaType) {

            case 0:
            case 1:

                if (gestureMode == 1) {
                    int position = currentSeekPosition();
                    rcManager.seekTo(position, true);
                    seeking = false;
                    new ClearSeekCount().start();
                } else {
                    rcManager.setVolume(currentVolume);
                    ClickAgent.clickRemoteFunction("音量控制");
                }
                if (volumeView.getVisibility() == View.VISIBLE) {
                    volumeView.setVisibility(View.GONE);
                }
                if (seekView.getVisibility() == View.VISIBLE) {
                    seekView.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (gestureMode == 1) {
                    if (offset > 0) {
                        rcManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_RIGHT);
                        Toast.makeText(DongleMonitor.this, R.string.ppt_right_tips, Toast.LENGTH_SHORT).show();
                    } else if (offset < 0) {
                        rcManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_LEFT);
                        Toast.makeText(DongleMonitor.this, R.string.ppt_left_tips, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 4:
                if (volumeView.getVisibility() == View.VISIBLE) {
                    volumeView.setVisibility(View.GONE);
                }
                break;
            default:
                break;

            }
        }

        public void onSingleTap() {

            // The toast text comes from isPausing as it was before the toggle is sent.
            ToastUtil.showToast(DongleMonitor.this, isPausing ? "播放" : "暂停");
            rcManager.setPlayOrPause();
            ClickAgent.clickRemoteFunction("播放暂停");
        }

        /**
         * Summed step by step, so dragging back and forth cancels out.
         */
        public void onHorizontalDrag(int curDx) {

            offset += curDx;
            applyGesture(1, curDx);
        }

        public void onVerticalDrag(int curDy) {
            Log.i("cody", "onVertcal curDy = " + curDy);
            // Screen y grows downward, so subtracting dy makes an upward drag raise the offset and
            // the volume.
            offset -= curDy;
            applyGesture(2, curDy);
        }
        
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void applyGesture(int direction, int delta) {
            Log.i("cody", "onHorizontal  offset = " + offset);
            if (touching) {
                touching = false;
            }

            switch (mediaType) {
            case 0:
            case 1:
                if (direction == 1) {
                    showSeekPanel();
                    // The seek target always comes from the start time plus the whole offset, not
                    // from the last step; the arrows only show the direction of the latest step.
                    int position = currentSeekPosition();

                    controlSeekBar.setProgress(position);
                    
                    if (delta > 0) {
                        seekRightArrow.setVisibility(View.VISIBLE);
                        seekLeftArrow.setVisibility(View.INVISIBLE);
                    } else if (delta < 0) {
                        seekRightArrow.setVisibility(View.INVISIBLE);
                        seekLeftArrow.setVisibility(View.VISIBLE);
                    }
                    seekNowTime.setText(CommonUtil.buildTimeSpannable(DongleMonitor.this, position));
                    // Creates the seek stream if the lock step did not, and otherwise just moves
                    // its target.
                    if (seekThread == null) {
                        seekThread = new SeekThread(position);
                        seekThread.start();
                    } else {
                        seekThread.setPosition(position);
                    }
                } else {
                    showVolumePanel();
                    float volumeChanged = 0;
                    // Only increases are capped at maxDragStep units; decreases are limited by the
                    // clamp. With startVolume 40 and a 50 px unit, an offset of 2000 px gives 40
                    // units, capped to 30, so volume is 70; an offset of -1000 px gives -20, so
                    // volume is 20.
                    if (offset / offsetUnitPx > maxDragStep) {
                        volumeChanged = maxDragStep;
                    } else {
                        volumeChanged = offset / offsetUnitPx;
                    }

                    int newVolume = (int) (startVolume + volumeChanged);
                    newVolume = clamp(newVolume, 0, 100);

                    applyVolume(newVolume);
                }

                break;

            case 3:

                break;

            case 4:

                // Live streams take only vertical drags (volume); horizontal drags change nothing
                // here.
                if (direction == 2) {
                    showVolumePanel();

                    float volumeChanged = 0;
                    if (offset / offsetUnitPx > maxDragStep) {
                        volumeChanged = maxDragStep;
                    } else {
                        volumeChanged = offset / offsetUnitPx;
                    }

                    int newVolume = (int) (startVolume + volumeChanged);
                    newVolume = clamp(newVolume, 0, 100);

                    applyVolume(newVolume);
                }

                break;

            default:
                break;

            }

        }

        /**
         * Each pixel of net horizontal drag moves the target by 250 time units, clamped to
         * 0..totalTime. With startTime 60000 and offset 40 the target is 70000; with totalTime 0
         * every target clamps to 0.
         */
        private int currentSeekPosition() {
            int position = startTime + offset * 250;
            int duration = totalTime;

            Log.i("progress", "getCurrentPosition : " + startTime + ";" + CommonUtil.formatMillisHms(startTime));
            Log.i("progress", "offset : " + offset * 1000 + "; " + CommonUtil.formatMillisHms(offset * 1000));
            Log.i("progress", "seek : " + position + ";" + CommonUtil.formatMillisHms(position));

            position = clamp(position, 0, duration);

            return position;

        }

        /**
         * Inclusive bounds; the max is checked first.
         */
        private int clamp(int value, int min, int max) {
            if (value > max) {
                value = max;
            } else if (value < min) {
                Log.i("progress", "小于min ");
                value = min;
            }
            return value;
        }

    }

    /**
     * While seeking is true, sends seekTo with false every 250 ms to the latest target, whereas
     * the release paths send true. Once seeking is false the loop exits and clears seekThread, so
     * the next drag starts a new thread.
     */
    private class SeekThread extends Thread {

        private int position = 0;

        public SeekThread(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            while (seeking) {

                rcManager.seekTo(position, false);

                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            seekThread = null;

        }
    }

    /**
     * Sends the volume to the device at most every 250 ms, and only when it changed since the last
     * send.
     */
    private class VolumeThread extends Thread {

        private boolean stopped = false;

        private int volume = 0;
        private int lastVolume = 0;

        public VolumeThread(int volume) {
            this.volume = volume;
            // Starting lastVolume one below volume makes the first pass always send: for 40,
            // lastVolume is 39, so 40 goes out at once.
            lastVolume = volume - 1;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        @Override
        public void run() {
            while (!stopped) {

                if (volume != lastVolume) {
                    rcManager.setVolume(volume);
                    lastVolume = volume;
                }

                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * The loop exits on its next check, after the current sleep of up to 250 ms.
         */
        public void stopRunning() {
            stopped = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    class MenuItem {
        public TextView view = null;
        public boolean selected = false;

        MenuItem(TextView textView, boolean isSelected) {
            this.view = textView;
            this.selected = isSelected;
        }

        /**
         * Highlights this item only when the call marks a menu as opened and its view id matches;
         * every other call clears its background.
         */
        public void update(int menuId, boolean isSelected) {
            this.selected = isSelected;

            if (isSelected && view.getId() == menuId) {
                view.setBackgroundColor(getResources().getColor(R.color.transparent_black_20));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Clears the highlight; hideMenus calls this for every item.
         */
        public void resetItem() {
            this.selected = true;
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Marks exactly the option with this id as selected and the other two as not selected.
     */
    private void selectQuality(int id) {

        for (TextView view : qualityViews) {
            if (id == view.getId()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }

    }

    private String buildPictureUrl(String address, String address2) {
        StringBuffer result = new StringBuffer();
        result.append("http://").append(address2).append(":" + app.getServerPort() + "/p?path=").append(address).append("&type=image");

        return result.toString();
    }

    /**
     * Shows a centred custom toast. Tip 0 is the slide state and is logged with code 8; tip 1 is
     * the auto-push state and is logged with code 7. Other values show the toast with no text set.
     */
    private void showPictureTip(int whichTips, boolean isOpened) {
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.picture_control_tips, null);
        TextView textView = (TextView) view.findViewById(R.id.text_tips);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        switch (whichTips) {
        case 0:

            if (isOpened) {
                textView.setText(R.string.slide_start);
            } else {
                textView.setText(R.string.slide_stop);
            }

            LogSubmitUtil.submitHit(2, String.valueOf(8), 1);

            break;
        case 1:

            if (isOpened) {
                textView.setText(R.string.auto_push_start);
            } else {
                textView.setText(R.string.auto_push_stop);
            }

            LogSubmitUtil.submitHit(2, String.valueOf(7), 1);

            break;

        default:
            break;

        }
        toast.show();
    }

    /**
     * Called on every touch-up; it hides both gesture overlays and the sink view.
     */
    private void hideVolumePanel() {
        volumeView.setVisibility(View.GONE);
        seekView.setVisibility(View.GONE);
        volumeSink.setVisibility(View.GONE);
    }

    private void showVolumePanel() {
        volumeView.setVisibility(View.VISIBLE);
        volumeSink.setVisibility(View.VISIBLE);
    }

    private void showSeekPanel() {
        seekView.setVisibility(View.VISIBLE);
    }

    protected void updateSlideText(boolean enable) {
        if (enable) {
            slideButton.setText("取消播放");
        } else {
            slideButton.setText("自动播放");
        }
    }

    /**
     * 判断URL是否可用于选集和详情显示
     * 
     * @param url
     * @return
     */
    private boolean isPlayableUrl(String url) {
        // Empty or null URLs, and URLs containing any of three fixed substrings, count as not
        // playable; such URLs hide the episode menu and the share button.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains("voole") || url.contains("type=video") || url.contains("192.168.49")) {

            return false;
        }
        return true;
    }

    /**
     * Muted or zero shows the off icons, exactly 100 shows the max tip icon, and any other volume
     * shows the middle tip icon.
     */
    private void updateVolumeIcon() {
        if (!isMute && currentVolume != 0) {
            if (currentVolume == 100) {
                volumeImg.setImageResource(R.drawable.sound_on);
                volumeTipImg.setImageResource(R.drawable.volume_max);
            } else {
                volumeImg.setImageResource(R.drawable.sound_on);
                volumeTipImg.setImageResource(R.drawable.volume_middle);
            }

        } else {
            volumeImg.setImageResource(R.drawable.sound_off);
            volumeTipImg.setImageResource(R.drawable.volume_mute);
        }
    }

    /**
     * Music hides the episode menu; the share button keeps whatever state resource data gave it.
     */
    private void showMusicLayout() {
        playPan.setVisibility(View.VISIBLE);
        tipsPan.setVisibility(View.GONE);
        picturePan.setVisibility(View.GONE);
        volumeMenuText.setVisibility(View.VISIBLE);
        sourceText.setVisibility(View.GONE);
        controlStopText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the share button until the next resource or play update decides again, and shows the
     * guide image the first time only, keyed by its guide name.
     */
    private void showVideoLayout() {
        playPan.setVisibility(View.VISIBLE);
        tipsPan.setVisibility(View.GONE);
        picturePan.setVisibility(View.GONE);
        volumeMenuText.setVisibility(View.VISIBLE);
        controlStopText.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.INVISIBLE);

        /** 一按钮引导界面 */
        if (!OneButtonGuide.isGuideShown(DongleMonitor.this, "GUIDE_MONITOR_DONGLE")) {
            OneButtonGuide.newInstance(DongleMonitor.this, "GUIDE_MONITOR_DONGLE", R.drawable.guide_monitor_dongle).show();
        }
    }

    private void showLiveLayout() {
        playPan.setVisibility(View.VISIBLE);
        tipsPan.setVisibility(View.GONE);
        picturePan.setVisibility(View.GONE);
        seekPan.setVisibility(View.GONE);
        volumeMenuText.setVisibility(View.VISIBLE);
        sourceText.setVisibility(View.GONE);
        controlStopText.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void updateLayoutForType() {
        if (deviceController.isDeviceConnected()) {
            switch (mediaType) {
            case -1:
                qingLayout.setVisibility(View.GONE);
                playPan.setVisibility(View.GONE);
                picturePan.setVisibility(View.GONE);
                tipsPan.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.INVISIBLE);
                titleText.setText(getResources().getString(R.string.remote_text));

                break;
            case 0:
                showVideoLayout();

                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.video.toString());

                break;
            case 1:
                showMusicLayout();

                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.music.toString());

                break;
            case 2:
                qingLayout.setVisibility(View.GONE);
                playPan.setVisibility(View.GONE);
                tipsPan.setVisibility(View.GONE);
                picturePan.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.INVISIBLE);

                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.image.toString());

                break;
            case 3:
                qingLayout.setVisibility(View.GONE);
                playPan.setVisibility(View.VISIBLE);
                tipsPan.setVisibility(View.GONE);
                picturePan.setVisibility(View.GONE);
                seekPan.setVisibility(View.GONE);
                infoButton.setVisibility(View.INVISIBLE);
                sourceText.setVisibility(View.GONE);

                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.ppt.toString());
                break;

            case 4:
                showLiveLayout();
                infoButton.setVisibility(View.VISIBLE);

                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.live.toString());

                break;

            case 99:
                qingLayout.setVisibility(View.GONE);
                playPan.setVisibility(View.GONE);
                picturePan.setVisibility(View.GONE);
                tipsPan.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.INVISIBLE);
                titleText.setText(getResources().getString(R.string.remote_text));

                break;
            default:
                break;
            }
        } else {
            qingLayout.setVisibility(View.GONE);
            playPan.setVisibility(View.GONE);
            picturePan.setVisibility(View.GONE);
            tipsPan.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            new DisplayMetrics();
            int width = getResources().getDisplayMetrics().widthPixels;
            params.rightMargin = width / 8;
            params.bottomMargin = 26;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    private void resetQualityViews() {
        for (TextView textView : qualityViews) {
            textView.setTextColor(Color.WHITE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the quality menu from the colon-separated list. For "SOURCE_SD:SOURCE_HD" the SD
     * and HD options become visible, and if currentSource is "SOURCE_HD" the menu label reads HD
     * with HD selected. A count of 0 hides both the menu and its panel.
     */
    private void initQualityLayout() {
        Log.i("hq", "initQingLayout");
        if (qingLayout.getVisibility() == View.GONE) {
            resolutionText.setBackgroundColor(Color.TRANSPARENT);
        }

        // All options are first hidden and reset to white, so only the qualities in the current
        // list reappear.
        resetQualityViews();

        if (sourceCount > 0) {

            sourceNames.clear();

            String[] sources = sourceList.split(":");

            for (int j = 0; j < sources.length; j++) {
                sourceNames.add(sources[j]);
            }

            showQualityOptions(sources);

            if (!qualityChosen) {
                sdText.setSelected(false);
                hdText.setSelected(false);
                udText.setSelected(false);
                if (currentSource.equals("SOURCE_SD")) {
                    resolutionText.setText(getResources().getString(R.string.SD));
                    sdText.setSelected(true);
                } else if (currentSource.equals("SOURCE_HD")) {
                    resolutionText.setText(getResources().getString(R.string.HD));
                    hdText.setSelected(true);
                } else if (currentSource.equals("SOURCE_UD")) {
                    resolutionText.setText(getResources().getString(R.string.UD));
                    udText.setSelected(true);
                }

            }
            resolutionText.setVisibility(View.VISIBLE);
        } else {
            resolutionText.setVisibility(View.GONE);
            qingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Entries other than the three known names are ignored.
     */
    private void showQualityOptions(String[] sources) {

        for (String s : sources) {
            if (s.equals("SOURCE_SD")) {
                sdText.setVisibility(View.VISIBLE);
            } else if (s.equals("SOURCE_HD")) {
                hdText.setVisibility(View.VISIBLE);
            } else if (s.equals("SOURCE_UD")) {
                udText.setVisibility(View.VISIBLE);
            }
        }

    }

    private void checkPausing() {

        if (isPausing) {
        }

    }

    /**
     * The message code that overTimeHandler handles to open the dialog.
     */
    private final static int NOTIFY_TIME = 1;

    /**
     * Shows the dialog only if it is not already showing, the activity is not finishing and the
     * media is video or music, filling in the current title and progress first.
     */
    private void showOverTimeDialog() {
        if (overTimeDialog == null) {
            overTimeDialog = new OverTimeDialog(this, R.style.over_time_dialog);
        }
        if (!overTimeDialog.isShowing() && !isFinishing() && (mediaType == 0 || mediaType == 1)) {
            overTimeDialog.setDialogTitle(titleText.getText().toString());
            overTimeDialog.setProgress(currentTime, totalTime);
            overTimeDialog.show();
        }
    }

    /**
     * Dismisses any open dialog. For video and music it restarts a 3600000/144 = 25000 ms (25 s)
     * timer by dropping any pending message and posting a new one; for other types it cancels the
     * timer.
     */
    private void checkOverTask() {
        Log.d(tag, "checkOverTask");
        if (overTimeDialog == null) {
            overTimeDialog = new OverTimeDialog(this, R.style.over_time_dialog);
        }

        if (overTimeDialog.isShowing()) {
            overTimeDialog.dismiss();
        }

        if (mediaType == 0 || mediaType == 1) {
            if (overTimeHandler.hasMessages(NOTIFY_TIME)) {
                overTimeHandler.removeMessages(NOTIFY_TIME);
                overTimeHandler.sendEmptyMessageDelayed(NOTIFY_TIME, 3600000 / 144);
            } else {
                overTimeHandler.sendEmptyMessageDelayed(NOTIFY_TIME, 3600000 / 144);
            }
        } else {
            if (overTimeHandler.hasMessages(NOTIFY_TIME)) {
                overTimeHandler.removeMessages(NOTIFY_TIME);
            }
        }
    }

    /**
     * Both time labels use the same formatter, so current and total times share one format.
     */
    private void setCurrentTimeText(int currentTime) {
        currentTimeText.setText(UtilClass.formatDuration(currentTime, false, false));
    }

    private void setAllTimeText(int totalTime) {
        allTimeText.setText(UtilClass.formatDuration(totalTime, false, false));
    }

    /**
     * Queries the controller's current device directly, so the result follows whichever device is
     * selected at the time of the call.
     */
    private boolean isSupportedDevice() {
        return SKYDeviceType.getDeviceType(SKYDeviceController.sharedDevicesController().getCurrentDevice()) != 2;
    }
}
