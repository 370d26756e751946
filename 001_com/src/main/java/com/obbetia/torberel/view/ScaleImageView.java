/*
 * Image view whose height follows its width through a width-to-height ratio, read from the
 * image_scale XML attribute or set with setScale. onMeasure keeps the width it is offered and
 * replaces the height with that width divided by the ratio.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.LogUtil;

/**
 * 按设定的宽高比，根据宽度确定高度的ImageView
 */
public class ScaleImageView extends ImageView {
	/**
	 * Width divided by height; 0 means no ratio has been given.
	 */
	float scale=0;
	int scaledWidth=0;
	int scaledHeight=0;

	public ScaleImageView(Context context) {
		this(context,null);
	}

	public ScaleImageView(Context context, AttributeSet attributeSet) {
		this(context,attributeSet,0);
	}

	public ScaleImageView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		TypedArray tArray=context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ScaleImageView, defStyle, 0);
		int n=tArray.getIndexCount();
		for (int i=0;i<n;i++) {
			int index=tArray.getIndex(i);
			switch(index){
			// 缩放比例属性
			case R.styleable.ScaleImageView_image_scale:
				scale=tArray.getFloat(index, 0);
				break;
			}
		}
		tArray.recycle();
	}
	
	/**
	 * 设置缩放比例
	 * @param scale width比height
	 */
	public void setScale(float scale) {
		this.scale=scale;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec size is used whatever its mode, so under AT_MOST it is the offered bound rather
		// than the content's width.
		int width=MeasureSpec.getSize(widthMeasureSpec);
		int height=MeasureSpec.getSize(heightMeasureSpec);
		
		LogUtil.log("scaleimageview", "1、width="+width+" height="+height);

		// With scale 0 the previous scaledHeight is kept, which is 0 until a ratio has been used,
		// so the view then measures with zero height.
		if (scale!=0) {
			int tempWidth=width;
			// For example, width 720 and scale 1.5 give height 480; the cast drops any fractional
			// pixel.
			int tempHeight=(int) (width/scale);
			scaledWidth=tempWidth;
			scaledHeight=tempHeight;
		}
		
		LogUtil.log("scaleimageview", "2、width="+scaledWidth+" height="+scaledHeight+"\n");

		setMeasuredDimension(width,scaledHeight);
	}
}
