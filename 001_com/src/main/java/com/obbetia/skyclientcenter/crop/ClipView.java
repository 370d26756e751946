package com.obbetia.skyclientcenter.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The crop frame laid over the picture: the screen is dimmed outside a 16:9 window across the
 * full width, centred between the top bar and the bottom bar, and the window is outlined.
 */
public class ClipView extends View {

	public interface OnDrawListenerComplete {
		void onDrawComplete();
	}

	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private OnDrawListenerComplete listener;
	private int customTopBarHeight;
	private int customBottomBarHeight;
	private int clipLeftMargin;
	private int clipTopMargin;
	private int clipWidth;
	private int clipHeight;

	public ClipView(Context context) {
		super(context);
		dimPaint.setColor(0xaa000000);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int bottom = customBottomBarHeight > 0 && customBottomBarHeight < getHeight() ? customBottomBarHeight : getHeight();
		clipWidth = width;
		clipHeight = width * 9 / 16;
		clipLeftMargin = 0;
		clipTopMargin = customTopBarHeight + Math.max(0, (bottom - customTopBarHeight - clipHeight) / 2);

		canvas.drawRect(0, customTopBarHeight, width, clipTopMargin, dimPaint);
		canvas.drawRect(0, clipTopMargin + clipHeight, width, bottom, dimPaint);
		canvas.drawRect(clipLeftMargin, clipTopMargin, clipLeftMargin + clipWidth, clipTopMargin + clipHeight, borderPaint);

		if (listener != null) {
			listener.onDrawComplete();
		}
	}

	public void setOnDrawListenerComplete(OnDrawListenerComplete listener) {
		this.listener = listener;
	}

	public void removeOnDrawListenerComplete() {
		this.listener = null;
	}

	/** Where the picture area ends: the top of the bottom bar, in this view's pixels. */
	public void setCustomBottomBarHeight(int height) {
		this.customBottomBarHeight = height;
	}

	public int getCustomTopBarHeight() {
		return customTopBarHeight;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public int getClipLeftMargin() {
		return clipLeftMargin;
	}

	public int getClipTopMargin() {
		return clipTopMargin;
	}
}
