/*
 * Builds a sub-menu item that wraps a caller-supplied content layout in a full-width LinearLayout
 * with the sub-menu background color. createView builds this wrapper once per Context and returns
 * the cached one on later calls with an equal context, so setContentView has to be called before
 * the first createView for a context.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;

public class VolumeSubItem extends SubItem {

	private Context context = null;
	private LinearLayout layout = null;
	private LinearLayout contentView = null;
	private boolean visible = true;
	private int index = 0;
	
	public VolumeSubItem(String title, String content,int index) {
		super(title, content,index);
	}

	@Override
	public View createView(Context context) {
		// A different context, or the first call, builds a new wrapper and adds the current
		// content view to it.
		if (context.equals(this.context) && this.layout != null) {
			return this.layout;
		} else {
			this.context = context;

			layout = new LinearLayout(this.context);
			layout.setBackgroundColor(this.context.getResources().getColor(
					R.color.sub_menu_bg));
			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			 
			layout.addView(contentView);

			return this.layout;
		}
	}
	
	
	public void setContentView(LinearLayout linearLayout)
	{
		contentView = linearLayout;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
}
