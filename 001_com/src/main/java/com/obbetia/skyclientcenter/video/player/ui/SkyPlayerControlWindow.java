/*
 * Drives a full-screen playback control popup over the player activity. A bit mask decides which
 * of the control bar, gesture area, episode list and extra views appear, and updateControls
 * rebuilds the layout from it. Showing the window starts two handler loops, a delayed auto-hide
 * and a one-second progress refresh, and registers a receiver for new-item broadcasts; dismiss
 * cancels both loops and unregisters it, so show and dismiss must alternate. Remote playback sends
 * button, seek and item events to the Callback, while the local branches step through the MediaRes
 * themselves and resolve each item's address through a loader that stores the chosen stream back
 * on the MediaRes.
 */
package com.obbetia.skyclientcenter.video.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.video.adapter.EpisodeAdapter;
import com.obbetia.skyclientcenter.video.async.MediaUrlLoader;
import com.obbetia.skyclientcenter.video.player.SkyPlayer;
import com.obbetia.skyclientcenter.video.player.model.LocalMediaRes;
import com.obbetia.skyclientcenter.video.player.model.MediaRes;
import com.obbetia.skyclientcenter.video.plugin.VideoURLResult;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

public class SkyPlayerControlWindow extends PopupWindow{

    /**
     * Implemented by the host to carry out playback actions; the window only relays UI events and
     * hands its progress views to updateProgress so the host can fill them.
     */
    public interface Callback {
        public void updateProgress(TextView playedView, TextView totalView, SeekBar seekBar);
        public void onSeek(int progress);
        public void onPlay(View playView);
        public void onItemSelected(int pos);
        public void onForward();
        public void onBackward();
        public void onScreenSizeChanged(View btnChangeScreenSize);
        public void onReturn();
    }

    private Callback callback = null;
    protected Handler handler = null;
    /**
     * Runs on the thread that created the handler and returns true, so every message counts as
     * handled.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg)
        {

            switch(msg.what) {
                // hide the control window
                case 81:
                    // A timeout of -1 means the window is pinned open, so a hide message queued
                    // before the pin is ignored here.
                    if(isShowing() && hideTimeout != -1) {
                        dismiss();
                    }
                    break;
                // refresh the playback progress
                case 82:
                    // updateProgress reposts this message itself, which gives a one-second refresh
                    // loop while the window is showing.
                    updateProgress();
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Milliseconds before auto-hide, or -1 to keep the window open; it is read both when a hide is
     * posted and when the hide message arrives.
     */
    private int hideTimeout = -1;
    private ViewGroup centerContainer = null;

    private View gestureView = null;

    private View videoControlView = null;

    private TextView renderNameView = null;
    private TextView titleView = null;
    private TextView playedView = null;
    private TextView totalView = null;
    private View backwardButton = null;
    private View sideView = null;
    private View changeScreenSizeButton = null;
    private View forwardButton = null;
    private View playButton = null;
    private MediaRes mediaRes = null;
    private SeekBar seekBar;

    private boolean canForward = false;
    private boolean canBackward = false;
    private SkyPlayer player = null;

    // bit flags: 2 control bar, 4 gesture area, 8 episode list, 0x10 extra view, 0x20 secondary list
    private int controlFlags = -1;
    private View.OnTouchListener touchListener = null;
    private View controlView = null;

