package com.obbetia.skyclientcenter.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaFragmentActivity;
import com.obbetia.skyclientcenter.base.view.TitleBarContainer;

/**
 * 常规界面，支持划屏返回
 *
 */
public abstract class NewMobileFragmentActivity extends DaFragmentActivity {
	
	protected TitleBarContainer baseLayout = null;
	protected ViewGroup contentView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void setContent(int layoutId){
		if (baseLayout != null) {
			contentView = (ViewGroup) View.inflate(this, layoutId, null);
		}		
		baseLayout.setContentView(contentView);
	}	
	
	public void setContent(View child) {
		if (baseLayout != null) {
			contentView = (ViewGroup) child;
		}
		baseLayout.setContentView(contentView);
	}
	
	public void setTitleBarVisible(boolean visible) {
		if (visible)
			baseLayout.getTitleBar().setVisibility(View.VISIBLE);
		else
			baseLayout.getTitleBar().setVisibility(View.GONE);
	}
	
	public View findViewByChildId(int resId){
		return contentView==null ? null : contentView.findViewById(resId);
	}
	
	public void setTBLeftListener(View.OnClickListener clickListener) {
		if (clickListener != null) {
			getTBLeftItem().setOnClickListener(clickListener);
		}
	}

	public void setTBRightListener(View.OnClickListener clickListener) {
		if (clickListener != null) {
			getTBRightItem().setOnClickListener(clickListener);
		}
	}
	
	public View getTitleBar() {
		return this.findViewById(R.id.titleBar);
	}
	
	public int getTittleHeight(){
		Rect frame = new Rect();   
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);   
		return frame.top + getTitleBar().getHeight();
	}
	
	public View getTBLeftItem() {
		return findViewById(R.id.titlebar_left);
	}

	public View getTBMiddleText() {
		return findViewById(R.id.titlebar_middle_text);
	}

	public View getTBRightItem() {
		return findViewById(R.id.titlebar_right);
	}
	
	
	private void initUI() {
		baseLayout = new TitleBarContainer(this){
			
			@Override
			public void onSideslipExit() {//滑屏退出
				super.onSideslipExit();
				onBackPressed();
			}
			
		};
		baseLayout.setBackgroundColor(getResources().getColor(R.color.color_background));
		setContentView(baseLayout);
		setTBLeftListener(new View.OnClickListener() {//左边按钮点击事件，返回
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}

}
