/*
 * Shows app categories as swipeable tabs with a title strip and a sliding indicator. onCreate
 * shows a loading widget and posts the real setup: find views, wire listeners, fetch the category
 * list over HTTP, and register a receiver that repeats that fetch. When a non-empty list arrives
 * it replaces the adapter's list, and the adapter's notifyDataSetChanged drops its cached
 * fragments, changes its id base and rebuilds the tab strip before the pager refreshes. The
 * AppManager singleton is initialised during setup and finished in finish(), and results from
 * AppBtn.CONNECT_REQUESCODE refresh every cached page.
 */
package com.obbetia.skyclientcenter.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.application.view.AppBtn;
import com.obbetia.skyclientcenter.application.view.AppListFragment;
import com.obbetia.skyclientcenter.base.http.AppHttp;
import com.obbetia.skyclientcenter.base.http.bean.app.AppSortBean;
import com.obbetia.skyclientcenter.base.http.bean.app.AppSortData;
import com.obbetia.skyclientcenter.base.http.intenal.SkyHttpCallback;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APPListActivity extends NewMobileFragmentActivity implements View.OnClickListener {

	private View index;
	private ViewPager pager;
	private GoogleMusicAdapter adapter;
	private LinearLayout tabTextLayout;
	private LinearLayout tabIndexLayout;
	private int screenWidth;
	private HorizontalScrollView hsv;
	
	private BottomButtonBar mBottomBar;
	
	private LoadingWidget mLoadingWidget;
	
	private void initView() {
		tabTextLayout = (LinearLayout) findViewById(R.id.tabTextLayout);
		tabIndexLayout = (LinearLayout) findViewById(R.id.tabIndexLayout);
		index = findViewById(R.id.index);
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(adapter);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		screenWidth = CommonUtil.getScreenWidth(APPListActivity.this);
	}

	/**
	 * Every title is first reset to grey, then the one at index turns green; index must be an
	 * existing child, or getChildAt returns null and setTextColor throws.
	 */
	private void updateTabTextColor(int index){
		for (int i = 0; i < tabTextLayout.getChildCount(); i++) {
			TextView childTextView = (TextView)tabTextLayout.getChildAt(i);
			childTextView.setTextColor(0xFF656565);
		}
		TextView textView = (TextView)tabTextLayout.getChildAt(index);
		textView.setTextColor(0xFF3EAF5A);
	}
	
	private void initEvent() {
		findViewById(R.id.search_text).setOnClickListener(this);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				updateTabTextColor(index);
			}

			@Override
			public void onPageScrolled(int positon, float offset, int arg2) {
				// Indicator offset is width times page plus the scroll fraction times width: width
				// 120px, position 1, offset 0.5 gives 180, and scrollTo(-180, 0) shifts the
				// strip's content 180px to the right.
				int tab1Offset = (int) (index.getWidth() * positon + offset*index.getWidth());
				tabIndexLayout.scrollTo(-tab1Offset, 0);
				
	            int[] location = new int[2];  
	            index.getLocationOnScreen(location);
	            
	            // keep the selected tab indicator visible inside the scroll view
	            if(location[0] < 0){
	            	hsv.smoothScrollTo(hsv.getScrollX() - index.getWidth(), 0);
	            }
	            if(location[0] + index.getWidth() > screenWidth){
	            	hsv.smoothScrollTo(hsv.getScrollX() + index.getWidth(), 0);
	            }
	            
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setImageDrawable(BitmapGray.createPressedDrawableFromResource(APPListActivity.this, R.drawable.titlebar_icon_back));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	MonitorUtil.openMonitor(APPListActivity.this);
			}
		});

	}

	/**
	 * Each tab is at least 60dp wide, converted to pixels by CommonUtil.dpToPx, and widens to fill
	 * the screen when there are few tabs. If 60dp comes to 180px on a 1080px screen, 4 tabs get
	 * 270px each, while 20 tabs stay at 180px for a 3600px strip that must scroll.
	 */
	private void updateTab() {
		int count = adapter.getCount();
		if (count < 0 || count == 0) {
			return;
		}
		int itemWidth = CommonUtil.dpToPx(this, 60.0F);
		if (screenWidth / count > itemWidth) {
			itemWidth = screenWidth / count;
		}
		ViewGroup.LayoutParams lp = tabIndexLayout.getLayoutParams();
		// The indicator strip is made as wide as all tabs together so the indicator can travel
		// under the last one.
		lp.width = itemWidth * count;
		lp = index.getLayoutParams();
		lp.width = itemWidth;
		index.requestLayout();
		addTab();
		// The rebuilt titles all start grey, so the first one is marked selected here.
		updateTabTextColor(0);
	}

	private void addTab() {
		tabTextLayout.removeAllViews();
		
		int count = adapter.getCount();

		if (count <= 0)
			return;
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);

			TextView textView = new TextView(this);
			textView.setText(title);
			// Zero width with weight 1 gives every title an equal share of tabTextLayout.
			textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(0xFF656565);
			tabTextLayout.addView(textView);
			// A final copy of the loop index is needed for the click listener to capture.
			final int indext = i;
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(indext, true);
				}
			});
		}
	}

	/**
	 * Refetches the category list whenever the updateAppFragmentAction broadcast arrives; it is
	 * registered in initCast and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(StringUtils.updateAppFragmentAction.equals(intent.getAction())){
				initData();
			}
		}
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.act_app_list);
		mBottomBar = (BottomButtonBar) findViewById(R.id.list_bottombar);
		getTitleBar().setVisibility(View.GONE);
		mLoadingWidget = new LoadingWidget(this);
		mLoadingWidget.show();
		// Setup runs from the main thread's message queue after onCreate returns, while the
		// loading widget is already shown.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				initDE();
				initView();
				initEvent();
				initData();
				initCast();
			}
		});
	}
    
    private void initCast(){
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(StringUtils.updateAppFragmentAction);
    	registerReceiver(receiver, filter);
    }
    
    private void initDE(){
    	AppManager.getInstance().init(this);
    }
    
    @Override
    public void finish() {
        super.finish();
        AppManager.getInstance().finish();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    	if(mBottomBar != null){
    		mBottomBar.release();
    	}
    }
	
    /**
     * Keeps fragments in a position-keyed map, which updataAllStatus iterates to refresh every
     * created page.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {
    	public HashMap<Integer, AppListFragment> fragments = new HashMap<Integer, AppListFragment>();
    	private List<AppSortData> list = new ArrayList<AppSortData>();
    	private long idBase = 0;
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }
        
        public List<AppSortData> getList() {
			return list;
		}

        
        @Override
        public Fragment getItem(int position) {
        	AppListFragment fragment = fragments.get(position);
        	if(fragment == null){
        		// Each page is built from its category's name and sort id.
        		fragment = AppListFragment.newInstance(getPageTitle(position).toString(), getData(position).getSortId());
        		fragments.put(position, fragment);
        	}
            return fragment; 
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).getSortName();
        }
        private AppSortData getData(int position){
        	return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags its fragments by item id, so a new idBase gives fresh tags
            // and old fragments are not reused; after one refresh, position 2 maps to 2147483647 +
            // 2 = 2147483649, which fits in the long.
            return idBase + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop every existing page on each refresh and ask
            // getItem again.
            return POSITION_NONE;
        }
        
        @Override
        public void notifyDataSetChanged() {
        	// The cache is cleared and the id base changed before super.notifyDataSetChanged, so
        	// the pager's rebuild creates new fragments; updateTab reads the new list's count.
        	fragments.clear();
        	idBase += Integer.MAX_VALUE;
        	updateTab();
        	super.notifyDataSetChanged();
        }

    }

	/**
	 * The loading widget is dismissed on both result and error; a null bean or an empty list
	 * leaves the current tabs and pages untouched, and rootView is only made visible once a
	 * non-empty list arrives.
	 */
	private void initData() {
		AppHttp.getSort(new SkyHttpCallback<AppSortBean>() {

			@Override
			public void onPre() {}

			@Override
			public void onResult(AppSortBean bean,boolean isCache) {
				mLoadingWidget.dismiss();
				if(bean == null){
					return;
				}
				List<AppSortData> list = bean.getData();
				if(list == null || list.isEmpty()){
					return;
				}
				findViewById(R.id.rootView).setVisibility(View.VISIBLE);
				adapter.getList().clear();
				adapter.getList().addAll(list);
				adapter.notifyDataSetChanged();
				// The offscreen limit equals the category count, so every page stays alive once
				// created.
				pager.setOffscreenPageLimit(list.size());
			}

			@Override
			public void onError(int statusCode, String content) {
				mLoadingWidget.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_text:
			startActivity(new Intent(this, AppSearchActivity.class));
			overridePendingTransition(R.anim.activity_fade_in,
					R.anim.activity_fade_out);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Exceptions are caught around the loop as a whole, so a failing fragment stops the updates
	 * for the ones after it.
	 */
	private void updataAllStatus(){
		try {
			for (AppListFragment fragment : adapter.fragments.values()) {
				fragment.updataStatus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code AppBtn.CONNECT_REQUESCODE with RESULT_OK refreshes every cached page's status.
		if(resultCode == RESULT_OK && requestCode == AppBtn.CONNECT_REQUESCODE){
			updataAllStatus();
		}
	}
	
}
