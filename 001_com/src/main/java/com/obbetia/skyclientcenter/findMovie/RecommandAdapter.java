/*
 * Grid adapter for a list of media. Each cell shows a thumbnail and a title. Tapping the image
 * opens MediaDetail with the media as a fastjson string in the "media" extra, which MediaDetail
 * parses back. Cells are recycled through a holder stored in the view's tag.
 */
package com.obbetia.skyclientcenter.findMovie;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LocalFilePhotoLoader;
import com.obbetia.webSDK.webservice.resource.Media;

import java.util.List;

public class RecommandAdapter extends BaseAdapter {
    private Context context;
    private List<Media> mediaList;
    private LocalFilePhotoLoader photoLoader;
    public RecommandAdapter(Context context, List<Media> mediaList){
        this.context = context;
        this.mediaList = mediaList;
        photoLoader = new LocalFilePhotoLoader(context,R.drawable.search_film_pic1);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object getItem(int i) {
        return mediaList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // For a recycled view, this fresh holder is replaced by the one stored in its tag.
        MediaHolder holder = new MediaHolder();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.recommand_item,null);
            holder.imageView = (ImageView)view.findViewById(R.id.image);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.imageView.getLayoutParams();
            // Image height is half of the screen width minus four length_12 margins. For example,
            // width 1080 and length_12 of 36 gives (1080-144)/2 = 468. It is set only when the
            // cell is inflated; recycled cells keep it.
            int width = (int)((CommonUtil.getScreenWidth(context)-4*context.getResources().getDimension(R.dimen.length_12))/2);
            params.height = width;
            holder.titleView = (TextView)view.findViewById(R.id.text);

            view.setTag(holder);
        } else {
            holder = (MediaHolder)view.getTag();
        }

        final Media media = mediaList.get(i);
        photoLoader.displayImage(holder.imageView,media.thumb,true);
        // The listener is set on every bind so that a recycled cell opens the media now at its
        // position, captured in the final local.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,MediaDetail.class);
                intent.putExtra("media",JSON.toJSONString(media));
                context.startActivity(intent);
            }
        });
        Log.i("hq","media="+media.title);
        holder.titleView.setText(media.title);
        return view;
    }

    /**
     * Holds the looked-up image and title views so recycled cells skip findViewById.
     */
    class MediaHolder{
        private ImageView imageView;
        private TextView titleView;
    }
}
