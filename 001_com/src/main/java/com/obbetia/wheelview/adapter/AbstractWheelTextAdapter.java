/*
 * Builds one single-line, centred TextView per index. The text comes from the subclass's
 * getItemText, and colour and size come from fields set beforehand. Indexes outside 0 to
 * getItemsCount()-1 give null.
 */
package com.obbetia.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of centred text; subclasses give each row's text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	private int textColor = Color.DKGRAY;
	/**
	 * Passed to TextView.setTextSize(float), which reads it as scaled pixels.
	 */
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// convertView is reused only when it is a TextView; WheelView passes null, so a new view
		// is made.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(getItemText(index));
		// Styling runs on every call, so a setter called after rows exist takes effect at the next
		// rebuild.
		configureTextView(view);
		return view;
	}
}
