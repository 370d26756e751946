/*
 * Maps a row index to minValue plus that index. With 1 to 12, index 0 shows 1, index 11 shows 12,
 * and getItemsCount gives 12.
 */
package com.obbetia.wheelview.adapter;

import android.content.Context;

/**
 * Rows showing the numbers minValue..maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	@Override
	public int getItemsCount() {
		// The count is not checked: min 5 with max 3 gives -1.
		return maxValue - minValue + 1;
	}
}
