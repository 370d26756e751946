// Stand-in for baoyz's SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
// serves: a ListView whose rows show their swipe menu (made by the SwipeMenuCreator for the row's
// view type) when swiped to the left, and hide it when swiped back; a tap on a menu button is
// reported with the row's adapter position and the button's index.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Wraps each row of the given adapter with its menu buttons, hidden until the row is swiped. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout layout = convertView instanceof LinearLayout && convertView.getTag() instanceof SwipeMenu
					? (LinearLayout) convertView : null;
			View row = adapter.getView(position, layout == null ? null : layout.getChildAt(0), parent);
			if (layout == null || layout.getChildAt(0) != row) {
				layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			while (layout.getChildCount() > 1) {
				layout.removeViewAt(1);
			}
			final SwipeMenu menu = new SwipeMenu(getContext());
			menu.setViewType(adapter.getItemViewType(position));
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			final LinearLayout buttons = new LinearLayout(getContext());
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setVisibility(View.GONE);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItem(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				if (item.getBackground() != null) {
					button.setBackground(item.getBackground());
				}
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The buttons are hidden before the listener runs, and the listener's
						// return value is ignored here; in the library, returning false closes the
						// menu and returning true leaves it open.
						buttons.setVisibility(View.GONE);
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				buttons.addView(button, new LinearLayout.LayoutParams(item.getWidth() > 0 ? item.getWidth()
						: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setTag(menu);
			if (!menu.getMenuItems().isEmpty()) {
				row.setOnTouchListener(new SwipeListener(buttons));
			}
			return layout;
		}
	}

	/** Shows the menu on a swipe to the left and hides it on a swipe to the right. */
	private class SwipeListener implements View.OnTouchListener {
		private final View buttons;
		private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
		private float downX;

		SwipeListener(View buttons) {
			this.buttons = buttons;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				// A swipe here only switches the button strip between shown and gone, with no
				// slide animation. Each row keeps its own state, so several rows can show their
				// menus at once; the library slides the row and closes an open menu when another
				// row is touched.
				if (dx < -slop && buttons.getVisibility() != View.VISIBLE) {
					buttons.setVisibility(View.VISIBLE);
					return true;
				}
				if (dx > slop && buttons.getVisibility() == View.VISIBLE) {
					buttons.setVisibility(View.GONE);
					return true;
				}
				break;
			default:
				break;
			}
			return false;
		}
	}
}