    private boolean isLocal = false;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // With no callback set, every button is ignored, including the local next and previous
            // steps.
            if(callback != null) {
                switch(v.getId()) {
                    case R.id.btnBackward:
                        // Local mode moves the MediaRes cursor and resolves the new item's address
                        // itself; otherwise the host decides what previous means.
                        if(isLocal) {
                            if(mediaRes != null && mediaRes.hasPrevious()) {
                                mediaRes.moveToPrevious();
                                loadUrl(mediaRes.getUrl());
                            }
                        } else {
                            callback.onBackward();
                        }
                        break;
                    case R.id.btnPlay:
                        if(isLocal) {
                            if(isPlaying) {

                            }
                        } else {
                            callback.onPlay(v);
                        }
                        break;
                    case R.id.btnFoward:
                        if(isLocal) {
                            if(mediaRes != null && mediaRes.hasNext()) {
                                mediaRes.moveToNext();
                                loadUrl(mediaRes.getUrl());
                            }
                        } else {
                            callback.onForward();
                        }
                        break;
                    case R.id.btnChangeScreenSize:
                        callback.onScreenSizeChanged(v);
                        break;
                    case R.id.btnReturn:
                        callback.onReturn();
                        break;
                    case R.id.episode:
                        // Toggles the episode list (bit 8). Starting from the default 7, bit 8 is
                        // clear, so a non-local window becomes 13 (1|4|8): the control bar goes
                        // and the gesture area and list show. Pressing again gives 7 and brings
                        // the bar back. Local mode uses 25 (1|8|0x10) and 19 (1|2|0x10), so the
                        // extra view stays in both states.
                        if((controlFlags & 8) == 0) {
                            if(isLocal) {
                                controlFlags = 25;
                            } else {
                                controlFlags = 13;
                            }
                        } else {
                            if(isLocal) {
                                controlFlags = 19;
                            } else {
                                controlFlags = 7;
                            }
                        }
                        // Must follow the flag change, since only updateControls applies the mask
                        // to the views and the hide timer.
                        updateControls();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private LoaderManager.LoaderCallbacks<VideoURLResult> urlLoaderCallbacks = new LoaderManager.LoaderCallbacks<VideoURLResult>() {

        @Override
        public void onLoaderReset(Loader<VideoURLResult> loader)
        {
            Log.i("", "parse url reset");
        }

        @Override
        public void onLoadFinished(Loader<VideoURLResult> loader, VideoURLResult result)
        {
            // A null result means the loader produced nothing; the user gets a short failure toast
            // and the media is left unchanged.
            if(result == null) {
                Toast.makeText(player, "视频地址解析失败", Toast.LENGTH_SHORT).show();
            } else {
                String url = null;
                // Takes the best available quality, HD first, then SD, then LD; url stays null if
                // none is present and the empty check below reports failure.
                if(result.hasHdUrl()) {
                    url = result.getHdUrl();
                } else if(result.hasSdUrl()) {
                    url = result.getSdUrl();
                } else if(result.hasLdUrl()) {
                    url = result.getLdUrl();
                }
                Log.i("", "m3u8 : " + url);
                if(TextUtils.isEmpty(url)) {
                    Toast.makeText(player, "视频地址解析失败", Toast.LENGTH_SHORT).show();
                } else if(mediaRes != null) {
                    // Stores the resolved stream on the MediaRes so later reads of getPlayUrl see
                    // it.
                    mediaRes.setPlayUrl(url);
                    reloadMedia();
                }
            }
        }

        @Override
        public Loader<VideoURLResult> onCreateLoader(int id, Bundle args)
        {
            // Reads the key written by loadUrl, so this loader is only created through that
            // method's args bundle.
            String url = args.getString("url");

            Log.i("PlayerControl", "要解析的Url ：" + url);
            return new MediaUrlLoader(player, url);
        }

    };

    private View episodeLayout = null;
    EpisodeAdapter episodeAdapter;

    private ListView episodeList = null;

    private View extraView = null;
    private SeekBar extraSeekBar = null;
    private ImageView extraImage = null;
    private View secondaryView = null;
    private ListView secondaryList = null;

    private BroadcastReceiver playReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if("com.obbetia.skyvideo.playnewitem".equals(intent.getAction())) {
                // Item defaults to 0 when the extra is missing, so a bare broadcast selects the
                // first entry.
                int item = intent.getIntExtra("item", 0);
                if(isLocal) {
                    // In local mode the index is applied directly and then resolved through the
                    // loader; mediaRes must be non-null here.
                    mediaRes.setIndex(item);
                    loadUrl(mediaRes.getUrl());
                } else {
                    if(callback != null) {
                        callback.onItemSelected(item);
                    }
                }
            }
        }
    };
    private boolean isPlaying = false;

