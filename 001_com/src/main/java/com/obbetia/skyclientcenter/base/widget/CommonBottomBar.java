/*
 * Inflates a bar of three tappable views, left, middle and right, into itself and forwards each
 * click to an optional listener with one callback per view. Clicks made before a listener is set,
 * or after it is set to null, are ignored apart from logging.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.LogUtil;

// 公共底部三个按钮
public class CommonBottomBar extends RelativeLayout implements View.OnClickListener{

	/**
	 * Kept from the constructor so init can inflate the layout with it.
	 */
	private Context mContext = null;
	
	/**
	 * Stays null until setOnClickedListener is called; onClick checks for null before every
	 * callback.
	 */
	private onClickBottomBarListener mListener = null;
	
	//控件
	private View vLeft;
	private View vMid;
	private View vRight;
	
	public CommonBottomBar(Context context) {
		this(context, null);
	}

	public CommonBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All other constructors delegate here, so init runs exactly once for each instance.
	 */
	public CommonBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		mContext = context;
		init();
	}
	
	private void init()
	{
		// Attaching to this view adds the layout's children directly, so the lookups below find
		// them; the layout must contain vLeft, vMid and vRight.
		LayoutInflater.from(mContext).inflate(R.layout.view_common_bottom_bar, this, true);
		
		vLeft = findViewById(R.id.vLeft);
		vLeft.setOnClickListener(this);
		vMid = findViewById(R.id.vMid);
		vMid.setOnClickListener(this);
		vRight = findViewById(R.id.vRight);
		vRight.setOnClickListener(this);
	}
	
	/**
	 * Setting a new listener replaces the old one, and passing null turns the callbacks off.
	 */
	public void setOnClickedListener(onClickBottomBarListener listener)
	{
		mListener = listener;
	}
	
	public interface onClickBottomBarListener
	{
		public void onClickedLeftButton();
		public void onClickedMidButton();
		public void onClickedRightButton();
	}

	@Override
	public void onClick(View v) {
		// Picks the callback by the clicked view's id, and only the three views registered in init
		// are handled.
		switch(v.getId())
		{
		case R.id.vLeft:	//左侧
			LogUtil.i("left on click");
			if(mListener != null)
			{
				mListener.onClickedLeftButton();
			}
			break;
		case R.id.vMid:
			if(mListener != null)
			{
				mListener.onClickedMidButton();
			}
			break;
		case R.id.vRight:
			LogUtil.i("right on click");
			if(mListener != null)
			{
				mListener.onClickedRightButton();
			}
			break;
		}		
	}	
}
