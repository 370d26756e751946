package com.obbetia.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * The rows a WheelView shows.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
