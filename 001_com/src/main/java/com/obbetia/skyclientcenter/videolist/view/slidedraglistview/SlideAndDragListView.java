/*
 * Turns the list's item clicks and long presses into calls on its own two listeners, and makes
 * every long press also start a drag of that row through DragListView. The Menu set here is the
 * one DragListView reads while dragging.
 */
package com.obbetia.skyclientcenter.videolist.view.slidedraglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * The film-list editor's video list: rows report taps and long presses, and a long press also
 * picks the row up for moving (see DragListView).
 */
public class SlideAndDragListView<T> extends DragListView<T> {

	public interface OnListItemClickListener {
		void onListItemClick(View view, int position);
	}

	public interface OnListItemLongClickListener {
		void onListItemLongClick(View view, int position);
	}

	private OnListItemClickListener itemClickListener;
	private OnListItemLongClickListener itemLongClickListener;

	public SlideAndDragListView(Context context) {
		super(context);
		init();
	}

	public SlideAndDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideAndDragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Each constructor calls this, so the adapters are in place however the view is made; a later
	 * call to setOnItemClickListener would replace them.
	 */
	private void init() {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onListItemClick(view, position);
				}
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemLongClickListener != null) {
					itemLongClickListener.onListItemLongClick(view, position);
				}
				// The long-press listener runs first, then the drag starts; startDrag ignores
				// positions outside the data list.
				startDrag(position);
				// True consumes the long press, so no item click follows it when the finger lifts.
				return true;
			}
		});
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public void setOnListItemClickListener(OnListItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnListItemLongClickListener(OnListItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}
}
