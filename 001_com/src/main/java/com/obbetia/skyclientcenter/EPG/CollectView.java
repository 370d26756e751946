/*
 * A swipeable list row that shows one of four kinds of item: a live channel, a collected channel,
 * a play-history entry or a web bookmark. One of the bind methods sets the shared mode, the item
 * and the row position, and every later handler branches on that mode. A leftward fling reveals
 * the right-hand action panel (collect toggle or delete) and a rightward fling hides it. A single
 * tap opens the player or a web page, and the push icon sends the item to the connected device or
 * opens the connect screen. Collect and history changes go through background AsyncTasks and are
 * announced by broadcasts that carry the row position, so the hosting list can update itself.
 */
package com.obbetia.skyclientcenter.EPG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.provider.CollectUtil;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.LocalFilePhotoLoader;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.VibratorUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.collect.CollectActivity;
import com.obbetia.skyclientcenter.collect.CollectAnimal;
import com.obbetia.skyclientcenter.collect.WebCollectUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.video.player.SkyPlayer;
import com.obbetia.skyclientcenter.video.player.model.SkyDSPMediaType;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.resource.EpgChannel;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch listener and feeds every touch to a GestureDetector that calls back into
 * the OnGestureListener methods below.
 */
@SuppressLint("NewApi")
public class CollectView extends LinearLayout implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * The four display modes that the bind methods store in mode; the push, tap, click and panel
     * handlers each branch on them.
     */
    private static int MODE_LIVE = 0;
    private static int MODE_HISTORY = 1;
    private static int MODE_COLLECT = 2;
    private static int MODE_WEB = 3;

    private TextView programText;
    private TextView timeText;
    private TextView titleText;
    private TextView curTimeText;
    private ImageView channelImage;
    private RelativeLayout rightLayout;
    private GestureDetector gestureDetector;

    private EpgChannel channel;
    private HistoryData historyData;
    /**
     * Logical state of the right panel. hideRightPanel clears it as soon as the slide-out starts,
     * before the layout actually becomes GONE.
     */
    private boolean panelShown = false;
    private Context context;
    private View itemView;
    /**
     * Only the value "video" changes behaviour: onSingleTapUp then adds an extra and finishes the
     * host activity.
     */
    private String sourceType = "";

    private OnShowRightListerner listener;

    private LocalFilePhotoLoader photoLoader;

    private RelativeLayout leftLayout;
    private ImageView collectImage;
    private Web web;
    private RelativeLayout webLayout;
    private boolean collected = false;
    private TextView deleteText;
    private ImageView pushImage;
    private LinearLayout pushLayout;

    /**
     * One of the MODE_ values; it is set only by bindChannel, bindCollect and bindHistory.
     */
    private int mode;
    private SKYDeviceController deviceController;
    private SKYMediaManager mediaManager;
    private Fragment fragment;
    /**
     * The adapter position of the bound item; it is sent in the removal broadcasts so the list
     * knows which row to drop.
     */
    private int position;

    public CollectView(Context context) {
        super(context);
        initView(context);
    }

    public CollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CollectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnShowRightListener(OnShowRightListerner listener) {
        this.listener = listener;
    }

    /**
     * Shared by all three constructors. It inflates the row, wires the push icon and the right
     * panel, and fetches the device controller used for pushing.
     */
    private void initView(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);

        // The row is inflated with no parent and added with addView below, so layout_ attributes
        // on the inflated root are not applied.
        itemView = LayoutInflater.from(context).inflate(R.layout.channel_list_item, null);
        channelImage = (ImageView) itemView.findViewById(R.id.chanel_image);
        titleText = (TextView) itemView.findViewById(R.id.textview1);
        timeText = (TextView) itemView.findViewById(R.id.textview2);
        programText = (TextView) itemView.findViewById(R.id.textview3);
        curTimeText = (TextView) itemView.findViewById(R.id.curTime);
        pushLayout = (LinearLayout) itemView.findViewById(R.id.push);
        pushImage = (ImageView) itemView.findViewById(R.id.push_image);
        circleProgress = (CircleProgress) itemView.findViewById(R.id.circle);

        leftLayout = (RelativeLayout) itemView.findViewById(R.id.chanel_left);
        rightLayout = (RelativeLayout) itemView.findViewById(R.id.chanel_right);
        webLayout = (RelativeLayout) itemView.findViewById(R.id.web);
        collectImage = (ImageView) itemView.findViewById(R.id.collect_image);
        deleteText = (TextView) itemView.findViewById(R.id.delete);

        rightLayout.setOnClickListener(rightClickListener);
        // Gives pressed feedback on the push icon by dimming it to 60% alpha on DOWN and restoring
        // it on UP or CANCEL.
        pushImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    // Without a break, UP carries on into the CANCEL case; the alpha is simply set
                    // to 1 a second time.
                    case MotionEvent.ACTION_UP:
                        view.setAlpha(1f);
                        pushToDevice();
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1f);
                    default:
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what lets this listener receive
                // the later ACTION_UP.
                return true;
            }
        });

        addView(itemView);
        setOnTouchListener(this);
        // Only onDown, onFling and onSingleTapUp do real work; the other callbacks are empty or
        // return false.
        gestureDetector = new GestureDetector(this);
        photoLoader = new LocalFilePhotoLoader(context, R.drawable.tv_station_pic);

        deviceController = SKYDeviceController.sharedDevicesController();
        mediaManager = deviceController.getMediaManager();
    }

    /**
     * 推送
     */
    private void pushToDevice() {
        // With a device connected, it pushes the bound item and reports it; otherwise it opens
        // ConnectActivity with the item so the push can go ahead after connecting.
        if (deviceController.isDeviceConnected()) {
            VibratorUtil.getInstance(context).vibrateIfEnabled();
            // Live and collected channels are pushed the same way, and a null channel pushes
            // nothing.
            if ((mode == MODE_LIVE && channel != null) || mode == MODE_COLLECT && channel != null) {
                deviceController.getCurrentDevice();
                // A new-version device first has the channel's full source list fetched in
                // GetUrlsAsyncTask, which pushes when the fetch completes; an older device gets
                // only the single name and url.
                if (SRTDEVersion.isNewVersion()) {
                    if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                        GetUrlsAsyncTask task = new GetUrlsAsyncTask(channel.ch_id);
                        task.executeOnExecutor(Executors.newCachedThreadPool());
                    } else {
                        new GetUrlsAsyncTask(channel.ch_id).execute();
                    }
                } else {
                    mediaManager.pushLive(channel.ch_name, channel.ch_url);
                }
                LogSubmitUtil.submitIptv(channel.ch_name, -1);
            } else if (mode == MODE_HISTORY && historyData != null) {
                // Missing history fields are defaulted: a null media id becomes "" and a null
                // start position becomes 0.
                mediaManager.pushOnlineSource("", historyData.getTitle(), historyData.getUrl(),
                        historyData.getMediaId() == null ? "" : historyData.getMediaId(),
                        historyData.getStartPosition() == null ? 0 : historyData.getStartPosition(),
                        historyData.getProgress(),
                        historyData.getExtra(), "");
                HistoryUtil.updateHistory(context, historyData);
                LogSubmitUtil.submitHit(4, historyData.getTitle(), 1);
                LogSubmitUtil.submitResPush(deviceController.getDeviceType(), "历史", "点播", historyData.getTimestamp() + "",
                        historyData.getTitle(), historyData.getUrl());
            }
            // The context must be a LiveActivity in live mode and a CollectActivity in collect
            // mode, or these casts throw ClassCastException.
            if (mode == MODE_HISTORY) {
                ToastUtil.showPushToast(context);
            } else if (mode == MODE_LIVE) {
                ((LiveActivity) context).showHasPushed();
            } else if (mode == MODE_COLLECT) {
                ((CollectActivity) context).showHasPushed();
            }
        } else {
            Intent intent = new Intent(context, ConnectActivity.class);
            // Live and collect modes send the channel as a fastjson string with number -4; history
            // mode sends the HistoryData object itself together with a purpose flag.
            String json = JSON.toJSONString(channel);
            if (mode == MODE_LIVE) {
                intent.putExtra("data", json);
                intent.putExtra("number", -4);
                LogSubmitUtil.submitHit(5, "直播界面", 1);

            } else if (mode == MODE_HISTORY) {
                LogSubmitUtil.submitHit(5, "历史界面", 1);
                intent.putExtra("data", historyData);
                intent.putExtra("PURPOSE_FOR_CONNECTING", "PURPOSE_TO_PUSH_FROM_HISTORY");
            } else if (mode == MODE_COLLECT) {
                intent.putExtra("data", json);
                intent.putExtra("number", -4);
                LogSubmitUtil.submitHit(5, "收藏界面", 1);
            }
            // The result comes back to the hosting activity with request code 1.
            ((Activity) context).startActivityForResult(intent, 1);
            ((Activity) context).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
        }
    }

    /**
     * 刷新是否已经收藏
     */
    private void refreshCollected() {
        // Reads from the collect store whether the bound channel is collected, updates the
        // collected field and sets the icon to match.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // With no channel or channel id, the lookup is skipped and the earlier collected
                // value is kept and shown.
                if (channel != null && channel.ch_id != null)
                    collected = CollectUtil.isCollected(context, channel.ch_id);
                return collected;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                updateCollectIcon(collected);
            }

            private void updateCollectIcon(boolean collected) {
                if (collected) {
                    collectImage.setImageResource(R.drawable.collect_success);
                } else {
                    collectImage.setImageResource(R.drawable.collect);
                }
            }
        };
        // From Honeycomb on, each task gets its own cached pool, so it runs at once instead of
        // waiting on AsyncTask's shared serial executor.
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    /**
     * 添加收藏
     */
    private void addCollect() {
        // Adds the bound channel to the collect store in the background. On success it shows a
        // toast and broadcasts collectAddAction.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return CollectUtil.addCollect(context, channel);
            }

            @Override
            protected void onPostExecute(Boolean added) {
                showCollectedToast(added);
                // This runs whether or not the add succeeded, so the icon, already switched
                // optimistically by the click handler, ends up matching the store.
                refreshCollected();
            }

            private void showCollectedToast(Boolean added) {
                if (added) {
                    Toast.makeText(context, "成功收藏" + channel.ch_name, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(StringUtils.collectAddAction);
                    context.sendBroadcast(intent);
                }
            }
        };
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    /**
     * 移除收藏
     */
    private void removeCollect() {
        // The counterpart of addCollect. It removes by channel id, shows a toast only when a row
        // was removed, and then re-syncs the icon.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return CollectUtil.removeCollect(context, channel.ch_id);
            }

            @Override
            protected void onPostExecute(Boolean removed) {
                showCancelToast(removed);
                refreshCollected();
            }

            private void showCancelToast(Boolean removed) {
                if (removed) {
                    Toast.makeText(context, "取消收藏" + channel.ch_name, Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    /**
     * 右侧操作区点击listener
     */
    private OnClickListener rightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only chanel_right is registered with this listener, so the id check always leads
            // into the single case.
            switch (v.getId()) {
                case R.id.chanel_right:
                    if (mode == MODE_LIVE) {
                        // The icon is switched before the background add/remove has finished.
                        // Once it has finished, refreshCollected re-reads the store and sets
                        // collected and the icon from it.
                        if (!collected) {
                            addCollect();
                            collectImage.setImageResource(R.drawable.collect_success);
                            collectImage.startAnimation(AnimationUtils.loadAnimation(
                                    context, R.anim.collect_image_scale_big));
                            LogSubmitUtil.submitCollection(1, channel.ch_name, "null", channel.ch_url, 0);
                        } else {
                            collectImage.setImageResource(R.drawable.collect);
                            removeCollect();
                            LogSubmitUtil.submitCollection(1, channel.ch_name, "null", channel.ch_url, 1);
                        }
                    } else if (mode == MODE_HISTORY) {
                        deleteHistory();
                    } else if (mode == MODE_WEB) {
                        // 取消网页收藏
                        new CollectAnimal(getContext(), collectImage).start(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the bookmark by url in two calls, then broadcasts the
                                // row position and logs the deletion.
                                WebCollectUtil.removeCollect(context, web.getUrl());
                                WebCollectUtil.deleteCollect(getContext(), web.getUrl());
                                Intent intent = new Intent(StringUtils.webCollectRemoveAction);
                                intent.putExtra("position", position);
                                context.sendBroadcast(intent);
                                ClickAgent.deleteCollect(context, web.getTitle());
                                LogSubmitUtil.submitCollection(0, web.getTitle(), web.getLink(), web.getUrl(), 1);
                            }
                        });
                    } else if (mode == MODE_COLLECT) {
                        // Unlike live mode, this removal runs directly on the click thread, and
                        // the list update is left to the receiver of collectRemoveAction.
                        CollectUtil.removeCollect(context, channel.ch_id);
                        Intent intent = new Intent(StringUtils.collectRemoveAction);
                        intent.putExtra("position", position);
                        context.sendBroadcast(intent);
                        LogSubmitUtil.submitCollection(1, channel.ch_name, "null", channel.ch_url, 1);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private CircleProgress circleProgress;

    /**
     * 删除历史播放记录
     */
    private void deleteHistory() {
        // Deletes the local history row by url in the background. Once that has finished it
        // broadcasts historyRemoveAction with the position and hides the panel.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                HistoryUtil.deleteHistoryByUrl(context, historyData.getUrl());
                // The remote delete runs on its own thread and is not awaited, so the broadcast
                // does not wait for it and does not depend on whether it succeeds.
                new Thread() {

                    @Override
                    public void run() {
                        HistoryUtil.deleteRemoteHistory(historyData.getMediaId(), historyData.getTimestamp());
                    }
                }.start();
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                Intent intent = new Intent(StringUtils.historyRemoveAction);
                intent.putExtra("position", position);
                context.sendBroadcast(intent);
                hideRightLayout();
            }
        };
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            task.execute();
        }
    }

    /**
     * 绑定频道
     */
    public void bindChannel(EpgChannel channel, int position) {
        // Shows a live channel with the collect icon and logo and puts the row in live mode. It
        // leaves the panel's shown state as it was.
        this.channel = channel;
        this.position = position;
        this.mode = MODE_LIVE;

        deleteText.setVisibility(View.GONE);
        collectImage.setVisibility(View.VISIBLE);
        channelImage.setVisibility(View.VISIBLE);

        rightLayout.setBackgroundColor(context.getResources().getColor(R.color.titlebar));

        if (channel != null) {
            titleText.setText(channel.ch_name);
            String resString = channel.ch_img;
            if (resString != null) {
                photoLoader.displayImage(channelImage, resString, false);
            }
            // A blank or missing program name shows the no-program placeholder in the time line.
            // With a start time, the time line gets only the clock part and the program line gets
            // the name; without one, the name moves up into the time line.
            if (channel.pg_name == null || channel.pg_name.trim().equals("")) {
                programText.setText("");
                timeText.setText("暂无节目信息");
            } else {
                if (channel.start_time != null) {
                    timeText.setText(extractTime(channel.start_time));
                    programText.setText(channel.pg_name);
                } else {
                    timeText.setText(channel.pg_name);
                    programText.setText("");
                }
            }
        }
    }

    /**
     * 绑定收藏的频道
     */
    public void bindCollect(EpgChannel channel, int position) {
        // Reuses the channel layout, then switches to collect mode and hides the panel, which
        // bindChannel does not do.
        bindChannel(channel, position);
        this.mode = MODE_COLLECT;
        hideRightLayout();
    }

    /**
     * 绑定历史记录
     */
    public void bindHistory(HistoryData data, int position) {
        // Shows a history entry with the delete label instead of the collect icon and channel
        // logo; data must be non-null.
        this.historyData = data;
        this.position = position;
        this.mode = MODE_HISTORY;

        deleteText.setVisibility(View.VISIBLE);
        collectImage.setVisibility(View.GONE);
        channelImage.setVisibility(View.GONE);
        hideRightLayout();

        titleText.setText(data.getTitle());
        timeText.setText(data.getSource());
        programText.setText("");
        // As in the history list: watched time above 0, -1 for finished, otherwise nothing.
        if (data.getProgress() > 0) {
            curTimeText.setText("已观看 " + UtilClass.formatDuration(data.getProgress(), false, false));
            curTimeText.setVisibility(View.VISIBLE);
        } else if (data.getProgress() == -1) {
            curTimeText.setText("已看完");
            curTimeText.setVisibility(View.VISIBLE);
        } else {
            curTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the second space-separated part. For "yyyy-MM-dd HH:mm" that gives "HH:mm". A string
     * with no space, or with more than one, gives "".
     */
    private String extractTime(String time) {
        String[] date = time.split(" ");
        if (date.length == 2) {
            return date[1];
        }
        return "";
    }

    @Override
    public boolean onTouch(View view, MotionEvent evnet) {
        // Every touch on the row goes to the detector, and its return value decides whether the
        // row keeps receiving the gesture.
        return gestureDetector.onTouchEvent(evnet);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A horizontal move of more than 20 px decides the direction. For example, e1.x = 300 and
        // e2.x = 250 gives a 50 px leftward move and shows the panel, while a move of 20 px or
        // less does nothing.
        if (e2.getX() - e1.getX() > 20) {
            if (panelShown) {
                hideRightPanel();
            }
        } else if (e1.getX() - e2.getX() > 20) {
            if (!panelShown) {
                showRightPanel();
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Web and history items open WebActivity with their url and source name. Live and
        // collected channels open SkyPlayer.
        if (mode == MODE_WEB) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", web.getUrl());
            intent.putExtra("rsName", web.getLink());
            context.startActivity(intent);
            LogSubmitUtil.submitHit(3, web.getTitle(), 1);
        } else if (mode == MODE_HISTORY) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", historyData.getUrl());
            intent.putExtra("rsName", historyData.getSource());
            // For a video source the host activity is finished after WebActivity starts, so back
            // does not return to this list.
            if (!TextUtils.isEmpty(sourceType) && "video".equals(sourceType)) {
                intent.putExtra("add", "video");
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                context.startActivity(intent);
            }
        } else if (mode == MODE_LIVE || mode == MODE_COLLECT) {
            Log.i("hq", "channel.ch_url=" + (channel == null ? null : channel.ch_url));
            if (channel != null && channel.ch_url != null) {
                // The player takes a JSON list plus an index, so the single channel is wrapped as
                // a one-element list at index 0. A null channel or url opens nothing.
                List<EpgChannel> channels = new ArrayList<EpgChannel>();
                channels.add(channel);
                Intent intent = new Intent();
                intent.putExtra("media_location", SkyDSPMediaType.ONLINE_CHANNEL);
                intent.putExtra("current_index", 0);
                intent.putExtra("data", JSON.toJSONString(channels));
                intent.setClass(context, SkyPlayer.class);
                context.startActivity(intent);
            }
        }
        return true;
    }

    public View getRightLayout() {
        return rightLayout;
    }

    /**
     * Hides the panel at once with no animation. The bind methods use it to reset recycled rows.
     */
    public void hideRightLayout() {
        rightLayout.setVisibility(View.GONE);
        panelShown = false;
    }

    /**
     * The slide-out animation runs first and the layout is set GONE only when it ends; any
     * exception is swallowed and the panel is left as it is.
     */
    public void hideRightPanel() {
        if (panelShown) {
            try {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.from_right_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rightLayout.setVisibility(View.GONE);
                    }
                });
                rightLayout.startAnimation(anim);
                panelShown = false;
            } catch (Exception e) {
            }
        }
    }

    public void showRightPanel() {
        // The listener is told before the panel appears and is passed this row.
        if (!panelShown) {
            if (listener != null)
                listener.onRightShow(this);
            try {
                rightLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.from_right_in);
                rightLayout.startAnimation(anim);
                panelShown = true;

                // Live mode looks up the collected state; collect and web modes show the collected
                // icon without any lookup.
                if (mode == MODE_LIVE) {
                    refreshCollected();
                } else if (mode == MODE_COLLECT || mode == MODE_WEB) {
                    collectImage.setImageResource(R.drawable.collect_success);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * 事件监听
     */
    public interface OnShowRightListerner {
        /**
         * Called with the row whose panel is about to open.
         */
        public void onRightShow(CollectView clickView);
    }

    /**
     * Fetches a channel's details from the web service in the background and then pushes it to the
     * device together with its alternative source urls.
     */
    private class GetUrlsAsyncTask extends AsyncTask<Void, Void, EpgChannel> {

        private String channelId;
        /**
         * Captured when the task is created, so the name and url pushed belong to the channel that
         * was bound at push time even if the row is rebound during the fetch.
         */
        private EpgChannel pushChannel = channel;

        public GetUrlsAsyncTask(String channelId) {
            this.channelId = channelId;
        }

        @Override
        protected EpgChannel doInBackground(Void... params) {
            // Any failure in the lookup is logged and leaves epgChannel null, which pushSources
            // treats as having no extra sources.
            WebComplexFactory factory = WebComplexFactory.getInstance(EntryPointEnum.tvos);
            EpgChannel epgChannel = null;
            try {
                Resource epgResource = factory.getClassInstance(Resource.class, EpgChannel.class);
                epgChannel = (EpgChannel) epgResource.showSource(channelId, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return epgChannel;
        }

        @Override
        protected void onPostExecute(EpgChannel epgChannel) {
            pushSources(epgChannel);
            super.onPostExecute(epgChannel);
        }

        /**
         * 推送多个视频源
         */
        protected void pushSources(EpgChannel epgChannel) {
            // ch_urls must be a JSON array of objects that each hold "ch_url". For example,
            // [{"ch_url":"a"},{"ch_url":"b"}] gives the list [a, b]. A null or empty array falls
            // through to a push with a null list.
            if (epgChannel != null && epgChannel.ch_urls != null && !epgChannel.ch_urls.equals("[]")) {
                String playUrl = channel.ch_url;
                List<String> urls = new ArrayList<String>();
                try {
                    // A JSONException partway through keeps the urls read so far, and the push
                    // below still happens.
                    JSONArray array = new JSONArray(epgChannel.ch_urls);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        String urlString = json.getString("ch_url");
                        Log.i("hq", "urlString=" + urlString);
                        if (urlString.endsWith("?skyworthneedparse")) {
                            urlString.substring(0, urlString.indexOf("?skyworthneedparse"));
                        } else {
                            urls.add(urlString);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Live pushes send an empty id; the main name and url come from pushChannel and
                // the alternatives from urls.
                mediaManager.pushLive("", pushChannel.ch_name, pushChannel.ch_url, urls);// 直播的ID为空
            } else {
                mediaManager.pushLive("", pushChannel.ch_name, pushChannel.ch_url, null);
            }
        }
    }
}
