package com.obbetia.skyclientcenter.videolist.view.slidedraglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list whose rows can be moved: a long press picks a row up, moving the finger carries it over
 * the others (its item moves in the data list with it), lifting drops it.
 */
public class DragListView<T> extends ListView {

	/** Told the position where a drag starts, each position it passes, and where it ends. */
	public interface OnDragListener {
		void onDragStart(int position);

		void onDragMove(int position);

		void onDragDrop(int position);
	}

	private OnDragListener dragListener;
	private List<T> dataList;
	private int dragPosition = INVALID_POSITION;
	private View dragView;
	protected Menu menu;

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDragListener(OnDragListener listener, List<T> dataList) {
		this.dragListener = listener;
		if (dataList != null) {
			this.dataList = dataList;
		}
	}

	/** The list the adapter shows; dragging reorders it. */
	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}

	protected boolean isDragging() {
		return dragPosition != INVALID_POSITION;
	}

	/** Picks up the row at position. */
	protected void startDrag(int position) {
		if (dataList == null || position < 0 || position >= dataList.size()) {
			return;
		}
		dragPosition = position;
		markDragged(position);
		if (dragListener != null) {
			dragListener.onDragStart(position);
		}
	}

	private void markDragged(int position) {
		if (dragView != null) {
			dragView.setAlpha(1f);
		}
		dragView = getChildAt(position - getFirstVisiblePosition());
		if (dragView != null && menu != null && menu.isTransparentWhileDragging()) {
			dragView.setAlpha(0.5f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position == INVALID_POSITION && menu != null && menu.isDragOverEnds()) {
				position = ev.getY() < 0 ? 0 : (ev.getY() > getHeight() ? dataList.size() - 1 : INVALID_POSITION);
			}
			if (position != INVALID_POSITION && position != dragPosition && position < dataList.size()) {
				dataList.add(position, dataList.remove(dragPosition));
				dragPosition = position;
				notifyAdapter();
				markDragged(position);
				if (dragListener != null) {
					dragListener.onDragMove(position);
				}
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			int position = dragPosition;
			dragPosition = INVALID_POSITION;
			if (dragView != null) {
				dragView.setAlpha(1f);
				dragView = null;
			}
			if (dragListener != null) {
				dragListener.onDragDrop(position);
			}
			return true;
		}
		}
		return true;
	}

	private void notifyAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
