/*
 * Shows list items as rows: CharSequence items as they are, anything else through String.valueOf,
 * so a null item shows "null".
 */
package com.obbetia.wheelview.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows showing the items' toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	/**
	 * The list is held, not copied, so changes to it show at the next rebuild.
	 */
	private final List<T> items;

	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = items.get(index);
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
}
