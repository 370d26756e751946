/*
 * Pages through images, showing each small image with a progress indicator while its large version
 * loads, then swapping to the large view. The page count comes from big_images, and each position
 * indexes both lists, so images needs at least as many entries. Tapping a page returns its
 * position to the calling activity as a result and closes it.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> images;
    private List<String> big_images;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    private Activity activity;

    public ImagePagerAdapter(Activity activity, List<String> images, List<String> big_images) {
        this.images = images;
        this.big_images = big_images;
        this.activity = activity;

        inflater = activity.getLayoutInflater();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Removes the page view that instantiateItem returned as that page's key object.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // images.get(position) in instantiateItem relies on images being at least this long.
        return big_images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.item_app_image_pager, view, false);

        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);


        final LinearLayout progress = (LinearLayout) imageLayout.findViewById(R.id.progress);
        final ImageView big_imageView = (ImageView) imageLayout.findViewById(R.id.big_image);

        // Every freshly inflated page starts with the progress indicator and the small image
        // visible and the large image hidden.
        big_imageView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        imageLoader.displayImage(images.get(position), imageView, ImageOptionUtils.monitorOptions);

        // The listener's failed, completed and cancelled callbacks all end the same way: the
        // progress indicator is hidden and the large view replaces the small one, whatever the
        // outcome of the load.
        imageLoader.displayImage(big_images.get(position), big_imageView, ImageOptionUtils.monitorOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.setVisibility(View.GONE);
                big_imageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(View.GONE);
                big_imageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progress.setVisibility(View.GONE);
                big_imageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
        });

        ((ViewPager) view).addView(imageLayout, 0);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // position is captured when the page is created, so each page reports its own
                // index to the caller.
                intent.putExtra("position", position);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

            }
        });


        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the key object, so a view matches only the object
        // instantiateItem returned for it.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is saved for the pager to restore.
        return null;
    }

}
