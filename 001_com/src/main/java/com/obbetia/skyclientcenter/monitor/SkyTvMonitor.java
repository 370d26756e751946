/*
 * Drives the phone-side remote-control screen for a connected TV device. It shows what the device
 * is playing and turns taps, swipes, menus and seek bars into commands sent through the managers
 * created in initDevice. Device notifications arrive through infoListener and query callbacks and
 * are parsed into shared fields such as resourceType, currentTime, totalTime and currentVolume.
 * refreshUi then picks the layout for the current resource type, and applyDeviceLayout adjusts it
 * for deviceType. Touches on shuttleView go through MyOnTouchListener, which forwards mouse motion
 * or reads drags as seeks, volume changes or arrow keys depending on optionMode, while
 * seekTracking and seekCount stop device time updates from moving the seek bar during a seek.
 */
package com.obbetia.skyclientcenter.monitor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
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
import com.alibaba.fastjson.JSONArray;
import com.obbetia.config.HostConfig;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.MonitorCache;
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
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.adapter.GravitySensor;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailBean;
import com.obbetia.skyclientcenter.home.bean.SkyVodDetailEpisode;
import com.obbetia.skyclientcenter.monitor.view.MonitorDirectionView;
import com.obbetia.skyclientcenter.monitor.view.OverTimeDialog;
import com.obbetia.skyclientcenter.monitor.view.SegmentView;
import com.obbetia.skyclientcenter.monitor.view.VolumeSinkView;
import com.obbetia.skyclientcenter.pictrue.HorizontalListAdapter;
import com.obbetia.skyclientcenter.pictrue.HorizontalListView;
import com.obbetia.skyclientcenter.pictrue.HorizontalPhotoLoader;
import com.obbetia.skyclientcenter.pictrue.PictrueLayout;
import com.obbetia.skyclientcenter.settings.skyTv.view.DialogUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.util.ScreenShotDialog;
import com.obbetia.skyclientcenter.util.ShareDialog;
import com.obbetia.skyclientcenter.voiceabouttv.VoiceDialog;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.utils.TimerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the dismiss listener of overTimeDialog and as the HTTP response handler for the
 * episode-detail request that showVodDetail sends.
 */
