/*
 * Lists the device's audio files and lets the user play them locally or push them to a connected
 * TV. On the UI thread, onPreExecute starts the loading animation; doInBackground then queries
 * MediaStore off the UI thread, and onPostExecute fills the list on the UI thread. One
 * MediaPlayer, created in the constructor, is shared by every row, and a few fields (playingIndex,
 * paused, pushingIndex) hold the state that getView reads to draw each row. The host should call
 * releasePlayer when playback is no longer needed.
 */
package com.obbetia.skyclientcenter.local.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.LocalMediaActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.dlna.AudioData;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.OnePicGuide;
import com.obbetia.skyclientcenter.base.utils.VibratorUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.local.LocalResource;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐浏览AsyncTask
 */
public class MusicBrowseAsyncTask extends AsyncTask<Void, Void, List<AudioData>>{
    @Override
    protected List<AudioData> doInBackground(Void... voids) {
        // Runs on the background thread, so the ContentResolver query does not block the UI.
        return loadAudioList(voids);
    }

    @Override
    protected void onPostExecute(List<AudioData> audioDatas) {
        // Runs on the UI thread after the query, so it may touch views. A null result (no cursor)
        // is handled like an empty list.
        showAudioList(audioDatas);
    }

    /**
     * Used to inflate rows, resolve resources and start activities. The connect flow casts it to
     * Activity, so it must be an Activity when a push happens with no device connected.
     */
    private Context context;
    /** 音频列表容器 */
    private LinearLayout container;
    /** 本地音频列表适配器 */
    private LocalAdapter adapter;
    /** 应用实例 */
    private DSPAplication app;
    /** 加载视图 */
    private LinearLayout loadingView;
    /** 加载图标 */
    private ImageView loadImage;
    /** 加载动画 */
    private AnimationDrawable loadAnimation;
    /** 播放列表 */
    private ListView listView;
    /** 播放音频 */
    private MediaPlayer player;
    /** 表示当前播放音频项 */
    private int playingIndex = -1;
    /** 表示播放暂停 */
    private boolean paused = false;
    /** 是否有音频存在 */
    private boolean hasData = false;
    /** 推送音频项索引 */
    private int pushingIndex = -1;

