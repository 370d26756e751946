/*
 * Shows how many images, videos and audio tracks the device's external media store holds, on three
 * tiles, and opens the matching screen when a tile is tapped. The constructor sizes the tiles,
 * wires click listeners and three content observers, then starts one background thread per media
 * kind. Each thread queries the media provider and posts its count to mHandler, with the kind in
 * what and the count in arg1, and the handler writes it into the matching TextView. Observers
 * start a fresh thread for their kind whenever the provider reports a change, so the counts
 * refresh. destroy must be called to unregister the observers that initEvent registers.
 */
package com.obbetia.skyclientcenter.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.LocalMediaActivity;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum.MediaEnum;

/**
 * 本地资源界面布局，包括图片，视频，音乐
 */
public class LocalResourceView<T extends Activity> implements View.OnClickListener {

    /**
     * These codes pick the query a MediaThread runs and double as Message.what for mHandler, so
     * they must stay distinct.
     */
    private final int WHAT_PICTRUE = 0;
    private final int WHAT_MOVICE = 1;
    private final int WHAT_MUSIC = 2;

    private TextView pictureTv;
    private TextView moviceTv;
    private TextView musicTv;
    private RelativeLayout pictureLayout;
    private RelativeLayout moviceLayout;
    private RelativeLayout musicLayout;

    private T activity;
    /**
     * Each observer's onChange is delivered through its Handler, on the looper of the thread that
     * builds this view.
     */
    private final ContentObserver musicObserver = new ObserverMusic(new Handler());
    private final ContentObserver imagesObserver = new ObserverImages(new Handler());
    private final ContentObserver moviceObserver = new ObserverMovice(new Handler());

    /**
     * initView must run before initData, because the query threads post counts that the handler
     * writes into the TextViews found in initView.
     */
    public LocalResourceView(T activity) {
        this.activity = activity;
        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化
     */
    private void initData() {
        // The three queries run concurrently and may finish in any order; each result only updates
        // its own TextView.
        new MediaThread(WHAT_PICTRUE).start();
        new MediaThread(WHAT_MOVICE).start();
        new MediaThread(WHAT_MUSIC).start();
    }

    private void initEvent() {
        activity.findViewById(R.id.layout_picture).setOnClickListener(this);
        activity.findViewById(R.id.layout_movice).setOnClickListener(this);
        activity.findViewById(R.id.layout_music).setOnClickListener(this);

        // With notifyForDescendants false, onChange fires for changes reported on these exact
        // collection URIs, not on descendant item URIs.
        activity.getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI, false, musicObserver);
        activity.getContentResolver().registerContentObserver(Images.Media.EXTERNAL_CONTENT_URI, false, imagesObserver);
        activity.getContentResolver().registerContentObserver(Video.Media.EXTERNAL_CONTENT_URI, false, moviceObserver);
    }

    /** Unregisters the observers; the hosting activity calls it when it is destroyed. */
    public void destroy() {
        activity.getContentResolver().unregisterContentObserver(musicObserver);
        activity.getContentResolver().unregisterContentObserver(imagesObserver);
        activity.getContentResolver().unregisterContentObserver(moviceObserver);
    }

    /**
     * 初始化view
     */
    private void initView() {
        int screenWidth = CommonUtil.getScreenWidth(activity);
        int gap = CommonUtil.dpToPx(activity, 1);

        // Width is only used to derive the height: one 1dp gap is taken off the screen width and
        // the rest split into thirds.
        int width = (screenWidth - gap) / 3;
        // Height is half the tile width; multiplying first keeps integer precision, e.g. a 1080 px
        // screen with a 3 px gap gives width 359 and height 43080/240 = 179.
        int height = 120 * width / 240;

        pictureTv = (TextView) activity.findViewById(R.id.tv_picture);
        moviceTv = (TextView) activity.findViewById(R.id.tv_movice);
        musicTv = (TextView) activity.findViewById(R.id.tv_music);

        pictureLayout = (RelativeLayout) activity.findViewById(R.id.layout_picture);
        moviceLayout = (RelativeLayout) activity.findViewById(R.id.layout_movice);
        musicLayout = (RelativeLayout) activity.findViewById(R.id.layout_music);

        LayoutParams pictureParams = pictureLayout.getLayoutParams();
        LayoutParams moviceParams = moviceLayout.getLayoutParams();
        LayoutParams musicParams = musicLayout.getLayoutParams();

        // Only heights are changed; widths stay as the layout defines them.
        pictureParams.height = height;
        moviceParams.height = height;
        musicParams.height = height;
        pictureLayout.setLayoutParams(pictureParams);
        moviceLayout.setLayoutParams(moviceParams);
        musicLayout.setLayoutParams(musicParams);
    }

