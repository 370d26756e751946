/*
 * Keeps one list for its whole life; subclasses supply getView and fill rows by changing the
 * contents of getList(), and item ids are simply positions.
 */
package com.obbetia.skyclientcenter.base.app;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of E, which callers fill through getList().
 */
public abstract class BaseAdapterE<E> extends BaseAdapter {

	protected Context context;
	protected ImageLoader imgLoader = ImageLoader.getInstance();
	/**
	 * Never null: created here and never replaced, so getCount works before any fill.
	 */
	private List<E> list = new ArrayList<E>();

	public BaseAdapterE(Context context) {
		this.context = context;
	}

	public List<E> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public E getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