public class SkyTvMonitor extends DaActivity implements OverTimeDialog.OverTimeDialogDismissListener,
        TVPHttpResponseHandler
{
    private final static String className = SkyTvMonitor.class.getSimpleName();

    // resource types reported by the device
    private static final int RESOURCE_TYPE_REMOTE = -1;
    private static final int RESOURCE_TYPE_VIDEO = 0;
    private static final int RESOURCE_TYPE_AUDIO = 1;
    private static final int RESOURCE_TYPE_IMAGE = 2;
    private static final int RESOURCE_TYPE_PPT = 3;
    private static final int RESOURCE_TYPE_LIVE = 4;
    private static final int RESOURCE_TYPE_ANDROID_APP = 5;
    /**
     * Values 6 and 7 have no constant here. refreshUi sends any type without its own case, such as
     * 99, to the remote layout in its default branch.
     */
    private static final int RESOURCE_TYPE_STANDBY = 8;

    /**
     * Direction tags passed to applyScrollSeek so it can tell a horizontal drag (seek) from a
     * vertical drag (volume).
     */
    private static final int MOVE_HOZ = 1;
    private static final int MOVE_VERT = 2;

    /**
     * The touch states are tested as bits. TOUCH_STATE_MOV (3) covers both direction bits, so
     * touchState & 3 is nonzero once a drag is locked to horizontal (1) or vertical (2), and zero
     * at rest (4 & 3 = 0).
     */
    private static final int TOUCH_STATE_HOZ_MOV = 1;
    private static final int TOUCH_STATE_VERT_MOV = 2;
    private static final int TOUCH_STATE_MOV = 3;
    private static final int TOUCH_STATE_REST = 4;

    /**
     * The activity itself, kept in a field so helpers such as UtilClass.dpToPx and the broadcast
     * registration can take it from inner classes.
     */
    private Context context = this;

    private SharedPreferences preferences;
    private DSPAplication app;
    private View tvPan;
    /**
     * Device type string set in initDevice. setupMenuByProduct, applyDeviceLayout, takeScreenShot
     * and updateQualityMenu all switch on it or compare it, so it must not be null by the time
     * they run: a String switch on null throws.
     */
    private String deviceType;

    // title bar
    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private View infoButton;

    /**
     * Bottom menu entries whose backgrounds are set together by updateMenuItems and cleared
     * together by hideAllSubmenus. Only menus in this list are ever highlighted.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    // sub menus: volume, resolution, display scale, option mode, episodes, display
    private List<View> submenuViews = new ArrayList<>();

    /**
     * Display-output sub menu that updateDisplayModes rebuilds with one button per entry of the
     * device's display list. It sits at index 5 in submenuViews.
     */
    LinearLayout displaySubmenu = null;

    private LinearLayout volumeControlBottom = null;
    private SeekBar volumeSeekBar = null;
    private ImageView volumeImage = null;
    /**
     * Fixed aspect-ratio sub menu at index 2 in submenuViews. Its three buttons are shown or
     * hidden one by one in updateDisplayButtons.
     */
    private LinearLayout displayModesLayout = null;

    private TextView display169Text = null;
    private TextView display43Text = null;
    private TextView displayOriginText = null;
    /**
     * The three aspect buttons, kept together so highlightSelected and selectDisplayButton can
     * mark exactly one of them selected.
     */
    private List<TextView> displayModeViews = new ArrayList<>();

    private LinearLayout horizonScrollMenu;
    private TextView volumeMenu;
    private TextView controlStopMenu;
    private TextView sourceMenu;
    private TextView resolutionMenu;
    private TextView sleepMenu;
    private TextView displayScaleMenu;
    private TextView modeMenu;
    private TextView displayMenu;

    // resolution sub menu
    private LinearLayout qingLayout;
    private TextView superHdText;
    private TextView hdText;
    private TextView sdText;
    /**
     * The fixed quality buttons. They are used when updateQualityMenu does not build the buttons
     * dynamically, and highlightSelected and clearQualitySelection loop over them.
     */
    List<TextView> qualityViews = new ArrayList<>();

    private View playPan;
    private ImageView playControl;
    private View shuttleView;
    private View seekPan;
    private SeekBar controlSeekBar;
    private TextView currentTimeText;
    private TextView allTimeText;

    private VoiceDialog voiceDialog;
    /**
     * One callback object reused for every VoiceDialog, because GetVoice replaces the dialog after
     * each result or cancel.
     */
    private GetVoice voiceCallback = new GetVoice();

    private TextView mouseModeView;
    private TextView gravityModeView;
    private TextView monitorModeView;
    private TextView gestureModeView;
    private SegmentView segmentView;

    /**
     * Created in onCreate before initViews, because bindPlayViews hands this handler the control
     * seek bar.
     */
    private myHandler seekHandler;

    private View seekView;
    private View volumeView;
    private ImageView seekLeftArrow;
    private ImageView seekRightArrow;
    private TextView seekNowTime;
    private VolumeSinkView volumeSinkView;
    private MonitorDirectionView monitorDirectionView;
    private View tipsPan;

    private LinearLayout volumeTipLayout = null;
    private ImageView volumeTipImage = null;
    private TextView volumeTipText = null;

    private View picturePan;
    private HorizontalListView pictureList;
    private PictureAdapter pictureAdapter;
    private HorizontalPhotoLoader photoLoader;
    private List<ImageView> pictureButtons = new ArrayList<>(12);
    /**
     * Placeholder image decoded once in initViews and given to HorizontalPhotoLoader for pictures
     * that have not loaded yet.
     */
    private Bitmap defaultBitmap = null;
    private ImageView autoPushButton;
    private TextView slideButton;

    private Animation leftToRightAnim1;
    private Animation leftToRightAnim2;
    private Animation rightToLeftAnim1;
    private Animation rightToLeftAnim2;

    private ImageView guideUniversal;
    private ImageView guideFilm;
    private ImageView guideDongle;

    private ImageView standByButton = null;
    private Animation standByAnimation = null;

    /**
     * Null until the first takeScreenShot, which replaces it with a fresh dialog each time.
     * infoListener handles screenshot replies only while this dialog is showing.
     */
    private ScreenShotDialog screenShotDialog;
    // timeout for a pending screenshot
    private Timer screenShotTimer;
    private ShareDialog shareDialog = null;
    private OverTimeDialog overTimeDialog = null;
    private OverTimeDialog progressDialog = null;

    private SKYDeviceController deviceController;
    private SKYMediaManager mediaManager;
    private SKYRCManager remoteControlManager;
    private SKYSystemManager systemManager;
    private TVPHttp httpClient;

    private SensorManager sensorManager = null;
    private GravitySensor gravitySensor = null;

    /**
     * Pixels of drag per volume step, 25 dp converted to pixels in initPictureList. At density 2.0
     * it is 50 px, so a 150 px upward drag adds 3 to the volume.
     */
    private float seekStep;
    /**
     * Upper limit on the volume steps one drag can add. applyScrollSeek applies it before adding
     * startVolume, and only in the positive direction. Downward drags are limited only by the
     * clamp to 0.
     */
    private int maxSeekStep = 30;

    /**
     * Taken from the support flag of play data, or forced true for device type skydgtv. It decides
     * whether the sleep entry and the picture shutdown button are shown.
     */
    private boolean supported = false;
    private int currentVolume = 0;
    private int currentTime = 0;
    private int totalTime = 0;
    /**
     * Kind of content the device reports. It starts as RESOURCE_TYPE_REMOTE and is set back to it
     * locally after a stop command, before the device sends new play data.
     */
    private int resourceType = RESOURCE_TYPE_REMOTE;
    private boolean playing = false;
    private boolean pausing = false;
    private boolean muted = false;
    /**
     * True while the user drags the seek bar or makes a horizontal seek gesture. Releasing clears
     * it and starts ClearSeekCount, which ends the hold on the seek bar later.
     */
    private boolean seekTracking = false;
    /**
     * Media id from play or resource data. It is -1 when absent, and only values above 0 trigger
     * an episode-detail lookup or open the episode sub menu.
     */
    private int mediaId = -1;
    /**
     * Number of seeks still inside their 3.5 s hold. While it is above 0, handleTimeData and
     * handleSeekData leave the seek bar alone, so an older position from the device cannot pull
     * the bar back right after a seek.
     */
    private int seekCount = 0;
    private String extraText = null;
    private String resourceUrl = null;
    /**
     * Non-null only during a vertical volume drag. It is stopped and set to null on release, on a
     * change of resource type and in onDestroy.
     */
    private VolumeThread volumeThread = null;
    private int counter = 0;
    private boolean touchActive = false;
    private boolean qualityLocked = false;
    private int sourceCount = 0;
    /**
     * Raw list of quality sources. updateQualityVisibility reads it as names separated by colons,
     * while initQualityLayout parses it as a JSON array; which reading applies depends on
     * deviceType.
     */
    private String sourceList = "";
    private String currentSource = "";
    private List<String> sourceNames = new ArrayList<>();
    private String currentDisplayMode = "";
    /**
     * Aspect modes from the device, mapping each key to its label, filled by handleDisplayMode.
     * The map is only added to, so keys from earlier messages stay in it.
     */
    private HashMap<String, String> displayModeMap = new HashMap<>();
    /**
     * Filled asynchronously by ipInfoListener and empty until that reply arrives. It is used only
     * to build the screenshot address for device type skydgtv.
     */
    private String routerIp = "";
    /**
     * Current input mode. It decides how MyOnTouchListener reads touches, whether the top key row
     * shows and what a tap sends.
     */
    private OptionMode optionMode = OptionMode.GESTURE;

    /**
     * Display-output data from play data, kept for updateDisplayModes. That method rebuilds
     * displaySubmenu from displayList and selects the entry equal to displaySource.
     */
    int displayCount;
    String displayList;
    String displaySource;

    /**
     * Last media id for which episode details were requested. showVodDetail compares against it so
     * the HTTP request is sent once per media, not on every play-data message.
     */
    int currentMediaId = -1;

    private final int firstState = 0;
    private final int secondState = 1;
    private int scratchIndex = 0;
    /**
     * Distance, 24 dp in pixels, that both fingers must move down before a two-finger swipe counts
     * as a screenshot request.
     */
    int catchThreshold;
    /**
     * Positions of the first two pointers at the first two-finger move and at the latest move.
     * initPoints creates them once and resetCapture sets them back to (0,0).
     */
    Point[] startPoints = new Point[2];
    Point[] currentPoints = new Point[2];
    /**
     * Set once a two-finger downward swipe has fired. It makes the release skip the tap and
     * arrow-key handling, and it stops a volume thread from starting.
     */
    boolean capturing = false;
    /**
     * Set after the first two-finger move records startPoints. While it is set, single-finger move
     * handling is skipped until the release resets it.
     */
    boolean twoFingerStarted = false;

    /**
     * Main-thread handler that work from timers and other threads posts back to: the screenshot
     * failure view, the re-enable of the standby button and the seekCount decrement.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
        }
    };

    /**
     * Closes the screen and shows a toast when the device-disconnected broadcast arrives. onCreate
     * registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (action.equals(SkyBroadcast.SkyAction.DEVICE_DISCONNECTED.toString())) {
                SkyTvMonitor.this.finish();
                ToastUtil.showToast(SkyTvMonitor.this, R.string.disconnected_ticket);
            }
        }
    };

    /**
     * Routes each device notification by its cmd string to one handler, so at most one branch runs
     * per message. hideAppModeBack runs after every notification, whatever the command.
     */
    private SKYDeviceController.SKYInfoListener infoListener = new SKYDeviceController.SKYInfoListener()
    {
        @Override
        public void onReceiveNotifyInfo(String source, String cmd, String value)
        {
            DebugLog.info(cmd + ":" + value);
            if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_TIMEDATA.toString().equals(cmd)) {
                handleTimeData(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_PLAYER_SEEK.toString().equals(cmd)) {
                handleSeekData(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString().equals(cmd)) {
                handleResourceData(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA.toString().equals(cmd)) {
                handlePlayData(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_PUSH_STATUS.toString().equals(cmd)) {
                handlePushStatus(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_VOLUME.toString().equals(cmd)) {
                handleVolumeInfo(value);
            } else if (SRTDEServicesCmdDef.SkyDEServiceCommandEnum.SKY_COMMAND_SCREENSHOT.toString().equals(cmd)) {
                // Screenshot replies are dropped unless a screenshot dialog is open, so a reply
                // that arrives after the user closed the dialog does nothing.
                if (!screenShotDialog.isShowing()) {
                    return;
                }
                // From "torberel_tv" the value is JSON with an image path. Any other source sends
                // JSON with ip and port, and the image is read over a socket.
                if ("torberel_tv".equals(source)) {
                    if (screenShotTimer != null) {
                        screenShotTimer.cancel();
                    }
                    showScreenShot(value);
                } else {
                    // A malformed ip/port reply is only printed. If takeScreenShot started a
                    // timeout, that timer later shows the failure view.
                    LogUtil.print("ss", "receive port and ip");
                    try {
                        JSONObject object = new JSONObject(value);
                        int port = object.getInt("port");
                        String ip = object.getString("ip");
                        LogUtil.print("devtag", "get server " + ip + " port:" + port);
                        // The timeout is cancelled only once the image is actually displayed, so a
                        // socket fetch that never shows an image still ends with the failure view.
                        screenShotDialog.fetchFromSocket(ip, port, new ScreenShotDialog.ScreenShotDialogListener()
                        {
                            @Override
                            public void onImageDisplayed()
                            {
                                if (screenShotTimer != null) {
                                    screenShotTimer.cancel();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Because this runs for every notification, the app-mode back button is hidden as soon
            // as any message arrives while the type is not an Android app.
            hideAppModeBack();
        }
    };

    /**
     * Keeps the slide button text in step when the picture list starts or stops its slide show by
     * itself.
     */
    private HorizontalListView.iViewListener horizontalListener = new HorizontalListView.iViewListener()
    {
        @Override
        public void onSlideChanged(boolean isStart)
        {
            setAutoPlayText(isStart);
        }
    };

    /**
     * Sends a picture to the device as a URL served from the phone: the phone's own IP address
     * plus the port from app.getServerPort(). The device must be able to reach that address.
     */
    private PictrueLayout.iPushPictureListener pushPictureListener = new PictrueLayout.iPushPictureListener()
    {
        @Override
        public void onPictureChanged(ImageData image)
        {
            if (deviceController.isDeviceConnected()) {
                String ip = CommonUtil.getLocalIpAddress(SkyTvMonitor.this).getHostAddress();
                // The push is skipped with a long toast when no device is connected. Otherwise a
                // short confirmation toast follows the push.
                String imgUrl = image.buildUrl(ip, app.getServerPort());
                mediaManager.pushImage(image.getName(), imgUrl);
                Toast.makeText(
                        SkyTvMonitor.this,
                        getResources().getString(R.string.has_push),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        SkyTvMonitor.this,
                        getResources().getString(R.string.device_unconnected),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPictureSaved(String name, String path)
        {
            if (deviceController.isDeviceConnected()) {
                // Saved pictures use buildPictureUrl instead of ImageData.buildUrl, so the device
                // fetches the file by its path through the phone's local server.
                String imgUrl = buildPictureUrl(path, CommonUtil.getLocalIpAddress(SkyTvMonitor.this).getHostAddress());

                mediaManager.pushImage(name, imgUrl);
                Toast.makeText(
                        SkyTvMonitor.this,
                        getResources().getString(R.string.has_push), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SkyTvMonitor.this, "Dongle未连接", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Listener for the playback seek bar. The seek command is sent only when the finger lifts,
     * while progress changes during the drag only update the time text.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            switch (seekBar.getId()) {
            case R.id.control_seekBar:
                // The bar's max is totalTime and its progress currentTime, so the progress is in
                // the device's own time units and is sent unchanged as the target position.
                remoteControlManager.seekTo(seekBar.getProgress(), true);
                ClickAgent.clickRemoteFunction("进度调节");
                // Pairs with the increment in onStartTrackingTouch: ClearSeekCount lowers
                // seekCount after 3.5 s, and only then can device time updates move the bar again.
                if (seekTracking) {
                    seekTracking = false;
                    new ClearSeekCount().start();
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            seekTracking = true;
            // Raised once per drag and lowered only by ClearSeekCount, so quick repeated drags
            // keep the bar held until every one of their holds has run out.
            seekCount = seekCount + 1;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            switch (seekBar.getId()) {
            case R.id.control_seekBar:
                setCurrentTimeText(progress);
                // When the over-time dialog is open, it mirrors the drag progress as well.
                if (overTimeDialog.isShowing()) {
                    overTimeDialog.setProgress(seekBar.getProgress(), seekBar.getMax());
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Single click handler for most buttons, chosen by view id. Menu ids go through selectMenu,
     * and input-mode ids set optionMode and call applyOptionMode.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
            case R.id.rotate:
                pictureList.playPicture();
                ClickAgent.clickRemoteFunction("图片旋转");
                break;
            case R.id.info:
                shareDialog.showShare(titleText.getText().toString(), resourceUrl, "");
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.control_stop:
            case R.id.picture_control_stop:
            case R.id.menu_control_stop:
                // An Android app on the device is stopped with its own command. Every other
                // resource type uses the general stop.
                if (resourceType == RESOURCE_TYPE_ANDROID_APP) {
                    remoteControlManager.setA55AppStop();
                } else {
                    remoteControlManager.setStop();
                }
                // Resetting the type locally and calling refreshUi clears the player layout at
                // once, without waiting for the device's next play data.
                resourceType = RESOURCE_TYPE_REMOTE;
                refreshUi();
                ClickAgent.clickRemoteFunction("终止推送");
                break;
            case R.id.biaoqing_text:
                // Each fixed quality button selects itself alone, sends its source name as the
                // definition, logs the choice, closes the quality panel and clears the menu
                // highlights.
                highlightSelected(v.getId(), qualityViews);
                mediaManager.setDongleDefinition("SOURCE_SD");
                LogSubmitUtil.submitHit(2, "SOURCE_SD", 1);
                ClickAgent.clickRemoteFunction("标清");
                qingLayout.setVisibility(View.GONE);
                updateMenuItems(resolutionMenu.getId(), false);
                break;
            case R.id.gaoqing_text:
                highlightSelected(v.getId(), qualityViews);
                mediaManager.setDongleDefinition("SOURCE_HD");
                LogSubmitUtil.submitHit(2, "SOURCE_HD", 1);
                ClickAgent.clickRemoteFunction("高清");
                qingLayout.setVisibility(View.GONE);
                updateMenuItems(resolutionMenu.getId(), false);
                break;
            case R.id.chaoqing_text:
                highlightSelected(v.getId(), qualityViews);
                mediaManager.setDongleDefinition("SOURCE_UD");
                LogSubmitUtil.submitHit(2, "SOURCE_UD", 1);
                ClickAgent.clickRemoteFunction("超清");
                qingLayout.setVisibility(View.GONE);
                updateMenuItems(resolutionMenu.getId(), false);
                break;
            case R.id.volume_img:
                toggleMute();
                break;
            case R.id.auto_push:
                // Auto push is flipped first and the icon is then set from the new state.
                // showPictureTip type 1 announces it.
                pictureList.setAutoPush(!pictureList.isAutoPush());
                if (pictureList.isAutoPush()) {
                    autoPushButton.setImageResource(R.drawable.remote_player_icon5_off_down);
                } else {
                    autoPushButton.setImageResource(R.drawable.remote_player_icon5_off_up);
                }
                showPictureTip(1, pictureList.isAutoPush());
                break;
            case R.id.slide:
                pictureList.setSlide(!pictureList.isSlideEnabled());
                setAutoPlayText(pictureList.isSlideEnabled());
                showPictureTip(0, pictureList.isSlideEnabled());
                break;
            case R.id.stand_by_button:
                // Waking first closes sub menus, hides source and quality entries and asks for the
                // volume again. The standby layout is hidden only if it was showing, and
                // updateStandbyAnimation then stops the breathing animation because the layout is
                // gone.
                resetMenusForWake();
                remoteControlManager.skyWake();
                if (findViewById(R.id.stand_by_layout).getVisibility() != View.GONE) {
                    findViewById(R.id.stand_by_layout).setVisibility(View.GONE);
                    titleText.setText(getResources().getString(R.string.remote_text));
                    updateStandbyAnimation();
                }
                break;
            case R.id.play_control:
                togglePlayPause();
                ClickAgent.clickRemoteFunction("播放暂停");
                break;
            case R.id.menu_mute:
                toggleMute();
                break;
            case R.id.menu_volume:
                selectMenu(v.getId());
                break;
            case R.id.menu_source:
                // The episode sub menu opens only when episodes are loaded and a media id above 0
                // is known. Otherwise the resource URL opens in the in-app web page.
                if (segmentView.getCount() > 0 && mediaId > 0) {
                    selectMenu(v.getId());
                    segmentView.setUrl(resourceUrl);
                    segmentView.refreshAdapter();
                } else {
                    openWebSearch(resourceUrl);
                }
                break;
            case R.id.menu_resolution:
                selectMenu(v.getId());
                ClickAgent.clickRemoteFunction("清晰度");
                break;
            case R.id.menu_mode:
                selectMenu(v.getId());
                break;
            case R.id.menu_display_scale:
                selectMenu(v.getId());
                break;
            case R.id.menu_display:
                selectMenu(R.id.menu_display);
                break;
            case R.id.menu_speech:
                // selectMenu has no case for the speech id, so this only opens the voice dialog
                // and logs a hit; no sub menu changes.
                voiceDialog.show();
                LogSubmitUtil.submitHit(2, String.valueOf(3), 1);
                selectMenu(v.getId());
                break;
            case R.id.menu_sleep:
            case R.id.pic_shut_down:
                // The shutdown command is sent on every tap. The standby layout, title and
                // animation change only when the layout was hidden, and the wake button is then
                // briefly disabled by disableStandByTemporarily.
                remoteControlManager.skyShutDown();
                if (findViewById(R.id.stand_by_layout).getVisibility() == View.GONE) {
                    findViewById(R.id.stand_by_layout).setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.stand_by_text_ing));
                    updateStandbyAnimation();
                    disableStandByTemporarily();
                }
                break;
            case R.id.menu_shutdown:
                DebugLog.info("menu_shutdown");
                // The shutdown menu asks for confirmation in a dialog instead of sending a command
                // directly.
                DialogUtil.showPowerOffDialog(SkyTvMonitor.this, remoteControlManager, deviceController);
                break;
            case R.id.mode_gesture:
                // Tapping the mode that is already active only closes the sub menus. Choosing
                // another mode applies it and shows its guide image.
                if (optionMode == OptionMode.GESTURE) {
                    hideAllSubmenus();
                } else {
                    optionMode = OptionMode.GESTURE;
                    applyOptionMode();
                    showGuideFilm();
                }
                break;
            case R.id.mode_monitor:
                if (optionMode == OptionMode.MONITOR) {
                    hideAllSubmenus();
                } else {
                    optionMode = OptionMode.MONITOR;
                    applyOptionMode();
                    showGuideUniversal();
                }
                break;
            case R.id.mode_mouse:
                if (optionMode == OptionMode.MOUSE) {
                    hideAllSubmenus();
                } else {
                    optionMode = OptionMode.MOUSE;
                    applyOptionMode();
                }
                break;
            case R.id.mode_gravity_sensor:
                // Registers the sensor listener and opens the TvGravity screen; optionMode is not
                // changed here.
                registerGravitySensor();
                startActivity(new Intent(SkyTvMonitor.this, TvGravity.class));
                break;
            case R.id.display_origin:
                // Each aspect button sends a JSON object with the single key displayMode, for
                // example {"displayMode":"DISPLAY_43"}. The selection is shown at once, before the
                // device confirms it.
                highlightSelected(v.getId(), displayModeViews);
                JSONObject displayModeObjectOrigin = new JSONObject();
                try {
                    displayModeObjectOrigin.put("displayMode", "DISPLAY_ORIGIN");
                    remoteControlManager.setDisplayMode(displayModeObjectOrigin.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.display_169:
                highlightSelected(v.getId(), displayModeViews);
                JSONObject displayModeObject169 = new JSONObject();
                try {
                    displayModeObject169.put("displayMode", "DISPLAY_169");
                    remoteControlManager.setDisplayMode(displayModeObject169.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.display_43:
                highlightSelected(v.getId(), displayModeViews);
                JSONObject displayModeObject = new JSONObject();
                try {
                    displayModeObject.put("displayMode", "DISPLAY_43");
                    remoteControlManager.setDisplayMode(displayModeObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.app_mode_back:
                // In Android-app mode the device gets a back key instead of the phone closing this
                // screen.
                remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_BACK);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Reply to the IP-info query sent in initDevice. Only routerIp is kept, and optString returns
     * an empty string when the key is missing.
     */
    private SRTAPIManagerBase.OnQueryListener ipInfoListener = new SRTAPIManagerBase.OnQueryListener()
    {
        @Override
        public void onReceive(String cmd, String value)
        {
            if ("SKY_INFO_GET_IPINFO".equals(cmd)) {
                try {
                    JSONObject obj = new JSONObject(value);
                    routerIp = obj.optString("routerIp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Fills the episode grid from the detail reply. A total of one episode or fewer clears the
     * grid, and more shows the episode list. Any failure in parsing or lookup, including a result
     * other than 1, ends in the catch and leaves the grid as it was.
     */
    @Override
    public void onTVPHttpResponse(TVPUrls urlType, String response, Object tag)
    {
        if (TVPUrls.SKYVOD_DETAIL.equals(urlType)) {
            SkyVodDetailBean detail = null;
            try {
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(response);
                if (json.getIntValue("result") == 1)
                    detail = json.getObject("data", SkyVodDetailBean.class);

                List<SkyVodDetailEpisode> episodes = detail.getEpisodeUrlList();

                if (detail.getTotalEpisodes() <= 1) {
                    // single video
                    segmentView.clearEpisodes();
                } else {
                    // series: show the episodes
                    segmentView.setEpisodes(episodes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors are ignored, so after a failed request the grid keeps the cleared state that
     * showVodDetail set before sending it.
     */
    @Override
    public void onTVPHttpError(TVPUrls urlType, String errorCode, String msg)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the phone's screen on for as long as this screen is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferences = getSharedPreferences("SP", MODE_PRIVATE);

        app = (DSPAplication) getApplication();
        seekHandler = new myHandler();

        httpClient = TVPHttp.create(this);
        initViews();
        initDevice();
        // listen for the device disconnecting
        SkyBroadcast.register(context, disconnectReceiver, SkyBroadcast.SkyAction.DEVICE_DISCONNECTED);
        // Needs the managers from initDevice and the views from initViews. The reply comes back
        // asynchronously through handlePlayData.
        queryPlayInfo();
        // Besides the picture list, this sets seekStep, which the volume gestures divide by, and
        // gets the sensor service.
        initPictureList();
        checkDeviceGuide();
        setupMenuByProduct();
        // The first refreshUi runs with the starting RESOURCE_TYPE_REMOTE and shows the empty
        // remote layout until play data arrives.
        refreshUi();
    }

    /**
     * Registers infoListener with the shared device controller under this class as key; onDestroy
     * removes it by the same key. The media, remote-control and system managers are then created,
     * and the system manager asks for IP info at once.
     */
    private void initDevice()
    {
        deviceController = SKYDeviceController.sharedDevicesController();
        deviceController.addInfoListener(SkyTvMonitor.class, infoListener);
        mediaManager = new SKYMediaManager();
        remoteControlManager = new SKYRCManager();
        systemManager = new SKYSystemManager();
        systemManager.queryIpInfo(ipInfoListener);
        // An intent extra takes priority. When it is missing or empty, the controller's current
        // device type is used.
        deviceType = getIntent().getStringExtra("deviceType");
        if (deviceType == null || deviceType.length() <= 0) {
            deviceType = deviceController.getDeviceType();
        }
    }

    private void handleVolumeInfo(String value)
    {
    }

    /**
     * Push status is only logged; it changes no state.
     */
    private void handlePushStatus(String value)
    {
        DebugLog.info("handlePushStatus -> " + new SRTUIData(value).toString());
    }

    /**
     * Clears playback time and the playing flag when nothing is playing.
     */
    private void resetSeekState()
    {
        currentTime = 0;
        totalTime = 0;
        playing = false;
    }

    /**
     * checkDeviceModel and updateTitleAndClicks run first. Then the layout method for the type
     * sets menu visibility, and most of those methods end in applyDeviceLayout, which may override
     * their choices for the device type.
     */
    private void refreshUi()
    {
        checkDeviceModel();
        updateTitleAndClicks();

        switch (resourceType) {
        case RESOURCE_TYPE_REMOTE:
            resetSeekState();
            showEmptyLayout();
            break;
        case RESOURCE_TYPE_VIDEO:
            showVideoLayout();
            break;
        case RESOURCE_TYPE_AUDIO:
            showMusicLayout();
            break;
        case RESOURCE_TYPE_IMAGE:
            showImageLayout();
            break;
        case RESOURCE_TYPE_PPT:
            showPptLayout();
            break;
        case RESOURCE_TYPE_LIVE:
            showLiveLayout();
            break;
        case RESOURCE_TYPE_ANDROID_APP:
            // The Android-app type uses showAudioLayout, which shows the volume and mode menus.
            showAudioLayout();
            break;
        case RESOURCE_TYPE_STANDBY:
            showStandbyLayout();
            break;
        case 99:
            showPictureLayout();
            // falls through to the default layout
        default:
            // Any type without its own case, including 99 after its picture layout, resets the
            // times and shows the plain remote layout; this path does not call applyDeviceLayout.
            currentTime = 0;
            totalTime = 0;
            horizonScrollMenu.setVisibility(View.VISIBLE);
            showRemoteLayout();
            break;
        }
    }

    /**
     * Main state update from a play-data message. resourceType and supported are read and
     * refreshUi runs before the other fields are parsed, so the layout methods see the new type
     * while times and volume still hold earlier values. Each field falls back to a default (0,
     * false or -1) when missing or unreadable.
     */
    private void handlePlayData(String value)
    {
        SRTUIData ui = new SRTUIData(value);
        int oldType = resourceType;
        try {
            // A missing or unreadable type falls back to RESOURCE_TYPE_REMOTE, which shows the
            // empty layout.
            resourceType = ui.getInt("type");
        } catch (Exception e) {
            resourceType = RESOURCE_TYPE_REMOTE;
        }

        supported = ui.getBoolean("support") || "skydgtv".equals(deviceType);

        refreshUi();

        try {
            // Integer.MIN_VALUE is treated like a missing value and becomes 0, as does an
            // exception. The finally block shows the result on the volume bar either way.
            currentVolume = ui.getInt("volumeValue");
            if (currentVolume == Integer.MIN_VALUE)
                currentVolume = 0;
        } catch (Exception e) {
            currentVolume = 0;
        } finally {
            volumeSeekBar.setProgress(currentVolume);
            DebugLog.info("currentVolume:" + currentVolume);
        }

        try {
            currentTime = ui.getInt("curTime");
            if (currentTime == Integer.MIN_VALUE)
                currentTime = 0;
        } catch (Exception e) {
            currentTime = 0;
        }

        try {
            totalTime = ui.getInt("totalTime");
            if (totalTime == Integer.MIN_VALUE)
                totalTime = 0;
        } catch (Exception e) {
            totalTime = 0;
        }

        try {
            playing = ui.getBoolean("isPlaying");
        } catch (Exception e) {
            playing = false;
        }

        try {
            pausing = ui.getBoolean("isPausing");
        } catch (Exception e) {
            pausing = false;
        } finally {
            updatePlayButton();
        }

        try {
            muted = ui.getBoolean("isMute");
        } catch (Exception e) {
            muted = false;
        } finally {
            updateMuteIcon();
        }

        int currentEpisode = -1;
        try {
            // mediaID and currentEpisode are read together, and if either throws, mediaId becomes
            // -1. For example, a message with mediaID 1234 but no currentEpisode ends with mediaId
            // -1, so no detail lookup runs.
            mediaId = ui.getInt("mediaID");
            currentEpisode = ui.getInt("currentEpisode");
        } catch (Exception e) {
            mediaId = -1;
        } finally {
            if (mediaId > 0)
                showVodDetail(mediaId, currentEpisode);
        }

        try {
            // Quality data is optional. With more than one source the quality menu is rebuilt,
            // otherwise it is hidden; if a key is missing, both steps are skipped and the menu
            // keeps its state.
            sourceCount = ui.getInt("sourceCount");
            sourceList = ui.getString("sourceList");
            currentSource = ui.getString("currentSource");

            if (sourceCount > 1) {
                updateQualityMenu();
            } else {
                resolutionMenu.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        final String resourceName = ui.getString("resourceName");
        // The title changes only for a non-empty name while something is playing, so the remote
        // title is kept when nothing is.
        if (!TextUtils.isEmpty(resourceName) && RESOURCE_TYPE_REMOTE != resourceType) {
            titleText.setText(resourceName);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setDialogTitle(resourceName);
            }
        }

        // For device type skycast the URL is not read, so the source menu and info button keep
        // what refreshUi set.
        if (!"skycast".equals(deviceType)) {
            try {
                resourceUrl = ui.getString("resourceUrl");
            } catch (Exception e) {
                e.printStackTrace();
                resourceUrl = "";
            } finally {
                // The source menu stays visible only for video whose URL is non-empty and passes
                // isPlayableUrl.
                if (!TextUtils.isEmpty(resourceUrl) && resourceType == RESOURCE_TYPE_VIDEO
                        && isPlayableUrl(resourceUrl)) {
                    if (resourceType != RESOURCE_TYPE_REMOTE) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    sourceMenu.setVisibility(View.VISIBLE);
                } else {
                    sourceMenu.setVisibility(View.GONE);
                }
            }
        }

        // The seek panel fades in only when a duration is known, no sub menu is open and the
        // content is not an image. In every other case it is hidden.
        if (totalTime != 0 && !isSubmenuVisible() && resourceType != RESOURCE_TYPE_IMAGE) {
            if (seekPan.getVisibility() != View.VISIBLE) {
                fadeInSeekPanel();
            }
        } else {
            seekPan.setVisibility(View.GONE);
        }

        // Max is set before progress, because a SeekBar clamps progress to its current max and an
        // old, smaller max would cut the new position.
        controlSeekBar.setMax(totalTime);
        controlSeekBar.setProgress(currentTime);
        setTotalTimeText(totalTime);

        if (oldType != resourceType) {
            // resource type changed: drop the gesture state of the old one
            if (volumeView.getVisibility() == View.VISIBLE) {
                volumeView.setVisibility(View.GONE);
            }

            if (seekView.getVisibility() == View.VISIBLE) {
                seekView.setVisibility(View.GONE);
            }

            // Stopping the thread here keeps it from sending volume steps from a drag that began
            // on the previous content.
            if (volumeThread != null) {
                volumeThread.stopThread();
                volumeThread = null;
            }

            // Clearing seekTracking and starting ClearSeekCount ends the seek hold as if the drag
            // had finished normally.
            if (seekTracking) {
                seekTracking = false;
                new ClearSeekCount().start();
            }
        }

        // For live or video content the display modes are parsed from the same message, and
        // resource data is asked for again; that reply goes through handleResourceData.
        if (this.resourceType == RESOURCE_TYPE_LIVE || this.resourceType == RESOURCE_TYPE_VIDEO) {
            handleDisplayMode(value);
            mediaManager.skyQueryCmd(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString(),
                    new SRTAPIManagerBase.OnQueryListener()
                    {
                        @Override
                        public void onReceive(String text, String value)
                        {
                            handleResourceData(value);
                        }
                    });
        }

        // Runs for every type, so the display menu is rebuilt or hidden on each play-data message.
        updateDisplayModes(ui);
    }

    /**
     * Updates the episode grid for a media id. The HTTP detail request goes out only when the id
     * differs from currentMediaId, with the grid cleared and set to 4 columns first, and
     * onTVPHttpResponse handles the reply. Example: two messages with media id 77 send one
     * request, and a later 78 sends a second.
     */
    private void showVodDetail(int vodId, int episode)
    {
        segmentView.setUrl(resourceUrl);
        segmentView.setMediaId(vodId);
        segmentView.setCurEpisode(episode);
        if (currentMediaId != vodId) {
            segmentView.clearEpisodes();
            segmentView.setNumColumns(4);
            httpClient.sendWithParams(TVPUrls.SKYVOD_DETAIL, new TVPHttpParams("videoId", "" + vodId));
            currentMediaId = vodId;
        }
    }

    /**
     * Hides the app-mode back button whenever the current type is not an Android app.
     */
    private void hideAppModeBack()
    {
        if (this.resourceType != RESOURCE_TYPE_ANDROID_APP) {
            findViewById(R.id.app_mode_back).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the display sub menu from displayList, a JSON array parsed with fastjson. Each
     * entry becomes a 45 dp button, the one equal to displaySource starts selected, and a tap
     * sends the entry text as the display mode. A missing key or a parse error hides the display
     * menu.
     */
    private void updateDisplayModes(SRTUIData ui)
    {
        if (ui != null) {
            try {
                displayCount = ui.getInt("displayCount");
                this.displayList = ui.getString("displayList");
                displaySource = ui.getString("displaySource");
                // Old buttons are removed before the count is checked, so a count of 0 or less
                // leaves the sub menu empty and the menu hidden.
                displaySubmenu.removeAllViews();
                if (displayCount <= 0) {
                    displayMenu.setVisibility(View.GONE);
                } else {
                    displayMenu.setVisibility(View.VISIBLE);
                    JSONArray jsonArray = JSON.parseArray(this.displayList);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        String item = jsonArray.get(i).toString();

                        TextView textView = new TextView(this);
                        textView.setTextSize(12.0f);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setHeight(UtilClass.dpToPx(context, 45.0f));
                        textView.setBackgroundResource(R.drawable.btn_remote_submenu_selector);

                        if (displaySource.equals(item))
                            textView.setSelected(true);
                        else
                            textView.setSelected(false);
                        textView.setText(item);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, UtilClass.dpToPx(context, 45.0f));
                        params.weight = 1.0f;
                        params.rightMargin = UtilClass.dpToPx(context, 10.0f);
                        textView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                TextView temp = (TextView) v;
                                String str = temp.getText().toString();
                                // Unlike the fixed aspect buttons, this sends the raw entry text,
                                // not a JSON object.
                                remoteControlManager.setDisplayMode(str);
                                ClickAgent.clickRemoteFunction(str);
                                displaySubmenu.setVisibility(View.GONE);
                                updateMenuItems(displaySubmenu.getId(), false);
                                // Every child is deselected before the tapped one is selected, so
                                // exactly one entry stays selected.
                                clearSelection(displaySubmenu);
                                temp.setSelected(true);
                            }
                        });
                        displaySubmenu.addView(textView, params);
                    }
                }
            } catch (Exception e) {
                displayMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deselects every direct child of the group; a null group is ignored.
     */
    private void clearSelection(ViewGroup viewGroup)
    {
        if (viewGroup != null) {
            int childrenCount = viewGroup.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                viewGroup.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Updates title, URL, source menu, info button and episode lookup from resource data. Any
     * exception outside the inner try is swallowed, and the fields it had not reached yet keep
     * their old values.
     */
    private void handleResourceData(String value)
    {
        SRTUIData ui = new SRTUIData(value);
        try {
            final String resourceName = ui.getString("resourceName");
            int currentEpisode = ui.getInt("currentEpisode");
            ui.getInt("totalEpisode");

            if (!TextUtils.isEmpty(resourceName) && RESOURCE_TYPE_REMOTE != resourceType) {
                titleText.setText(resourceName);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setDialogTitle(resourceName);
                }
            }

            resourceUrl = ui.getString("resourceUrl");

            // The source menu shows for a playable URL on video content, except on device type
            // linuxTV.
            if (isPlayableUrl(resourceUrl) && RESOURCE_TYPE_VIDEO == resourceType
                    && !"linuxTV".equals(deviceType)) {
                sourceMenu.setVisibility(View.VISIBLE);
            } else {
                sourceMenu.setVisibility(View.GONE);
            }

            // The info (share) button shows for a playable URL on video or live content. Otherwise
            // it is INVISIBLE, so it keeps its space in the title bar.
            if (!TextUtils.isEmpty(resourceUrl) && isPlayableUrl(resourceUrl)
                    && (resourceType == RESOURCE_TYPE_VIDEO || resourceType == RESOURCE_TYPE_LIVE)) {
                infoButton.setVisibility(View.VISIBLE);
            } else {
                infoButton.setVisibility(View.INVISIBLE);
            }

            try {
                mediaId = ui.getInt("mediaID");
                currentEpisode = ui.getInt("currentEpisode");
            } catch (Exception e) {
                mediaId = -1;
            } finally {
                if (mediaId > 0) {
                    showVodDetail(mediaId, currentEpisode);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies a periodic time update. Times are read with the same fallbacks as in handlePlayData.
     * The seek bar moves only when the time changed and no seek is in progress or held
     * (seekTracking false and seekCount 0), and an open progress dialog follows.
     */
    private void handleTimeData(String value)
    {
        int oldTime = currentTime;
        SRTUIData ui = new SRTUIData(value);

        try {
            currentTime = ui.getInt("curTime");
            if (currentTime == Integer.MIN_VALUE)
                currentTime = 0;
        } catch (Exception e) {
            currentTime = 0;
        }

        try {
            totalTime = ui.getInt("totalTime");
            if (totalTime == Integer.MIN_VALUE)
                totalTime = 0;
        } catch (Exception e) {
            totalTime = 0;
        }

        if (!seekTracking && seekCount == 0 && oldTime != currentTime) {
            controlSeekBar.setProgress(currentTime);
        }

        setTotalTimeText(totalTime);

        controlSeekBar.setMax(totalTime);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(currentTime, totalTime);
        }
    }

    /**
     * Same update as handleTimeData, but from a plain current/total string: "30000/120000" gives
     * currentTime 30000 and totalTime 120000. A value without both parts is ignored completely,
     * and a part that will not parse becomes 0.
     */
    private void handleSeekData(String value)
    {
        int oldTime = currentTime;
        DebugLog.info("value:" + value);
        if (!TextUtils.isEmpty(value)) {

            // format: current/total
            String[] seekTime = value.split("/");
            if (seekTime.length < 2 || TextUtils.isEmpty(seekTime[1]) || TextUtils.isEmpty(seekTime[0])) {
                return;
            }

            try {
                currentTime = Integer.parseInt(seekTime[0]);
                if (currentTime == Integer.MIN_VALUE) {
                    currentTime = 0;
                }
            } catch (Exception e) {
                currentTime = 0;
            }

            try {
                totalTime = Integer.parseInt(seekTime[1]);
                if (totalTime == Integer.MIN_VALUE) {
                    totalTime = 0;
                }
            } catch (Exception e) {
                totalTime = 0;
            }

            if (!seekTracking && seekCount == 0 && oldTime != currentTime) {
                controlSeekBar.setProgress(currentTime);
            }

            setTotalTimeText(totalTime);
            controlSeekBar.setMax(totalTime);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(currentTime, totalTime);
            }
        }
    }

    /**
     * Restores the picture list position kept in the application object, attaches the adapter,
     * asks the device for its settings and gets the sensor service. It also converts 25 dp to
     * pixels for seekStep, giving 75 px at density 3.
     */
    private void initPictureList()
    {
        pictureList.setSelection(app.getCurrentIndex());
        pictureAdapter = new PictureAdapter();
        pictureList.setAdapter(pictureAdapter);
        systemManager.querySystemSettingInfo();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        seekStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * For the Android-based device types, shows the universal guide once per install, tracked by
     * the key_monitor_tv_guide flag, and restores the saved input mode. Other types keep the
     * default mode with no guide.
     */
    private void checkDeviceGuide()
    {
        switch (deviceController.getDeviceType()) {
        case "thirdPartTV":
        case "androidTV":
        case "skydgtv":
        case "AndroidTVNew":
            if (PreferencesUtil.getInstance(this).getBooleanOrDefault("key_monitor_tv_guide", true)) {
                showGuideUniversal();
                PreferencesUtil.getInstance(this).putBoolean("key_monitor_tv_guide", false);
            }
            restoreMode();
            break;
        case "skytv":
        case "linuxTV":
        case "skycast":
        default:
            break;
        }
    }

    /**
     * Fades the guide in and out over 4 s. The five alpha values are spread evenly over the
     * animation. The last one is slightly below zero, so the update listener sees a negative value
     * only at the very end and then sets the view GONE instead of leaving a transparent overlay.
     */
    private void showGuideUniversal()
    {
        guideUniversal.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(guideUniversal, "alpha", 0f, 1.0f, 1.0f, 1.0f, -0.00001f);
        animator.setDuration(4000);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float currentValue = (Float) animation.getAnimatedValue();
                Log.d("TAG", "CURRENTVALUE" + currentValue);
                if (currentValue < 0) {
                    guideUniversal.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same fade as showGuideUniversal, for the film guide shown when gesture mode is chosen.
     */
    private void showGuideFilm()
    {
        guideFilm.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(guideFilm, "alpha", 0f, 1.0f, 1.0f, 1.0f, -0.00001f);
        animator.setDuration(4000);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float currentValue = (Float) animation.getAnimatedValue();
                Log.d("TAG", "CURRENTVALUE" + currentValue);
                if (currentValue < 0) {
                    guideFilm.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same fade. When it ends, it shows the tips panel if nothing is playing and the play panel
     * otherwise, because applyDeviceLayout may have hidden the play panel while the guide was up.
     */
    private void showGuideDongle()
    {
        guideDongle.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(guideDongle, "alpha", 0f, 1.0f, 1.0f, 1.0f, -0.00001f);
        animator.setDuration(4000);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float currentValue = (Float) animation.getAnimatedValue();
                Log.d("TAG", "CURRENTVALUE" + currentValue);
                if (currentValue < 0) {
                    guideDongle.setVisibility(View.GONE);
                    if (resourceType == RESOURCE_TYPE_REMOTE) {
                        playPan.setVisibility(View.GONE);
                        tipsPan.setVisibility(View.VISIBLE);
                    } else {
                        playPan.setVisibility(View.VISIBLE);
                        tipsPan.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Reads the saved mode string: "keypress" restores MONITOR, and anything else, including no
     * saved value, restores GESTURE. applyOptionMode then saves the value again.
     */
    private void restoreMode()
    {
        if ("keypress".equals(PreferencesUtil.getInstance(this).getString("key_monitor_mode"))) {
            optionMode = OptionMode.MONITOR;
            applyOptionMode();
        } else {
            optionMode = OptionMode.GESTURE;
            applyOptionMode();
        }
    }

    /**
     * Asks for play data once; the reply goes through handlePlayData just like a pushed
     * notification. The volume query and the title update run at once, without waiting for that
     * reply.
     */
    public void queryPlayInfo()
    {
        mediaManager.queryPlayData(new SRTAPIManagerBase.OnQueryListener()
        {
            @Override
            public void onReceive(String text, String value)
            {
                DebugLog.info("cmd:" + text + "\nvalue:" + value);
                handlePlayData(value);
            }
        });

        queryVolume();
        updateTitleAndClicks();
    }

    /**
     * Binds all views after setContentView, then creates the voice, share and over-time dialogs.
     * The over-time dialog reports its dismissal to this activity through onDismissed.
     */
    public void initViews()
    {
        setContentView(R.layout.sky_tv_monitor_1);
        tvPan = findViewById(R.id.tv_pan);

        bindTitleViews();
        findGuideViews();
        bindTopButtons();
        bindPlayViews();
        bindPictureViews();
        bindMenuViews();
        bindVolumeViews();
        bindStandbyViews();
        loadAnimations();
        initUnused();
        // Creates the Point objects that the two-finger gesture and resetCapture write into.
        // Without it those calls would find null array entries.
        initPoints();
        initPlaceholder();

        voiceDialog = new VoiceDialog(this, voiceCallback);

        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.local_video_default_icon);

        photoLoader = new HorizontalPhotoLoader(this, defaultBitmap);
        shareDialog = new ShareDialog(this, R.style.share_dialog_style);

        overTimeDialog = new OverTimeDialog(this, R.style.over_time_dialog);

        overTimeDialog.setDismissListener(this);
    }

    private void findGuideViews()
    {
        guideUniversal = (ImageView) findViewById(R.id.guide_tv_universal);
        guideFilm = (ImageView) findViewById(R.id.guide_tv_film);
        guideDongle = (ImageView) findViewById(R.id.guide_tv_dongle);
    }

    private void initPlaceholder()
    {
    }

    /**
     * The back, menu and home buttons send device key codes; they do not act on the phone itself.
     */
    private void bindTopButtons()
    {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_BACK);
            }
        });
        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_MENU);
            }
        });
        findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_HOME);
            }
        });
    }

    private void loadAnimations()
    {
        leftToRightAnim1 = AnimationUtils.loadAnimation(this, R.anim.from_left_to_right1);
        leftToRightAnim2 = AnimationUtils.loadAnimation(this, R.anim.from_left_to_right2);
        rightToLeftAnim1 = AnimationUtils.loadAnimation(this, R.anim.from_right_to_left1);
        rightToLeftAnim2 = AnimationUtils.loadAnimation(this, R.anim.from_right_to_left2);
    }

    /**
     * Binds the picture panel. Its stop, rotate, shutdown, slide and auto-push buttons all go
     * through clickListener.
     */
    private void bindPictureViews()
    {
        pictureList = (HorizontalListView) findViewById(R.id.picture_list);
        pictureList.setViewListener(horizontalListener);

        picturePan = findViewById(R.id.picture_pan);
        findViewById(R.id.picture_control_stop).setOnClickListener(clickListener);
        findViewById(R.id.rotate).setOnClickListener(clickListener);
        findViewById(R.id.pic_shut_down).setOnClickListener(clickListener);

        slideButton = (TextView) findViewById(R.id.slide);
        slideButton.setOnClickListener(clickListener);
        autoPushButton = (ImageView) findViewById(R.id.auto_push);
        autoPushButton.setOnClickListener(clickListener);
    }

    /**
     * Binds the gesture feedback views and the standby controls. The breathing animation is loaded
     * here once, and updateStandbyAnimation reloads it only if it is missing.
     */
    private void bindStandbyViews()
    {
        seekView = findViewById(R.id.seek_view);
        volumeView = findViewById(R.id.volume_view);
        tipsPan = findViewById(R.id.tips_pan);
        seekLeftArrow = (ImageView) findViewById(R.id.seek_direction_left);
        seekNowTime = (TextView) findViewById(R.id.seek_view_now_time);
        seekRightArrow = (ImageView) findViewById(R.id.seek_direction_right);
        volumeSinkView = (VolumeSinkView) findViewById(R.id.volume_pan);
        monitorDirectionView = (MonitorDirectionView) findViewById(R.id.monitor_direction);

        volumeTipLayout = (LinearLayout) findViewById(R.id.volume_tip);
        volumeTipImage = (ImageView) findViewById(R.id.volume_tip_img);
        volumeTipText = (TextView) findViewById(R.id.volume_tip_text);

        standByButton = (ImageView) findViewById(R.id.stand_by_button);
        standByButton.setOnClickListener(clickListener);
        findViewById(R.id.menu_shutdown).setOnClickListener(clickListener);

        standByAnimation = AnimationUtils.loadAnimation(this, R.anim.stand_by_breath);
    }

    /**
     * Binds the sub menus and collects them in submenuViews. The order they are added in fixes the
     * index selectMenu uses for each menu: 0 volume, 1 quality, 2 aspect, 3 input mode, 4
     * episodes, 5 display. Changing the order breaks that mapping.
     */
    private void bindVolumeViews()
    {
        qingLayout = (LinearLayout) findViewById(R.id.qing);
        superHdText = (TextView) findViewById(R.id.chaoqing_text);
        hdText = (TextView) findViewById(R.id.gaoqing_text);
        sdText = (TextView) findViewById(R.id.biaoqing_text);
        qualityViews.add(superHdText);
        qualityViews.add(hdText);
        qualityViews.add(sdText);
        superHdText.setOnClickListener(clickListener);
        hdText.setOnClickListener(clickListener);
        sdText.setOnClickListener(clickListener);
        volumeControlBottom = (LinearLayout) findViewById(R.id.volume_control_bottom);
        volumeImage = (ImageView) findViewById(R.id.volume_img);
        volumeImage.setOnClickListener(clickListener);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
        // Volume uses a 0 to 100 scale. The tip and button icons switch at exactly 0 and 100.
        volumeSeekBar.setMax(100);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                volumeTipLayout.setVisibility(View.GONE);
                // The volume is sent to the device only when the drag ends, not on every change in
                // progress.
                remoteControlManager.setVolume(seekBar.getProgress());
                hideAllSubmenus();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                volumeTipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                volumeTipText.setText(CommonUtil.buildNumberSpannable(SkyTvMonitor.this, progress));
                DebugLog.info("progress :" + progress);
                // fromUser is not checked, so currentVolume follows the bar even when the code
                // calls setProgress itself.
                currentVolume = progress;
                Log.v("voltag", "set cur volume = " + currentVolume);
                if (progress == 0) {
                    volumeImage.setImageResource(R.drawable.sound_off);
                    volumeTipImage.setImageResource(R.drawable.volume_mute);
                } else if (progress == 100) {
                    volumeImage.setImageResource(R.drawable.sound_on);
                    volumeTipImage.setImageResource(R.drawable.volume_max);
                } else {
                    volumeImage.setImageResource(R.drawable.sound_on);
                    volumeTipImage.setImageResource(R.drawable.volume_middle);
                }
            }
        });

        displayModesLayout = (LinearLayout) findViewById(R.id.display_modes);
        display169Text = (TextView) findViewById(R.id.display_169);
        display43Text = (TextView) findViewById(R.id.display_43);
        displayOriginText = (TextView) findViewById(R.id.display_origin);
        display169Text.setOnClickListener(clickListener);
        display43Text.setOnClickListener(clickListener);
        displayOriginText.setOnClickListener(clickListener);
        displayModeViews.add(display169Text);
        displayModeViews.add(display43Text);
        displayModeViews.add(displayOriginText);

        mouseModeView = (TextView) findViewById(R.id.mode_mouse);
        mouseModeView.setOnClickListener(clickListener);

        gravityModeView = (TextView) findViewById(R.id.mode_gravity_sensor);
        gravityModeView.setOnClickListener(clickListener);

        monitorModeView = (TextView) findViewById(R.id.mode_monitor);
        monitorModeView.setOnClickListener(clickListener);

        gestureModeView = (TextView) findViewById(R.id.mode_gesture);
        gestureModeView.setOnClickListener(clickListener);

        findViewById(R.id.app_mode_back).setOnClickListener(clickListener);

        segmentView = (SegmentView) findViewById(R.id.layoutSegment);
        // episode grid with 4 columns
        segmentView.setNumColumns(4);

        displaySubmenu = (LinearLayout) findViewById(R.id.submenu_display);

        submenuViews.add(volumeControlBottom);
        submenuViews.add(qingLayout);
        submenuViews.add(displayModesLayout);
        submenuViews.add(findViewById(R.id.mode_style));
        submenuViews.add(segmentView);
        submenuViews.add(displaySubmenu);
    }

    /**
     * Opens the resource URL in WebActivity with a source name taken from the URL; the search
     * label is used when no name is found.
     */
    private void openWebSearch(String url)
    {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", "DongleMonitor");
        intent.putExtra("rsName", CommonUtil.resolveSourceName(this, url, getString(R.string.search)));
        startActivity(intent);
    }

    /**
     * Binds the bottom menu and fills menuItems. Only menus added to that list get their
     * background set by updateMenuItems and hideAllSubmenus.
     */
    private void bindMenuViews()
    {
        horizonScrollMenu = (LinearLayout) findViewById(R.id.horizon_scroll_menu);
        volumeMenu = (TextView) findViewById(R.id.menu_volume);
        volumeMenu.setOnClickListener(clickListener);
        sourceMenu = (TextView) findViewById(R.id.menu_source);
        sourceMenu.setOnClickListener(clickListener);
        resolutionMenu = (TextView) findViewById(R.id.menu_resolution);
        resolutionMenu.setOnClickListener(clickListener);
        controlStopMenu = (TextView) findViewById(R.id.menu_control_stop);
        controlStopMenu.setOnClickListener(clickListener);
        sleepMenu = (TextView) findViewById(R.id.menu_sleep);
        sleepMenu.setOnClickListener(clickListener);
        displayScaleMenu = (TextView) findViewById(R.id.menu_display_scale);
        displayScaleMenu.setOnClickListener(clickListener);

        modeMenu = (TextView) findViewById(R.id.menu_mode);
        modeMenu.setOnClickListener(clickListener);

        displayMenu = (TextView) findViewById(R.id.menu_display);
        displayMenu.setOnClickListener(clickListener);
        displayMenu.setText("显示");

        findViewById(R.id.menu_speech).setOnClickListener(clickListener);

        menuItems.add(new MenuItem(volumeMenu, false));
        menuItems.add(new MenuItem(sourceMenu, false));
        menuItems.add(new MenuItem((TextView) findViewById(R.id.menu_speech), false));
        menuItems.add(new MenuItem(resolutionMenu, false));
        menuItems.add(new MenuItem(displayMenu, false));
        menuItems.add(new MenuItem(controlStopMenu, false));
        menuItems.add(new MenuItem(sleepMenu, false));
        menuItems.add(new MenuItem(displayScaleMenu, false));
        menuItems.add(new MenuItem(modeMenu, false));
    }

    /**
     * Binds the title bar. The title starts as the remote label until play data brings a resource
     * name.
     */
    private void bindTitleViews()
    {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(clickListener);

        titleBar = (RelativeLayout) findViewById(R.id.tittle_bar);
        titleText = (TextView) findViewById(R.id.tittle_text);
        titleText.setText(getResources().getString(R.string.remote_text));
    }

    /**
     * Puts the touch handler on shuttleView and connects the control seek bar to seekBarListener
     * and seekHandler. Both time labels start at 0.
     */
    private void bindPlayViews()
    {
        playPan = findViewById(R.id.play_pan);
        playControl = (ImageView) findViewById(R.id.play_control);
        playControl.setOnClickListener(clickListener);
        shuttleView = findViewById(R.id.shuttle_monitor);
        shuttleView.setOnTouchListener(new MyOnTouchListener(this));
        seekPan = findViewById(R.id.seek_pan);
        controlSeekBar = (SeekBar) findViewById(R.id.control_seekBar);
        controlSeekBar.setOnSeekBarChangeListener(seekBarListener);
        seekHandler.setSeekBar(controlSeekBar);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        this.currentTimeText.getPaint().descent();
        currentTimeText.setText(CommonUtil.formatSecondsHms(0));
        allTimeText = (TextView) findViewById(R.id.all_time);
        setTotalTimeText(0);
    }

    /**
     * Maps a menu id to the index of its sub menu in submenuViews. Ids without a case, such as the
     * speech menu, do nothing.
     */
    private void selectMenu(int meuId)
    {
        switch (meuId) {
        case R.id.menu_volume:
            toggleSubmenu(meuId, 0);
            break;
        case R.id.menu_source:
            toggleSubmenu(meuId, 4);
            break;
        case R.id.menu_resolution:
            toggleSubmenu(meuId, 1);
            break;
        case R.id.menu_mode:
            toggleSubmenu(meuId, 3);
            break;
        case R.id.menu_display_scale:
            toggleSubmenu(meuId, 2);
            break;
        case R.id.menu_display:
            toggleSubmenu(meuId, 5);
            break;
        default:
            break;
        }
    }

    /**
     * Opens or closes the chosen sub menu and closes all the others. Opening hides the seek panel
     * and top key row and highlights the menu. Closing shows the top row again in MONITOR mode and
     * clears highlights. Example: with volume open, a tap on resolution sets index 1 VISIBLE and
     * index 0 GONE.
     */
    private void toggleSubmenu(int menuId, int index)
    {
        for (int i = 0; i < submenuViews.size(); i++) {
            // index is the position of the menu's sub menu in submenuViews
            if (index == i) {
                if (submenuViews.get(i).getVisibility() == View.GONE) {
                    submenuViews.get(i).setVisibility(View.VISIBLE);
                    seekPan.setVisibility(View.GONE);
                    findViewById(R.id.menu_top).setVisibility(View.GONE);
                    updateMenuItems(menuId, true);
                } else if (submenuViews.get(i).getVisibility() == View.VISIBLE) {
                    submenuViews.get(i).setVisibility(View.GONE);
                    if (optionMode == OptionMode.MONITOR) {
                        findViewById(R.id.menu_top).setVisibility(View.VISIBLE);
                    }
                    updateMenuItems(menuId, false);
                }
            } else {
                submenuViews.get(i).setVisibility(View.GONE);
            }
        }

        if (!isSubmenuVisible() && totalTime != 0) {
            fadeInSeekPanel();
        }
    }

    /**
     * Passes the choice to every item, so at most one menu ends up highlighted. With isSelected
     * false, all highlights are cleared.
     */
    public void updateMenuItems(int selectedId, boolean isSelected)
    {
        for (MenuItem mi : menuItems) {
            mi.applyHighlight(selectedId, isSelected);
        }
    }

    /**
     * Closes every sub menu and shows the top key row again in MONITOR mode. It fades the seek
     * panel in when a duration is known and the panel is hidden, and clears all menu highlights.
     */
    private void hideAllSubmenus()
    {
        for (View v : submenuViews) {
            v.setVisibility(View.GONE);
        }
        if (optionMode == OptionMode.MONITOR) {
            findViewById(R.id.menu_top).setVisibility(View.VISIBLE);
        }

        if (!isSubmenuVisible() && totalTime != 0 && seekPan.getVisibility() != View.VISIBLE) {
            fadeInSeekPanel();
        }
        for (MenuItem mi : menuItems) {
            mi.clearHighlight();
        }
    }

    /**
     * True as soon as any sub menu in submenuViews is VISIBLE.
     */
    private boolean isSubmenuVisible()
    {
        for (View v : submenuViews) {
            if (v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDismissed()
    {
    }

    private void initUnused()
    {
    }

    /**
     * Shows a volume read from the device on the bar, the sink view and the mute icon; 0 counts as
     * muted.
     */
    private void setVolumeUi(int volume)
    {
        currentVolume = volume;
        volumeSeekBar.setProgress(currentVolume);
        volumeSinkView.setVolume(currentVolume);
        if (currentVolume == 0) {
            muted = true;
            updateMuteIcon();
        } else {
            muted = false;
            updateMuteIcon();
        }
    }

    /**
     * Used by volume drags. It always stores the value, but only a value in 0..100 goes to the
     * running VolumeThread and updates the UI. The callers clamp beforehand, so that range
     * normally holds.
     */
    private void setVolumeClamped(int volume)
    {
        currentVolume = volume;
        if (currentVolume >= 0 && currentVolume <= 100) {
            if (volumeThread != null) {
                volumeThread.setTargetVolume(currentVolume);
            }
            volumeSeekBar.setProgress(currentVolume);
            volumeSinkView.setVolume(currentVolume);
            if (currentVolume == 0) {
                muted = true;
                updateMuteIcon();
            } else {
                muted = false;
                updateMuteIcon();
            }
        }
    }

    /**
     * Releases the managers and the HTTP client, removes the info listener by its class key and
     * unregisters the disconnect receiver. It then stops any volume thread and closes an open
     * voice dialog before super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        systemManager.destory();
        pictureList.stopSlide();
        photoLoader.release();
        mediaManager.destory();
        remoteControlManager.destory();
        if (httpClient != null) {
            httpClient.destroy();
        }
        deviceController.removeInfoListener(SkyTvMonitor.class);
        SkyBroadcast.unregister(context, disconnectReceiver);
        if (volumeThread != null) {
            volumeThread.stopThread();
            volumeThread = null;
        }
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.dismiss();
        }
        super.onDestroy();
    }

    private String buildPictureUrl(String path, String host)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(host).append(":" + app.getServerPort() + "/p?path=").append(path)
                .append("&type=image");
        return buffer.toString();
    }

    /**
     * After the normal back handling, it plays a slide-out transition.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    /**
     * Starts a screenshot in one of three ways, chosen by deviceType. TVPiTV sends a query whose
     * reply holds the image path. skydgtv loads an image URL built from routerIp directly, with no
     * timeout. AndroidTVNew sends a command whose reply comes through infoListener as
     * SKY_COMMAND_SCREENSHOT. Other types do nothing, and each path replaces any open dialog with
     * a new one.
     */
    private void takeScreenShot()
    {
        LogUtil.print("ss", "handleScreenShot");
        if (deviceType.equals("TVPiTV")) {
            if (screenShotDialog != null) {
                screenShotDialog.dismiss();
                screenShotDialog = null;
            }
            screenShotDialog = new ScreenShotDialog(this, R.style.screen_dialog_style);
            screenShotDialog.showWithAnimation();
            // Any earlier timer is cancelled so that only one failure timeout is pending at a
            // time.
            if (screenShotTimer != null) {
                screenShotTimer.cancel();
            }
            // 15秒无数据，展示截屏失败
            screenShotTimer = TimerUtil.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The timer task runs on the timer's own thread, so the failure view is posted
                    // to uiHandler.
                    uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            screenShotDialog.showFailure();
                            Log.i("FAILSCREEN", "截屏失败");
                        }
                    });
                }
            }, 15000);
            systemManager.screenShot(new SRTAPIManagerBase.OnQueryListener()
            {
                @Override
                public void onReceive(String cmd, String value)
                {
                    // The reply cancels the timeout before loading, so a late timer cannot replace
                    // a shown image with the failure view.
                    if (screenShotTimer != null) {
                        screenShotTimer.cancel();
                    }
                    showScreenShot(value);
                }
            });
        } else if (deviceType.equals("skydgtv")) {
            String screenUrl = HostConfig.url("http://" + routerIp + "/cgi-bin/json_screenshot_api.cgi");
            if (screenShotDialog != null) {
                screenShotDialog.dismiss();
                screenShotDialog = null;
            }
            screenShotDialog = new ScreenShotDialog(this, R.style.screen_dialog_style);
            screenShotDialog.showWithAnimation();
            screenShotDialog.loadImage(screenUrl);
        } else if (deviceType.equals("AndroidTVNew")) {
            if (screenShotDialog != null) {
                screenShotDialog.dismiss();
                screenShotDialog = null;
            }
            screenShotDialog = new ScreenShotDialog(this, R.style.screen_dialog_style);
            screenShotDialog.showWithAnimation();
            if (screenShotTimer != null) {
                screenShotTimer.cancel();
            }
            // 15秒无数据，展示截屏失败
            screenShotTimer = TimerUtil.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            screenShotDialog.showFailure();
                            Log.i("FAILSCREEN", "截屏失败");
                        }
                    });
                }
            }, 15000);
            // The result of this command comes back through infoListener, not through a callback
            // here.
            systemManager.screenShotForCoocaa5();
        }
    }

    /**
     * Reads the path field from the JSON reply and loads it into the dialog. A reply without that
     * field is only printed.
     */
    private void showScreenShot(String value)
    {
        try {
            String imageUrl = new JSONObject(value).getString("path");
            screenShotDialog.loadImage(imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the gravitySensor field for accelerometer updates at game rate. Mouse, gesture and
     * monitor modes unregister it again.
     */
    private void registerGravitySensor()
    {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(gravitySensor, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Mouse mode stops sensor updates, hides the top key row and keeps the touch area visible.
     * Unlike gesture and monitor mode, it saves no preference.
     */
    private void enableMouseMode()
    {
        if (gravitySensor != null) {
            sensorManager.unregisterListener(gravitySensor);
        }
        findViewById(R.id.menu_top).setVisibility(View.GONE);
        shuttleView.setVisibility(View.VISIBLE);
        hideAllSubmenus();
    }

    /**
     * Deselects all four mode labels, then selects and activates the one for optionMode. GRAVITY
     * also closes the sub menus and opens TvGravity.
     */
    private void applyOptionMode()
    {
        mouseModeView.setSelected(false);
        gravityModeView.setSelected(false);
        monitorModeView.setSelected(false);
        gestureModeView.setSelected(false);
        switch (optionMode) {
        case MOUSE:
            mouseModeView.setSelected(true);
            enableMouseMode();
            break;
        case MONITOR:
            monitorModeView.setSelected(true);
            enableMonitorMode();
            break;
        case GESTURE:
            gestureModeView.setSelected(true);
            enableGestureMode();
            break;
        case GRAVITY:
            gravityModeView.setSelected(true);
            registerGravitySensor();
            hideAllSubmenus();
            startActivity(new Intent(this, TvGravity.class));
            break;
        default:
            break;
        }
    }

    /**
     * Gesture mode hides the top key row and saves "gesture", which restoreMode reads back as
     * GESTURE.
     */
    private void enableGestureMode()
    {
        if (gravitySensor != null) {
            sensorManager.unregisterListener(gravitySensor);
        }
        findViewById(R.id.menu_top).setVisibility(View.GONE);
        shuttleView.setVisibility(View.VISIBLE);
        PreferencesUtil.getInstance(this).putString("key_monitor_mode", "gesture");
        hideAllSubmenus();
    }

    /**
     * Monitor mode shows the top key row and the direction view and saves "keypress", which
     * restoreMode reads back as MONITOR.
     */
    private void enableMonitorMode()
    {
        if (gravitySensor != null) {
            sensorManager.unregisterListener(gravitySensor);
        }
        findViewById(R.id.menu_top).setVisibility(View.VISIBLE);
        monitorDirectionView.setVisibility(View.VISIBLE);
        shuttleView.setVisibility(View.VISIBLE);
        PreferencesUtil.getInstance(this).putString("key_monitor_mode", "keypress");
        hideAllSubmenus();
    }

    /**
     * Clears menus and panels tied to playing content, because after waking the device no content
     * is assumed until new play data arrives.
     */
    private void resetMenusForWake()
    {
        for (View v : submenuViews) {
            v.setVisibility(View.GONE);
        }
        resolutionMenu.setVisibility(View.GONE);
        sourceMenu.setVisibility(View.GONE);
        fadeOutSeekPanel();
        controlStopMenu.setVisibility(View.GONE);
        infoButton.setVisibility(View.INVISIBLE);
        queryVolume();
    }

    /**
     * Only sends the toggle command. The button icon changes when later play data reports
     * isPausing.
     */
    private void togglePlayPause()
    {
        remoteControlManager.setPlayOrPause();
    }

    /**
     * Shows the stop icon unless pausing is true; the playing flag is not used here.
     */
    private void updatePlayButton()
    {
        if (!pausing) {
            playControl.setImageResource(R.drawable.stop);
        } else {
            playControl.setImageResource(R.drawable.play);
        }
    }

    /**
     * Flips muted only when a device is present and the volume is above 0. The mute command is
     * sent only when SRTDEVersion.isNewVersion() is true; otherwise only the icon changes.
     */
    private void toggleMute()
    {
        if (deviceController.getCurrentDevice() != null) {
            if (currentVolume == 0) {
                LogUtil.warn("muteOrRemute() failed because cur volume == 0");
            } else {
                if (muted) {
                    muted = false;
                    if (SRTDEVersion.isNewVersion()) {
                        remoteControlManager.setVoiceMute(false);
                    }
                } else {
                    muted = true;
                    if (SRTDEVersion.isNewVersion()) {
                        remoteControlManager.setVoiceMute(true);
                    }
                }

                updateMuteIcon();
                ClickAgent.clickRemoteFunction("静音控制");
            }
        }
    }

    /**
     * Selects the view whose id matches and deselects all others in the list.
     */
    private void highlightSelected(int selectedId, List<TextView> views)
    {
        for (TextView view : views) {
            if (selectedId == view.getId()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Shows a centred custom toast. tipType 0 is for the slide show and 1 for auto push, start
     * picks the start or stop text, and each also logs a hit.
     */
    private void showPictureTip(int tipType, boolean start)
    {
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.picture_control_tips, null);
        TextView tx = (TextView) view.findViewById(R.id.text_tips);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        switch (tipType) {
        case 0:// slide show
            if (start) {
                tx.setText(R.string.slide_start);
            } else {
                tx.setText(R.string.slide_stop);
            }
            LogSubmitUtil.submitHit(2, String.valueOf(8), 1);
            break;
        case 1:// auto push
            if (start) {
                tx.setText(R.string.auto_push_start);
            } else {
                tx.setText(R.string.auto_push_stop);
            }
            LogSubmitUtil.submitHit(2, String.valueOf(7), 1);
            break;
        default:
            break;
        }
        toast.show();
    }

    /**
     * Hides the volume and seek feedback shown during a drag; called on release and when a
     * screenshot swipe fires.
     */
    private void hideVolumePanels()
    {
        volumeView.setVisibility(View.GONE);
        seekView.setVisibility(View.GONE);
        volumeSinkView.setVisibility(View.GONE);
    }

    private void showVolumePanel()
    {
        volumeView.setVisibility(View.VISIBLE);
        volumeSinkView.setVisibility(View.VISIBLE);
    }

    private void showSeekPanel()
    {
        seekView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the slide button label from whether the slide show is running.
     */
    protected void setAutoPlayText(boolean isStart)
    {
        if (isStart) {
            slideButton.setText("取消播放");
        } else {
            slideButton.setText("自动播放");
        }
    }

    /**
     * Reads the displayMode object from play data. For {"current":"DISPLAY_43","DISPLAY_43":"L"},
     * currentDisplayMode becomes DISPLAY_43 and both keys, current included, go into
     * displayModeMap. A missing object or missing current key hides the aspect menu.
     */
    private void handleDisplayMode(String response)
    {
        try {
            JSONObject dm = new JSONObject(response).getJSONObject("displayMode");
            DebugLog.info(dm.toString());
            Iterator iterator = dm.keys();
            currentDisplayMode = dm.getString("current");
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                if (dm.get(key) != null) {
                    displayModeMap.put(key, dm.get(key).toString());
                }
            }

            if (displayModeMap.size() > 0) {
                displayScaleMenu.setVisibility(View.VISIBLE);
                updateDisplayButtons();
                selectDisplayButton();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            displayScaleMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the aspect buttons whose key is in displayModeMap, tagging each with its key for
     * selectDisplayButton. The 4:3 and origin buttons show the device's label, while 16:9 always
     * shows a fixed string resource.
     */
    private void updateDisplayButtons()
    {
        if (displayModeMap.containsKey("DISPLAY_43")) {
            display43Text.setTag("DISPLAY_43");
            display43Text.setText(displayModeMap.get("DISPLAY_43"));
            display43Text.setVisibility(View.VISIBLE);
        } else {
            display43Text.setVisibility(View.GONE);
        }

        if (displayModeMap.containsKey("DISPLAY_169")) {
            display169Text.setTag("DISPLAY_169");
            display169Text.setText(R.string.full_screen);
            display169Text.setVisibility(View.VISIBLE);
        } else {
            display169Text.setVisibility(View.GONE);
        }

        if (displayModeMap.containsKey("DISPLAY_ORIGIN")) {
            displayOriginText.setTag("DISPLAY_ORIGIN");
            displayOriginText.setText(displayModeMap.get("DISPLAY_ORIGIN"));
            displayOriginText.setVisibility(View.VISIBLE);
        } else {
            displayOriginText.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the button whose tag equals currentDisplayMode. A button that was never tagged never
     * matches.
     */
    private void selectDisplayButton()
    {
        for (TextView tv : displayModeViews) {
            if (currentDisplayMode.equals(tv.getTag())) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }
    }

    /**
     * Returns false for an empty URL or one that contains any of four fixed substrings, and true
     * otherwise.
     */
    private boolean isPlayableUrl(String url)
    {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("voole") || url.contains("type=video") || url.contains("type=audio")
                || url.contains("192.168.49")) {
            return false;
        }
        return true;
    }

    /**
     * Muted or volume 0 shows the off icons, 100 shows the max icon, and anything else shows the
     * middle icon.
     */
    private void updateMuteIcon()
    {
        if (muted || currentVolume == 0) {
            volumeImage.setImageResource(R.drawable.sound_off);
            volumeTipImage.setImageResource(R.drawable.volume_mute);
        } else {
            if (currentVolume == 100) {
                volumeImage.setImageResource(R.drawable.sound_on);
                volumeTipImage.setImageResource(R.drawable.volume_max);
            } else {
                volumeImage.setImageResource(R.drawable.sound_on);
                volumeTipImage.setImageResource(R.drawable.volume_middle);
            }
        }
    }

    /**
     * Audio layout: play panel and volume and stop menus, no aspect menu, then the device-specific
     * adjustments.
     */
    private void showMusicLayout()
    {
        playPan.setVisibility(View.VISIBLE);
        picturePan.setVisibility(View.GONE);
        horizonScrollMenu.setVisibility(View.VISIBLE);
        volumeMenu.setVisibility(View.VISIBLE);
        displayScaleMenu.setVisibility(View.GONE);
        controlStopMenu.setVisibility(View.VISIBLE);
        applyDeviceLayout();
    }

    /**
     * Video layout: play panel, fade-in of the seek panel if hidden, and volume, source and stop
     * menus, then the device-specific adjustments.
     */
    private void showVideoLayout()
    {
        playPan.setVisibility(View.VISIBLE);
        picturePan.setVisibility(View.GONE);
        if (seekPan.getVisibility() != View.VISIBLE) {
            fadeInSeekPanel();
        }
        horizonScrollMenu.setVisibility(View.VISIBLE);
        volumeMenu.setVisibility(View.VISIBLE);
        sourceMenu.setVisibility(View.VISIBLE);
        controlStopMenu.setVisibility(View.VISIBLE);
        applyDeviceLayout();
    }

    /**
     * Live layout has no seek panel or quality menu. The sleep entry depends on supported.
     * updateTitleAndClicks also calls it for live content.
     */
    private void showLiveLayout()
    {
        horizonScrollMenu.setVisibility(View.VISIBLE);
        volumeMenu.setVisibility(View.VISIBLE);
        if (supported) {
            sleepMenu.setVisibility(View.VISIBLE);
        } else {
            sleepMenu.setVisibility(View.GONE);
        }
        playPan.setVisibility(View.VISIBLE);
        picturePan.setVisibility(View.GONE);
        seekPan.setVisibility(View.GONE);
        resolutionMenu.setVisibility(View.GONE);
        controlStopMenu.setVisibility(View.VISIBLE);
        applyDeviceLayout();
    }

    /**
     * PPT layout: no seek panel, the info button hidden, and the sleep entry shown only when
     * supported.
     */
    private void showPptLayout()
    {
        horizonScrollMenu.setVisibility(View.VISIBLE);
        volumeMenu.setVisibility(View.VISIBLE);
        if (supported) {
            sleepMenu.setVisibility(View.VISIBLE);
        } else {
            sleepMenu.setVisibility(View.GONE);
        }
        playPan.setVisibility(View.VISIBLE);
        picturePan.setVisibility(View.GONE);
        seekPan.setVisibility(View.GONE);
        infoButton.setVisibility(View.INVISIBLE);
        controlStopMenu.setVisibility(View.VISIBLE);
        applyDeviceLayout();
    }

    /**
     * Image layout replaces the play panel and scroll menu with the picture panel. The volume menu
     * ends up hidden.
     */
    private void showImageLayout()
    {
        horizonScrollMenu.setVisibility(View.GONE);
        volumeMenu.setVisibility(View.VISIBLE);
        if (supported) {
            sleepMenu.setVisibility(View.VISIBLE);
        } else {
            sleepMenu.setVisibility(View.GONE);
        }
        volumeMenu.setVisibility(View.GONE);
        displayScaleMenu.setVisibility(View.GONE);
        playPan.setVisibility(View.GONE);
        picturePan.setVisibility(View.VISIBLE);
        seekPan.setVisibility(View.GONE);
        controlStopMenu.setVisibility(View.VISIBLE);
        applyDeviceLayout();
    }

    /**
     * Android-app layout: only the scroll menu and the volume and mode menus are turned on here.
     */
    private void showAudioLayout()
    {
        horizonScrollMenu.setVisibility(View.VISIBLE);
        volumeMenu.setVisibility(View.VISIBLE);
        modeMenu.setVisibility(View.VISIBLE);
        applyDeviceLayout();
    }

    /**
     * Shows the standby layout and its animation and hides the scroll menu and info button.
     */
    private void showStandbyLayout()
    {
        horizonScrollMenu.setVisibility(View.GONE);
        infoButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.stand_by_layout).setVisibility(View.VISIBLE);
        updateStandbyAnimation();
        applyDeviceLayout();
    }

    /**
     * Hides the shutdown menu for one device model read from MonitorCache; nothing here shows it
     * again for that model.
     */
    private void checkDeviceModel()
    {
        String model = (String) MonitorCache.getINSTANCE().get("KEY_DEVICE_MODEL");
        if (model != null && model.equals("SKY_CFG_TV_ENUM_PRODUCT_MODEL_RTD1195")) {
            findViewById(R.id.menu_shutdown).setVisibility(View.GONE);
        }
    }

    /**
     * Layout when nothing is playing: every content-specific menu and panel is hidden, and only
     * the play panel, volume and (if supported) sleep remain.
     */
    private void showEmptyLayout()
    {
        resolutionMenu.setVisibility(View.GONE);
        sourceMenu.setVisibility(View.GONE);
        displayScaleMenu.setVisibility(View.GONE);
        displayMenu.setVisibility(View.GONE);
        controlStopMenu.setVisibility(View.GONE);
        picturePan.setVisibility(View.GONE);
        seekPan.setVisibility(View.GONE);
        infoButton.setVisibility(View.INVISIBLE);
        playPan.setVisibility(View.VISIBLE);
        horizonScrollMenu.setVisibility(View.VISIBLE);
        volumeMenu.setVisibility(View.VISIBLE);
        if (supported) {
            sleepMenu.setVisibility(View.VISIBLE);
        } else {
            sleepMenu.setVisibility(View.GONE);
        }
        applyDeviceLayout();
    }

    /**
     * Layout for type 99: content menus and panels are hidden and every child of the sub_menu
     * container is closed.
     */
    private void showPictureLayout()
    {
        resolutionMenu.setVisibility(View.GONE);
        sourceMenu.setVisibility(View.GONE);
        displayScaleMenu.setVisibility(View.GONE);
        picturePan.setVisibility(View.GONE);
        seekPan.setVisibility(View.GONE);
        infoButton.setVisibility(View.INVISIBLE);
        playPan.setVisibility(View.VISIBLE);
        horizonScrollMenu.setVisibility(View.VISIBLE);
        volumeMenu.setVisibility(View.VISIBLE);
        hideSubMenus();
        applyDeviceLayout();
    }

    /**
     * Sets the first menu visibility for each device type, once, from onCreate. applyDeviceLayout
     * applies similar rules again on every layout change. Types without a case change nothing.
     */
    private void setupMenuByProduct()
    {
        horizonScrollMenu.setVisibility(View.VISIBLE);
        switch (deviceType) {
        case "skytv":
        case "linuxTV":
        case "skycast":
        case "TVPiTV":
            volumeMenu.setVisibility(View.VISIBLE);
            findViewById(R.id.menu_mode).setVisibility(View.GONE);
            findViewById(R.id.menu_sleep).setVisibility(View.GONE);
            findViewById(R.id.menu_shutdown).setVisibility(View.GONE);
            break;
        case "thirdPartTV":
        case "androidTV":
            volumeMenu.setVisibility(View.VISIBLE);
            findViewById(R.id.menu_speech).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_shutdown).setVisibility(View.VISIBLE);
            break;
        case "skydgtv":
        case "AndroidTVNew":
            volumeMenu.setVisibility(View.VISIBLE);
            findViewById(R.id.menu_speech).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_shutdown).setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    // adjusts menus and panels to the connected device type
    private void applyDeviceLayout()
    {
        switch (deviceType) {
        case "skytv":
        case "linuxTV":
            sourceMenu.setVisibility(View.GONE);
            // falls through
        case "skycast":
        case "TVPiTV":
            findViewById(R.id.menu_mode).setVisibility(View.GONE);
            findViewById(R.id.menu_shutdown).setVisibility(View.GONE);
            findViewById(R.id.menu_speech).setVisibility(View.GONE);
            findViewById(R.id.menu_top).setVisibility(View.GONE);
            // These device types force GESTURE mode on every layout change, whatever mode was
            // chosen before.
            optionMode = OptionMode.GESTURE;
            monitorDirectionView.setVisibility(View.VISIBLE);
            shuttleView.setVisibility(View.VISIBLE);
            if (resourceType == RESOURCE_TYPE_REMOTE) {
                // The dongle guide shows only once; the key_monitor_dongle_guide flag is set to
                // false after the first showing.
                if (PreferencesUtil.getInstance(this).getBooleanOrDefault("key_monitor_dongle_guide", true)) {
                    playPan.setVisibility(View.GONE);
                    showGuideDongle();
                    PreferencesUtil.getInstance(this).putBoolean("key_monitor_dongle_guide", false);
                } else {
                    playPan.setVisibility(View.GONE);
                    tipsPan.setVisibility(View.VISIBLE);
                }
            } else if (PreferencesUtil.getInstance(this).getBooleanOrDefault("key_monitor_dongle_guide", true)) {
                // The play panel is left alone for images, whose layout uses the picture panel
                // instead.
                if (resourceType != RESOURCE_TYPE_IMAGE) {
                    playPan.setVisibility(View.VISIBLE);
                }
                showGuideDongle();
                PreferencesUtil.getInstance(this).putBoolean("key_monitor_dongle_guide", false);
            } else {
                if (resourceType != RESOURCE_TYPE_IMAGE) {
                    playPan.setVisibility(View.VISIBLE);
                }
                tipsPan.setVisibility(View.GONE);
            }
            sleepMenu.setVisibility(View.GONE);
            findViewById(R.id.pic_shut_down).setVisibility(View.GONE);
            findViewById(R.id.pic_shut_down_deep).setVisibility(View.GONE);
            findViewById(R.id.menu_speech).setVisibility(View.GONE);
            break;
        case "thirdPartTV":
        case "androidTV":
            findViewById(R.id.menu_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_shutdown).setVisibility(View.VISIBLE);
            sleepMenu.setVisibility(View.GONE);
            if (resourceType != RESOURCE_TYPE_IMAGE) {
                playPan.setVisibility(View.VISIBLE);
            }
            tipsPan.setVisibility(View.GONE);
            findViewById(R.id.pic_shut_down).setVisibility(View.GONE);
            findViewById(R.id.pic_shut_down_deep).setVisibility(View.VISIBLE);
            controlStopMenu.setVisibility(View.GONE);
            findViewById(R.id.menu_speech).setVisibility(View.VISIBLE);
            break;
        case "skydgtv":
        case "AndroidTVNew":
            findViewById(R.id.menu_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_shutdown).setVisibility(View.VISIBLE);
            if (supported) {
                sleepMenu.setVisibility(View.VISIBLE);
                findViewById(R.id.pic_shut_down).setVisibility(View.VISIBLE);
            } else {
                sleepMenu.setVisibility(View.GONE);
                findViewById(R.id.pic_shut_down).setVisibility(View.GONE);
            }
            if (resourceType != RESOURCE_TYPE_IMAGE) {
                playPan.setVisibility(View.VISIBLE);
            }
            tipsPan.setVisibility(View.GONE);
            findViewById(R.id.pic_shut_down_deep).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_speech).setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Plain remote layout. Unlike the other layout methods, it does not call applyDeviceLayout.
     */
    private void showRemoteLayout()
    {
        playPan.setVisibility(View.VISIBLE);
        picturePan.setVisibility(View.GONE);
        seekPan.setVisibility(View.GONE);
        volumeMenu.setVisibility(View.VISIBLE);
        sourceMenu.setVisibility(View.GONE);
        hideSubMenus();
    }

    /**
     * Hides every child of the sub_menu container directly. Unlike hideAllSubmenus, it leaves menu
     * highlights and the seek panel alone.
     */
    private void hideSubMenus()
    {
        ViewGroup subMenuGroup = (ViewGroup) findViewById(R.id.sub_menu);
        for (int i = 0; i < subMenuGroup.getChildCount(); i++) {
            subMenuGroup.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * When connected, it logs an entry event for each content type. With nothing playing, it
     * restores the remote title and hides the standby layout, and live content also gets
     * showLiveLayout here. When disconnected, it hides the quality panel, the picture panel and
     * the info button.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void updateTitleAndClicks()
    {
        if (deviceController.isDeviceConnected()) {
            switch (resourceType) {
            case RESOURCE_TYPE_REMOTE:
                titleText.setText(getResources().getString(R.string.remote_text));
                if (findViewById(R.id.stand_by_layout).getVisibility() != View.GONE) {
                    findViewById(R.id.stand_by_layout).setVisibility(View.GONE);
                    titleText.setText(getResources().getString(R.string.remote_text));
                }
                break;
            case RESOURCE_TYPE_VIDEO:
                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.video.toString());
                break;
            case RESOURCE_TYPE_AUDIO:
                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.music.toString());
                break;
            case RESOURCE_TYPE_IMAGE:
                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.image.toString());
                break;
            case RESOURCE_TYPE_PPT:
                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.ppt.toString());
                break;
            case RESOURCE_TYPE_LIVE:
                showLiveLayout();
                ClickAgent.clickRemoteEnter(this, ClickEnum.RemoteEnte.live.toString());
                break;
            default:
                break;
            }
        } else {
            qingLayout.setVisibility(View.GONE);
            picturePan.setVisibility(View.GONE);
            infoButton.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            layoutParams.rightMargin = getResources().getDisplayMetrics().widthPixels / 8;
            layoutParams.bottomMargin = 26;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    private void clearQualitySelection()
    {
        for (TextView tv : qualityViews) {
            tv.setSelected(false);
        }
    }

    /**
     * Two device types build the quality buttons from a JSON list in initQualityLayout. The rest
     * use the three fixed buttons, shown by updateQualityVisibility and selected from
     * currentSource. The menu background is cleared only while the panel is closed, so an open
     * panel keeps its highlight.
     */
    private void updateQualityMenu()
    {
        if (deviceType.equals("AndroidTVNew") || deviceType.equals("TVPiTV")) {
            initQualityLayout();
            return;
        }

        if (qingLayout.getVisibility() == View.GONE) {
            resolutionMenu.setBackgroundColor(0);
        }
        clearQualitySelection();
        if (sourceCount > 0) {
            updateQualityVisibility();
            if (!qualityLocked) {
                if (currentSource.equals("SOURCE_SD")) {
                    sdText.setSelected(true);
                } else if (currentSource.equals("SOURCE_HD")) {
                    hdText.setSelected(true);
                } else if (currentSource.equals("SOURCE_UD")) {
                    superHdText.setSelected(true);
                }
            }
            resolutionMenu.setVisibility(View.VISIBLE);
        } else {
            resolutionMenu.setVisibility(View.GONE);
            qingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one fixed button per known source name in sourceList. Example: "SOURCE_SD:SOURCE_HD"
     * shows SD and HD and hides UD; unknown names are ignored.
     */
    private void updateQualityVisibility()
    {
        String[] sources = sourceList.split(":");
        boolean showHD = false, showSD = false, showSuperHD = false;
        for (int i = 0; i < sources.length; i++) {
            if ("SOURCE_SD".equals(sources[i]))
                showSD = true;
            if ("SOURCE_HD".equals(sources[i]))
                showHD = true;
            if ("SOURCE_UD".equals(sources[i]))
                showSuperHD = true;
        }
        if (showSD) {
            sdText.setVisibility(View.VISIBLE);
        } else {
            sdText.setVisibility(View.GONE);
        }
        if (showHD) {
            hdText.setVisibility(View.VISIBLE);
        } else {
            hdText.setVisibility(View.GONE);
        }
        if (showSuperHD) {
            superHdText.setVisibility(View.VISIBLE);
        } else {
            superHdText.setVisibility(View.GONE);
        }
    }

    // builds the resolution sub menu from the source list sent by the device
    private void initQualityLayout()
    {
        Log.i("hq", "initQingLayout");
        if (qingLayout.getVisibility() == View.GONE) {
            findViewById(R.id.menu_resolution).setBackgroundColor(0);
        }
        // Needs at least two sources. With fewer, the menu and the panel are hidden.
        if (sourceCount > 1) {
            try {
                JSONArray sources = JSON.parseArray(sourceList);
                DebugLog.info("sources:" + sources);
                qingLayout.removeAllViews();
                int size = sources.size();
                for (int i = 0; i < size; i++) {
                    // Each element must be a string. Any other element makes the cast throw into
                    // the catch, which hides the menu.
                    String source = (String) sources.get(i);
                    TextView textView = new TextView(this);
                    textView.setTextSize(12.0f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setHeight(UtilClass.dpToPx(context, 45.0f));
                    textView.setBackgroundResource(R.drawable.btn_remote_submenu_selector);
                    if (currentSource.equals(source)) {
                        textView.setSelected(true);
                    } else {
                        textView.setSelected(false);
                    }
                    textView.setText(source);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, UtilClass.dpToPx(context, 45.0f));
                    params.weight = 1.0f;
                    params.rightMargin = UtilClass.dpToPx(context, 10.0f);
                    textView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String str = ((TextView) v).getText().toString();
                            DebugLog.info("str:" + str);
                            // The text of the tapped button is sent as the definition name, so the
                            // labels must be exactly the device's source names.
                            mediaManager.setDongleDefinition(str);
                            LogSubmitUtil.submitHit(2, str, 1);
                            ClickAgent.clickRemoteFunction(str);
                            qingLayout.setVisibility(View.GONE);
                            updateMenuItems(resolutionMenu.getId(), false);
                        }
                    });
                    qingLayout.addView(textView, params);
                }
                resolutionMenu.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                resolutionMenu.setVisibility(View.GONE);
            }
        } else {
            resolutionMenu.setVisibility(View.GONE);
            qingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the breathing animation only while the standby button and the standby layout are both
     * visible; otherwise it cancels the animation and clears it.
     */
    private void updateStandbyAnimation()
    {
        if (standByButton != null && standByButton.getVisibility() == View.VISIBLE
                && findViewById(R.id.stand_by_layout).getVisibility() == View.VISIBLE) {
            if (standByAnimation == null) {
                standByAnimation = AnimationUtils.loadAnimation(this, R.anim.stand_by_breath);
            }
            standByButton.setAnimation(standByAnimation);
            standByAnimation.start();
        } else {
            if (standByButton.getAnimation() != null) {
                standByAnimation.cancel();
            }
            standByButton.clearAnimation();
        }
    }

    /**
     * Asks the device for its volume and shows it through setVolumeUi. If volumeValue cannot be
     * read, the current value is shown again.
     */
    private void queryVolume()
    {
        systemManager.executeQueryCommand(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_VOLUME.toString(),
                new SRTAPIManagerBase.OnQueryListener()
                {
                    @Override
                    public void onReceive(String cmdName, String value)
                    {
                        DebugLog.info("cmd = " + cmdName + " value = " + value);
                        SRTUIData ui = new SRTUIData(value);
                        int volume = currentVolume;
                        try {
                            volume = ui.getInt("volumeValue");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        setVolumeUi(volume);
                    }
                });
    }

    // keeps the wake button disabled for 4 seconds after a shutdown
    private void disableStandByTemporarily()
    {
        if (findViewById(R.id.stand_by_button).isEnabled()) {
            findViewById(R.id.stand_by_button).setEnabled(false);
        }
        // The re-enable is posted through uiHandler, so it runs on the main thread even though it
        // fires later.
        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                findViewById(R.id.stand_by_button).setEnabled(true);
            }
        }, 4000L);
    }

    /**
     * Shows a seek-bar progress value as formatted time text.
     */
    private void setCurrentTimeText(int progress)
    {
        currentTimeText.setText(UtilClass.formatDuration(progress, false, false));
    }

    private void setTotalTimeText(int totalMillis)
    {
        allTimeText.setText(UtilClass.formatDuration(totalMillis, false, false));
    }

    /**
     * Creates the four Point objects once; later code only calls set on them. catchThreshold is 24
     * dp in pixels, 72 px at density 3.
     */
    public void initPoints()
    {
        startPoints[0] = new Point();
        startPoints[1] = new Point();

        currentPoints[0] = new Point();
        currentPoints[1] = new Point();

        catchThreshold = UtilClass.dpToPx(context, 24.0f);
    }

    /**
     * Ends a two-finger gesture: both flags are cleared and all four points are set back to (0,0).
     */
    private void resetCapture()
    {
        Log.i("devtag", "capture view reset");
        capturing = false;
        twoFingerStarted = false;
        startPoints[0].set(0, 0);
        startPoints[1].set(0, 0);
        this.currentPoints[0].set(0, 0);
        this.currentPoints[1].set(0, 0);
    }

    private void takeScreenShotNow()
    {
        takeScreenShot();
    }

    /**
     * Makes the panel visible first, so the 1 s alpha fade from 0 to 1 can be seen.
     */
    private void fadeInSeekPanel()
    {
        seekPan.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(seekPan, "alpha", 0.0f, 1.0f);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Uses the same negative end value as the guide fades: the panel is set GONE only when the
     * animated alpha drops below zero at the end.
     */
    private void fadeOutSeekPanel()
    {
        ObjectAnimator animator = ObjectAnimator.ofFloat(seekPan, "alpha", 1.0f, -0.00001f);
        animator.setDuration(1000);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if ((Float) animation.getAnimatedValue() < 0) {
                    seekPan.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Voice dialog callback. A final, non-empty result is sent to the device on a new thread with
     * its last character removed, so a five-character result sends four. Every call except an
     * empty final result then dismisses the dialog and replaces it with a new one.
     */
    private class GetVoice implements VoiceDialog.IGetDialogVoice
    {
        @Override
        public boolean onResult(final String text, boolean isFinalResult)
        {
            if (isFinalResult) {
                if (text.length() <= 0) {
                    return false;
                }
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String str = text.substring(0, text.length() - 1);
                        LogUtil.printMessage(str);
                        remoteControlManager.transmitVoiceText(str);
                    }
                }).start();
            }
            if (voiceDialog != null && voiceDialog.isShowing()) {
                voiceDialog.dismiss();
            }
            voiceDialog = new VoiceDialog(SkyTvMonitor.this, voiceCallback);
            return false;
        }

        @Override
        public void onCancelled()
        {
            // Replaces the dialog so the next open starts with a new one.
            voiceDialog = new VoiceDialog(SkyTvMonitor.this, voiceCallback);
        }
    }

    /**
     * Touch handler for the shuttle area. In MOUSE mode it forwards pointer motion and clicks. In
     * the other modes a short touch is a tap, a drag is locked to horizontal or vertical once it
     * leaves the touch slop, and two fingers moving down ask for a screenshot; the state in its
     * fields is reset on every release.
     */
    private class MyOnTouchListener implements View.OnTouchListener
    {
        /**
         * Counts move events in the current mouse press. Fewer than 8 on release counts as a
         * click.
         */
        private int pressTime;
        /**
         * Becomes false once a second finger touches, which switches moves to absolute touch
         * positions.
         */
        private boolean mouseDown;
        private VelocityTracker velocityTracker;
        private float downRawX;
        private float downRawY;
        /**
         * Volume and time at touch down. Drag results are computed from these plus scrollOffset,
         * not added step by step.
         */
        private int startVolume;
        private int startProgress;
        private Context context = null;
        /**
         * The constructor replaces these with the system touch slop and its square, for example 16
         * px and 256.
         */
        private int touchSlopSquared = 2500;
        private int touchSlop = 20;
        private int touchState = TOUCH_STATE_REST;
        private int downX = 0;
        private int downY = 0;
        private int lastX = 0;
        private int lastY = 0;
        private float lastMouseX = 0.0f;
        private float lastMouseY = 0.0f;
        /**
         * Total drag in pixels since touch down. It is positive for rightward horizontal drags and
         * for upward vertical drags, and its sign picks the arrow key on release.
         */
        private int scrollOffset = 0;

        public MyOnTouchListener(Context context)
        {
            this.context = context;
            touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
            DebugLog.debug(" touch slop = " + touchSlop);
            touchSlopSquared = touchSlop * touchSlop;
        }

        /**
         * Outcome of a tap. For video or audio, MONITOR mode sends the center key, and GESTURE
         * mode toggles play and shows a toast chosen from pausing, which still holds the state
         * before the toggle; other modes send nothing. Every other type sends the center key.
         */
        public void performTapAction()
        {
            switch (resourceType) {
            case RESOURCE_TYPE_VIDEO:
            case RESOURCE_TYPE_AUDIO:
                if (optionMode == OptionMode.MONITOR) {
                    remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_CENTER);
                }
                if (optionMode == OptionMode.GESTURE) {
                    remoteControlManager.setPlayOrPause();
                    ToastUtil.showToast(SkyTvMonitor.this, pausing ? "播放" : "暂停");
                }
                break;
            case RESOURCE_TYPE_ANDROID_APP:
                remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_CENTER);
                break;
            default:
                remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_CENTER);
                break;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean result = true;
            boolean handled = false;
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();

            // Mouse mode consumes every event (result stays true) and first closes any open sub
            // menu.
            if (optionMode == OptionMode.MOUSE) {
                hideAllSubmenus();
                float[] mouseXAxisArr = new float[event.getPointerCount()];
                float[] mouseYAxisArr = new float[event.getPointerCount()];
                float deltaY = 0.0f;
                float deltaX = 0.0f;

                // The loop leaves deltaX, deltaY and the last position at the last pointer's
                // values. Because it also runs on ACTION_DOWN, the first move's delta is measured
                // from the down point. Example: on a view 1080 px wide, a 54 px move becomes 96
                // units.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // map touch coordinates onto a 1920x1080 screen
                    mouseXAxisArr[i] = event.getX(i) * 1920.0f / shuttleView.getWidth();
                    mouseYAxisArr[i] = event.getY(i) * 1080.0f / shuttleView.getHeight();

                    deltaX = mouseXAxisArr[i] - lastMouseX;
                    deltaY = mouseYAxisArr[i] - lastMouseY;
                    lastMouseX = mouseXAxisArr[i];
                    lastMouseY = mouseYAxisArr[i];
                }
                // The action is masked so that second-pointer events such as ACTION_POINTER_DOWN
                // are recognised.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = 0;
                    mouseDown = true;
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    velocityTracker.addMovement(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // After a second finger touched (mouseDown false), the release sends one last
                    // absolute position instead of a click.
                    if (!mouseDown) {
                        remoteControlManager.transmitTouchsMove(mouseXAxisArr, mouseYAxisArr, 1);
                        break;
                    }
                    // A release after fewer than 8 moves is a click. The stored last position is
                    // reset to 0 afterwards.
                    if (pressTime < 8) {
                        remoteControlManager.setMouseClick(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_MOUSE_OK);
                        lastMouseX = 0.0f;
                        lastMouseY = 0.0f;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    velocityTracker.addMovement(event);

                    float movedDis = deltaX * deltaX + deltaY * deltaY;
                    pressTime++;
                    if (!mouseDown) {
                        // Only the pointer with id 0 is forwarded, as a single absolute point.
                        if (event.getPointerId(0) == 0) {
                            float[] mouseXAxisMoveArr = new float[1];
                            float[] mouseYAxisMoveArr = new float[1];

                            mouseXAxisMoveArr[0] = event.getX(0) * 1920.0f / shuttleView.getWidth();
                            mouseYAxisMoveArr[0] = event.getY(0) * 1080.0f / shuttleView.getHeight();

                            remoteControlManager.transmitTouchsMove(mouseXAxisMoveArr, mouseYAxisMoveArr, 1);
                        }
                        break;
                    }
                    // With one finger down, moves are sent as relative mouse motion in the scaled
                    // units.
                    remoteControlManager.transmitMouseMove(1.0f * deltaX, deltaY * 1.0f);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mouseDown = false;
                    break;
                default:
                    break;
                }
            } else {
                // The action is not masked here, so only plain DOWN, UP, CANCEL and MOVE are
                // handled. Pointer down and up events fall to default and are not consumed.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtil.print("touch", "\nACTION_DOWN");
                    hideAllSubmenus();
                    lastX = eventX;
                    downX = eventX;
                    lastY = eventY;
                    downY = eventY;
                    // The starting volume and time anchor the drag; applyScrollSeek and
                    // currentSeekPosition compute from them.
                    startVolume = currentVolume;
                    startProgress = currentTime;
                    scrollOffset = 0;
                    touchActive = true;
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    LogUtil.print("touch", "ACTION_UP");
                    if (!isSubmenuVisible() && totalTime != 0 && seekPan.getVisibility() != View.VISIBLE) {
                        fadeInSeekPanel();
                    }
                    // A fired screenshot swipe ends with no tap, key, seek or volume command.
                    if (!capturing) {
                        if (volumeThread != null) {
                            volumeThread.stopThread();
                            volumeThread = null;
                        }
                        int deltaX = eventX - downX;
                        int deltaY = eventY - downY;
                        // A release within the slop of the down point, with no direction locked,
                        // is a tap. With a slop of 16 px, dx 10 and dy 12 give 244, which is no
                        // more than 256.
                        if (isWithinSlop(deltaX, deltaY, touchSlopSquared) && (touchState & TOUCH_STATE_MOV) == 0) {
                            DebugLog.debug("  click  事件 deltaX = " + deltaX + ";deltaY = " + deltaY);
                            performTapAction();
                            if (resourceType == RESOURCE_TYPE_AUDIO || resourceType == RESOURCE_TYPE_VIDEO) {
                                monitorDirectionView.startClick(eventX, eventY);
                            }
                            if (optionMode == OptionMode.MONITOR) {
                                monitorDirectionView.startClick(eventX, eventY);
                            }
                        } else {
                            // Any other release finishes the drag in sendDirectionKey, which sends
                            // the final key, seek or volume.
                            sendDirectionKey();
                        }
                    }
                    // All touch state is reset on every release, so the next touch starts clean.
                    resetCapture();
                    lastY = 0;
                    lastX = 0;
                    downY = 0;
                    downX = 0;
                    touchState = TOUCH_STATE_REST;
                    scrollOffset = 0;
                    touchActive = false;
                    hideVolumePanels();
                    handled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtil.print("touch", "ACTION_MOVE");
                    // Two-finger moves are handled here and never reach the single-finger code
                    // below.
                    if (event.getPointerCount() >= 2) {
                        // two fingers swiping down take a screenshot
                        LogUtil.print("touch", "touch finger 2");
                        // The first two-finger move only records the start points.
                        if (!twoFingerStarted) {
                            Log.i("devtag", "begin");
                            twoFingerStarted = true;
                            capturing = false;
                            startPoints[0].set((int) event.getX(0), (int) event.getY(0));
                            startPoints[1].set((int) event.getX(1), (int) event.getY(1));
                            break;
                        }
                        currentPoints[0].set((int) event.getX(0), (int) event.getY(0));
                        currentPoints[1].set((int) event.getX(1), (int) event.getY(1));
                        int deltaSy = currentPoints[0].y - startPoints[0].y;
                        int deltaVy = currentPoints[1].y - startPoints[1].y;
                        // Both fingers must move down more than catchThreshold, 48 px at density
                        // 2. capturing makes this fire once per touch, and only device types
                        // AndroidTVNew and TVPiTV then ask for the screenshot.
                        if (deltaSy > catchThreshold && deltaVy > catchThreshold && !capturing) {
                            Log.i("devtag", "catch");
                            capturing = true;
                            hideVolumePanels();
                            if (deviceType.equals("AndroidTVNew") || deviceType.equals("TVPiTV")) {
                                takeScreenShotNow();
                            }
                        }
                        break;
                    }
                    // Once a two-finger gesture has begun, single-finger moves are ignored until
                    // release.
                    if (!twoFingerStarted) {
                        int deltaX = eventX - lastX;
                        int deltaY = eventY - lastY;
                        int startDeltaX = eventX - downX;
                        int startDeltaY = eventY - downY;
                        // The lock test uses the total distance from touch down, but the direction
                        // is then chosen from the latest step. Example: total (30, 5) with a last
                        // step of (2, 6) locks the drag to vertical.
                        if ((touchState & TOUCH_STATE_MOV) == 0
                                && startDeltaX * startDeltaX + startDeltaY * startDeltaY >= touchSlopSquared) {
                            // first move beyond the slop decides the direction
                            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                                touchState = TOUCH_STATE_HOZ_MOV;
                                switch (resourceType) {
                                case RESOURCE_TYPE_VIDEO:
                                case RESOURCE_TYPE_AUDIO:
                                    // Seek feedback shows only outside MONITOR mode. seekTracking
                                    // and seekCount hold the seek bar against device time updates
                                    // for the whole drag.
                                    if (optionMode != OptionMode.MONITOR) {
                                        seekView.setVisibility(View.VISIBLE);
                                        seekTracking = true;
                                        seekCount++;
                                    }
                                    break;
                                default:
                                    break;
                                }
                                onHorizontalScroll(deltaX);
                            } else {
                                touchState = TOUCH_STATE_VERT_MOV;
                                switch (resourceType) {
                                case RESOURCE_TYPE_REMOTE:
                                case RESOURCE_TYPE_VIDEO:
                                case RESOURCE_TYPE_AUDIO:
                                case RESOURCE_TYPE_LIVE:
                                    if (optionMode != OptionMode.MONITOR) {
                                        seekPan.setVisibility(View.GONE);
                                        volumeView.setVisibility(View.VISIBLE);
                                        if (muted) {
                                            muted = false;
                                            updateMuteIcon();
                                        }
                                        // No volume thread starts during a screenshot swipe. The
                                        // new thread starts from the current volume, so it sends
                                        // only after the value changes.
                                        if (!capturing) {
                                            volumeThread = new VolumeThread(currentVolume);
                                            volumeThread.start();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                                }
                                onVerticalScroll(deltaY);
                            }
                        } else {
                            // After the lock, each move continues only in the locked direction.
                            if (touchState == TOUCH_STATE_HOZ_MOV) {
                                onHorizontalScroll(deltaX);
                            }
                            if (touchState == TOUCH_STATE_VERT_MOV) {
                                if (optionMode != OptionMode.MONITOR) {
                                    seekPan.setVisibility(View.GONE);
                                }
                                onVerticalScroll(deltaY);
                            }
                        }
                        // The last position is kept so the next move's delta is measured step by
                        // step.
                        lastX = eventX;
                        lastY = eventY;
                        handled = true;
                    }
                    break;
                default:
                    break;
                }
                result = handled;
            }
            return result;
        }

        /**
         * Inclusive test: a squared distance equal to the slop still counts as within it.
         */
        private boolean isWithinSlop(int deltaX, int deltaY, int slop)
        {
            return deltaX * deltaX + deltaY * deltaY <= slop;
        }

        /**
         * Finishes a drag on release. In MONITOR mode the locked direction and the sign of
         * scrollOffset pick one arrow key, and an offset of exactly 0 falls to LEFT or DOWN. In
         * the other modes the result depends on resourceType: volume committed, seek sent, PPT
         * page turned, or an arrow key for Android apps.
         */
        private void sendDirectionKey()
        {
            if (optionMode == OptionMode.MONITOR) {
                if (touchState == TOUCH_STATE_HOZ_MOV) {
                    if (scrollOffset > 0) {
                        remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_RIGHT);
                        monitorDirectionView.startDirection(MonitorDirectionView.Direction.RIGHT);
                    } else {
                        remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_LEFT);
                        monitorDirectionView.startDirection(MonitorDirectionView.Direction.LEFT);
                    }
                } else if (scrollOffset > 0) {
                    remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_UP);
                    monitorDirectionView.startDirection(MonitorDirectionView.Direction.UP);
                } else {
                    remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_DOWN);
                    monitorDirectionView.startDirection(MonitorDirectionView.Direction.DOWN);
                }
            } else {
                switch (resourceType) {
                case RESOURCE_TYPE_REMOTE:
                    if (touchState == TOUCH_STATE_VERT_MOV) {
                        // Sends the final volume once more after the VolumeThread has been
                        // stopped.
                        remoteControlManager.setVolume(currentVolume);
                        ClickAgent.clickRemoteFunction("音量调节");
                    }
                    if (volumeView.getVisibility() == View.VISIBLE) {
                        volumeView.setVisibility(View.GONE);
                    }
                    break;
                case RESOURCE_TYPE_VIDEO:
                case RESOURCE_TYPE_AUDIO:
                    if (touchState == TOUCH_STATE_HOZ_MOV) {
                        // The seek target uses the same formula as the drag preview, so the device
                        // jumps to the position last shown.
                        remoteControlManager.seekTo(currentSeekPosition(), true);
                        if (seekTracking) {
                            seekTracking = false;
                            new ClearSeekCount().start();
                        }
                    } else {
                        // During a vertical drag the VolumeThread already sent the volume; here
                        // the event is only logged.
                        ClickAgent.clickRemoteFunction("音量调节");
                    }
                    if (volumeView.getVisibility() == View.VISIBLE) {
                        volumeView.setVisibility(View.GONE);
                    }
                    if (seekView.getVisibility() == View.VISIBLE) {
                        seekView.setVisibility(View.GONE);
                    }
                    break;
                case RESOURCE_TYPE_PPT:
                    if (touchState == TOUCH_STATE_HOZ_MOV) {
                        // PPT pages turn only for a nonzero horizontal offset; an offset of 0
                        // sends nothing.
                        if (scrollOffset > 0) {
                            remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_RIGHT);
                            Toast.makeText(SkyTvMonitor.this, R.string.ppt_right_tips, Toast.LENGTH_SHORT).show();
                        } else if (scrollOffset < 0) {
                            remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_LEFT);
                            Toast.makeText(SkyTvMonitor.this, R.string.ppt_left_tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case RESOURCE_TYPE_LIVE:
                    if (volumeView.getVisibility() == View.VISIBLE) {
                        volumeView.setVisibility(View.GONE);
                    }
                    break;
                case RESOURCE_TYPE_ANDROID_APP:
                    if (touchState == TOUCH_STATE_HOZ_MOV) {
                        if (scrollOffset > 0) {
                            remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_RIGHT);
                            monitorDirectionView.startDirection(MonitorDirectionView.Direction.RIGHT);
                        } else {
                            remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_LEFT);
                            monitorDirectionView.startDirection(MonitorDirectionView.Direction.LEFT);
                        }
                    } else {
                        if (scrollOffset > 0) {
                            remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_UP);
                            monitorDirectionView.startDirection(MonitorDirectionView.Direction.UP);
                        } else {
                            remoteControlManager.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_DOWN);
                            monitorDirectionView.startDirection(MonitorDirectionView.Direction.DOWN);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }

        /**
         * Adds the horizontal step to the running offset and updates the feedback.
         */
        public void onHorizontalScroll(int curDx)
        {
            scrollOffset += curDx;
            applyScrollSeek(MOVE_HOZ, curDx);
        }

        public void onVerticalScroll(int curDy)
        {
            DebugLog.debug("onVertcal curDy = " + curDy);
            // moving up raises the volume
            scrollOffset -= curDy;
            applyScrollSeek(MOVE_VERT, curDy);
        }

        /**
         * Turns the running offset into live feedback, only outside MONITOR mode. Volume:
         * scrollOffset / seekStep steps, capped at maxSeekStep, added to startVolume and clamped
         * to 0..100; with seekStep 50 px and start 40, an offset of 150 px gives 43 and 2000 px
         * gives 70. Seek: the bar and time label show currentSeekPosition, with the arrow for the
         * last step's direction.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void applyScrollSeek(int fromType, int currDelta)
        {
            DebugLog.debug("onHorizontal  offset = " + scrollOffset);
            if (touchActive) {
                touchActive = false;
            }
            if (optionMode != OptionMode.MONITOR) {
                switch (resourceType) {
                case RESOURCE_TYPE_REMOTE:
                    if (fromType == MOVE_VERT) {
                        showVolumePanel();
                        float baseVolume = startVolume;
                        int newVolume = clampValue((int) ((scrollOffset / seekStep > maxSeekStep ? maxSeekStep
                                : scrollOffset / seekStep) + baseVolume), 0, 100);
                        setVolumeClamped(newVolume);
                    }
                    break;
                case RESOURCE_TYPE_VIDEO:
                case RESOURCE_TYPE_AUDIO:
                    if (fromType == MOVE_HOZ) {
                        showSeekPanel();
                        int newProgress = currentSeekPosition();
                        controlSeekBar.setProgress(newProgress);
                        seekNowTime.setText(CommonUtil.buildTimeSpannable(SkyTvMonitor.this, newProgress));
                        if (currDelta > 0) {
                            seekRightArrow.setVisibility(View.VISIBLE);
                            seekLeftArrow.setVisibility(View.INVISIBLE);
                        } else if (currDelta < 0) {
                            seekLeftArrow.setVisibility(View.VISIBLE);
                            seekRightArrow.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        showVolumePanel();
                        float baseVolume = startVolume;
                        int newVolume = clampValue((int) ((scrollOffset / seekStep > maxSeekStep ? maxSeekStep
                                : scrollOffset / seekStep) + baseVolume), 0, 100);
                        setVolumeClamped(newVolume);
                    }
                    break;
                case RESOURCE_TYPE_LIVE:
                    if (fromType == MOVE_VERT) {
                        showVolumePanel();
                        float baseVolume = startVolume;
                        int newVolume = clampValue((int) ((scrollOffset / seekStep > maxSeekStep ? maxSeekStep
                                : scrollOffset / seekStep) + baseVolume), 0, 100);
                        setVolumeClamped(newVolume);
                    }
                    break;
                default:
                    break;
                }
            }
        }

        // each pixel of horizontal movement seeks 250 ms
        private int currentSeekPosition()
        {
            // Example: startProgress 60000 and scrollOffset 40 give 70000. A result past totalTime
            // is clamped to it, and a result below 0 to 0.
            int newSeek = startProgress + scrollOffset * 250;
            int maxTime = totalTime;
            DebugLog.debug("getCurrentPosition : " + startProgress + ";" + CommonUtil.formatMillisHms(startProgress));
            DebugLog.debug("offset : " + scrollOffset * 1000 + "; " + CommonUtil.formatMillisHms(scrollOffset * 1000));
            DebugLog.debug("seek : " + newSeek + ";" + CommonUtil.formatMillisHms(newSeek));
            return clampValue(newSeek, 0, maxTime);
        }

        /**
         * Limits value to the range min..max, both ends included.
         */
        private int clampValue(int value, int min, int max)
        {
            if (value > max) {
                return max;
            } else if (value < min) {
                return min;
            } else {
                return value;
            }
        }
    }

    /**
     * Releases one seek hold 3.5 s after a seek ends. The sleep runs on this thread, and the
     * decrement is posted to uiHandler so seekCount is only changed on the main thread.
     */
    private class ClearSeekCount extends Thread
    {
        @Override
        public void run()
        {
            try {
                Thread.sleep(3500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    seekCount--;
                }
            });
        }
    }

    /**
     * Reads the application's image list on every call, so the list shows whatever
     * app.getImageDataList() returns at that moment; a null list counts as empty.
     */
    private class PictureAdapter extends HorizontalListAdapter
    {
        @Override
        public int getCount()
        {
            List<ImageData> list = app.getImageDataList();
            return list == null ? 0 : list.size();
        }

        @Override
        public View getView(View convertView, int index, HorizontalListView parent)
        {
            List<ImageData> imageDatas = app.getImageDataList();
            // Reuses convertView when it is given. Each bind attaches the push listener, data and
            // loader again before loading the image from data.path.
            ImageData data = imageDatas.get(index);

            View view = convertView;
            if (view == null) {
                view = View.inflate(SkyTvMonitor.this, R.layout.pictrue_layout, null);
            }
            PictrueLayout pictrueLayout = (PictrueLayout) view.findViewById(R.id.pictrue_layout);
            pictrueLayout.setPushListener(pushPictureListener);
            pictrueLayout.setImageData(imageDatas.get(index));
            pictrueLayout.setPhotoLoader(photoLoader);
            // An unreadable file only prints the error; the image load below still runs.
            ExifInterface exif;
            try {
                exif = new ExifInterface(data.path);
            } catch (IOException e) {
                e.printStackTrace();
                exif = null;
            }
            if (exif != null) {
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }

            photoLoader.load(pictrueLayout, data.path);
            return view;
        }
    }

    /**
     * Handler that sets the control seek bar's progress from a message with what 1 and an int
     * "progress" in its data. Other messages, or a message before setSeekBar, change nothing.
     */
    public static class myHandler extends Handler
    {
        private SeekBar seekBar;

        public void setSeekBar(SeekBar seekBar)
        {
            this.seekBar = seekBar;
        }

        @Override
        public void handleMessage(Message msg)
        {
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

    // sends the latest target volume to the device every 250 ms while it changes
    private class VolumeThread extends Thread
    {
        /**
         * Both fields are volatile so that stopThread and setTargetVolume, called from the UI
         * thread, are seen by the loop without locking.
         */
        private volatile boolean stopped = false;
        private volatile int targetVolume = 0;
        private int lastVolume = 0;

        public VolumeThread(int initialVolume)
        {
            targetVolume = initialVolume;
            // differs from the target so the first pass always sends it
            lastVolume = targetVolume - 1;
        }

        public void setTargetVolume(int targetVolume)
        {
            this.targetVolume = targetVolume;
        }

        @Override
        public void run()
        {
            // Checks every 250 ms, so at most four volume commands per second reach the device,
            // and only changed values are sent. stopThread ends the loop within one sleep.
            while (!stopped) {
                if (targetVolume != lastVolume) {
                    remoteControlManager.setVolume(targetVolume);
                    lastVolume = targetVolume;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopThread()
        {
            stopped = true;
        }
    }

    /**
     * Pairs a menu label with its highlight state. The highlight is the transparent_black_20
     * color, and clearing sets the background to 0 (transparent).
     */
    class MenuItem
    {
        public TextView textView = null;
        public boolean selected = false;

        MenuItem(TextView sTextView, boolean isSelected)
        {
            textView = sTextView;
            selected = isSelected;
        }

        /**
         * Highlights only when isSelected is true and the id matches; every other call clears the
         * background.
         */
        public void applyHighlight(int selectedId, boolean isSelected)
        {
            selected = isSelected;
            if (isSelected && textView.getId() == selectedId) {
                textView.setBackgroundColor(getResources().getColor(R.color.transparent_black_20));
            } else {
                textView.setBackgroundColor(0);
            }
        }

        public void clearHighlight()
        {
            selected = false;
            textView.setBackgroundColor(0);
        }
    }

    /**
     * MOUSE forwards pointer motion. MONITOR turns drags into arrow keys and shows the top key
     * row. GESTURE uses drags for seek and volume. GRAVITY registers the sensor and opens
     * TvGravity.
     */
    enum OptionMode
    {
        MOUSE, MONITOR, GESTURE, GRAVITY
    }
}
