package com.obbetia.skyclientcenter.base.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of E that shows a loading view while the data comes
 * (showLoading()) and an empty view when it came empty. Both views are shown in the list's
 * place, as the list's empty view.
 */
public abstract class SkyBaseAdapter<E> extends BaseAdapter {

	public enum AdapterMode {
		LOADING, EMPTY, NORMAL
	}

	protected Context context;
	protected ImageLoader imgLoader = ImageLoader.getInstance();
	public AdapterMode mode = AdapterMode.NORMAL;

	private List<E> list = new ArrayList<E>();
	private ViewGroup listView;
	private View stateView;

	public SkyBaseAdapter(Context context, ViewGroup listView) {
		this.context = context;
		this.listView = listView;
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

	/** Shows the loading view until the next notifyDataSetChanged(). */
	public void showLoading() {
		mode = AdapterMode.LOADING;
		showStateView(getLoadingView());
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		mode = list.isEmpty() ? AdapterMode.EMPTY : AdapterMode.NORMAL;
		// the list learns of the new rows first: setting its empty view may lay it out at once
		super.notifyDataSetChanged();
		showStateView(mode == AdapterMode.EMPTY ? getEmptyView() : null);
	}

	/** The view shown while loading; none by default. */
	protected View getLoadingView() {
		return null;
	}

	/** The view shown when the list came empty; none by default. */
	protected View getEmptyView() {
		return null;
	}

	/**
	 * Puts the view next to the list as its empty view (only where the list's parent is a plain
	 * layout that can hold one more child).
	 */
	private void showStateView(View view) {
		if (!(listView instanceof AbsListView)) {
			return;
		}
		AbsListView absListView = (AbsListView) listView;
		if (!(absListView.getParent() instanceof FrameLayout
				|| absListView.getParent() instanceof RelativeLayout
				|| absListView.getParent() instanceof LinearLayout)) {
			return;
		}
		ViewGroup parent = (ViewGroup) absListView.getParent();
		if (stateView != null) {
			parent.removeView(stateView);
		}
		stateView = view;
		if (view != null) {
			ViewGroup.LayoutParams params = absListView.getLayoutParams();
			parent.addView(view, parent.indexOfChild(absListView) + 1,
					params == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT) : copyParams(params));
		}
		absListView.setEmptyView(view);
		if (view == null) {
			absListView.setVisibility(View.VISIBLE);
		}
	}

	/** Copies the list's layout params with the fields of their own layout kind. */
	private static ViewGroup.LayoutParams copyParams(ViewGroup.LayoutParams params) {
		if (params instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams source = (LinearLayout.LayoutParams) params;
			LinearLayout.LayoutParams copy = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) source);
			copy.weight = source.weight;
			copy.gravity = source.gravity;
			return copy;
		}
		if (params instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams source = (RelativeLayout.LayoutParams) params;
			RelativeLayout.LayoutParams copy = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) source);
			int[] rules = source.getRules();
			for (int i = 0; i < rules.length; i++) {
				copy.addRule(i, rules[i]);
			}
			copy.alignWithParent = source.alignWithParent;
			return copy;
		}
		if (params instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams source = (FrameLayout.LayoutParams) params;
			FrameLayout.LayoutParams copy = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) source);
			copy.gravity = source.gravity;
			return copy;
		}
		if (params instanceof ViewGroup.MarginLayoutParams) {
			return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) params);
		}
		return new ViewGroup.LayoutParams(params);
	}
}
