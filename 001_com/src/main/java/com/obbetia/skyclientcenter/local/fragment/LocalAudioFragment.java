/*
 * Lists the device's MediaStore audio, loaded by a CursorLoader and sorted by title, and plays a
 * tapped row with one shared MediaPlayer. Tapping a new row resets the player and prepares it
 * asynchronously. Tapping the playing row pauses or resumes it. playingIndex, prepared and three
 * row views (title, elapsed time, play layout) record what is playing and which on-screen row
 * shows it. A self-reposting handler refreshes the elapsed time about every 100 ms while playback
 * lasts. The scroll listener drops or rebinds the row views as the playing row leaves or reaches
 * the edges of the screen.
 */
package com.obbetia.skyclientcenter.local.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.local.adapter.AudioCursorAdapter;
import com.obbetia.skyclientcenter.local.bean.AudioData;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.util.PushUtil;
import com.obbetia.torberel.view.TitleBarFragment;

import java.io.IOException;

public class LocalAudioFragment extends TitleBarFragment implements
        LoaderManager.LoaderCallbacks {
    private MediaPlayer player;
    private ListView listView;
    private AudioCursorAdapter adapter;
    private ImageView noSourceTip;
    /**
     * List position loaded into the player, or -1 when nothing is loaded or setDataSource failed.
     */
    private int playingIndex = -1;
    private View playLayout;
    TextView titleView;
    TextView currentTimeView;
    private long playPosition;
    /**
     * Becomes true in onPrepared; resuming a paused row requires it, because prepareAsync may
     * still be running.
     */
    private boolean prepared;

    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE};

    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message schedules one check 100 ms later; while playing it updates the time and
            // sends another message, so the loop runs until playback stops.
            progressHandler.postDelayed(new Runnable() {
                public void run() {
                    if (player.isPlaying()) {
                        playPosition = player.getCurrentPosition();
                        if (currentTimeView != null) {
                            currentTimeView.setText(CommonUtil
                                    .formatDuration(playPosition, false, false));
                        }

                        progressHandler.sendEmptyMessage(0);
                    } else {
                        // Once playback has stopped the loop ends and the position resets to 0; a
                        // new message starts it again.
                        progressHandler.removeMessages(0);
                        playPosition = 0;
                    }
                }
            }, 100);
        }

    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position,
                                long id) {

            // A click on the loaded row toggles it: pause clears the highlight and stops the
            // progress loop, and resume rebinds the row and restarts the loop.
            if (playingIndex == position) {
                if (player.isPlaying()) {
                    player.pause();
                    clearPlayingHighlight();
                    if (progressHandler.hasMessages(0)) {
                        progressHandler.removeMessages(0);
                    }
                } else if (prepared) {
                    player.start();

                    bindPlayViews(view);

                    progressHandler.sendEmptyMessage(0);
                }
            } else {
                // A different row clears the old highlight and resets the player; prepared is
                // cleared first so that a click during preparation cannot start playback.
                clearPlayingHighlight();
                prepared = false;
                player.reset();

                try {
                    player.setDataSource(adapter.getAudioData(position).getPath());
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            prepared = true;
                            player.start();
                            bindPlayViews(view);

                            progressHandler.sendEmptyMessage(0);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure no row counts as loaded and the highlight stays cleared.
                    playingIndex = -1;
                    return;
                }
            }

            // Set before preparation finishes, so a second click on the same row during
            // prepareAsync reaches the toggle branch and does nothing.
            playingIndex = position;
        }
    };

    public void showCursor(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the adapter and the tip unchanged; an empty one shows the no-source
        // tip.
        if (data != null) {
            adapter.swapCursor(data);

            DebugLog.log("cursor.getCount() = " + data.getCount());
            int count = adapter.getCount();
            DebugLog.log("count" + count);
            if (count == 0) {
                noSourceTip.setVisibility(View.VISIBLE);
            } else {
                noSourceTip.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onCreateView(View view) {
        setContentView(R.layout.fragment_music);
        noSourceTip = (ImageView) view.findViewById(R.id.no_source_tip);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new AudioCursorAdapter(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Nothing is playing, so there are no row views to track.
                if (playingIndex < 0) {
                    return;
                }

                // Once the playing row scrolls off screen the references are dropped, so the
                // progress loop and clearPlayingHighlight stop touching recycled views.
                if (playingIndex < firstVisibleItem
                        || playingIndex > firstVisibleItem + visibleItemCount
                        - 1) {
                    titleView = null;
                    currentTimeView = null;
                    playLayout = null;

                    return;
                }

                // Rows entering at either edge are rebound. Example: playingIndex 10, first
                // visible 3, 8 visible rows, so the last visible position is 10 and child 7 is
                // bound.
                if (playingIndex == firstVisibleItem) {
                    bindPlayViews(view.getChildAt(0));
                } else if (playingIndex == firstVisibleItem + visibleItemCount
                        - 1) {
                    bindPlayViews(view
                            .getChildAt(visibleItemCount - 1));
                }
            }
        });

        player = new MediaPlayer();
        getLoaderManager().initLoader(0, null, this);

        setTitle(getResources().getString(R.string.local_audio));
    }

    private void bindPlayViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        currentTimeView = (TextView) view.findViewById(R.id.current_time);
        playLayout = view.findViewById(R.id.playLayout);

        // The row is shown as playing only while the player actually plays; a paused row is
        // rebound but not highlighted.
        if (player.isPlaying()) {
            if (playLayout.getVisibility() != View.VISIBLE) {
                playLayout.setVisibility(View.VISIBLE);
            }

            titleView.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /***
     * 清除当前播放高亮显示
     */
    private void clearPlayingHighlight() {
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(R.color.color_A));
        }

        if (playLayout != null
                && playLayout.getVisibility() == View.VISIBLE) {
            playLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Queries all external audio with no selection, in ascending title order; PROJECTION fixes
        // the columns the adapter can read.
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null,
                null, MediaStore.Audio.Media.TITLE + " ASC");
    }


    @Override
    public void onLoadFinished(Loader loader, Object arg1) {
        showCursor(loader, (Cursor) arg1);
    }

    @Override
    public void onLoaderReset(Loader arg0) {
        // The cursor is cleared when the loader resets, and the tip is shown as if the list were
        // empty.
        adapter.swapCursor((Cursor) null);
        noSourceTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Pending runnables and messages are removed before the handler is nulled, so no queued
        // update runs after release.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler = null;

        if (player != null) {
            player.release();
            player = null;
        }

        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The row to push is the adapter's push position. Its URL is built from this device's
            // local IP address and the application's server port.
            AudioData audioData = adapter
                    .getAudioData(adapter.getPushPosition());
            PushUtil.getInstance(getActivity()).pushLocalMusic(
                    audioData.getTitle(),
                    audioData.getUrl(CommonUtil.getLocalIpAddress(getActivity()).getHostAddress(),
                            DSPAplication.getInstance().getServerPort()),
                    getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public boolean isAudioPlaying() {
        // Returns false after onDestroy has released the player.
        if (player == null) {
            return false;
        }

        return player.isPlaying();
    }

    @Override
    public boolean onBackPress() {
        return false;
    }
}
