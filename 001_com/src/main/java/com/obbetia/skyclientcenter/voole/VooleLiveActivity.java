/*
 * Shows live TV channel lists on three swipeable tabs. onCreate sets the layout and device
 * controller, then initViews builds the ViewPager, whose SectionsPagerAdapter caches one
 * VooleLiveFragment per position. initViews also colours and sizes the tab labels and cursor and
 * schedules the first loadLiveList. That load empties the fragments, fetches the sort list on a
 * worker thread and sends message 0, so the UI-thread handler fills the pages or shows an error,
 * then hides the loading widget. Swiping moves the cursor and recolours the tabs; tapping a tab
 * label switches the page.
 */
package com.obbetia.skyclientcenter.voole;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.base.http.LiveHttp;
import com.obbetia.skyclientcenter.base.http.bean.LiveTvSort;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.OneButtonGuide;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.voole.fragment.VooleLiveFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播频道列表页
 * @ClassName: VooleLiveActivity
 *
 */
public class VooleLiveActivity extends NewMobileFragmentActivity{
	private Context activityContext = VooleLiveActivity.this;
	// 控制的设备
	private SKYDeviceController deviceController = null;
	private LoadingWidget loadingWidget;
	private BottomButtonBar bottomBar;
	private SectionsPagerAdapter pagerAdapter;
	private View cursorView;
	private ViewPager viewPager;
	/**
	 * Index order tvYangshi, tvWeishi, tvGaoqing matches pager positions 0 to 2 and the tab click
	 * cases.
	 */
	private TextView[] tabViews = new TextView[3];
	/**
	 * Index 0 is the unselected colour and index 1 the selected one, as selectTab uses them.
	 */
	private ColorStateList tabColors[] = new ColorStateList[2];
	private List<LiveTvSort> liveSorts=new ArrayList<LiveTvSort>();
	private int tabWidth;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread even though message 0 comes from the loadLiveList worker.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null or empty list counts as a network error. With one or two sorts this
				// branch is still taken, but fillFragments fills nothing, so the pages stay
				// cleared.
				if(liveSorts!=null && liveSorts.size()>0){
					fillFragments();
					loadingWidget.hide();
				}else{
					ToastUtil.show(activityContext, "网络有误，请重新获取");
					showErrorFragments();
					loadingWidget.hide();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContent(R.layout.activity_voole_live);
		// 获取控制的设备控制对象
		deviceController = SKYDeviceController.sharedDevicesController();
		// 遥控条
		bottomBar = (BottomButtonBar) findViewById(R.id.vBottomBar);
		// 初始化控件
		initViews();
		
		checkGuide();
	}
	
	/**
	 * 指引控制
	 */
	private void checkGuide(){
// 指引层----------begin--------------------
		activityContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
		// The back guide is shown only when the device controller is not idle and
		// the guide has not been shown before.
		if (!SKYDeviceController.sharedDevicesController().isIdle()) {
			if (!OneButtonGuide.isGuideShown(this,
					"GUIDE_VIEW_BACK")) {
					OneButtonGuide
							.newInstance(activityContext,
									"GUIDE_VIEW_BACK",
									R.drawable.guide_view_back).show();
			}
		} 
// 指引层----------end--------------------
	}
	
