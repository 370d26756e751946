/*
 * Builds a four-page swipeable info screen: the info_page layout supplies a ViewPager and a row to
 * which one indicator image per page is added, and a tiled plank_1 drawable is laid over
 * everything. Pages are inflated on demand from layouts named info_page_1 to info_page_4, looked
 * up by name at runtime. A page-change listener swaps the highlighted indicator, tracking the
 * current page in witchPage.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;

import java.util.ArrayList;

public class InfoView extends FrameLayout {
    private Context mContext = null;
    private ArrayList<ImageView> bottomImages = null;
    private final String LAYOUT_PREFFIX = "info_page_";
    /**
     * Must equal the number of indicator images built in initView, since onPageSelected indexes
     * bottomImages by page position.
     */
    private final int PAGE_COUNT = 4;

    /**
     * Index of the highlighted indicator; starts at 0 to match the first image being set to
     * image_switch_2.
     */
    private int witchPage = 0;

    public InfoView(Context context) {
        super(context);

        bottomImages = new ArrayList<ImageView>(4);
        mContext = context;
        initView();
    }

    private void initView() {
        View viewInfo = LayoutInflater.from(mContext).inflate(R.layout.info_page, null);
        LinearLayout viewBottom = (LinearLayout) viewInfo.findViewById(R.id.bottom);

        // Each indicator sits in its own LinearLayout, whose padding gives it side gaps and a
        // bottom margin.
        for (int i = 0; i < 4; ++i) {
            ImageView tmp = new ImageView(mContext);
            tmp.setImageResource(R.drawable.image_switch_1);
            bottomImages.add(tmp);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setPadding(getResources().getDimensionPixelSize(R.dimen.length_5), 0, getResources()
                    .getDimensionPixelSize(R.dimen.length_5), getResources().getDimensionPixelSize(R.dimen.length_15));
            layout.addView(tmp);
            viewBottom.addView(layout);
        }
        if(bottomImages.size() > 0) {
            bottomImages.get(0).setImageResource(R.drawable.image_switch_2);
        }
        ViewPager page = (ViewPager) viewInfo.findViewById(R.id.pages);
        page.setBackgroundColor(Color.TRANSPARENT);
        page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // The previous dot is reset before witchPage moves, then the new one is
                // highlighted.
                bottomImages.get(witchPage).setImageResource(R.drawable.image_switch_1);
                witchPage = arg0;
                bottomImages.get(witchPage).setImageResource(R.drawable.image_switch_2);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Added after the pager content, so the FrameLayout draws the tiled overlay on top of it.
        addView(viewInfo);
        View frant = new View(mContext);
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.plank_1);
        // Repeating in both directions tiles the bitmap across the whole overlay instead of
        // stretching it.
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        d.setDither(true); // 图像抖动
        frant.setBackgroundDrawable(d);
        addView(frant);

        page.setAdapter(new MyPagerAdapter());
    }

    /* 多界面切换的适配器 */
    public class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so comparing identity is
            // enough.
            return arg0 == arg1;
        }

        /**
         * A page removed here is inflated again from its layout if the pager needs it later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Position 0 maps to info_page_1; getIdentifier returns 0 if no such layout exists,
            // and inflating id 0 fails.
            String resourceName = LAYOUT_PREFFIX + String.valueOf(arg1 + 1);
            int resourceID = mContext.getResources().getIdentifier(resourceName, "layout", mContext.getPackageName());
            View view = inflater.inflate(resourceID, null);
            ((ViewPager) arg0).addView(view);
            return view;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }
}
