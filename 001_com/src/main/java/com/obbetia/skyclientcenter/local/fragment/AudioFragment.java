/*
 * Lists the device's audio files from the media store and plays them in place with a single
 * MediaPlayer. A cursor loader queries external audio sorted by title and feeds the cursor
 * adapter, showing an empty-state image when there are no rows. Tapping a row either pauses or
 * resumes the current track, or resets the player and prepares the new file asynchronously. Once
 * playback starts, the row is highlighted and a handler loop updates its elapsed-time text every
 * 100 ms. The scroll listener rebinds or drops the playing row's views as it moves in and out of
 * view, and onDestroy stops the loop and releases the player.
 */
package com.obbetia.skyclientcenter.local.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.IOException;

/**
 * 本地音频管理页面
 */
public class AudioFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    private AudioCursorAdapter adapter;
    /**
     * -1 means no track has been chosen; otherwise this is the list position of the current track,
     * read by the click and scroll listeners.
     */
    private int playingPosition = -1;
    private MediaPlayer player;
    private boolean prepared;
    private ImageView noSourceTip;
    private long playPosition;
    /**
     * titleView, currentTimeView and playLayout point at views in the currently playing row, or
     * are null once that row has scrolled off. resetPlayingItem and the progress loop reach that
     * row only through these fields.
     */
    TextView titleView;
    TextView currentTimeView;
    private View playLayout;

    private static final String[] PROJECTION = new String[]{
            Media._ID,
            Media.TITLE,
            Media.ARTIST,
            Media.DURATION,
            Media.ALBUM,
            Media.DATA,
            Media.SIZE
    };

    /**
     * Each message schedules one check 100 ms later. While the player is playing, the check
     * updates the time text and sends another message, so the loop repeats until playback stops.
     * It then clears pending messages and resets the position to 0.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player.isPlaying()) {
                        playPosition = player.getCurrentPosition();
                        if (currentTimeView != null) {
                            currentTimeView.setText(CommonUtil.formatDuration(playPosition, false, false));
                        }
                        progressHandler.sendEmptyMessage(0);
                    } else {
                        progressHandler.removeMessages(0);
                        playPosition = 0;
                    }
                }
            }, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        noSourceTip = (ImageView) rootView.findViewById(R.id.no_source_tip);
        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new AudioCursorAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (playingPosition >= 0) {
                    // The playing row is visible when its position lies in first..first+visible-1;
                    // for example, first 5 with 4 visible covers 5..8. Only the first and last
                    // visible children are rebound, since a row scrolling back into view appears
                    // at one of those ends.
                    if (playingPosition >= i && playingPosition <= i + i1 - 1) {
                        if (playingPosition == i) {
                            bindPlayingItem(absListView.getChildAt(0));
                        } else if (playingPosition == i + i1 - 1) {
                            bindPlayingItem(absListView.getChildAt(i1 - 1));
                        }
                    } else {
                        // Once the row leaves the screen its views may be recycled for another
                        // track, so the references are dropped to keep the highlight and time text
                        // off other rows.
                        titleView = null;
                        currentTimeView = null;
                        playLayout = null;
                    }
                }
            }
        });
        if (player == null) {
            player = new MediaPlayer();
        }
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    private void bindPlayingItem(View v) {
        titleView = (TextView) v.findViewById(R.id.title);
        currentTimeView = (TextView) v.findViewById(R.id.current_time);
        playLayout = v.findViewById(R.id.playLayout);
        // The highlight is applied only while the player is playing; a paused track's row keeps
        // the normal look.
        boolean isPlaying = player.isPlaying();
        if (isPlaying) {
            if (playLayout.getVisibility() != View.VISIBLE) {
                playLayout.setVisibility(View.VISIBLE);
            }
            titleView.setTextColor(getResources().getColor(R.color.green));
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long l) {
            // On the same row, a tap pauses the track if it is playing, or resumes it if the
            // earlier prepare has finished. A tap before preparation completes does nothing.
            if (playingPosition == i) {
                boolean isPlaying = player.isPlaying();
                if (isPlaying) {
                    player.pause();
                    resetPlayingItem();
                    if (progressHandler.hasMessages(0)) {
                        progressHandler.removeMessages(0);
                    }
                } else if (prepared) {
                    player.start();
                    bindPlayingItem(view);
                    progressHandler.sendEmptyMessage(0);
                }
            } else {
                resetPlayingItem();
                // prepared is cleared before the reset, so a tap on the same row while the new
                // file loads cannot start the player early.
                prepared = false;
                player.reset();
                try {
                    AudioData data = adapter.getAudioData(i);
                    player.setDataSource(data.getPath());
                    player.prepareAsync();
                    // Preparation finishes asynchronously. This callback then starts playback,
                    // highlights the tapped row and starts the progress loop.
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            prepared = true;
                            player.start();
                            bindPlayingItem(view);
                            progressHandler.sendEmptyMessage(0);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    playingPosition = -1;
                    return;
                }
            }
            // Recorded after either branch unless the track could not be set, so the next tap on
            // this row takes the toggle path.
            playingPosition = i;
        }
    };

    private void resetPlayingItem() {
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(R.color.color_A));
        }
        if (playLayout != null && playLayout.getVisibility() == View.VISIBLE) {
            playLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries all external audio with the columns in PROJECTION, ordered by title ascending.
        return new CursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, "title ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.swapCursor(cursor);
        DebugLog.log("cursor.getCount() = " + cursor.getCount());
        int count = adapter.getCount();
        DebugLog.log("count" + count);
        if (count == 0) {
            noSourceTip.setVisibility(View.VISIBLE);
        } else {
            noSourceTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor((Cursor) null);
        noSourceTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // also drops the pending progress runnable, which would otherwise touch the released player
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler = null;
        player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 with RESULT_OK pushes the track at the adapter's recorded push
        // position. Its URL is built from the device's local IP address and the application's
        // port.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            AudioData audioData = adapter.getAudioData(adapter.getPushPosition());
            PushUtil.getInstance(getActivity()).pushLocalMusic(audioData.getTitle(), audioData.getUrl(CommonUtil.getLocalIpAddress(getActivity()).getHostAddress(), DSPAplication.getInstance().getPort()), getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false after onDestroy, because player is null then.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