	/**
	 * 控件初始化
	 * 
	 */
	private void initViews(){
		loadingWidget=new LoadingWidget(activityContext);
		// Stays visible until the handler processes a load result.
		loadingWidget.show();
		cursorView = findViewById(R.id.vCursor);
		viewPager = (ViewPager) findViewById(R.id.vpPager);
		// A limit of 3 covers all three pages, so no page is torn down while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(20);
		// Fragments take their page names from tabViews, so none may be created before initTabs
		// fills that array.
		pagerAdapter = new SectionsPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setPageTransformer(false, new PageAlphaTransformer());

		//顶部左侧按钮
		ImageView ivRemoteBtn = (ImageView) getTBLeftItem();
		ivRemoteBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				activityContext, R.drawable.titlebar_icon_back));
		ivRemoteBtn.setOnClickListener(clickListener);
		//顶部右侧按钮
		ImageView ivBackBnt = (ImageView) getTBRightItem();
		ivBackBnt.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				activityContext, R.drawable.titlebar_iconrefresh));
		ivBackBnt.setOnClickListener(clickListener);
		// The refresh button is hidden, so the titlebar_right reload case cannot be triggered from
		// it while it stays hidden.
		ivBackBnt.setVisibility(View.GONE);
		//顶部标题
		TextView tyBarText=(TextView) getTBMiddleText();
		tyBarText.setText(R.string.voole_live_title);

		findViewById(R.id.tvWeishi).setOnClickListener(clickListener);
		findViewById(R.id.tvYangshi).setOnClickListener(clickListener);
		findViewById(R.id.tvGaoqing).setOnClickListener(clickListener);
		
		initTabs();
		
		// The first load is queued 100 ms later on the UI thread, after initTabs has filled
		// tabViews for the fragments' names.
		viewPager.postDelayed(new Runnable() {
			public void run() {
				loadLiveList();
			}
		}, 100);
	}
	
	private void initTabs(){
		Resources resources = getBaseContext().getResources();
		tabColors[0] = resources.getColorStateList(R.color.color_CC);
		tabColors[1] = resources.getColorStateList(R.color.title_corsor);
		// Uses cursorView, so it must run after cursorView is looked up in initViews.
		initIndicator(3);
	
		tabViews[0] = (TextView) findViewById(R.id.tvYangshi);
		tabViews[1] = (TextView) findViewById(R.id.tvWeishi);
		tabViews[2] = (TextView) findViewById(R.id.tvGaoqing);
		
		// Colours the first tab as selected to match the pager's starting page.
		selectTab(0);
	}
	
	private void loadLiveList(){
		// Runs on the UI thread before the fetch, so old channels disappear while a reload is
		// pending.
		clearFragments();
		final String homeCode=HomeActivity.dongleMac;
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// The result replaces liveSorts from the worker thread; the handler reads it only
				// after message 0 arrives.
				liveSorts= LiveHttp.getLiveList(deviceController.getDeviceIp(),homeCode);
				
				handler.sendEmptyMessage(0);
			}
		})).start();
	}
	
	/**
	 * 获取数据之后，填充fragment
	 */
	private void fillFragments(){
		// Sort i goes to page i, so a list of five sorts fills the pages from the first three and
		// ignores the rest; fewer than three fills none.
		if(liveSorts.size()>=3){
			for(int i=0;i<3;i++){
				VooleLiveFragment fragment=pagerAdapter.getFragment(i);
				fragment.setLiveBeans(liveSorts.get(i).getData());
			}
		}
	}
	
	/**
	 * 清除所有fragment内容
	 */
	private void clearFragments(){
		for(int i=0;i<3;i++){
			VooleLiveFragment fragment=pagerAdapter.getFragment(i);
			fragment.clearLiveBeans();
		}
	}
	
	/**
	 * 获取数据错误时，提示没有节目的View
	 */
	private void showErrorFragments(){
		for(int i=0;i<3;i++){
			VooleLiveFragment fragment=pagerAdapter.getFragment(i);
			fragment.showNoProgram();
		}
	}
	
	/**
	 * 按标签数量计算游标宽度
	 * @param length
	 */
	public void initIndicator(int length) {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		// Each tab gets an equal share of the screen width, e.g. 1080 px over 3 tabs gives a
		// cursor 360 px wide and 3 px tall on the bottom edge.
		tabWidth = dpMetrics.widthPixels / length;

		findViewById(R.id.vTab);
		RelativeLayout.LayoutParams cursorParam = new RelativeLayout.LayoutParams(tabWidth, 3);
		cursorParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cursorView.setLayoutParams(cursorParam);
	}
	
	/**
	 * Position must be 0 to 2; every tab is reset to the normal colour before the chosen one is
	 * highlighted.
	 */
	private void selectTab(int position){
		for (int i = 0; i < 3; i++) {
			tabViews[i].setTextColor(tabColors[0]);
		}
		tabViews[position].setTextColor(tabColors[1]);
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Caches one fragment per position, so getItem and the activity's fill, clear and error
		 * calls all reach the same instance.
		 */
		Map<Integer, VooleLiveFragment> fragments = new HashMap<Integer, VooleLiveFragment>();

		public SectionsPagerAdapter(Context paramContext) {
			super(((FragmentActivity) paramContext)
					.getSupportFragmentManager());
		}

		public Fragment getItem(int position) {
			return getFragment(position);
		}

		public VooleLiveFragment getFragment(int position) {
			VooleLiveFragment f = fragments.get(position);
			if (f == null) {
				f = new VooleLiveFragment();
				f.setPageName(tabViews[position].getText().toString());
				fragments.put(position,f);
			}
			return f;
		}

		public int getCount() {
			return 3;
		}

		public CharSequence getPageTitle(int position) {
			// No pager titles are supplied; the tab labels are separate TextViews looked up by the
			// activity.
			return null;
		}
	}
	
	// page监听
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The cursor sits under the current tab and slides by the swipe fraction, e.g.
			// position 1, offset 0.5 and tabWidth 360 give 540 px.
			float float_pos = (position * tabWidth);
			float translationX = float_pos + tabWidth * positionOffset;
			// Older platforms lack setTranslationX, so the cursor's left margin is moved instead.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				cursorView.setTranslationX(translationX);
			}else{
				RelativeLayout.LayoutParams cursorParam = (RelativeLayout.LayoutParams) cursorView.getLayoutParams(); 
				cursorParam.leftMargin=(int)translationX;
				cursorView.setLayoutParams(cursorParam);
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
		
	};

	// 点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left:
				onBackPressed();
				break;
			case R.id.titlebar_right:
				loadLiveList();
				break;
			// Opens the remote control only when a device is connected and records the click;
			// otherwise opens the connect screen.
			case R.id.vBottom:
				// 打开遥控器activity
				if (SKYDeviceController.sharedDevicesController()
						.isDeviceConnected()) {
					MonitorUtil.openMonitor(activityContext);
					ClickAgent.clickRemote(activityContext,ClickEnum.ClickRemote.voole_channel);
				} else {
					startActivity(new Intent(activityContext,
							ConnectActivity.class));
				}
				break;
			case R.id.tvYangshi:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.tvWeishi:
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.tvGaoqing:
				viewPager.setCurrentItem(2, true);
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Dismisses the loading widget before the activity closes.
		loadingWidget.dismiss();
		super.onBackPressed();
	}

	// 退出
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bottom bar is released only if it was found in the layout.
		if (bottomBar != null) {
			bottomBar.release();
		}
	}

}