    public SkyPlayerControlWindow(SkyPlayer player, MediaRes mediaRes, Callback callback, View.OnTouchListener touchListener) {
        super(player);
        // Created first because showAtLocation and setHideTimeout post to it; it is tied to the
        // looper of the constructing thread.
        handler = new Handler(handlerCallback);
        this.mediaRes = mediaRes;
        this.callback = callback;
        hideTimeout = 10000;
        this.player = player;
        this.touchListener = touchListener;
        // The default mask 7 shows the control bar and gesture area, with no episode list or extra
        // views.
        controlFlags = 7;

        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int[] screen_size = CommonUtils.getScreenSize(player);
        this.setWidth(screen_size[0]);
        // Height is the screen height minus 25 dp, leaving that strip of the screen uncovered.
        this.setHeight(screen_size[1]-UtilClass.dpToPx(player, 25.0F));

        controlView = LayoutInflater.from(player).inflate(R.layout.video_control_widget, null);
        // The episode button is enabled only when the media has more than one item.
        bindViews(controlView,mediaRes.hasMultipleItems());
        this.setContentView(controlView);
    }

    /**
     * Caches the control views and wires the shared click listener; the inflated layout must
     * contain all these ids, or the listener calls below fail.
     */
    private void bindViews(View contentView,boolean button) {
        centerContainer = (ViewGroup)contentView.findViewById(R.id.center);
        videoControlView = contentView.findViewById(R.id.video_control);
        renderNameView = (TextView)contentView.findViewById(R.id.rendername);
        View btnReturn = contentView.findViewById(R.id.btnReturn);
        View btnEpisode = contentView.findViewById(R.id.episode);
        btnReturn.setOnClickListener(clickListener);
        btnEpisode.setOnClickListener(clickListener);
        btnEpisode.setEnabled(button);
        titleView = (TextView)contentView.findViewById(R.id.videoTitle);
        playedView = (TextView)contentView.findViewById(R.id.played);
        totalView = (TextView)contentView.findViewById(R.id.total);
        changeScreenSizeButton = contentView.findViewById(R.id.btnChangeScreenSize);
        backwardButton = contentView.findViewById(R.id.btnBackward);
        forwardButton = contentView.findViewById(R.id.btnFoward);
        playButton = contentView.findViewById(R.id.btnPlay);
        seekBar = (SeekBar)contentView.findViewById(R.id.seekbar);
        // Progress runs from 0 to 100, so the value passed to onSeek is on that scale rather than
        // a time.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private boolean tracking = false;
            private int progress = 0;

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a drag that began with onStartTrackingTouch reports anything on release.
                if(tracking) {
                    // Dragging to 40 and releasing calls onSeek(40) for remote playback; local
                    // mode only resets the flag.
                    if (!isLocal && callback != null) {
                        callback.onSeek(progress);
                        tracking = false;
                    } else if(isLocal) {
                        tracking = false;
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress set by code, as during a progress refresh, is ignored, so a refresh in
                // the middle of a drag does not overwrite the user's target.
                if(fromUser) {
                    this.progress = progress;
                }
            }
        });
        changeScreenSizeButton.setOnClickListener(clickListener);
        backwardButton.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
    }

    private void loadUrl(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        // The callbacks' hash gives one fixed loader id per window, so restartLoader drops any
        // earlier unfinished request and the latest one wins.
        player.getSupportLoaderManager().restartLoader(urlLoaderCallbacks.hashCode(), args, urlLoaderCallbacks);
    }

    public void updateControls() {
        // Any of the secondary list, extra view or episode list pins the window open; otherwise
        // auto-hide is rearmed at ten seconds.
        if((controlFlags & 0x20) != 0
                || (controlFlags & 0x10) != 0
                || (controlFlags & 8) != 0) {
            setHideTimeout(-1);
        } else {
            setHideTimeout(10000);
        }
        // Order matters: the secondary and extra views are handled before updateEpisodeView, whose
        // first build clears the whole center container.
        updateControlView();
        clearSecondaryView();
        updateCenterView();
        updateEpisodeView();
    }

    private void updateCenterView() {
        // Adds the extra view to the center and swaps the screen-size button for the render name;
        // extraView, sideView, extraImage and extraSeekBar must already exist.
        if((controlFlags & 0x10) != 0) {
            centerContainer.addView(extraView);
            sideView.setVisibility(View.GONE);
            changeScreenSizeButton.setVisibility(View.GONE);
            renderNameView.setVisibility(View.VISIBLE);
            extraImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                }
            });
            extraSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                private boolean tracking = false;
                private int progress = 0;

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(tracking) {
                        tracking = false;
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    tracking = true;
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if(fromUser) {
                        this.progress = progress;
                    }
                }
            });
        } else {
            // Without bit 0x10 the extra view is detached and dropped, so the next use needs a new
            // one.
            if(extraView != null) {
                extraView.setVisibility(View.GONE);
                centerContainer.removeView(extraView);
                extraView = null;
            }
            changeScreenSizeButton.setVisibility(View.VISIBLE);
            renderNameView.setVisibility(View.GONE);
        }
    }

    private void clearSecondaryView() {
        // Bit 0x20 clear means the secondary list is discarded rather than hidden.
        if((controlFlags & 0x20) == 0) {
            centerContainer.removeView(secondaryView);
            secondaryView = null;
            secondaryList = null;
        }
    }

    private void reloadMedia() {
        if(mediaRes instanceof LocalMediaRes) {
            ((LocalMediaRes)mediaRes).getFilePath();
        } else {
            mediaRes.getPlayUrl();
        }
    }

    private void updateControlView() {
        // Bit 2 decides whether the bottom control bar shows.
        if((controlFlags & 2) == 0) {
            hideControlView();
        } else {
            showControlView();
        }
    }

    public void showControlView() {
        if(videoControlView != null && videoControlView.getVisibility() != View.VISIBLE) {
            videoControlView.setVisibility(View.VISIBLE);
        }
        // Refreshing these on every show keeps next and previous in step with the current MediaRes
        // position.
        setForwardEnabled(mediaRes.hasNext());
        setBackwardEnabled(mediaRes.hasPrevious());
        Log.i("PlayerControl", "isPlaying = " + (isLocal ? isPlaying : player.isPlaying()));
        // Local playback uses the window's own flag; otherwise the player activity reports its
        // state.
        setPlaying(isLocal ? isPlaying : player.isPlaying());
    }

    public void hideControlView() {
        Log.i("PlayerControl", "dismissControlView");
        if(videoControlView != null && videoControlView.getVisibility() != View.GONE) {
            videoControlView.setVisibility(View.GONE);
        }
    }

    public void updateProgress() {
        // The loop stops once the window is hidden because nothing is reposted, so showAtLocation
        // has to restart it.
        if(isShowing()) {
            Log.i("dlna", "updateWindow");
            if(!isLocal && callback != null) {
                callback.updateProgress(playedView, totalView, seekBar);
            } else if(isLocal) {
            }
            // Reschedules itself one second later; dismiss removes the pending message.
            handler.sendEmptyMessageDelayed(82, 1000L);
        }
    }

    private void updateEpisodeView() {
        // 0xc tests bits 4 and 8 together, so the episode layout stays if either the gesture area
        // or the list is wanted.
        if((controlFlags & 0xc) == 0) {
            hideEpisodeView();
        } else {
            showEpisodeView();
        }
    }

    private void hideEpisodeView() {
        // Dropping the references makes showEpisodeView inflate a fresh layout next time.
        centerContainer.removeView(episodeLayout);
        episodeLayout = null;
        episodeList = null;
    }

    private void showEpisodeView() {
        // The first build replaces everything in the center container, then hooks the host's touch
        // listener onto the gesture area.
        if(episodeLayout == null) {
            episodeLayout = createEpisodeView();
            episodeList = (ListView)episodeLayout.findViewById(R.id.list);
            gestureView = episodeLayout.findViewById(R.id.gestureView);
            gestureView.setOnTouchListener(touchListener);
            centerContainer.removeAllViews();
            centerContainer.addView(episodeLayout);
        } else {
            episodeLayout.setVisibility(View.VISIBLE);
        }

        episodeList.setFocusable(true);
        episodeList.setFocusableInTouchMode(true);
        episodeList.requestFocus();
        // The list and the gesture area are set separately: a hidden list is GONE, while a hidden
        // gesture view is INVISIBLE and still takes its space.
        setVisibilityIfChanged(episodeList, (controlFlags & 8) == 0 ? View.GONE : View.VISIBLE);
        setVisibilityIfChanged(gestureView, (controlFlags & 4) == 0 ? View.INVISIBLE : View.VISIBLE);
        // Scrolls the list to the item currently playing.
        episodeList.setSelection(mediaRes.getIndex());
    }

    /**
     * A null view is logged and skipped; visibility is only set when it differs.
     */
    private void setVisibilityIfChanged(View v, int visibility) {
        Log.i("PlayerControl", "visibilisy : " + (visibility == View.VISIBLE));
        if(v == null) {
            Log.e("PlayerControl", "view is null");
        } else if(v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Also sets episodeAdapter and episodeList; the adapter reads from the same MediaRes that the
     * window navigates.
     */
    private View createEpisodeView() {
        View episodeLayout = LayoutInflater.from(player).inflate(R.layout.video_episode_layout, null);
        episodeAdapter = new EpisodeAdapter(player, mediaRes);
        episodeList = (ListView)episodeLayout.findViewById(R.id.list);
        episodeList.setAdapter(episodeAdapter);
        return episodeLayout;
    }

    /**
     * A value of -1 cancels every pending hide message; any other value queues a hide after that
     * many milliseconds.
     */
    public void setHideTimeout(int timeout) {
        hideTimeout = timeout;
        if(hideTimeout == -1) {
            handler.removeMessages(81);
        } else {
            handler.sendEmptyMessageDelayed(81, hideTimeout);
        }
    }

    @Override
    public void dismiss()
    {
        // The window is dismissed first, then the loops and the receiver are released.
        super.dismiss();
        releasePlayReceiver();
    }

    public void releasePlayReceiver() {
        if(handler != null) {
            handler.removeMessages(81);
            handler.removeMessages(82);
        }
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this call must pair with the registration in showAtLocation.
        player.unregisterReceiver(playReceiver);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        super.showAtLocation(parent, gravity, x, y);
        // Arms auto-hide with the current timeout, which updateControls below may cancel or rearm.
        handler.sendEmptyMessageDelayed(81, hideTimeout);
        // Starts the progress loop at once.
        handler.sendEmptyMessage(82);
        player.registerReceiver(playReceiver, new IntentFilter("com.obbetia.skyvideo.playnewitem"));
        setTitle(mediaRes.getCurrentTitle());
        // Applies the current flag mask to the window that was just shown.
        updateControls();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setPlaying(boolean playing) {
        // Shows the pause icon while playing and the play icon while paused.
        int id = playing ? R.drawable.ic_btn_pause : R.drawable.ic_btn_play;
        ((ImageView)playButton).setImageResource(id);
    }

    public void setForwardEnabled(boolean enabled) {
        // The flag is kept even if bindViews found no button; the view is only updated when it
        // exists.
        canForward = enabled;
        if(forwardButton != null) {
            forwardButton.setEnabled(enabled);
        }
    }

    public void setBackwardEnabled(boolean enabled) {
        canBackward = enabled;
        if(backwardButton != null) {
            backwardButton.setEnabled(enabled);
        }
    }
}
