/*
 * Load-more footer row whose hint text or progress bar shows the state that XListView sets.
 * XListView moves the content's bottom margin to show a pull-up, and collapses or restores the
 * content's height to disable or enable load-more.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

/**
 * Load-more footer of XListView and XGridView. States: 0 normal, 1 ready (release to load),
 * 2 loading, 3 no more data. Pulling up is shown as the content's bottom margin.
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_NO_MORE = 3;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so its layout params are set after adding it to make it full
		// width.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// Each call first shows the hint and hides the progress bar, so every state starts from
		// the same base. Any unknown state number shows the normal hint.
		mHintView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			// Loading is the only state that swaps the hint for the progress bar.
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		case STATE_NO_MORE:
			mHintView.setText(R.string.xlistview_footer_hint_nomore);
			break;
		default:
			mHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	public void setBottomMargin(int height) {
		// Negative margins are ignored, leaving the previous margin in place rather than setting
		// 0.
		if (height < 0) {
			return;
		}
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		// The margin is read from the layout params, so it is the last value set, not a measured
		// size.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/** Collapses the footer to no height. */
	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Only the height is cleared; the bottom margin and state keep their values.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
