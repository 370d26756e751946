/*
 * Shows picture, music and video tabs, each a CustomMediaFragment, filled by crawling the share
 * from its storage directory on a cached thread pool. Each BrowserFilesRunnable fetches one
 * listing, posts message 49 for every subdirectory so the handler schedules another runnable, and
 * finally posts message 51. That message carries one summary FileItem per media type found in that
 * directory, together with a file count. On the main thread, the handler tracks outstanding
 * runnables in pendingTasks, appends the summaries to files and asks every fragment to reload. The
 * fragments read the data back through getFiles(type).
 */
package com.obbetia.skyclientcenter.router;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.router.utils.CommonUtil;
import com.obbetia.skyclientcenter.router.utils.FileItem;
import com.obbetia.skyclientcenter.router.utils.HttpUtil;
import com.obbetia.skyclientcenter.router.view.CustomMediaFragment;
import com.obbetia.skyclientcenter.router.view.FragmentListener;
import com.obbetia.torberel.view.ViewPageTabBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BrowserFilesTabMainActivity extends NewMobileFragmentActivity implements View.OnClickListener, FragmentListener, ViewPageTabBar.TabOnclickListener{
	ViewPageTabBar tabBar;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private Context context = this;
	
	private BottomButtonBar bottomBar;
	
	private int countType1 = 0;
	private int countType2 = 0;
	private int countType3 = 0;;
	/**
	 * Changed only inside the handler on the main thread; getFiles hands out filtered copies.
	 */
	private ArrayList<FileItem> files = new ArrayList<FileItem>();
	
	private ExecutorService executor;
	/**
	 * Counts runnables scheduled but not yet reported: it goes up before each execute and down on
	 * each message 51, and the loading widget hides when it reaches zero.
	 */
	private int pendingTasks = 0;
	
	LoadingWidget loadingWidget;
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContent(R.layout.files_type_tab);
        bottomBar = (BottomButtonBar) findViewById(R.id.vBottomBar);
        initViews();
        loadStorageRoot();
    }
	
	private void loadStorageRoot()
	{
		loadingWidget.show();
		
		// The pool is created lazily; onDestroy shuts it down and sets it to null, which is why
		// handler case 49 checks for null.
		if (executor == null)
		{
			executor = Executors.newCachedThreadPool();
		}
		
		String url = "http://home.example/share/storage";

		showLoading(null);
		pendingTasks++;
		executor.execute(new BrowserFilesRunnable(url));
	}
	
	private void initViews() {
		setTitleBarVisible(false);
		loadingWidget = new LoadingWidget(context);
		findViewById(R.id.vBack).setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		fragments = new ArrayList<Fragment>();
		CustomMediaFragment pictureFragment = new CustomMediaFragment();
		Bundle args_p = new Bundle();
		// The keys 1, 2 and 3 are the same media type numbers that getFiles filters on.
		args_p.putInt("fragment_type_key", 1);
		pictureFragment.setArguments(args_p);
		
		CustomMediaFragment musicFragment = new CustomMediaFragment();
		Bundle args_m = new Bundle();
		args_m.putInt("fragment_type_key", 2);
		musicFragment.setArguments(args_m);
		
		CustomMediaFragment videoFragment = new CustomMediaFragment();
		Bundle args_v = new Bundle();
		args_v.putInt("fragment_type_key", 3);
		videoFragment.setArguments(args_v);
		
		fragments.add(pictureFragment);
		fragments.add(musicFragment);
		fragments.add(videoFragment);
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getResources().getString(R.string.home_router_picture));
		titles.add(getResources().getString(R.string.home_router_music));
		titles.add(getResources().getString(R.string.home_router_video));
		tabBar = (ViewPageTabBar)findViewById(R.id.tabBar);
		tabBar.setTitles(titles);
		
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		tabBar.setViewPager(viewPager);
		tabBar.setOnTabClickListener(this);
	}	
	
	private void showLoading(String msg)
	{
		loadingWidget.show();
	}
	
	private void hideLoading()
	{
		loadingWidget.hide();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTabClick(int arg0) {
		
	}
	
	class ViewPagerAdapter extends FragmentPagerAdapter
	{

		private List<Fragment> fragments;

		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
			// The adapter shares the activity's fragment list, so the tab order is the order in
			// which the fragments were added.
			fragments = BrowserFilesTabMainActivity.this.fragments;
		}


		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public Fragment getItem(int idx)
		{
			return fragments.get(idx);
		}

	}

	@Override
	public void onDestroy(){
		// After shutdown, queued tasks still run but new ones are refused.
		executor.shutdown();
		executor = null;
		
		if(bottomBar!= null){
			bottomBar.release();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		
			switch(msg.what)
			{
			// Each subdirectory reported by a runnable gets its own runnable on the pool.
			case 49:
				pendingTasks++;
				if (executor != null)
				{
					executor.execute(new BrowserFilesRunnable((String) msg.obj));
				}
				break;
			// Sent only when the storage root itself has no media and no subdirectories, so
			// loading ends even though nothing arrives.
			case 50:
				hideLoading();				
				break;
			// E.g. with three runnables outstanding, the first two reports leave 2 and then 1, and
			// the third reaches 0 and hides the widget.
			case 51:
				pendingTasks--;
				if (pendingTasks == 0) {
					hideLoading();
				}
				// Summaries are copied into files, then the runnable's list is emptied since it is
				// no longer needed.
				if (((ArrayList<FileItem>) msg.obj).size() > 0) {
					files.addAll((ArrayList<FileItem>) msg.obj);
					((ArrayList<FileItem>) msg.obj).clear();
					msg.obj = null;
				}
				
				// Once any summary exists, loading is hidden early and every tab reloads after
				// each report, so the tabs fill in while the crawl is still going.
				if (files.size() > 0) {
					hideLoading();

					for (Fragment f : fragments)
					{
						if (f instanceof CustomMediaFragment)
						{
							((CustomMediaFragment) f).reloadFiles();
						}
					}
				}
				
				break;			
			default:
				break;
			}
		}
	};
	
	class BrowserFilesRunnable implements Runnable {
		private String url;
		
		private boolean hasSubdirectory = false;
		
		/**
		 * Per-directory counters; each runnable lists exactly one directory.
		 */
		private int imageCount = 0;
		private int audioCount = 0;
		private int videoCount = 0;
		
		public BrowserFilesRunnable(String url){
			this.url = url;
		}

		@Override
		public void run() {
			ArrayList<FileItem> results = new ArrayList<FileItem>();
			// only descend a limited number of directory levels
			if(url.substring(26).split("/").length<7){
				try {
					Log.d("-----", "start"+url);
					String str=HttpUtil.fetchText("http://home.example/share/"+URLEncoder.encode(url.substring(26), "UTF-8").replaceAll("\\+", "%20"));
					Log.d("-----", "response"+url);
					if (str != null){
						Document mDoc = Jsoup.parse(str);
						if (mDoc != null && mDoc.getAllElements().size() > 0){
							Elements liList=mDoc.select("li");
							for(Element item:liList){
								Elements aList=item.select("a[href]");
								String url2="http://home.example"+aList.attr("href");
								boolean isFile=!aList.attr("href").endsWith("/");
								String smallText=item.select("small").text();
								String smallTextArray[]=smallText.replace(" ", "").trim().split("-");
								String httpTime=smallTextArray[0].substring(smallTextArray[0].indexOf("GMT")+3);
								if(isFile){
									// Files whose last path segment starts with a dot are skipped.
									if (url2.split("/")[url2.split("/").length-1].startsWith(".")){
										continue;
									}
									int type = 0;
									type = CommonUtil.getMediaType(url2, httpTime);
										
									// Only the first file of each type adds a FileItem, built from
									// this directory's last path segment and URL with the type as
									// last argument; later files only raise the count.
									switch(type){
										case 1:
											if (imageCount == 0)
											{
												FileItem item2=new FileItem(url.split("/")[url.split("/").length-1],url,false,"0",1);
												results.add(item2);
											}
											
											imageCount++;
											
											break;
										case 2:
											if (audioCount == 0)
											{
												FileItem item2 = new FileItem(url.split("/")[url.split("/").length-1],url,false,"0",2);
												// The contains check relies on FileItem equality to
												// avoid a second summary for the same directory and
												// type.
												if (!results.contains(item2)){
													results.add(item2);
												}
											}
											
											audioCount++;
											
											break;
										case 3:
											if (videoCount == 0)
											{
												FileItem item2=new FileItem(url.split("/")[url.split("/").length-1],url,false,"0",3);
												if (!results.contains(item2)){
													results.add(item2);
												}
											}
											
											videoCount++;
											
											break;
									}
								}
								else{
									// The "../" parent link is excluded, so the crawl only moves
									// downward.
									if (!url2.endsWith("../"))
									{
										hasSubdirectory = true;
										Message msg = handler.obtainMessage();
										msg.what = 49;
										msg.obj = url2;
										handler.sendMessage(msg);
									}
								}
							}			
							
							// Applies to the root URL only, when it yielded no summaries and no
							// subdirectories.
							if (url.equals("http://home.example/share/storage") && results.size() == 0 && !hasSubdirectory)
							{
								handler.sendEmptyMessage(50);
							}							
						}
					}
					Log.d("-----", "response end"+url);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Counts are set after the whole scan, so each summary holds the directory's total for
			// its type, e.g. four videos give "4".
			for (FileItem filerItem : results)
			{
				switch (filerItem.getMediaType())
				{
				case 1:
					filerItem.setCount(String.valueOf(imageCount));
					break;
				case 2:
					filerItem.setCount(String.valueOf(audioCount));
					break;
				case 3:
					filerItem.setCount(String.valueOf(videoCount));
					break;
				}
			}
			
			// Also sent after a caught exception or a depth skip, so pendingTasks is decremented
			// for that runnable.
			Message msg = handler.obtainMessage();
			msg.obj = results;
			msg.what = 51;
			handler.sendMessage(msg);
		}
	}

	@Override
	public ArrayList<FileItem> getFiles(int type)
	{
		// Returns a new list holding only the summaries whose media type equals the requested tab
		// type.
		ArrayList<FileItem> fs = new ArrayList<FileItem>();
		for (FileItem fileItem : files)
		{
			if (fileItem.getMediaType() == type)
			{
				fs.add(fileItem);
			}
		}
		
		return fs;
	}


	
}