    @Override
    public void onClick(View v) {
        // Picture and video launch through LocalResource and record a click event; music starts
        // LocalMediaActivity directly and records none.
        switch (v.getId()) {
            case R.id.layout_picture:
                LocalResource.launchPicture(activity);
                ClickAgent.clickLocalResourcePush(activity, MediaEnum.Image.toString());
                break;
            case R.id.layout_movice:
                LocalResource.launchMovice(activity);
                ClickAgent.clickLocalResourcePush(activity, MediaEnum.Video.toString());
                break;
            case R.id.layout_music:
                Intent intent = new Intent(activity, LocalMediaActivity.class);
                activity.startActivity(intent);
                break;
        }
        // Runs after every branch so each launch uses the same slide-in animation; it has to
        // follow the startActivity call.
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }

    /**
     * 获取图片个数
     */
    public int getPictureNumbers(Context context) {
        // A null projection fetches all columns, though only the row count is used; a null cursor
        // yields 0.
        Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int items = 0;
        if (cursor != null) {
            items = cursor.getCount();
            cursor.close();
        }
        return items;
    }

    /**
     * 获取视频个数
     */
    public int getMoviceNumbers(Context context) {
        Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int items = 0;
        if (cursor != null) {
            items = cursor.getCount();
            cursor.close();
        }
        return items;
    }

    /**
     * 获取音乐个数
     */
    public int getMusicNumbers(Context context) {
        int items = 0;
        // Column order matters: index 3 is DURATION, which the loop reads.
        String[] projection = new String[] { Media._ID, Media.DATA, Media.TITLE, Media.DURATION, Media.SIZE, Media.ARTIST, Media.MIME_TYPE };
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only tracks of at least 1000 ms are counted, so a 800 ms clip is skipped while a
                // 1000 ms one counts.
                if (cursor.getLong(3) >= 1000)
                    items++;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Created as a field initializer, so it exists before the constructor starts the threads, and
     * it runs on the constructing thread's looper so the TextViews are only touched there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int count = msg.arg1;
            switch (msg.what) {
                case WHAT_PICTRUE:
                    pictureTv.setText(String.valueOf(count));
                    break;
                case WHAT_MOVICE:
                    moviceTv.setText(String.valueOf(count));
                    break;
                case WHAT_MUSIC:
                    musicTv.setText(String.valueOf(count));
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * One-shot worker: each query gets a new thread, since a Thread cannot be started twice.
     */
    private class MediaThread extends Thread {

        private int what;

        public MediaThread(int what) {
            this.what = what;
        };

        @Override
        public void run() {
            int count = 0;
            switch (what) {
                case WHAT_PICTRUE:
                    count = getPictureNumbers(activity);
                    break;
                case WHAT_MOVICE:
                    count = getMoviceNumbers(activity);
                    break;
                case WHAT_MUSIC:
                    count = getMusicNumbers(activity);
                    break;

                default:
                    break;
            }
            // obtainMessage sets mHandler as target and what as the kind; an unknown kind sends
            // count 0, which the handler ignores.
            Message msg = mHandler.obtainMessage(what);
            msg.arg1 = count;
            msg.sendToTarget();
        };
    }

    /**
     * Each change notification starts its own query thread, so a burst of changes runs several
     * recounts for music.
     */
    private class ObserverMusic extends ContentObserver {

        public ObserverMusic(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            new MediaThread(WHAT_MUSIC).start();
        }
    }

    private class ObserverMovice extends ContentObserver {

        public ObserverMovice(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            new MediaThread(WHAT_MOVICE).start();
        }
    }

    private class ObserverImages extends ContentObserver {

        public ObserverImages(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            new MediaThread(WHAT_PICTRUE).start();
        }
    }
}
