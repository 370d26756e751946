/*
 * A RelativeLayout that puts an inflated title bar at the top and one replaceable content view
 * below it, and treats a press at the left edge below the bar as a sideslip-exit gesture. The
 * constructor inflates the title bar once and caches its image and text views, and the setters
 * change only those cached views. The setContent and setContentView methods swap the single
 * content child. The onInterceptTouchEvent method claims qualifying ACTION_DOWN events, so
 * onTouchEvent then feeds the gesture to an ExitDetector, which calls the onSideslipExit hook and
 * logs an analytics event.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.umeng.Event;
import com.obbetia.torberel.view.ExitDetector;
import com.umeng.analytics.MobclickAgent;

public class TitleBarContainer extends RelativeLayout {

	private Context context = null;

	private LinearLayout titleBarLayout = null;
	private ImageView leftImageView = null;
	private ImageView rightImageView = null;
	private TextView middleTextView = null;
	private TextView rightTextView = null;

	/**
	 * barHeight = 40 px
	 */
	private final int barHeight = 40;

	public TitleBarContainer(Context context) {
		super(context);
		this.context = context;

		ViewGroup.LayoutParams fp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// This empty full-size child is added before the title bar, so the bar is drawn over it.
		View btView = new LinearLayout(context);
		addView(btView, fp);
		initTitleBar();
	}

	/**
	 * Holds the current content child so that the next setContentView call can remove it first.
	 */
	protected View contentView = null;
	private boolean sideslipEnabled = false;

	public View getTitleBar() {
		// Searches the whole hierarchy by id and may return null, which onInterceptTouchEvent
		// checks for.
		return findViewById(R.id.titleBar);
	}

	private void initTitleBar() {
		// 初始化顶部栏
		titleBarLayout = (LinearLayout) View.inflate(context,
				R.layout.titlebar, null);
		leftImageView = (ImageView) titleBarLayout
				.findViewById(R.id.titlebar_left);
		rightImageView = (ImageView) titleBarLayout
				.findViewById(R.id.titlebar_right);
		rightTextView = (TextView) titleBarLayout
				.findViewById(R.id.titlebar_right_textview);
		middleTextView = (TextView) titleBarLayout
				.findViewById(R.id.titlebar_middle_text);

		RelativeLayout.LayoutParams topLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pins the bar to the top; content views are then laid out below the view with id
		// titleBar.
		topLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBarLayout.setLayoutParams(topLp);

		this.addView(titleBarLayout);
	}

	public void setLeftViewResource(int resourceId) {

		if (leftImageView != null) {
			leftImageView.setImageResource(resourceId);
		}
	}

	public void setTextTittle(int resourceId) {
		if (null != middleTextView) {
			middleTextView.setText(resourceId);
		}
	}

	public void setRightViewResource(int resourceId) {
		if (rightImageView != null) {
			rightImageView.setImageResource(resourceId);

		}
	}

	/**
	 * 填充
	 * 
	 * @param contentLayoutId
	 */
	public void setContent(int contentLayoutId) {
		ViewGroup viewGroup = (ViewGroup) View.inflate(context,
				contentLayoutId, null);
		setContentView(viewGroup);
	}

	/**
	 * 填充
	 * 
	 * @param view
	 */
	public void setContentView(View view) {

		// Removing the previous child keeps repeated calls from stacking content views on top of
		// one another.
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = view;
		RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The BELOW rule plus the three edge rules stretch the content to fill everything under
		// the title bar.
		fp.addRule(RelativeLayout.BELOW, R.id.titleBar);
		fp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(view, fp);
	}

	/**
	 * 滑屏操作
	 */
	public void onSideslipExit() {
	}

	/**
	 * Runs the overridable hook before reporting "sideslip_exit" with the simple class name of the
	 * context, typically the hosting Activity.
	 */
	private ExitDetector exitActivity = new ExitDetector() {
		@Override
		public void onExit() {
			TitleBarContainer.this.onSideslipExit();
			MobclickAgent.onEvent(TitleBarContainer.this.getContext(), "sideslip_exit", Event.singleParam("className",  TitleBarContainer.this.getContext().getClass().getSimpleName()));
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A press near the left edge below the title bar is taken over for the sideslip gesture
		boolean sideslip = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View titleBar = getTitleBar();
			if(titleBar != null && titleBar.getVisibility() == View.VISIBLE){
				int y = titleBar.getHeight();
				// barHeight serves here as an edge width in pixels. With a 120 px title bar, a
				// press at (30, 200) is intercepted, while presses at (30, 100) and (50, 200) are
				// not.
				if (ev.getX() < barHeight && ev.getY() > y) {
					sideslip = true;
				}
			}else{
				// If the bar is missing or not visible, a fixed 43 dp top band takes its place.
				if (ev.getX() < barHeight && ev.getY() > CommonUtil.dpToPx(getContext(), 43.0F)) {
					sideslip = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		if (sideslip) {
			// Returning true on ACTION_DOWN sends this event and the rest of the gesture to
			// onTouchEvent instead of the children.
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the container goes to the detector, and its return value
		// decides whether the gesture keeps being delivered here.
		return exitActivity.handleTouch(event);
	}
}
