/*
 * Supplies the list of website shortcuts, each showing an icon, a name and a divider, and opens
 * the chosen site in a web screen when tapped. Icons come either from a bundled drawable named by
 * the entry's logo or from the image loader, which fades each URL in only the first time it is
 * shown. Taps are detected by one shared touch listener rather than click listeners. It dims the
 * item on press and restores it on release or cancel; on release it reads the position stored in
 * the item's tag and hands it to OnViewClick, which logs analytics and starts the web activity.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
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
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skyclientcenter.web.WebUtils;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChoiceWebSiteAdapter extends BaseAdapter {
    /**
     * Value of WebSite.extend that marks an entry whose logo is a drawable resource name rather
     * than a URL.
     */
    private final String LOCAL_EXTEND = "local_extend";
    private final String LAST_RECORD_ID = "last_record_id";
    /**
     * Public, and replaced by reference in setData, so the adapter shows whatever the caller's
     * list holds.
     */
    public List<WebSite> webSites;
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ChoiceWebSiteAdapter(Context context) {
        webSites = new ArrayList<WebSite>();
        mContext = context;
        imageLoader = ImageLoader.getInstance();
        // Every state without a loaded image falls back to home_pic, and RGB_565 uses half the
        // bitmap memory of ARGB_8888 by dropping alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_pic)
                .showImageForEmptyUri(R.drawable.home_pic).showImageOnFail(R.drawable.home_pic).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Null or empty input is ignored, keeping the previous data. The list is stored by reference
     * and notifyDataSetChanged is not called here.
     */
    public void setData(List<WebSite> list) {
        if (list != null && list.size() > 0) {
            webSites = list;
        }
    }

    @Override
    public int getCount() {
        return webSites == null ? 0 : webSites.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for positions outside the list; OnViewClick checks the bound before calling.
        return webSites == null ? null : webSites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View arg1, ViewGroup arg2) {

        // A new view is inflated on every call and the recycled view is not reused, so each row
        // gets its own holder with its current position.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_choice_website, null);
        ItemHold hold = new ItemHold();
        hold.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        hold.tvName = (TextView) view.findViewById(R.id.tvName);
        hold.vLine = view.findViewById(R.id.vLine);
        hold.pos = pos;
        view.setTag(hold);
        // Tap handling lives in the shared touch listener, which finds the item through the
        // holder's pos.
        view.setOnTouchListener(mOntouchWebIconListener);
        WebSite webSite = (WebSite) getItem(pos);
        if (LOCAL_EXTEND.equals(webSite.extend)) {
            // 设置本地,防止找不到图片，设置一张图片
            int imageResource = 0;
            // getIdentifier returns 0 when no drawable has that name, which falls back to the
            // placeholder.
            imageResource = DSPAplication.getInstance().getResources()
                    .getIdentifier(webSite.logo, "drawable",
                            DSPAplication.getInstance().getPackageName());
            if(imageResource == 0) {
                hold.ivIcon.setImageResource(R.drawable.home_pic);
            } else {
                hold.ivIcon.setImageResource(imageResource);
            }
        } else {
            imageLoader.displayImage(webSite.logo, hold.ivIcon, options,
                    animateFirstListener);
        }
        hold.tvName.setText(webSite.name);
        int count = getCount();
        // Hides the divider on the final pair: with 6 items, positions 4 and 5 hide it; with 5
        // items, only position 4 does.
        if (count % 2 == 0 && (pos == count - 1 || pos == count - 2)) {
            hold.vLine.setVisibility(View.GONE);
        } else if (count % 2 == 1 && pos == count - 1) {
            hold.vLine.setVisibility(View.GONE);
        } else {
            hold.vLine.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * A single instance serves every item, so downX and downY hold the last press on any item.
     */
    private View.OnTouchListener mOntouchWebIconListener = new View.OnTouchListener() {
        float downX = 0, downY = 0;
        private int scrollSpaceValue = 10;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float newX = event.getX();
            float newY = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = newX;
                downY = newY;
                // setAlpha exists only from Honeycomb on, hence the version checks; the item is
                // dimmed to 0.4 while pressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    v.setAlpha((float) 0.4);
                }
                // consume the down event so that the following up event arrives
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int disX = (int) (newX - downX);
                int disY = (int) Math.abs(newY - downY);
                if (disY <= scrollSpaceValue && disX >= scrollSpaceValue) {
                } else {
                }
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Any UP that reaches the view counts as a tap, however far the finger moved while
                // pressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    v.setAlpha(1.0f);
                }
                ItemHold holder = (ItemHold) v.getTag();
                if (holder != null) {
                    int pos = holder.pos;
                    OnViewClick(pos);
                } else {
                    LogUtil.warn("dvlee", "itemhold is null");
                }
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel only restores the item's look and never opens the site.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
            return false;
        }
    };

    /**
     * Stored as each item view's tag so the touch listener can map the touched view back to its
     * position.
     */
    public class ItemHold {
        public ImageView ivIcon;
        public TextView tvName;
        public View vLine;
        public int pos;
    }

    /**
     * The bounds and null checks log and return instead of throwing, since the stored pos may
     * exceed a list replaced after the view was built.
     */
    private void OnViewClick(int pos) {
        if (pos >= getCount()) {
            Log.e("webActivity", "pos >= getCount()");
            return;
        }
        WebSite webSite = (WebSite) getItem(pos);
        if (webSite == null) {
            Log.e("webActivity", "webSite == null");
            return;
        }
        ClickAgent.clickHomeSite(mContext, webSite.name);
        ClickAgent.onEventWithType(UMEventId.event_website_item_click,
                webSite.name);
        Intent intent = new Intent(mContext, WebActivity.class);
        String url = webSite.url;
        // The raw site URL goes through WebUtils.toSearchOrUrl before being handed to WebActivity
        // under the url extra, alongside add=video.
        intent.putExtra("url", WebUtils.toSearchOrUrl(url));
        intent.putExtra("add", "video");
        mContext.startActivity(intent);

        ClickAgent.onEventWithType(UMEventId.page_choise_add_video_chanle,
                "从站点中添加");
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so the record of shown URIs is shared by every adapter instance for the life of
         * the process; the synchronized wrapper guards it against concurrent callbacks.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Each URI fades in over 500 ms only on its first successful load; later displays,
                // including ones from cache, appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * One listener instance is reused for every icon load.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
