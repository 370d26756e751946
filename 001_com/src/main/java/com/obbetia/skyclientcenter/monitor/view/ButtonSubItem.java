/*
 * SubItem that lays its collected views out as one horizontally scrolling row of equally wide
 * buttons. Views are gathered with addView and removed with clearViews. createView then wraps them
 * in a LinearLayout inside a HorizontalScrollView, and returns that same view when it is called
 * again with an equal Context.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ButtonSubItem extends SubItem {
	private Context context;
	private LinearLayout container;
	private HorizontalScrollView scrollView;
	private List<View> views = new ArrayList<View>();

	public ButtonSubItem(String name, String command, int type) {
		super(name, command, type);
		this.container = null;
		this.scrollView = null;
	}

	@Override
	public View createView(Context context) {
		if (context.equals(this.context) && scrollView != null) {
			return scrollView;
		}

		this.context = context;
		int width = CommonUtil.getScreenWidth(this.context);

		scrollView = new HorizontalScrollView(this.context);
		scrollView
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		container = new LinearLayout(this.context);
		container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setBackgroundColor(this.context.getResources().getColor(
				R.color.sub_menu_bg));
		container.setOrientation(LinearLayout.HORIZONTAL);

		int count = views.size();
		if (count < 1) {
			return scrollView;
		}
		int hight = 100;
		// Fewer than five buttons share the screen width evenly; from five on, each takes 22% of
		// it and the row scrolls. With a width of 1080, 3 buttons get 360 px each and 6 buttons
		// get 237 px each.
		int buttonW = count < 5 ? width / count : (int) (width * 0.22);

		for (View view : views) {
			view.setLayoutParams(new LinearLayout.LayoutParams(buttonW, hight));
			// A view can have only one parent, so it is detached from any earlier container before
			// it is added here.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}

		scrollView.addView(container);
		return scrollView;
	}

	public void addView(View view) {
		this.views.add(view);
	}

	public void clearViews() {
		this.views.clear();
	}
}