    /**
     * The container must hold views with ids loading, load_image and list. They are looked up here
     * once and kept for the task's lifetime.
     */
    public MusicBrowseAsyncTask(Context context,LinearLayout container){
        this.context = context;
        app=(DSPAplication)context.getApplicationContext();
        this.container = container;


        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // The adapter exists by now: playback only starts from an item click, which is
                // wired after the adapter is set.
                adapter.setPlayingPosition(-1);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                adapter.setPlayingPosition(-1);
                player.reset();
                // Returning false tells MediaPlayer the error was not handled, so the completion
                // listener also runs. Both paths clear the highlight.
                return false;
            }
        });

        loadingView = (LinearLayout) this.container.findViewById(R.id.loading);
        loadImage = (ImageView) this.container.findViewById(R.id.load_image);
        // The animation is set as the image now but only started in onPreExecute.
        loadAnimation = (AnimationDrawable) this.context.getResources().getDrawable(R.anim.loading);
        loadImage.setImageDrawable(loadAnimation);
        listView = (ListView) this.container.findViewById(R.id.list);

    }
    /**
     * 加载本机中的音频
     * @return 音频列表
     */
    protected List<AudioData> loadAudioList(Void... voids){
        // The folder argument is passed as null, so all external audio is queried.
        return queryLocalAudio(context,null);
    }

    /**
     * 展示本机中的音频
     * @param datas
     */
    protected void showAudioList(List<AudioData> datas){
        // Only a non-empty list hides the loading view. Otherwise the loading view stays visible,
        // showing a static music image in place of the animation.
        if(datas != null && datas.size() > 0){
            hasData = true;
            loadingView.setVisibility(View.GONE);
            adapter = new LocalAdapter(context,datas);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AudioData data = (AudioData) parent.getAdapter().getItem(position);
                    // Clicking the current row toggles pause and resume without reloading the
                    // file. Any other row resets the player and loads the new path.
                    if(position == playingIndex){
                        if(player.isPlaying()){
                            player.pause();
                            paused = true;
                        }else{
                            player.start();
                            paused = false;
                        }
                    }else{
                        paused = false;
                        try {
                            player.reset();
                            player.setDataSource(data.path);
                            // prepare() is synchronous and runs on the UI thread, so a large or
                            // slow file delays the click until it is ready.
                            player.prepare();
                            player.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Resetting after a failure returns the player to its idle state, so
                            // the next click can call setDataSource again.
                            player.reset();
                            adapter.setPlayingPosition(-1);
                            return;
                        }
                    }
                    // The playing row is recorded only when loading the file succeeded.
                    adapter.setPlayingPosition(position);
                }
            });
        }else{
            hasData = false;
            loadImage.setImageResource(R.drawable.image_music);
        }
    }

    @Override
    protected void onPreExecute() {
        // Starts the loading animation before doInBackground runs.
        loadAnimation.start();
        super.onPreExecute();
    }

    private class LocalAdapter extends BaseAdapter{
        private Context context;
        private List<AudioData> items;

        public LocalAdapter(Context context, List<AudioData> items){
            this.context = context;
            this.items = items;
        }

        /**
         * Writes the outer task's playingIndex, then notifies the list so each visible row redraws
         * its playing indicator.
         */
        public void setPlayingPosition(int index){
            playingIndex = index;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every state below must be set on each call. Otherwise a
            // row would keep the indicator or progress of the item it showed before.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_music_item,null);
            }
            final AudioData data = items.get(position);
            ((TextView) convertView.findViewById(R.id.singer)).setText(data.artist);
            ((TextView) convertView.findViewById(R.id.title)).setText(data.title);
            ((TextView) convertView.findViewById(R.id.time)).setText(CommonUtil.formatDuration(data.duration,false,false));
            final LinearLayout playLayout = (LinearLayout) convertView.findViewById(R.id.playLayout);
            // Example: if row 3 is playing and then paused, paused is true and row 3 is hidden
            // along with all the others. Resuming sets paused false, and row 3 shows again.
            if(paused){
                playLayout.setVisibility(View.GONE);
            }else{
                if(playingIndex == position){
                    playLayout.setVisibility(View.VISIBLE);
                }else{
                    playLayout.setVisibility(View.GONE);
                }
            }
            final ImageView pushImage = (ImageView) convertView.findViewById(R.id.push_image);
            final CircleProgress circle = (CircleProgress) convertView.findViewById(R.id.circle);
            final LinearLayout pushLayout = (LinearLayout) convertView.findViewById(R.id.push);
            // Pressing dims the image to 0.6 alpha. Release restores it and pushes the row's
            // audio. A cancelled gesture only restores the alpha. Returning true consumes the
            // events, so the push image gets no click of its own.
            pushImage.setOnTouchListener(new View.OnTouchListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            view.setAlpha(0.6f);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setAlpha(1.0f);
                            pushAudio(data,pushImage,circle,position);
                        case MotionEvent.ACTION_CANCEL:
                            view.setAlpha(1.0f);
                            break;
                    }
                    return true;
                }
            });
            // Tapping the wider push area does the same as pushAudio but also resets the image
            // alpha. Keep both paths in step when changing the push behaviour.
            pushLayout.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onClick(View view) {
                    if(SKYDeviceController.sharedDevicesController().isDeviceConnected()){
                        VibratorUtil.getInstance(context).vibrateIfEnabled();
                        // The TV receives a URL built from this phone's local IP address and the
                        // app's server port. The device must be able to reach that address for
                        // playback to work.
                        SKYDeviceController.sharedDevicesController().getMediaManager().pushMusic(data.title, data.getUrl(CommonUtil.getLocalIpAddress(context).getHostAddress(), app.getServerPort()));
                        ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Music.toString());
                        pushImage.setVisibility(View.GONE);
                        pushImage.setAlpha(1.0f);
                        circle.setVisibility(View.VISIBLE);
                        circle.startCartoon(1);
                        // Recorded so that getView, on rebind, does not swap the progress circle
                        // back to the push image while the animation runs.
                        pushingIndex = position;
                        circle.setCartoonListener(new CircleProgress.CartoonListerner() {
                            @Override
                            public void onCartoonEnd() {
                                pushImage.setVisibility(View.VISIBLE);
                                circle.setVisibility(View.GONE);
                                // Shows the toast through whichever of the two host types the
                                // context is. Any other host gets no toast.
                                if(context instanceof LocalResource){
                                    ((LocalResource)context).showToast();
                                }else if(context instanceof LocalMediaActivity){
                                    ((LocalMediaActivity)context).showToast();
                                }
                                pushingIndex = -1;
                            }
                        });
                    }else{
                        // With no device connected, the connect screen opens with this item and
                        // number -1, using request code 1. The host activity receives the result.
                        Intent intent = new Intent(context, ConnectActivity.class);
                        intent.putExtra("data", data );
                        intent.putExtra("number",-1);
                        ((Activity)context).startActivityForResult(intent, 1);
                        ((Activity)context).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    }
                }
            });
            // Only rows other than the one being pushed are reset. The pushing row keeps its
            // circle until onCartoonEnd restores it.
            if(position != pushingIndex){
                pushImage.setVisibility(View.VISIBLE);
                circle.setVisibility(View.GONE);
            }
            // The one-time push tip is anchored to the first row's push image.
            if(position == 0){//如果首次显示提示
                if(!OnePicGuide.isGuideShown(context, "TIPS_KEY_LOCAL_MUSIC_PUSH")){
                    // The tip is posted so it shows after the row has been laid out and the anchor
                    // has a size and position.
                    pushImage.post(new Runnable() {
                        @Override
                        public void run() {
                            OnePicGuide.newInstance(context, "TIPS_KEY_LOCAL_MUSIC_PUSH", R.drawable.tips_push_prompt).show(pushImage, 0.8f, 0.1f);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * 推送本地音频到电视
     * @param data
     */
    private void pushAudio(final AudioData data,final ImageView pushImage,final CircleProgress circle,int postion){
        // Shared push logic for the touch listener. It uses the same connected and not-connected
        // flows as the push area's click handler.
        if(SKYDeviceController.sharedDevicesController().isDeviceConnected()){
            VibratorUtil.getInstance(context).vibrateIfEnabled();
            SKYDeviceController.sharedDevicesController().getMediaManager().pushMusic(data.title, data.getUrl(CommonUtil.getLocalIpAddress(context).getHostAddress(),app.getServerPort()));
            ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Music.toString());
            pushImage.setVisibility(View.GONE);
            circle.setVisibility(View.VISIBLE);
            circle.startCartoon(1);
            // Marks this row as pushing until the circle animation ends. onCartoonEnd sets it back
            // to -1.
            pushingIndex = postion;
            circle.setCartoonListener(new CircleProgress.CartoonListerner() {
                @Override
                public void onCartoonEnd() {
                    pushImage.setVisibility(View.VISIBLE);
                    circle.setVisibility(View.GONE);
                    if(context instanceof LocalResource){
                        ((LocalResource)context).showToast();
                    }else if(context instanceof LocalMediaActivity){
                        ((LocalMediaActivity)context).showToast();
                    }
                    pushingIndex = -1;
                }
            });
        }else{
            Intent it = new Intent(context, ConnectActivity.class);
            it.putExtra("data", data );
            it.putExtra("number",-1);
            ((Activity)context).startActivityForResult(it, 1);
            ((Activity)context).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        }
    }

    /**
     * 查询本地的音频数据
     *
     * @return 音频列表
     */
    public List<AudioData> queryLocalAudio(Context context, String folder) {
        List<AudioData> localAudios = null;
        final String[] projection = new String[] { "_id", "_data", "title",
                "duration", "_size", "artist", "mime_type" };
        // Sorting by DATE_ADDED descending lists the newest files first. A null cursor makes the
        // method return null rather than an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DATE_ADDED+ " desc");
        if (cursor != null) {
            localAudios = new ArrayList<AudioData>();
            try {
                while (cursor.moveToNext()) {
                    // Column indices follow the projection order: 0 _id, 1 _data, 2 title, 3
                    // duration, 4 _size, 5 artist. Duration is in milliseconds, so a 999 ms clip
                    // is skipped and a 1000 ms one is kept.
                    if (cursor.getLong(3) >= 1000) {
                        AudioData resource = new AudioData();
                        resource.id = cursor.getLong(0);
                        resource.path = cursor.getString(1);
                        resource.title = cursor.getString(2);
                        resource.duration = cursor.getLong(3);
                        resource.size = cursor.getLong(4);
                        resource.artist = cursor.getString(5);
                        localAudios.add(resource);
                    }
                }
            } catch (Throwable e) {

            } finally {
                // Any Throwable ends the loop but keeps the rows already added. The finally block
                // closes the cursor on both paths.
                cursor.close();
            }
        }
        return localAudios;
    }

    /**
     * 释放MediaPlayer
     */
    public void releasePlayer(){
        // The player is created only in the constructor and never recreated. Call this only once
        // playback is finished for this task's lifetime.
        player.release();
    }
}
