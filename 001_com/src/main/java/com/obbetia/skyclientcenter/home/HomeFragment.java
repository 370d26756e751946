/*
 * Hosts a three-page ViewPager holding FirstFragment, FoundFragment and MyInfoFragment behind a
 * HomePageTab strip, plus a tip bar that follows video-list upload broadcasts. onCreateView
 * inflates the layout and registers the upload receiver. setupPager runs later through a post on
 * the tab view, so the fragments array stays empty until then. Tab clicks go through onTabClick,
 * which casts each page to IClickTab. The receiver is unregistered in onDestroyView.
 */
package com.obbetia.skyclientcenter.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.base.app.ActivityCallback;
import com.obbetia.skyclientcenter.home.fragment.FirstFragment;
import com.obbetia.skyclientcenter.home.fragment.FoundFragment;
import com.obbetia.skyclientcenter.home.fragment.IClickTab;
import com.obbetia.skyclientcenter.home.fragment.MyInfoFragment;
import com.obbetia.skyclientcenter.home.view.HomePageTab;
import com.obbetia.skyclientcenter.voole.PageAlphaTransformer;
import com.obbetia.torberel.utils.SkyBroadcast;
import com.obbetia.torberel.view.TitleBarFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeFragment extends TitleBarFragment implements HomePageTab.TabOnclickListener{
    int lastSelectedTab = -1;
    public static String initialKeyword = "";
    public static String nullKeyword = "null";
    public static String initialTitle = "";
    private ViewPager viewPager;
    private HomePageTab homeTab;
    private SectionsPagerAdapter pagerAdapter;
    private int tabSpacing = 10;
    private int titleSpacing = 10;
    private int tabHeight = 10;
	/**
	 * Indexed by tabFirst, tabFound and tabMyInfo. The slots stay null until setupPager runs.
	 */
	private Fragment[] fragments = new Fragment[3];
	private final int tabFirst = 0;
	private final int tabFound = 1;
	private final int tabMyInfo = 2;

	private int defaultTab = tabMyInfo;
    private View loadingView;
	private LinkedList<ActivityCallback> callbacks = new LinkedList<ActivityCallback>();
	private TextView uploadTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onCreateView(View view) {
    	hideTitleBar();
    	setContentView(R.layout.fragment_home_337);  
    	initViews();
    	// The receiver is registered here and unregistered in onDestroyView, so each created view
    	// has exactly one registration.
    	registerUploadReceiver();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Of the three pages, only MyInfoFragment is told when this fragment is hidden or shown,
		// and only once that page exists and is added.
		Fragment fragment = fragments[tabMyInfo];
		
		if (fragment != null && fragment.isAdded()){
			fragment.onHiddenChanged(hidden);
		}
	}
	private void initViews(){
    	loadingView = mView.findViewById(R.id.ivLoading);
    	viewPager = (ViewPager)mView.findViewById(R.id.vpPager);
    	homeTab = (HomePageTab)mView.findViewById(R.id.vHomeTab);
    	// Building the pager is deferred through the tab view's post, so neither the fragments nor
    	// the adapter exist right after onCreateView returns.
    	homeTab.post(new Runnable() {
			@Override
			public void run() {
				setupPager();
			}
		});
		uploadTipView = (TextView) mView.findViewById(R.id.txtTipsForUpload);
	}

	private void registerUploadReceiver() {
		SkyBroadcast.register(mContext, uploadReceiver, 
				SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST,
				SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_SUCCESS,
				SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED
		);
	}

	private void setupPager(){
		// With three pages, a limit of 3 keeps every page created while swiping.
		viewPager.setOffscreenPageLimit(3);
		int pageMargin = 20;
		viewPager.setPageMargin(pageMargin);
		viewPager.setPageTransformer(false, new PageAlphaTransformer());
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragments[tabFirst] = new FirstFragment();
		fragments[tabFound] = new FoundFragment();
		fragments[tabMyInfo] = new MyInfoFragment();
		fragmentList.add(fragments[tabFirst]);
		fragmentList.add(fragments[tabFound]);
		fragmentList.add(fragments[tabMyInfo]);

		pagerAdapter = new SectionsPagerAdapter(mContext, fragmentList);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		homeTab.setTabOnclickListener(this);
		homeTab.setViewPager(viewPager);
		// The loading view is hidden last, so it stays on screen until the adapter and the tab
		// wiring are in place.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		SkyBroadcast.unregister(mContext, uploadReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onTabClick(int position) {
		// Tapping the tab that is already shown first asks that page to refresh if it is at its
		// top. Every tap then scrolls the page to its top and switches to it with a smooth scroll.
		// This order means a refresh only happens when the page was already at its top before the
		// tap.
		if (viewPager.getCurrentItem() == position){
			((IClickTab)fragments[position]).refreshIfAtTop();
		}
		((IClickTab)fragments[position]).scrollToTop();
		viewPager.setCurrentItem(position, true);
	}
	public int getCurrentTabIndex(){
    	// Returns 0 before initViews has found the pager.
    	return viewPager == null? 0 : viewPager.getCurrentItem();
	}
	public void openSearch() {
		// Opens search only while this fragment is visible, with a fade transition. mContext must
		// be an Activity for the cast.
		if (isVisible()){
			mContext.startActivity(new Intent(mContext, NewSearchActivity.class));
			((Activity)mContext).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		}
    }

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList;

		@Override
		public CharSequence getPageTitle(int position) {
			return getTabTitle(position);
		}
		public SectionsPagerAdapter(Context context, List<Fragment> fragmentList) {
			// The context must be a FragmentActivity, because the adapter uses that activity's
			// support fragment manager.
			super(((FragmentActivity) context)
					.getSupportFragmentManager());
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		/**
		 * Always returns null, so the pager pages have no titles.
		 */
		public String getTabTitle(int position) {
			return null;
		}
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Compares the intent action with each SkyAction's string form. SUBMIT_VIDEOLIST shows
			// the in-progress tip, FAILED shows the failure tip and hides it after 2000 ms, and
			// SUCCESS hides the tip at once.
			if (SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST.toString().equals(action)) {
				showUploadingTip();
			} else if (SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED.toString().equals(action)) {
				showUploadFailedTip();
				// The delayed hide is posted on the tip view itself and runs 2000 ms later,
				// whatever tip is showing at that moment.
				uploadTipView.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideUploadTip();
					}
				}, 2000);
			} else if (SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_SUCCESS.toString().equals(action)) {
				hideUploadTip();
			}
		}
	};

	/**
	 * The in-progress and failure tips share one TextView. Each sets its own text and background
	 * colour before making the view visible.
	 */
	public void showUploadingTip() {
		uploadTipView.setText("正在上传中...");
		uploadTipView.setBackgroundColor(0xFF3EAF5A);
		uploadTipView.setVisibility(View.VISIBLE);
	}

	public void hideUploadTip() {
		uploadTipView.setVisibility(View.GONE);
	}

	public void showUploadFailedTip() {
		uploadTipView.setText("上传失败了，已保存至我的影单～");
		uploadTipView.setBackgroundColor(0xFFF45C50);
		uploadTipView.setVisibility(View.VISIBLE);
	}
}
