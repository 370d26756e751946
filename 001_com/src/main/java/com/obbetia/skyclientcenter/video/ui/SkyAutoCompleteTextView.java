/*
 * Auto-complete field that opens its suggestion drop-down as soon as an adapter is set, without
 * waiting for typed text to reach the completion threshold.
 */
package com.obbetia.skyclientcenter.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

/**
 * 直接显示
 *
 */
public class SkyAutoCompleteTextView extends AutoCompleteTextView {

	public SkyAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkyAutoCompleteTextView(Context context) {
		super(context);
	}
	
	@Override
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		super.setAdapter(adapter);
		// Because the list opens here, each call to setAdapter also shows the list.
		showDropDown();
	}

}
