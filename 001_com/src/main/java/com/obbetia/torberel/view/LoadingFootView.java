/*
 * Footer for lists that load more when scrolled to the bottom. It inflates a layout with a text
 * label and a spinner image, and switches the text, the spinner and its own visibility according
 * to one of four integer states. Callers move it between states with setState and call canLoadMore
 * before starting another load, so loading is allowed only while the footer is idle.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

/**
 * 滑动到底部后，加载更多使用的视图
 * 
 */
public class LoadingFootView extends RelativeLayout {

	/**
	 * 空闲状态，允许用户上拉加载
	 */
	public static final int STATE_IDLE = 1;
	/**
	 * 正在刷新中
	 */
	public static final int STATE_LOADING = 2;
	/**
	 * 已经显示所有数据
	 */
	public static final int STATE_ALL_DATA_LOADED = 3;
	/**
	 * 隐藏该组件
	 */
	public static final int STATE_HIDE = 0;

	/**
	 * Public and written directly by setState; values other than the four constants are stored but
	 * leave the display unchanged.
	 */
	public int state = LoadingFootView.STATE_IDLE;

	Context context;
	View footerView;
	TextView infoText;
	ImageView loadingImage;



	public LoadingFootView(Context context) {
		this(context, null);
	}

	public LoadingFootView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingFootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflated with no parent, so layout attributes on the inflated layout's root are not
		// applied before it is added here.
		footerView = LayoutInflater.from(this.context).inflate(R.layout.view_footer_loader, null);
		this.addView(footerView);
		infoText = (TextView) footerView.findViewById(R.id.txtInfo);
		loadingImage = (ImageView) footerView.findViewById(R.id.imgLoading);
	}



	/**
	 * 设置状态并刷新显示
	 * 
	 * @param state
	 *            状态
	 */
	public void setState(int state) {
		this.state = state;
		switch (state) {
		case STATE_HIDE:
			// INVISIBLE keeps the footer's space in the layout, unlike GONE.
			LoadingFootView.this.setVisibility(View.INVISIBLE);
			break;
		case STATE_IDLE:
			infoText.setText("上拉加载");
			loadingImage.setVisibility(View.GONE);
			LoadingFootView.this.setVisibility(View.VISIBLE);
			break;
		case STATE_LOADING:
			infoText.setText("更新中...");
			loadingImage.setVisibility(View.VISIBLE);
			LoadingFootView.this.setVisibility(View.VISIBLE);
			break;
		case STATE_ALL_DATA_LOADED:
			infoText.setText("加载完成");
			loadingImage.setVisibility(View.GONE);
			LoadingFootView.this.setVisibility(View.VISIBLE);
			break;
		}
	}


	public boolean canLoadMore() {
		// Among the four constants only STATE_IDLE returns true; any unlisted state value also
		// returns true.
		if (this.state == STATE_LOADING || this.state == STATE_HIDE || this.state==STATE_ALL_DATA_LOADED) {
			return false;
		}
		return true;
	}

}
