/*
 * Shows one advertisement in a full-width dialog: a poster image, a title, a description and a
 * button that opens the ad's link in AdvWebActivity. onCreate runs on the first show and creates
 * the image loader and the view references, so show must come before showAd, which writes into
 * them. adUrl starts empty in initView and is filled from the first JSON entry by showAd. Showing
 * the dialog, tapping the close icon, pressing back and tapping the button each log an event
 * through ClickAgent.
 */
package com.obbetia.skyclientcenter.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdDialog extends Dialog {

	private Context context;
	private Window window = null;
	private PortionImageView adImageView;
	private TextView contentView;
	private TextView clickTextView;
	private TextView titleView;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private String adUrl;

	public HomeAdDialog(Context context) {
		// The one-argument constructor always uses the full-screen dialog style.
		this(context, R.style.dialog_Fullscreen);		
		this.context = context;
	}

	public HomeAdDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageOptions();
		initView();

	}

	public void initView() {
		setContentView(R.layout.adalertview_layout);
		// The window size is set after setContentView, so the dialog spans the screen width and is
		// only as tall as its content.
		window = getWindow();
		window.setWindowAnimations(R.style.dialog_anim);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		adImageView = (PortionImageView) findViewById(R.id.adImage);
		// The poster's height is 0.46 of its measured width, so 1080 px wide gives (int) 496.8 =
		// 496 px tall.
		adImageView.setScale(0.46f);
		// With adUrl empty, the button does nothing until showAd supplies a link.
		adUrl = "";

		
		titleView = (TextView) findViewById(R.id.ad_title);
		contentView = (TextView) findViewById(R.id.ad_content);	
		clickTextView = (TextView) findViewById(R.id.ad_clickText);
		clickTextView.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				if (!adUrl.equals("") && adUrl != null) {
					// The context is later cast to Activity for the transition, so the dialog has
					// to be built with an Activity context or the cast throws ClassCastException.
					Intent intent = new Intent(context,	AdvWebActivity.class);
					intent.putExtra("url", adUrl);
					intent.putExtra("title", "");
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.from_bottom_in, R.anim.anim_none_300ms);
					
					ClickAgent.onHomeAdEvent("点击参与");
				}

			}
		});
		ImageView close = (ImageView) findViewById(R.id.closeicon);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeAdDialog.this.dismiss();
				ClickAgent.onHomeAdEvent("点击关闭");
			}
		});


	}

	private void initImageOptions() {
		// The loader shows the same placeholder drawable while loading, for an empty URI and on
		// failure. It caches in memory and on disk. RGB_565 uses 2 bytes per pixel instead of the
		// 4 of ARGB_8888.
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_pic_white)
				.showImageForEmptyUri(R.drawable.bg_pic_white).showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Remembers the URIs this dialog has already shown, in a synchronized list, so only the first
	 * successful load of each URI fades in over 500 ms. Later loads of the same poster appear
	 * without animation.
	 */
	private ImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
		final List<String> displayedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedUrls.add(imageUri);
				}
			}
		}
	};


	public void showAd(JSONArray adVideoArray) {

		try {
			// Only element 0 is read. An empty array or any missing key throws JSONException,
			// which is caught and printed. Fields set before the failing key stay set: for
			// example, a missing advertPoster leaves the button text, the description and adUrl
			// updated but the title unchanged.
			JSONObject resData = adVideoArray.getJSONObject(0);
			clickTextView.setText(resData.getString("advertButtonTitle"));
			contentView.setText(resData.getString("advertDescription"));
			adUrl = resData.getString("advertUrl");
			
			imageLoader.displayImage(resData.getString("advertPoster"), adImageView, displayOptions, loadingListener);
	
			titleView.setText(resData.getString("advertTitle"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void show() {
		// The display event is logged only after the dialog is actually shown.
		super.show();
	
		ClickAgent.onHomeAdEvent("广告展示");
	}
	@Override  
    public void onBackPressed() {    
		// The default back handling dismisses the dialog before the back-key event is logged.
		super.onBackPressed();
		ClickAgent.onHomeAdEvent("点击后退键");

      
    } 

	
	
}
