/*
 * Drives a remote-control screen for a connected TV. It wires the title bar, a media progress bar,
 * a touch panel and a bottom tab menu, and keeps them in step with play data from the device
 * service. Play data comes from the PLAYDATA query made in initManagers and from
 * onReceiveNotifyInfo. handlePlayData parses it into the shared volume, mute and progress fields,
 * refreshes the progress bar and volume item, and picks the idle, playing or stand-by view by the
 * reported type. Vertical slides on the touch panel compute a new volume, which a background
 * VolumeThread sends to the device until the gesture ends, and onDestroy stops that thread,
 * releases the three managers and unregisters the listener added at creation.
 */
package com.obbetia.skyclientcenter.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obbetia.deservice.SRTAPIManagerBase.OnQueryListener;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYDeviceController.SKYInfoListener;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInfoEnum;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.monitor.view.ButtonSubItem;
import com.obbetia.skyclientcenter.monitor.view.MenuAdapter;
import com.obbetia.skyclientcenter.monitor.view.SubItem;
import com.obbetia.skyclientcenter.monitor.view.TabIndicator;
import com.obbetia.skyclientcenter.monitor.view.TabPageIndicator;
import com.obbetia.skyclientcenter.monitor.view.TouchPanel;
import com.obbetia.skyclientcenter.monitor.view.TouchPanel.OnTouchPanelListener;
import com.obbetia.skyclientcenter.monitor.view.TouchPanel.TouchEvent;
import com.obbetia.skyclientcenter.monitor.view.TouchPanel.TouchEventDirection;
import com.obbetia.skyclientcenter.monitor.view.VolumeSubItem;
import com.obbetia.skyclientcenter.util.ShareDialog;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程控制基类
 * 
 */
public class BaseMonitor extends DaActivity implements OnClickListener, SKYInfoListener, OnTouchPanelListener {
    private final String tag = BaseMonitor.class.getSimpleName();
    /**
     * 返回按钮
     */
    private ImageView backButton = null;
    /**
     * 分享按钮
     */
    private ImageView shareButton = null;
    /**
     * 标题文本
     */
    private TextView titleText = null;
    /**
     * 分享对话框
     */
    private ShareDialog shareDialog = null;
    /**
     * 进度布局
     */
    private LinearLayout mediaProgressLayout = null;
    /**
     * 进度显示图名
     */
    private ImageView mediaStateImage = null;
    /**
     * 总时间
     */
    private TextView totalTimeText = null;
    /**
     * 当前时间
     */
    private TextView currentTimeText = null;
    /**
     * 进度条
     */
    private SeekBar mediaSeekBar = null;
    /**
     * 触摸板
     */
    private TouchPanel touchPanel = null;

    /**
     * 显示音量通知
     */
    private TextView volumeNotification;

    /**
     * 子内围布局
     */
    private LinearLayout subContentLayout = null;

    /**
     * 选项卡控制器
     */
    private TabIndicator tabIndicator = null;

    /**
     * 设备控制器
     */
    private SKYDeviceController deviceController = null;

    /**
     * 媒体控制器
     */
    private SKYMediaManager mediaManager = null;

    /**
     * 远程控制命令
     */
    private SKYRCManager rcManager = null;

    /**
     * 系统控制器
     */
    private SKYSystemManager systemManager = null;
    /**
     * 屏幕高度
     */
    private int screenHeight = 0;

    /**
     * 子项适配
     */
    private MenuAdapter menuAdapter = null;

    /**
     * 子项列表
     */
    private List<SubItem> subItems = new ArrayList<SubItem>();

    /**
     * 音量控制条布局
     */
    private LinearLayout volumeControlLayout = null;
    /**
     * 静音
     */
    private boolean muted = false;
    /**
     * 音量
     */
    private int volume;
    /**
     * 音量调节线程
     */
    private VolumeThread volumeThread = null;
    /**
     * 触发时的X坐标
     */
    private int touchStartX;
    /**
     * 触发时的Y坐标
     */
    private int touchStartY;

    /**
     * 音量item
     */
    private VolumeSubItem volumeItem = null;
    /**
     * 视频资源URL
     */
    private String resourceUrl = "";
    /**
     * 顺序列表 SD HD UD
     */
    private String sourceList = "";
    /**
     * 选集item
     */
    private ButtonSubItem selectItem = null;

    /**
     * 源标志
     */
    private String currentSource = "";

