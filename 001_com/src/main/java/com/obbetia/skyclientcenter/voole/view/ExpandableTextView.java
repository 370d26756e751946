/*
 * A text view that shows two lines and, when its text runs past two lines, switches on each tap
 * between full height and two lines. An arrow drawable below the text points down or up to match.
 * setMaxLines is overridden to remember the current limit, because the tap handler reads it to
 * choose which way to switch.
 */
package com.obbetia.skyclientcenter.voole.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

public class ExpandableTextView extends TextView {
	private int maxLines = Integer.MAX_VALUE;

	public ExpandableTextView(Context context) {
		super(context);
		setOnClickListener(toggleListener);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(toggleListener);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(toggleListener);
	}

	@Override
	protected void onTextChanged(final CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// Runs later on the UI thread so the line count reflects the new text. Every text change
		// collapses the view to two lines. Text of two lines or fewer loses the arrow and can't be
		// tapped.
		post(new Runnable() {
			public void run() {
				int line = getLineCount();
				System.out.println("text" + text.toString() + "line=" + line);
				if (getLineCount() > 2) {
					setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.text_down);
					setClickable(true);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					setClickable(false);
				}
				setMaxLines(2);
			}
		});
	}

	private OnClickListener toggleListener = new OnClickListener() {
		public void onClick(View v) {
			// A limit of MAX_VALUE means the text is expanded, so a tap collapses it. Any other
			// limit expands it.
			if (getMyMaxLines() == Integer.MAX_VALUE) {
				setMaxLines(2);
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.text_down);
			} else {
				setMaxLines(Integer.MAX_VALUE);
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.text_up);
			}
		}
	};

	@Override
	public void setMaxLines(int maxlines) {
		this.maxLines = maxlines;
		super.setMaxLines(maxlines);
	}

	public int getMyMaxLines() {
		return maxLines;
	}
}
