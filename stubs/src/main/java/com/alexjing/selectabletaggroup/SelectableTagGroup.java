// Stand-in for alexjing's SelectableTagGroup view (com.alexjing.selectabletaggroup), which no
// registry serves: tags laid out in wrapping rows, each a toggle that can be selected.
package com.alexjing.selectabletaggroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class SelectableTagGroup extends ViewGroup {

	public SelectableTagGroup(Context context) {
		super(context);
	}

	public SelectableTagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addTag(String tag) {
		ToggleButton button = new ToggleButton(getContext());
		button.setText(tag);
		button.setTextOn(tag);
		button.setTextOff(tag);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public List<String> getSelectedTags() {
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			ToggleButton button = (ToggleButton) getChildAt(i);
			if (button.isChecked()) {
				tags.add(button.getText().toString());
			}
		}
		return tags;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