    /**
     * 源item
     */
    private ButtonSubItem sourceItem = null;

    /**
     * 源按钮列表
     */
    private List<SubTextButton> sourceButtons = new ArrayList<SubTextButton>();

    /**
     * 关机item
     */
    private ButtonSubItem shutDownItem = null;
    /**
     * 待机item
     */
    private ButtonSubItem standByItem = null;
    /**
     * 停止item
     */
    private ButtonSubItem stopItem = null;

    /**
     * 当前播放类型
     */
    private int resourceType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_base);

        // menuAdapter, created in initMenu, is used by showIdleMenu and showPlayingMenu each time
        // play data is handled, and bindViews supplies every view that handlePlayData writes to.
        initManagers();
        bindViews();
        initMenu();

        // Shut-down, stand-by and stop items are built once here; the menu methods add these same
        // instances to subItems on every rebuild, so their listeners and enabled state carry over.
        initShutDownItem();
        initStandByItem();
        initStopItem();
    }

    /**
     * Screen height is cached as the divisor calculateVolume scales slide distance by; the adapter
     * receives the subItems list itself, which the menu methods clear and refill before calling
     * setItems.
     */
    private void initMenu() {

        screenHeight = CommonUtil.getScreenHeight(this);
        menuAdapter = new MenuAdapter(this, subItems);

    }

    /**
     * Registers this activity for device notifications under the BaseMonitor.class key, the same
     * key onDestroy uses to unregister, and creates the media, remote-control and system managers
     * that onDestroy releases.
     */
    private void initManagers() {
        shareDialog = new ShareDialog(this, R.style.share_dialog_style);

        deviceController = SKYDeviceController.sharedDevicesController();
        deviceController.addInfoListener(BaseMonitor.class, this);

        mediaManager = new SKYMediaManager();
        rcManager = new SKYRCManager();
        systemManager = new SKYSystemManager();

        // Asks the device for its current play data; the reply seeds volume and then goes through
        // handlePlayData, the same path that pushed PLAYDATA notifications take in
        // onReceiveNotifyInfo.
        mediaManager.skyQueryCmd(SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA.toString(),
                new OnQueryListener() {

                    @Override
                    public void onReceive(String arg0, String arg1) {
                        Log.d(tag, "onReceive cmd = " + arg0 + "\t value =" + arg1);
                        // 当前音量
                        SRTDEData data = new SRTDEData(arg1);
                        volume = data.getInt("volumeValue");
                        Log.d(tag, "currentVolume = " + volume);
                        // 处理播放信息
                        handlePlayData(arg1);
                    }
                });

    }

    /**
     * Requests details of the resource being played and uses them to set the title, decide whether
     * the episode-select item is offered and build the source item when more than one source is
     * reported. Each key is read in its own try block with its own fallback, so a missing key only
     * affects that one value.
     */
    private void queryResourceData() {

        // 获取资源信息
        mediaManager.skyQueryCmd(SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA.toString(),
                new OnQueryListener() {

                    @Override
                    public void onReceive(String arg0, String arg1) {
                        Log.d(tag, "onReceive cmd = " + arg0 + "\t value =" + arg1);

                        SRTDEData data = new SRTDEData(arg1);
                        // 源
                        try {
                            // An empty fallback matches no source button, so updateSourceItems
                            // then highlights nothing.
                            currentSource = data.getString("currentSource");
                        } catch (Exception e) {
                            e.printStackTrace();
                            currentSource = "";
                        }
                        try {
                            resourceUrl = data.getString("resourceUrl");
                        } catch (Exception e) {
                            e.printStackTrace();
                            resourceUrl = "";
                        } finally {
                            // This finally block runs with either the parsed URL or the empty
                            // fallback: an empty or unplayable URL removes selectItem from the
                            // menu list, otherwise the item is created if it does not exist yet.
                            if (TextUtils.isEmpty(resourceUrl) || !isPlayableUrl(resourceUrl)) {
                                subItems.remove(selectItem);
                            } else {
                                initSelectItem();
                            }
                        }
                        // 获取标题
                        String title = "";
                        try {
                            title = data.getString("resourceName");
                        } catch (Exception e) {
                            e.printStackTrace();
                            title = getString(R.string.remote_text);
                        } finally {
                            // Set in finally so the title changes on both paths: resourceName on
                            // success, the default remote title when reading it throws.
                            titleText.setText(title);
                        }
                        // 源列表
                        try {
                            sourceCount = data.getInt("sourceCount");
                        } catch (Exception e) {
                            e.printStackTrace();
                            sourceCount = 0;
                        }
                        // With zero or one source there is nothing to switch to, so the source
                        // list is neither read nor shown.
                        if (sourceCount > 1) {
                            try {
                                sourceList = data.getString("sourceList");
                            } catch (Exception e) {
                                e.printStackTrace();
                                sourceList = "";
                            } finally {
                                if (!TextUtils.isEmpty(sourceList)) {
                                    // The list is colon-separated, for example
                                    // "SOURCE_SD:SOURCE_HD".
                                    String[] sourceNames = sourceList.split(":");
                                    updateSourceItems(sourceNames);
                                }
                            }
                            if (sourceItem != null) {
                                // Inserted at index 3, or at the end of a shorter list; with the
                                // three-entry playing menu (volume, stop, stand-by), min(3, 3)
                                // places it last.
                                subItems.add(Math.min(3, subItems.size()), sourceItem);
                            }
                        }
                    }
                });
    }

    /**
     * A URL counts as playable only if it is non-empty and contains none of three fixed
     * substrings.
     */
    private boolean isPlayableUrl(String url) {
        return !TextUtils.isEmpty(url) && !url.contains("voole") && !url.contains("type=video")
                && !url.contains("192.168.49");
    }

    /**
     * Creates the episode-select item only once; later calls keep the same instance. Its click
     * opens WebActivity with resourceUrl, a "monitor" origin and a source name resolved from that
     * URL with the search string as default; resourceUrl is read at click time, so the latest
     * query result is used.
     */
    private void initSelectItem() {
        if (selectItem == null) {
            selectItem = new ButtonSubItem("", getString(R.string.rs_select), 1);
            // 确保选择事件不可以执行
            // 选择事件
            selectItem.setEnabled(false);
            selectItem.setClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseMonitor.this, WebActivity.class);
                    intent.putExtra("url", resourceUrl);
                    intent.putExtra("from", "monitor");
                    intent.putExtra("rsName", CommonUtil.resolveSourceName(BaseMonitor.this,
                            resourceUrl, getString(R.string.search)));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Rebuilds the source item's buttons from the source names. Only one button is kept, chosen by
     * priority UD, then HD, then SD: for "SOURCE_SD:SOURCE_HD" only the HD button is added.
     * Unknown names are skipped, and if none match, the item is left with no buttons.
     */
    private void updateSourceItems(String[] sourceNames) {
        SubTextButton hdButton = null;
        SubTextButton udButton = null;
        SubTextButton sdButton = null;
        // Old button views are removed first so repeated resource queries don't stack duplicate
        // buttons in the item.
        if (sourceItem != null) {
            sourceItem.clearViews();
        }
        for (String s : sourceNames) {
            if (s.equals("SOURCE_SD")) {
                sdButton = new SubTextButton(this);
                sdButton.setValue(s);
                sdButton.setText(R.string.SD);
            } else if (s.equals("SOURCE_HD")) {
                hdButton = new SubTextButton(this);
                hdButton.setValue(s);
                hdButton.setText(R.string.HD);
            } else if (s.equals("SOURCE_UD")) {
                udButton = new SubTextButton(this);
                udButton.setValue(s);
                udButton.setText(R.string.UD);
            }

        }
        // Cleared so the list holds only the single button chosen in this call.
        sourceButtons.clear();
        if (udButton != null) {
            sourceButtons.add(udButton);
        } else if (hdButton != null) {
            sourceButtons.add(hdButton);
        } else if (sdButton != null) {
            sourceButtons.add(sdButton);
        }

        if (sourceItem == null) {
            sourceItem = new ButtonSubItem("", getString(R.string.remote_text), 1);
        }
        for (SubTextButton b : sourceButtons) {
            // 依据
            if (currentSource.equals(b.getValue())) {
                b.setSelectedState(true);
                sourceItem.setTitle(b.getText().toString());
            } else {
                b.setSelectedState(false);
            }
            sourceItem.addView(b);
        }
    }

    /**
     * Builds the volume item and its control layout on first use, then stores the mute state in
     * the item's visible flag and the volume in its index. volumeClickListener and
     * volumeSeekListener read that visible flag back as the mute state, so it must keep this
     * meaning.
     */
    private void updateVolumeItem(boolean isMuted, int volume) {
        if (volumeItem == null) {
            volumeItem = new VolumeSubItem("", getResources().getString(R.string.volume_text), 1);
            volumeControlLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.volume_control_layout, null);
            // 静音控制
            volumeControlLayout.findViewById(R.id.volume_control_img).setOnClickListener(
                    volumeClickListener);

            // 音量调节
            SeekBar volumeSeekBar = (SeekBar) volumeControlLayout.findViewById(R.id.volume_seek_bar);
            // This listener sends the volume when the drag ends and swaps the speaker icon while
            // progress changes.
            volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);

            // 子项视图
            volumeControlLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            // 子项内容
            volumeItem.setContentView(volumeControlLayout);
            volumeItem.setVisible(false);
            volumeItem.setIndex(1);
        }

        volumeItem.setVisible(isMuted);
        volumeItem.setIndex(volume);
    }

    /**
     * Stand-by click sends the shutdown command and, if the stand-by layer is hidden, shows it
     * with the stand-by title and starts the breathing animation; the visibility check stops
     * repeated clicks from restarting it. The item is created disabled.
     */
    private void initStandByItem() {
        if (standByItem == null) {
            standByItem = new ButtonSubItem("", getResources().getString(R.string.stand_by_text), 1);
            standByItem.setClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    rcManager.skyShutDown();
                    // 待机界面
                    if (findViewById(R.id.stand_by_layout).getVisibility() == View.GONE) {
                        findViewById(R.id.stand_by_layout).setVisibility(View.VISIBLE);
                        titleText.setText(getString(R.string.stand_by_text_ing));
                        updateStandByAnimation();
                    }
                }
            });
            standByItem.setEnabled(false);
        }
    }

    /**
     * Shut-down click sends the shutdown command and closes this screen.
     */
    private void initShutDownItem() {
        if (shutDownItem == null) {
            shutDownItem = new ButtonSubItem("",
                    getResources().getString(R.string.shut_down), 1);
            shutDownItem.setClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    rcManager.skyShutDown();
                    finish();
                }
            });
        }
    }

    /**
     * Stop click sends the stop command; like the stand-by item, it is created disabled.
     */
    private void initStopItem() {
        if (stopItem == null) {
            stopItem = new ButtonSubItem("",
                    getResources().getString(R.string.stop_text), 1);
            stopItem.setClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    rcManager.setStop();
                }
            });
            stopItem.setEnabled(false);

        }
    }

    /**
     * Signals the volume sender to stop, then releases the three managers and removes the listener
     * registered under BaseMonitor.class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (volumeThread != null) {
            volumeThread.stopRunning();
            volumeThread = null;
        }
        rcManager.destory();
        mediaManager.destory();
        systemManager.destory();
        deviceController.removeInfoListener(BaseMonitor.class);
    }

    /**
     * Looks up the views and attaches listeners; it needs setContentView to have run, and
     * handlePlayData and updateProgress rely on these fields being set.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title_text);
        shareButton = (ImageView) findViewById(R.id.share);

        // 媒体部分
        mediaProgressLayout = (LinearLayout) findViewById(R.id.media_progress_ll);
        mediaStateImage = (ImageView) findViewById(R.id.media_state);
        mediaSeekBar = (SeekBar) findViewById(R.id.media_seek);
        mediaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            // Also fires when updateProgress calls setProgress, which is how the current-time
            // label follows the device; that label is set only here.
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                currentTimeText.setText(CommonUtil.formatSecondsHms(arg1));
            }
        });
        totalTimeText = (TextView) findViewById(R.id.total_time);
        currentTimeText = (TextView) findViewById(R.id.current_time);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        mediaStateImage.setOnClickListener(this);

        // 触摸板调节音量
        touchPanel = (TouchPanel) findViewById(R.id.touch_panel);
        touchPanel.setTouchPanelListener(this);

        // 音量通知
        volumeNotification = (TextView) findViewById(R.id.volume_notification);

        // 底部容器
        subContentLayout = (LinearLayout) findViewById(R.id.sub_content_layout);
        tabIndicator = (TabIndicator) findViewById(R.id.tab_indicator);
        // 待机恢复
        findViewById(R.id.stand_by_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rcManager.skyWake();
            }
        });

    }

    /**
     * Starts the breathing animation while the stand-by layer is visible, and otherwise cancels
     * and clears any running one, so callers run it after changing that layer's visibility.
     */
    private void updateStandByAnimation() {
        if (findViewById(R.id.stand_by_layout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.stand_by_button).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.stand_by_breath));
        } else {
            // 清除动画
            if (findViewById(R.id.stand_by_button).getAnimation() != null) {
                findViewById(R.id.stand_by_button).getAnimation().cancel();
            }
            findViewById(R.id.stand_by_button).clearAnimation();
        }

    }

    /**
     * 根据方位调节音量
     */
    private int calculateVolume(TouchEventDirection direction, float deltaY) {
        // Scales slide distance to 80% of the volume range per screen height, rounds up, and adds
        // it to or subtracts it from the current volume, clamped to minVolume..maxVolume. Example:
        // volume 30, deltaY 500, screenHeight 2000 gives ceil(100*0.8*500/2000) = 20, so UP
        // returns 50 and DOWN returns 10; DOWN from 10 gives -10, clamped to 0. Any other
        // direction returns the volume unchanged.
        int v = 0;
        switch (direction) {
            case UP:
                v = volume + (int) (Math.ceil(maxVolume * 0.8 * Math.abs(deltaY) / screenHeight));
                if (v > maxVolume) {
                    v = maxVolume;
                }
                break;
            case DOWN:
                v = volume - (int) (Math.ceil(maxVolume * 0.8 * Math.abs(deltaY) / screenHeight));
                if (v < minVolume) {
                    v = minVolume;
                }
                break;
            default:
                Log.e(tag, "error direction for calVolume");
                v = volume;
                break;
        }
        return v;
    }

    /**
     * Only the back button is handled here; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Central handler for play data. It hides the sub-menu content, leaves stand-by when the type
     * is not 8, reads volume, mute and progress with per-key defaults (volume 1, unmuted, times 0,
     * playing, not paused), refreshes the progress bar and volume item, then shows the view for
     * the type. Types other than -1, 0 and 8 leave the menu unchanged.
     */
    private void handlePlayData(String arg1) {
        hideSubContent();
        // TV正在待机
        SRTDEData data = new SRTDEData(arg1);
        resourceType = data.getInt("type");
        if (resourceType != 8) {// 8:待机
            // Leaving stand-by resets the title, and because the layer is now gone,
            // updateStandByAnimation cancels the breathing animation.
            if (findViewById(R.id.stand_by_layout).getVisibility() != View.GONE) {
                findViewById(R.id.stand_by_layout).setVisibility(View.GONE);
                titleText.setText(getResources().getString(R.string.remote_text));
                updateStandByAnimation();
            }
        }
        // 音量
        try {
            volume = data.getInt("volumeValue");
        } catch (Exception e) {
            e.printStackTrace();
            volume = 1;
        }

        // 静音
        try {
            muted = data.getBoolean("isMute");
        } catch (Exception e) {
            e.printStackTrace();
            muted = false;
        }
        // 获取进度信息
        try {
            currentTime = data.getInt("curTime");
        } catch (Exception e) {
            e.printStackTrace();
            currentTime = 0;
        }
        try {
            totalTime = data.getInt("totalTime");
        } catch (Exception e) {
            e.printStackTrace();
            totalTime = 0;
        }
        try {
            playing = data.getBoolean("isPlaying");
        } catch (Exception e) {
            e.printStackTrace();
            playing = true;
        }
        try {
            pausing = data.getBoolean("isPausing");
        } catch (Exception e) {
            e.printStackTrace();
            pausing = false;
        }
        updateProgress(currentTime, totalTime, playing, pausing);
        // This runs before the switch, so volumeItem is non-null by the time showIdleMenu or
        // showPlayingMenu add it to the list.
        updateVolumeItem(muted, volume);

        // 源列表
        try {
            sourceCount = data.getInt("sourceCount");
        } catch (Exception e) {
            e.printStackTrace();
            sourceCount = 0;
        } finally {
            if (sourceCount > 1) {

            }
        }
        switch (resourceType) {
            case -1:
                showIdleMenu();
                break;
            case 0:// 视频
                // Resource data supplies the title, episode-select item and source item that go
                // with the playing menu.
                queryResourceData();
                showPlayingMenu();
                break;
            case 8:
                showStandByLayer();
                break;
            default:
                break;
        }
    }

    /**
     * A total of zero means no stream, so the bar is hidden with INVISIBLE, which keeps its space
     * in the layout. Otherwise the icon shows play while paused and stop in any other state, and
     * the bar's max and progress take the times directly; the current-time label follows through
     * the seek bar listener.
     */
    private void updateProgress(int currentTime, int totalTime, boolean playing, boolean pausing) {
        if (totalTime == 0) {// 无播放流
            mediaProgressLayout.setVisibility(View.INVISIBLE);
        } else {
            mediaProgressLayout.setVisibility(View.VISIBLE);
            if (pausing) {
                mediaStateImage.setImageResource(R.drawable.play);
            } else {
                mediaStateImage.setImageResource(R.drawable.stop);
            }
            mediaSeekBar.setMax(totalTime);
            mediaSeekBar.setProgress(currentTime);
            totalTimeText.setText(CommonUtil.formatSecondsHms(totalTime));
        }
    }

    /**
     * Idle menu: volume and stand-by. The list is cleared and refilled in place, then rebound to
     * the tab indicator and content layout.
     */
    private void showIdleMenu() {
        subItems.clear();
        subItems.add(volumeItem);
        subItems.add(standByItem);
        menuAdapter.setItems(subItems);
        tabIndicator.bind(subContentLayout, menuAdapter);
    }

    private void hideSubContent() {
        subContentLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the layer only if it is hidden, so repeated type-8 data doesn't restart the title or
     * the animation.
     */
    private void showStandByLayer() {
        if (findViewById(R.id.stand_by_layout).getVisibility() == View.GONE) {
            findViewById(R.id.stand_by_layout).setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.stand_by_text_ing));
            updateStandByAnimation();
        }
    }

    /**
     * Playing menu: volume, stop and stand-by, in that order; queryResourceData may insert the
     * source item at index 3.
     */
    private void showPlayingMenu() {
        subItems.clear();
        subItems.add(volumeItem);
        subItems.add(stopItem);
        subItems.add(standByItem);// 待机

        menuAdapter.setItems(subItems);
        tabIndicator.bind(subContentLayout, menuAdapter);
    }

    /**
     * Refreshes only the times. The play and pause state come from the last handlePlayData, so the
     * state icon changes only with full play data. Missing keys fall back to 0, and a total of 0
     * hides the progress bar.
     */
    public void updateTime(String resourceData) {
        SRTDEData data = new SRTDEData(resourceData);
        // 获取进度信息
        try {
            currentTime = data.getInt("curTime");
        } catch (Exception e) {
            e.printStackTrace();
            currentTime = 0;
        }
        try {
            totalTime = data.getInt("totalTime");
        } catch (Exception e) {
            e.printStackTrace();
            totalTime = 0;
        }

        updateProgress(currentTime, totalTime, playing, pausing);

    }

    @Override
    public void onTouchDown(float arg0, float arg1) {
    }

    /**
     * Only SLIDE events moving up or down change the volume. Each event replaces volume with the
     * computed value, so the next event's delta is applied on top of it. The number is shown at
     * once, while the device command goes through VolumeThread.
     */
    @Override
    public void onSlide(TouchEvent event, TouchEventDirection direction, float deltaXTotal,
            float deltaYTotal) {
        if (event == TouchEvent.SLIDE) {
            switch (direction) {
                case UP:
                case DOWN:

                    volume = calculateVolume(direction, deltaYTotal);
                    // There is one sender thread per gesture. The first slide creates and starts
                    // it, and later slides only move its target. onGesture stops it and clears the
                    // field, so the next gesture starts a fresh thread.
                    if (volumeThread == null) {
                        volumeThread = new VolumeThread(volume);
                        volumeThread.start();
                    } else {
                        volumeThread.setTargetVolume(volume);
                    }
                    volumeNotification.setText(volume + "");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any completed gesture ends the current sender, so the next slide creates a new one.
     */
    @Override
    public void onGesture(TouchEvent event, TouchEventDirection direction, float deltaXTotal,
            float deltaYTotal) {
        // 停止音量调节线程
        if (volumeThread != null) {
            volumeThread.stopRunning();
            volumeThread = null;
        }
        touchStartX = 0;
        touchStartY = 0;
    }

    /**
     * Background sender for slide-driven volume. It checks targetVolume every 100 ms and calls
     * rcManager.setVolume only when the value has changed, so a fast slide sends at most one
     * command per tick.
     */
    private class VolumeThread extends Thread {
        /**
         * Both fields are written from the UI thread and read by the loop, so they are volatile.
         */
        private volatile boolean stopped = false;
        private volatile int targetVolume = 0;
        /**
         * Touched only by the sender thread; the target is compared against it.
         */
        private int lastVolume = 0;

        public VolumeThread(int target) {
            targetVolume = target;
            // Starting one below the target makes the first pass see a change and send the initial
            // volume right away.
            lastVolume = targetVolume - 1;
        }

        public void setTargetVolume(int targetVolume) {
            this.targetVolume = targetVolume;
        }

        @Override
        public void run() {
            while (!stopped) {
                if (targetVolume != lastVolume) {
                    rcManager.setVolume(targetVolume);
                    lastVolume = targetVolume;
                }
                try {
                    // An interrupt is only logged; the loop ends only through stopRunning.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only sets the flag, so the loop exits at its next check, which can be after a sleep of
         * up to 100 ms.
         */
        public void stopRunning() {
            stopped = true;
        }
    }

    /**
     * On newer service versions, time-data notifications update progress only and play-data
     * notifications go through handlePlayData. On older versions, seek notifications are handled
     * as time updates. Any other notification is ignored.
     */
    @Override
    public void onReceiveNotifyInfo(String arg0, String arg1, String arg2) {

        if (SRTDEVersion.isNewVersion()) {
            if (arg1.equals(SkyDEServiceInfoEnum.SKY_INFO_GET_TIMEDATA.toString()))
                updateTime(arg2);
            else if (arg1.equals(SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA.toString()))
                handlePlayData(arg2);
        } else {
            if (arg1.equals(SkyDEServiceInfoEnum.SKY_INFO_PLAYER_SEEK.toString()))
                updateTime(arg2);
        }

    }

    /**
     * 剧集布局
     * 
     */
    private class SubTextButton extends TextView {
        /**
         * Button for one playback source: value holds a source name such as "SOURCE_HD", which
         * updateSourceItems compares with currentSource. setSelectedState colors the selected
         * button with text_selected_bg and the others opaque white.
         */
        private boolean selected = false;
        private String value = "";

        public SubTextButton(Context context) {
            super(context);

            setGravity(Gravity.CENTER);
            // 初始不选中
        }

        public void setSelectedState(boolean isSelected) {
            selected = isSelected;
            if (selected) {
                setTextColor(getResources().getColor(R.color.text_selected_bg));
            } else {
                setTextColor(0xffffffff);
            }
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Toggles mute by sending the opposite of the volume item's visible flag, which
     * updateVolumeItem sets to the device's mute state; the flag itself changes only when new play
     * data arrives.
     */
    private OnClickListener volumeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            rcManager.setVoiceMute(!volumeItem.isVisible());
        }
    };
    /**
     * Sends the volume once, when the user lets go of the bar. During the drag only the icon
     * changes: mute when progress is 0 or the device is muted, max at 100, middle otherwise.
     */
    private OnSeekBarChangeListener volumeSeekListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 设置音量
            rcManager.setVolume(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ImageView volumeStateImg = (ImageView) volumeControlLayout
                    .findViewById(R.id.volume_control_img);
            if (progress == 0 || volumeItem.isVisible()) {
                volumeStateImg.setImageResource(R.drawable.volume_mute);
            } else {
                if (progress == 100) {
                    volumeStateImg.setImageResource(R.drawable.volume_max);
                } else {
                    volumeStateImg.setImageResource(R.drawable.volume_middle);
                }
            }

        }
    };
    /**
     * Bounds calculateVolume clamps to; 100 also matches the max-icon check in volumeSeekListener.
     */
    int maxVolume = 100;
    int minVolume = 0;
    // 进度信息
    /**
     * 当前时间
     */
    private int currentTime = 0;
    /**
     * 总时间
     */
    private int totalTime = 0;
    /**
     * 播放状态
     */
    private boolean playing = true;
    /**
     * 暂停状态
     */
    private boolean pausing = false;
    /**
     * 播放源个数
     */
    private int sourceCount = 0;

    private TabPageIndicator.OnSubMenuVisibilityListener subMenuVisibilityListener = new TabPageIndicator.OnSubMenuVisibilityListener() {

        @Override
        public void onSubMenuVisibilityChanged(boolean isVisible) {

        }
    };

}
