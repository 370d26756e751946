/*
 * Fills a movie detail page from one Media and handles its two buttons. The play button starts
 * SkyPlayer with the episode list. The push button has two paths: a single-episode title is pushed
 * to the connected device through SKYDeviceController, and a title with several episodes opens a
 * SereisView popup. The episode list is not loaded here; it comes from the MDSeries passed in,
 * which fills it in the background. Both buttons therefore show a wait toast until that list is
 * non-empty. bindViews must run before anything shows or any click can arrive.
 */
package com.obbetia.skyclientcenter.findMovie;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.LocalFilePhotoLoader;
import com.obbetia.skyclientcenter.base.view.SereisView;
import com.obbetia.skyclientcenter.video.player.SkyPlayer;
import com.obbetia.skyclientcenter.video.player.model.SkyDSPMediaType;
import com.obbetia.webSDK.webservice.resource.Media;

import java.util.List;

public class MDInfo {
    private Context context;
    private Media media;
    private MDSeries series;
    private String director, actor;
    /**
     * One listener serves both buttons and dispatches on the view id; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.play_local:
                    playLocal();
                    break;
                case R.id.play:
                    pushToDevice();
                    break;
            }
        }
    };
    private ImageView iconView;
    private TextView directorView,actorView,titleView, descriptionView, categoryView, yearView;
    private Button playButton, playLocalButton;
    private LocalFilePhotoLoader photoLoader;
    private View rootView;
    private LinearLayout topLayout;
    /**
     * Non-null only while the episode popup is open; the dismiss listener sets it back to null.
     */
    private SereisView seriesPopup;
    /**
     * Does no view work. The series argument is the same MDSeries object that loads and holds the
     * episode list.
     */
    public MDInfo(Context context, Media media, MDSeries series){
        this.context = context;
        this.media = media;
        this.series = series;
        photoLoader = new LocalFilePhotoLoader(context,R.drawable.search_film_pic1);
    }

    /**
     * Call once with the inflated detail page. Every view field stays null until then. populate
     * runs last because it writes into the views looked up above.
     */
    public void bindViews(View view){
        rootView = view;
        iconView = (ImageView) view.findViewById(R.id.movieIcon);
        titleView = (TextView) view.findViewById(R.id.movieOnPlay);
        actorView = (TextView) view.findViewById(R.id.movieActor);
        directorView = (TextView) view.findViewById(R.id.movieDirector);
        categoryView = (TextView) view.findViewById(R.id.movieType);
        descriptionView = (TextView) view.findViewById(R.id.movieDetail);
        yearView = (TextView) view.findViewById(R.id.movieTime);
        topLayout = (LinearLayout) view.findViewById(R.id.top);
        playButton = (Button) view.findViewById(R.id.play);
        playButton.setText("推送");
        playButton.setOnClickListener(clickListener);
        playLocalButton = (Button) view.findViewById(R.id.play_local);
        playLocalButton.setText("播放");
        playLocalButton.setOnClickListener(clickListener);
        populate();
    }

    /**
     * Copies media fields into the views. Director and actor go through trimPipe, so "|Name" is
     * shown as "Name". The thumbnail goes to iconView through photoLoader.
     */
    private void populate() {
        actor = media.actor;
        director = media.director;
        titleView.setText(media.title);
        descriptionView.setText(media.description);
        yearView.setText(media.year);

        directorView.setText(trimPipe(director));
        actorView.setText(trimPipe(actor));
        categoryView.setText(media.category_name);
        photoLoader.displayImage(iconView, media.thumb,false);
    }

    /**
     * Always starts playback at index 0. The extras carry media and the whole episode list as
     * fastjson strings, the same keys MDSeries uses for a grid tap.
     */
    private void playLocal(){
        List<Media> episodes = getEpisodes();
        // episodes stays null until MDSeries finishes a load that returns a non-empty list. A
        // failed load keeps it null, so this toast keeps showing.
        if (episodes == null || episodes.size() == 0){
            Toast.makeText(context,"信息加载中，请稍后播放！",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent skyPlayIntent = new Intent();
        skyPlayIntent.putExtra("media_location", SkyDSPMediaType.INTERNET);
        skyPlayIntent.putExtra("current_index", 0);
        skyPlayIntent.putExtra("parent", JSON.toJSONString(media));
        skyPlayIntent.putExtra("data", JSON.toJSONString(episodes));
        skyPlayIntent.setClass(context, SkyPlayer.class);
        context.startActivity(skyPlayIntent);
    }

    private void pushToDevice(){
        List<Media> episodes = getEpisodes();
        if (episodes == null || episodes.size() == 0){
            Toast.makeText(context,"信息加载中，请稍后推送！",Toast.LENGTH_SHORT).show();
            return;
        }
        // A single episode is pushed straight from its title and url, and only when a device is
        // connected; otherwise a toast shows the dongle_unconnected string.
        if (episodes.size() == 1){
            if (SKYDeviceController.sharedDevicesController().isDeviceConnected()) {
                SKYDeviceController.sharedDevicesController().getMediaManager().pushOnlineSource("", episodes.get(0).title, episodes.get(0).url, "", 0L, 0, "", "");
            }else{
                Toast.makeText(context,context.getResources().getString(R.string.dongle_unconnected),Toast.LENGTH_SHORT).show();
            }
        }else{
            // This guard keeps one popup at a time: a second push while the popup is open does
            // nothing.
            if (seriesPopup == null) {
                // The height given is the space between the bottom of topLayout and the bottom of
                // the root view. For example, a root bottom of 1800 and a top bottom of 600 gives
                // 1200.
                seriesPopup = new SereisView(context, episodes,rootView.getBottom() - topLayout.getBottom(),this);
                seriesPopup.setOutsideTouchable(true);
                seriesPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                seriesPopup.setFocusable(true);
                seriesPopup.showAtLocation(playLocalButton, Gravity.BOTTOM, 0, 0);
                // Clearing the field on dismiss lets the next push build a fresh popup with the
                // current episode list.
                seriesPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        seriesPopup = null;
                    }
                });
            }
        }
    }

    /**
     * Returns MDSeries's own list object, or null before a successful load.
     */
    private List<Media> getEpisodes(){
        return series.getEpisodes();
    }

    // Drops a leading "|" separator from the name list
    private String trimPipe(String string){
        // Only a pipe at index 0 is removed, and only once: "||A" becomes "|A", and "A|B" is
        // unchanged. Null is returned as null.
        if (string != null && string.indexOf("|") == 0){
            return string.substring(1);
        }else
            return string;
    }

    public void release(){

    }
}
