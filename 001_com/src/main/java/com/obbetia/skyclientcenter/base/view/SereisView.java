/*
 * A PopupWindow that shows a series of media as a grid of numbered buttons. Tapping a button
 * highlights it; if a device is connected through SKYDeviceController, the item's title and url
 * are pushed through the media manager, otherwise a toast appears. Each show method starts a
 * from-bottom-in animation after the base show. dismiss plays a from-bottom-out animation and
 * calls the base dismiss only when that animation ends. The grid adapter reads the same mediaList
 * that the constructor stores.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.findMovie.MDInfo;
import com.obbetia.webSDK.webservice.resource.Media;

import java.util.List;

public class SereisView extends PopupWindow {
	private View rootView;
	private Context context;
	private List<Media> mediaList;
	private SKYMediaManager mediaManager;
	private SKYDeviceController deviceController;
	private setGridviewAdapter adapter;
	/**
	 * Delay in milliseconds before the show animation starts; 0 unless changed from the same
	 * package.
	 */
	long animationStartOffset = 0;

	/**
	 * height is a pixel height applied to the grid_pan container.
	 */
	public SereisView(final Context context, List<Media> mediaList,
			int height, MDInfo mdInfo) {
		super(context);
		this.context = context;
		this.mediaList = mediaList;
		// The popup matches its parent's width and wraps its content's height.
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		rootView = LayoutInflater.from(this.context).inflate(
				R.layout.sereis_view, null);
		View mLinstView = rootView
				.findViewById(R.id.grid_pan);
		// 更新list的高度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		mLinstView.setLayoutParams(lp);
		final GridView gridView = (GridView) rootView
				.findViewById(R.id.vedio_grid);
		// The controller and its media manager are fetched once and reused for every tap.
		deviceController = SKYDeviceController.sharedDevicesController();
		mediaManager = deviceController.getMediaManager();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The highlight moves before the connection check, so the tapped number is
				// highlighted even when nothing is pushed.
				adapter.setSelectedPosition(pos);
				//点击选集播放在线视频调用
				if (deviceController.isDeviceConnected()) {
					// Only the item's title and url come from the list; the other arguments are
					// fixed empty strings and zeros.
					mediaManager.pushOnlineSource("", SereisView.this.mediaList.get(pos).title,
							SereisView.this.mediaList.get(pos).url, "", 0L, 0, "", "");
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.dongle_unconnected), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// The click listener reads this field when a tap happens, and the field is assigned before
		// the adapter is attached, so every click finds it set.
		adapter = new setGridviewAdapter();
		gridView.setAdapter(adapter);
		setContentView(rootView);

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The animation starts after the base show so that the content view is already attached to
		// the popup window.
		startShowAnimation();
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		startShowAnimation();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		startShowAnimation();
	}

	private void startShowAnimation() {
		View contentView = getContentView();
		Animation animation = AnimationUtils.loadAnimation(
				contentView.getContext(), R.anim.from_bottom_in);
		animation.setStartOffset(animationStartOffset);
		contentView.startAnimation(animation);
	}

	@Override
	public void dismiss() {
		View contentView = getContentView();
		// The base dismiss runs only in onAnimationEnd, so the popup stays on screen while the
		// slide-out plays.
		if (contentView != null) {
			Animation animation = AnimationUtils.loadAnimation(
					contentView.getContext(), R.anim.from_bottom_out);
			contentView.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					SereisView.super.dismiss();
				}
			});
		} else {
			// With no content view there is nothing to animate, so the popup is dismissed
			// immediately.
			super.dismiss();
		}
	}

	class setGridviewAdapter extends BaseAdapter {
		/**
		 * -1 means no item is highlighted.
		 */
		private int selectedPosition = -1;

		@Override
		public int getCount() {
			// A null list yields an empty grid.
			return mediaList == null ? 0 : mediaList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mediaList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public void setSelectedPosition(int position) {
			// Notifies only when the selection actually changes, so repeated taps on the same item
			// do not refresh the grid.
			if (position != selectedPosition) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = LayoutInflater.from(context).inflate(
						R.layout.detail_gridview_item, null);
			}
			TextView textView = (TextView) arg1.findViewById(R.id.textView);
			// Labels are 1-based: position 0 shows "1".
			textView.setText(String.valueOf(arg0 + 1));
			if (arg0 == selectedPosition) {
				textView.setTextColor(context.getResources().getColor(
						R.color.color_B));
			} else {
				// The white reset is needed because a recycled view may still carry the highlight
				// color.
				textView.setTextColor(Color.parseColor("#ffffff"));
			}

			return arg1;

		}
	}

}
