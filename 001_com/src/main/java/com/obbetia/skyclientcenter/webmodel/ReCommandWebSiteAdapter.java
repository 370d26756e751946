/*
 * Supplies rows for a grid of WebSite entries, each showing a logo, a name and a divider line.
 * getView builds a fresh row every time and tags it with an ItemHold that records its position. It
 * loads the logo either from a bundled drawable named by the site or through the shared
 * ImageLoader. A single touch listener, shared by all rows, dims a row while it is pressed. On
 * release it reads the tag and passes the position to handleItemClick. handleItemClick re-checks
 * the position against the current list, sends two analytics events and then notifies the optional
 * OnWebItemClickListener.
 */
package com.obbetia.skyclientcenter.webmodel;

import android.annotation.TargetApi;
import android.content.Context;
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
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReCommandWebSiteAdapter extends BaseAdapter {
    /**
     * Public and replaced whole by setWebSites rather than copied, so outside changes to the given
     * list show up in the adapter.
     */
    public List<WebSite> webSites = new ArrayList<WebSite>();
    private Context context;
    private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions displayOptions;
    private OnWebItemClickListener clickListener;
    private final String localExtendKey = "local_extend";
    private final String lastRecordIdKey = "last_record_id";

    private ImageLoader imageLoader;

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading. The static list
     * is shared by every adapter in the process and grows by one entry per distinct URI.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> loadedUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A failed load records nothing, so the next successful load of that URI still fades
            // in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    public interface OnWebItemClickListener {
        public void onItemClick(WebSite webSite);
    }

    public void setOnWebItemClickListener(OnWebItemClickListener listener) {
        clickListener = listener;
    }

    public void setWebSites(List<WebSite> objectList) {
        // A null or empty list is ignored and the current list stays, so this setter cannot clear
        // the grid.
        if (objectList != null && objectList.size() > 0) {
            webSites = objectList;
        }
    }

    public ReCommandWebSiteAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // The same placeholder is shown while loading, for an empty URI and on failure; RGB_565
        // stores two bytes per pixel and has no alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_pic)
                .showImageForEmptyUri(R.drawable.home_pic)
                .showImageOnFail(R.drawable.home_pic).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return (webSites == null) ? 0 : webSites.size();
    }

    @Override
    public Object getItem(int position) {
        // An index outside the list throws IndexOutOfBoundsException; handleItemClick checks the
        // bound before calling this.
        return (webSites == null) ? null : webSites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so each row always
        // gets its own ItemHold.
        View view = LayoutInflater.from(context).inflate(R.layout.item_website,
                null);
        ItemHold hold = new ItemHold();

        hold.icon = (ImageView) view.findViewById(R.id.ivIcon);
        hold.nameView = (TextView) view.findViewById(R.id.tvName);
        hold.line = view.findViewById(R.id.vLine);
        // The stored position lets the shared touch listener map a touched row back to its
        // WebSite.
        hold.position = position;

        view.setTag(hold);
        // One listener instance serves every row, so its touch-down fields hold whichever row was
        // pressed last.
        view.setOnTouchListener(touchListener);

        WebSite webSite = (WebSite) getItem(position);
        if (localExtendKey.equals(webSite.extend)) {
            // locally bundled sites keep their logo as a drawable resource name
            DSPAplication app = DSPAplication.getInstance();
            // getIdentifier returns 0 when no drawable has that name, which selects the
            // placeholder below.
            int resid = app.getResources().getIdentifier(webSite.logo, "drawable", app.getPackageName());
            if (resid == 0) {
                hold.icon.setImageResource(R.drawable.home_pic);
            } else {
                hold.icon.setImageResource(resid);
            }
        } else {
            imageLoader.displayImage(webSite.logo, hold.icon, displayOptions,
                    imageLoadingListener);
        }

        hold.nameView.setText(webSite.name);

        // hide the divider under the last row of the two-column grid
        int count = getCount();
        // With two columns, the last row holds the last two items when count is even; for example,
        // count 6 hides the lines at positions 4 and 5. When count is odd, as with 5, only
        // position 4 hides its line.
        if (count % 2 == 0) {
            if (position == (count - 1) || position == (count - 2)) {
                hold.line.setVisibility(View.GONE);
            } else {
                hold.line.setVisibility(View.VISIBLE);
            }
        } else if (count % 2 == 1) {
            if (position == (count - 1)) {
                hold.line.setVisibility(View.GONE);
            } else {
                hold.line.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        float touchDownX = 0;
        float touchDownY = 0;
        private int touchSlop = 10;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN returns true, which keeps the later events of the gesture coming to
            // this row; every other action returns false.
            boolean consume = true;
            float cx = event.getX();
            float cy = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = cx;
                touchDownY = cy;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The dimming gives press feedback; setAlpha exists only from API 11, hence
                    // the version check.
                    v.setAlpha(.4f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int moveX = (int) (cx - touchDownX);
                int moveY = (int) (Math.abs(cy - touchDownY));
                if (moveY <= touchSlop && moveX >= touchSlop) {
                }
                consume = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    v.setAlpha(1f);
                }

                // The up event reports a click for the position saved in the row's tag.
                ItemHold h = (ItemHold) v.getTag();
                if (h != null) {
                    int pos = h.position;
                    handleItemClick(pos);
                } else {
                    LogUtil.warn("dvlee", "itemhold is null");
                }
                consume = false;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture restores the alpha without reporting a click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    v.setAlpha(1f);
                }
                consume = false;
            } else {
                consume = false;
            }
            return consume;
        }
    };

    private void handleItemClick(int pos) {
        // A tag can hold a position from before setWebSites swapped in a shorter list; this check
        // stops getItem from throwing in that case.
        if (pos >= getCount()) {
            Log.e("webActivity", "pos >= getCount()");
            return;
        }
        WebSite webSite = (WebSite) getItem(pos);
        if (webSite == null) {
            Log.e("webActivity", "webSite == null");
            return;
        } else {

            // Both analytics events are sent before the listener, and they are sent even when no
            // listener is set.
            ClickAgent.clickHomeSite(context, webSite.name);
            ClickAgent.onEventWithType(UMEventId.event_website_item_click,
                    webSite.name);

            if (clickListener != null) {
                clickListener.onItemClick(webSite);
            }
        }
    }

    /**
     * Per-row holder set as the view tag; position is what the touch listener reads back on
     * release.
     */
    public class ItemHold {
        public ImageView icon;
        public TextView nameView;
        public View line;
        public int position;
    }
}
