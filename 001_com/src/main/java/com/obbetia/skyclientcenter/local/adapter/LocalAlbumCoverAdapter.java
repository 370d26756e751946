/*
 * Shows one grid cell per image album, each with a stacked cover of up to three thumbnails, the
 * album name and its image count. The caller supplies the album keys as an ordered list and a map
 * from each key to that album's images; positions map to keys by list order. Covers are drawn by a
 * bitmap cache sized from the device's memory class, at the thumbnail size that
 * LocalAlbumImagesAdapter measured.
 */
package com.obbetia.skyclientcenter.local.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.local.util.BitmapCacheHelper;
import com.obbetia.skyclientcenter.local.util.MediaStoreHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class LocalAlbumCoverAdapter extends BaseAdapter {

    private List<String> imagePaths = new ArrayList<String>();
    private Context context;

    private HashMap<String, ArrayList<ImageData>> groups = new HashMap<String, ArrayList<ImageData>>();

    private BitmapCacheHelper cacheHelper;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public LocalAlbumCoverAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions, List<String> imagePaths, HashMap groups) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.groups = groups;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;

        // With a memory class of 64, for example, the cache is given 8.
        int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        cacheHelper = new BitmapCacheHelper(this.context, memClass / 8);
    }

    @Override
    public int getCount() {
        return imagePaths == null ? 0 : imagePaths.size();
    }

    public ArrayList<ImageData> getGroup(int position) {
        // A position past the end yields an empty list, which getView treats as a cell with
        // nothing to fill.
        if (getCount() <= position) {
            return new ArrayList<ImageData>();
        }
        String key = imagePaths.get(position);
        return groups.get(key);
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Past the end this returns an empty string instead of throwing.
     */
    public String getGroupKey(int position) {

        return imagePaths.size() <= position ? "" : imagePaths.get(position);
    }
    /**
     * Holds whichever cover view was bound last for position 0.
     */
    private ImageView firstCover;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_image_group, parent, false);
        }
        ImageView ivCover = ViewHolder.get(convertView, R.id.ivCover);
        if (position == 0) {
            firstCover = ivCover;
        }
        TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
        TextView tvCount = ViewHolder.get(convertView, R.id.tvCount);
        ArrayList<ImageData> children = getGroup(position);
        // An empty album returns the cell as inflated or recycled, without changing its title,
        // count or cover.
        if (children.size() == 0) {
            return convertView;
        }
        ImageData img = children.get(0);
        // The first image supplies the cache key, the album name and the main thumbnail; the
        // second and third thumbnails are passed only when the album has that many images, else
        // null.
        cacheHelper.displayImage(ivCover, LocalAlbumImagesAdapter.thumbnailSize, String.valueOf(img.bucket), MediaStoreHelper.getThumbnailPath(img),
                children.size() > 1 ? MediaStoreHelper.getThumbnailPath(children.get(1)) : null,
                children.size() > 2 ? MediaStoreHelper.getThumbnailPath(children.get(2)) : null);

        tvTitle.setText(img.bucket);
        tvCount.setText(children.size() + "");

        return convertView;
    }


}
