/*
 * Stacks a title bar over a full-size web view and fades the bar in as the page scrolls down. The
 * web view reports each scroll through onScrollChanged. That call recomputes the bar's background
 * and text alpha from the scroll offset and the bar height cached in onMeasure. Once the bar is
 * mostly opaque, it also swaps the left and right icons to dark versions. Taps on those two icons
 * go to an optional OnTitleBarClickListener.
 */
package com.obbetia.skyclientcenter.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.torberel.Interface.IScrollDetector;
import com.obbetia.torberel.view.ScrollDetectWebView;

public class TitleWebView extends RelativeLayout implements View.OnClickListener,IScrollDetector{

	private Context context;
	private ScrollDetectWebView webView;
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageView leftButton;
	private ImageView rightButton;
	/**
	 * Cached from the title bar's measured height on every onMeasure pass; it stays 0 until the
	 * first measure.
	 */
	private int titleBarHeight;
	/**
	 * Tracks which icon set is showing, so the images are only reset when alpha crosses 0.4, not
	 * on every scroll event.
	 */
	boolean darkMode=false;
	OnTitleBarClickListener clickListener;

	public TitleWebView(Context context) {
		this(context, null);
	}

	public TitleWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// initWebView
		webView = new ScrollDetectWebView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(webView, layoutParams);
		webView.setScrollDetector(this);// 滚动监听
		configureWebView(webView);

		// initTitleBar
		titleBar = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_web_title, this, false);
		addView(titleBar);
		titleText = (TextView) titleBar.findViewById(R.id.titlebar_middle_text);
		leftButton = (ImageView) titleBar.findViewById(R.id.titlebar_left);
		rightButton = (ImageView) titleBar.findViewById(R.id.titlebar_right);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		updateTitleAlpha();

	}

	public WebView getWebView(){
		return this.webView;
	}
	public void setTitle(String title){
		if(titleText!=null){
			titleText.setText(title);
		}
	}
	
	public void setOnTitleBarClickListener(OnTitleBarClickListener clickListener) {
		this.clickListener = clickListener;
	}

	// Fades the title bar in once the page has scrolled past the bar's height
	private void updateTitleAlpha() {
		// Alpha ramps over the second bar-height of scrolling. With a 100 px bar and scrollY 150,
		// y = 50 and alpha = 0.5, giving background alpha 127 and the dark icons. scrollY 100 or
		// less gives 0, and 200 or more gives 1.
		float y = 0-titleBarHeight;
		y += webView.getScrollY();

		if (y < 0) {
			y = 0;
		}
		if (y > titleBarHeight) {
			y = titleBarHeight;
		}
		float alpha = y / titleBarHeight;
		// The background drawable takes alpha as 0 to 255, while the text view's alpha runs from 0
		// to 1.
		titleBar.getBackground().setAlpha((int) (alpha*255));
		titleText.setAlpha(alpha);
		if(alpha>=0.4&&(!darkMode)){
			leftButton.setImageResource(R.drawable.title_btn_close_dark);
			rightButton.setImageResource(R.drawable.title_btn_share_dark);
			darkMode=true;
		}
		else if(alpha<0.4&&darkMode){
			darkMode=false;
			leftButton.setImageResource(R.drawable.login_close_icon);
			rightButton.setImageResource(R.drawable.title_btn_share);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Read after super.onMeasure has measured the children, so the bar size is current for the
		// next scroll update.
		titleBarHeight=titleBar.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		updateTitleAlpha();

	}
	@SuppressLint("NewApi")
	private void configureWebView(WebView view) {
		if (view == null) {
			return;
		}
		WebSettings webSettings = view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom stays enabled, but the on-screen zoom buttons are hidden only on API levels
		// above HONEYCOMB; the NewApi lint suppression covers this call.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; with no listener set, taps on either icon do nothing.
		switch (v.getId()) {
		case R.id.titlebar_left:
			if(clickListener!=null)
				clickListener.onLeftClick();
			break;
		case R.id.titlebar_right:
			if(clickListener!=null)
				clickListener.onRightClick();
			break;
		}

	}

	public interface OnTitleBarClickListener {
		public void onLeftClick();

		public void onRightClick();
	}

}
