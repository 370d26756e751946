/*
 * Fills a grid of resource categories, each with an icon and a name, and opens the matching player
 * screen when an icon is tapped. The two special channel kinds show fixed drawables, and every
 * other category loads its thumbnail with Universal Image Loader. One touch listener is shared by
 * all rows and finds its row through the position stored in the icon's tag at bind time. A shared
 * loading listener fades in each image URI only the first time it finishes loading.
 */
package com.obbetia.skyclientcenter.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.home.bean.ResourceCategoryBean;
import com.obbetia.skyclientcenter.voole.VooleLiveActivity;
import com.obbetia.skyclientcenter.voole.VooleVODActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ResourceAdapter extends BaseAdapter {
    private Context mContext;
    private List<ResourceCategoryBean> data = new ArrayList<>();

    public ResourceAdapter(Context context, List<ResourceCategoryBean> data) {
        mContext = context;
        // A null argument keeps the empty list, so getCount works before any data is set.
        if (data != null) {
            this.data = data;
        }
        InitConfig();
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private void InitConfig() {
        // UIL
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setData(List<ResourceCategoryBean> data) {
        this.data = data;
    }

    public boolean hasData(){
        // Null-tolerant check for whether any category is set.
        return (data!=null && data.size() > 0);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ResourceCategoryBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_resource, parent, false);
            // The listener is attached only when a view is inflated, because recycled views keep
            // it.
            ViewHolder.get(convertView, R.id.ivIcon).setOnTouchListener(mOnTouchListener);
        }
        ResourceCategoryBean bean = getItem(position);
        ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);
        // Refreshed on every bind so the shared touch listener sees the row this view now shows.
        ivIcon.setTag(position);
        TextView tvName = ViewHolder.get(convertView, R.id.tvName);
        tvName.setText(bean.getCategoryName());

        // A recycled icon may still have a load pending from an earlier row; without this cancel
        // it could overwrite the live or VOD drawable set below.
        imageLoader.cancelDisplayTask(ivIcon);
        if (bean.getChannel() == ResourceCategoryBean.CHANNEL.VOOLE_LIVE) {
            // 直播按钮
            ivIcon.setImageResource(R.drawable.live_btn);
        } else if (bean.getChannel() == ResourceCategoryBean.CHANNEL.VOOLE_VOD) {
            // 片库按钮
            ivIcon.setImageResource(R.drawable.film_btn);
        } else {
            imageLoader.displayImage(bean.getCategoryThumb(), ivIcon, options, imageLoadingListener);
        }
        return convertView;
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Position from the tag set in getView, used on release to pick the category.
            Integer pos = (Integer) v.getTag();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    v.setAlpha(0.4f);
                // consume the down event so the matching up event is delivered here
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    v.setAlpha(1.0f);

                ResourceCategoryBean bean = getItem(pos);
                if (bean == null)
                    return false;
                ResourceCategoryBean.CHANNEL channel = bean.getChannel();
                if (channel == ResourceCategoryBean.CHANNEL.VOOLE_LIVE) {
                    mContext.startActivity(new Intent(mContext, VooleLiveActivity.class));
                } else if (channel == ResourceCategoryBean.CHANNEL.VOOLE_VOD) {
                    mContext.startActivity(new Intent(mContext, VooleVODActivity.class));
                } else {
                    Intent intent = new Intent(mContext, SkyVODActivity.class);
                    intent.putExtra("CategoryId", bean.getCategoryId());
                    intent.putExtra("CategoryName", bean.getCategoryName());
                    mContext.startActivity(intent);
                }
                // Logged after any of the three launches, with the category name.
                LogSubmitUtil.submitResPageHit("分类",bean.getCategoryName());
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    v.setAlpha(1.0f);
            }
            return false;
        }
    };

    private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        // Shared by all rows of this adapter and wrapped for synchronized access, so each URI is
        // recorded once.
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // A 500 ms fade the first time a URI loads; later loads of the same URI, such
                    // as after scrolling back, show without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    };
}
