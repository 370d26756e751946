/*
 * Full-screen image pager: lauchActivity packs the large and small URL lists and a start index
 * into an Intent and starts this activity for a result. onCreate reads them back, builds an
 * ImagePagerAdapter, jumps to the start index and shows a "current/total" counter that each page
 * selection updates. initData must run before initEvent, because the page listener reads the
 * adapter it creates.
 */
package com.obbetia.skyclientcenter.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.adapter.ImagePagerAdapter;

import java.util.ArrayList;

public class AppBigImageActivity extends Activity {

	public static String KEY_POSITION = "position";
	public static String KEY_URLS = "urls";
	public static String KEY_SMALL_URLS = "smallurls";
	public static String INDEXT = "indext";

	private ViewPager pager;
	private TextView text;
	private ImagePagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_app_image);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		text = (TextView) findViewById(R.id.text);
	}

	public static void lauchActivity(Activity context, ArrayList<String> urls,
			ArrayList<String> smallurls, int index, int req) {
		Intent intent = new Intent(context, AppBigImageActivity.class);
		intent.putStringArrayListExtra(KEY_URLS, urls);
		intent.putStringArrayListExtra(KEY_SMALL_URLS, smallurls);
		// The start index is stored under INDEXT, which initData reads back.
		intent.putExtra(INDEXT, index);
		context.startActivityForResult(intent, req);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ArrayList<String> urls = new ArrayList<>();
			ArrayList<String> smallurls = new ArrayList<>();
			urls = bundle.getStringArrayList(KEY_URLS);
			smallurls = bundle.getStringArrayList(KEY_SMALL_URLS); 
			adapter = new ImagePagerAdapter(AppBigImageActivity.this, smallurls, urls);
			pager.setAdapter(adapter);
			pager.setCurrentItem(bundle.getInt(INDEXT));
			// The counter is one-based: start index 0 with 5 URLs shows "1/5".
			text.setText((bundle.getInt(INDEXT) + 1) + "/" + urls.size());
		}
	}
	
	private void initEvent(){
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position 2 of 5 pages shows "3/5".
				int count = adapter.getCount();
				text.setText((position + 1) + "/" + count);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
}
