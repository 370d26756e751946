/*
 * Keeps three on-screen counts of the device's external images, videos and audio tracks up to
 * date. The constructor looks up the three TextViews, registers a ContentObserver on each
 * MediaStore external collection, and starts one MediaThread per media type for the first counts.
 * Each observer change starts a new MediaThread, which runs the matching count query off the main
 * thread and posts the result to handler. handler then writes the TextView, and for images it also
 * stores imageCount and broadcasts it. The owner calls unregisterObservers to end the
 * registrations made in the constructor.
 */
package com.obbetia.skyclientcenter.home.util;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.torberel.utils.SkyBroadcast;

public class LocalResourceHelper {

    private int imageCount = 0;
    private Context context;
    private View view;
    ObserverMusic musicObserver;
    ObserverImages imagesObserver;
    ObserverMovice moviesObserver;
    private TextView pictureCountView;
    private TextView moviesCountView;
    private TextView musicCountView;
    /**
     * These type codes are also the Message.what value sent from MediaThread to handler, so each
     * must stay distinct and match the switch cases in both run and handleMessage.
     */
    private final int IMAGE_TYPE = 0;
    private final int MOVIE_TYPE = 1;
    private final int MUSIC_TYPE = 2;

    /**
     * The handler field and the observers' Handlers bind to the looper of the constructing thread,
     * so this must be built on a thread with a Looper, normally the main thread, for counts to
     * reach the TextViews.
     */
    public LocalResourceHelper(Context context, View view) {
        this.context = context;
        this.view = view;
        findViews();
        registerObservers();
        startMediaThreads();
    }

    private void startMediaThreads() {
        new MediaThread(IMAGE_TYPE).start();
        new MediaThread(MOVIE_TYPE).start();
        new MediaThread(MUSIC_TYPE).start();
    }

    private void registerObservers() {
        // With notifyForDescendants false, only changes reported on the collection URI itself or
        // its ancestors trigger a recount, not changes on single-item URIs beneath it.
        musicObserver = new ObserverMusic(new Handler());
        imagesObserver = new ObserverImages(new Handler());
        moviesObserver = new ObserverMovice(new Handler());
        context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, musicObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, imagesObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, moviesObserver);
    }

    private void findViews() {
        pictureCountView = (TextView) view.findViewById(R.id.tv_picture_count);
        moviesCountView = (TextView) view.findViewById(R.id.tv_movies_count);
        musicCountView = (TextView) view.findViewById(R.id.tv_music_count);
    }

    /**
     * Each observer is unregistered only if it was created; threads already running still post
     * their result to handler afterwards.
     */
    public void unregisterObservers() {
        if (musicObserver != null)
            context.getContentResolver().unregisterContentObserver(musicObserver);
        if (imagesObserver != null)
            context.getContentResolver().unregisterContentObserver(imagesObserver);
        if (moviesObserver != null)
            context.getContentResolver().unregisterContentObserver(moviesObserver);
    }

    /**
     * Counts image rows as the size of an _ID-only query, and a null cursor or any exception gives
     * 0. Unlike the other two counts, it also stores the result in imageCount.
     */
    public int countImages(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            String[] projection = new String[]{MediaStore.Images.Media._ID};
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);
            count = cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        imageCount = count;
        return count;
    }

    /**
     * Counts video rows the same way as countImages but leaves imageCount alone. The finally block
     * closes the cursor even after the early return inside try.
     */
    public int countVideos(Context context) {
        String[] projection = new String[]{MediaStore.Video.Media._ID};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Counts only audio rows whose DURATION is at least 1000 ms, so a 400 ms clip is skipped and a
     * 1000 ms track is counted. The DATE_ADDED ordering does not change the result, and on an
     * exception the tally reached so far is returned.
     */
    public int countMusic(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            String projection[] = new String[]{MediaStore.Audio.Media.DURATION};
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null,
                    null,
                    MediaStore.Audio.Media.DATE_ADDED + " desc");
            count = 0;
            while (cursor.moveToNext()) {
                long duration = cursor.getLong(0);
                // 忽略时长小于1秒的音频
                if (duration >= 1000) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    public int getImageCount() {
        return imageCount;
    }

    /**
     * Receives one message per finished MediaThread, with what set to the media type and arg1 set
     * to the count, and applies it on the constructing thread's looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int count = msg.arg1;
            switch (msg.what) {
                case IMAGE_TYPE:
                    imageCount = count;
                    Intent intent = new Intent();
                    intent.putExtra("count", imageCount);
                    // For images only, the count is stored and broadcast under the "count" extra
                    // before the TextView is updated.
                    SkyBroadcast.send(context, SkyBroadcast.SkyAction.COUNT_OF_LOCAL_IMAGE, intent);
                    pictureCountView.setText(String.valueOf(count));
                    break;
                case MOVIE_TYPE:
                    moviesCountView.setText(String.valueOf(count));
                    break;
                case MUSIC_TYPE:
                    musicCountView.setText(String.valueOf(count));
                    break;
            }
        }
    };

    /**
     * Every onChange starts a fresh thread, so several quick changes can run overlapping counts,
     * and whichever posts last sets the shown number.
     */
    private class ObserverImages extends ContentObserver {
        public ObserverImages(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            new MediaThread(IMAGE_TYPE).start();
        }

    }

    private class ObserverMovice extends ContentObserver {
        public ObserverMovice(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            new MediaThread(MOVIE_TYPE).start();
        }

    }

    private class ObserverMusic extends ContentObserver {
        public ObserverMusic(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            new MediaThread(MUSIC_TYPE).start();
        }
    }

    /**
     * Runs one count query off the main thread and hands the result to handler. A type outside the
     * three codes sends a count of 0, and handleMessage has no case for it.
     */
    private class MediaThread extends Thread {
        private int mediaType;

        public MediaThread(int mediaType) {
            this.mediaType = mediaType;
        }

        @Override
        public void run() {
            int count = 0;
            switch (mediaType) {
                case IMAGE_TYPE:
                    count = countImages(context);
                    break;
                case MOVIE_TYPE:
                    count = countVideos(context);
                    break;
                case MUSIC_TYPE:
                    count = countMusic(context);
                    break;
            }
            // obtainMessage(mediaType) sets what to the type, and handler's switch uses that to
            // pick the TextView.
            Message msg = handler.obtainMessage(mediaType);
            msg.arg1 = count;
            msg.sendToTarget();
        }
    }
}
