/*
 * Supplies a list view with one row per film collection, showing its poster and name, and opens
 * the collection's compilation screen when the poster is tapped. The constructor stores the list,
 * or keeps an empty one when given null, and sets up the image loader and its display options
 * before any row is built. Count, item lookup and ids all index the same list, so position i maps
 * to films.get(i).
 */
package com.obbetia.skyclientcenter.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.FilmlistCompilationActivity;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.home.bean.FilmlistAllBean;
import com.obbetia.skyclientcenter.home.view.ManualScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现的专辑列表adapter
 */
public class FoundListAdapter extends BaseAdapter
{

    private Context context;
    /**
     * Starts empty so getCount returns 0 when the constructor receives null; a non-null list is
     * kept by reference, not copied.
     */
    private List<FilmlistAllBean> films = new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    public Object getItem(int i) {
        return getFilm(i);
    }
    public FoundListAdapter(Context context,List<FilmlistAllBean> films)
    {
        this.context = context;
        if(films!=null)
            this.films = films;
        initImageLoader();
    }

    /**
     * Uses the process-wide ImageLoader. Rows with no poster URL show the fallback drawable, and
     * images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
     * pixel.
     */
    private void initImageLoader()
    {
        imageLoader=ImageLoader.getInstance();
        displayOptions=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.deliver_image)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return films.size();
    }

    public FilmlistAllBean getFilm(int position)
    {
        return films.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        if(convertView==null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_found_filmlist,viewGroup,false);
        }

        final FilmlistAllBean film = getFilm(i);
        ManualScaleImageView imageView = (ManualScaleImageView) ViewHolder.get(convertView,R.id.ivVideoPic);
        imageLoader.displayImage(film.getCollectionPosterUrl(),imageView,displayOptions);//初始化海报
        // A new listener is set on every bind and replaces the one from the row's previous use, so
        // a recycled poster opens the collection it now shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FilmlistCompilationActivity.class);
                intent.putExtra("collectionId",film.getCollectionId());
                intent.putExtra("title",film.getCollectionName());
                context.startActivity(intent);
            }
        });
        TextView tvFilmlistName = (TextView) ViewHolder.get(convertView,R.id.tvFilmlistName);
        tvFilmlistName.setText(film.getCollectionName());
        return convertView;
    }

}
