/*
 * Shows one picture in two stacked image views and lets the user drag a copy upward to push it. A
 * vertical drag shows push_image and scrolls it with the finger while base_image is hidden. On
 * release, settle animates the offset to 0 or to the full height, and computeScroll fades the copy
 * and calls notifyPushed when it reaches the full height. saveRotatedBitmap turns the current
 * bitmap by 90 degrees, writes it as a JPEG file and reports it the same way.
 * HorizontalPhotoLoader fills the view through setBitmap, and resetRotation asks it to reload the
 * unrotated image.
 */
package com.obbetia.skyclientcenter.pictrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictrueLayout extends RelativeLayout {
	/**
	 * Degrees turned since the last setBitmap, in steps of 90; a nonzero value makes notifyPushed
	 * report the saved file instead of the original ImageData.
	 */
	private int rotation = 0;
	private ImageView baseImage;
	private ImageView pushImage;
	private ImageView loadingImage;
	private VelocityTracker velocityTracker;
	protected Scroller scroller;
	/**
	 * Current upward scroll of push_image in pixels: 0 is at rest, and maxOffset is pushed fully
	 * off the top.
	 */
	private int scrollOffset = 0;
	/**
	 * Height of the view, set in onMeasure; the copy is fully transparent at or beyond this
	 * offset.
	 */
	private int maxOffset = 0;
	private ImageData imageData;
	private Bitmap bitmap;

	private HorizontalPhotoLoader photoLoader;

	private iPushPictureListener listener;

	public interface iPushPictureListener {
		void onPictureChanged(ImageData data);

		void onPictureSaved(String format, String path);
	}

	public PictrueLayout(Context context) {
		super(context);
		initScroller();

	}

	public PictrueLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();

	}

	public PictrueLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();

	}

	public void setPushListener(iPushPictureListener l) {
		listener = l;
	}

	private void initScroller() {
		setOnTouchListener(touchListener);
		scroller = new Scroller(getContext());
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrY();
			DebugLog.debug("offset:" + scrollOffset);
			// Example: with maxOffset 1000 and offset 250 the copy is drawn at alpha 0.75.
			float alpha = (float) (maxOffset - scrollOffset) / (float) maxOffset;
			if (alpha < 0.0f) {
				alpha = 0.0f;
			}
			DebugLog.debug("alpha:" + alpha);
			if (pushImage != null) {
				pushImage.scrollTo(0, scrollOffset);
				pushImage.setAlpha(alpha);
				// Hiding push_image at either end makes each end act once, so a later frame cannot
				// call notifyPushed a second time.
				if (pushImage.getVisibility() == View.VISIBLE) {
					if (scrollOffset == 0) {
						pushImage.setVisibility(View.INVISIBLE);
						pushImage.setAlpha(1.0f);
						baseImage.setVisibility(View.VISIBLE);
					} else if (scrollOffset == maxOffset) {
						pushImage.setVisibility(View.INVISIBLE);
						pushImage.setAlpha(1.0f);
						baseImage.setVisibility(View.VISIBLE);
						if (imageData != null) {
							notifyPushed();
						}
					}
				}
			}

			// When the animation ends, the view always returns to showing only base_image.
			if (scroller.isFinished()) {
				baseImage.setVisibility(View.VISIBLE);
				pushImage.setAlpha(1.0f);
				pushImage.setVisibility(View.INVISIBLE);
			}

			postInvalidate();
		}

	}

	public void setImageData(ImageData data) {
		imageData = data;
	}

	/**
	 * Looks up the child image views on first use, so the layout must be inflated before the
	 * loader calls this; a new bitmap also clears the rotation.
	 */
	public void setBitmap(Bitmap btm) {
		if (baseImage == null) {
			baseImage = (ImageView) findViewById(R.id.base_image);
			pushImage = (ImageView) findViewById(R.id.push_image);
			loadingImage = (ImageView) findViewById(R.id.loading);
		}
		baseImage.setImageBitmap(btm);
		pushImage.setImageBitmap(btm);
		bitmap = btm;
		rotation = 0;
	}

	public void saveRotatedBitmap() {

		if (bitmap != null) {
			if (baseImage == null) {
				baseImage = (ImageView) findViewById(R.id.base_image);
				pushImage = (ImageView) findViewById(R.id.push_image);
				loadingImage = (ImageView) findViewById(R.id.loading);
			}

			Matrix matrix = new Matrix();
			// Rotates the current bitmap, which is already turned after earlier calls, so turns
			// add up; the same file is overwritten each time.
			matrix.setRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

			Bitmap rotatedBmp = null;
			try {
				rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} catch (Throwable e) {
				System.gc();
				Log.w("PictrueLayout", e.toString());
			}

			if (rotatedBmp != null) {
				bitmap = rotatedBmp;
				baseImage.setImageBitmap(bitmap);
				pushImage.setImageBitmap(bitmap);
				File file = UtilClass.getRotateImageFile(getContext());
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (fos != null) {
					// After four turns the rotation wraps to 0, so notifyPushed sends the original
					// ImageData again.
					rotation = (rotation + 90) % 360;
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					notifyPushed();
				}
			} else {
				Log.w("PictrueLayout", "旋转图片失败！");
			}
		}

	}

	/**
	 * Reads imageData.format for a rotated picture, so imageData must be set before one is
	 * reported.
	 */
	public void notifyPushed() {
		if (listener != null) {
			if (rotation != 0) {
				listener.onPictureSaved(imageData.format, UtilClass.getRotateImageFile(getContext()).getAbsolutePath());
			} else {
				listener.onPictureChanged(imageData);
			}

		}
	}

	/**
	 * Acts only after a rotation; reloading through the loader calls setBitmap, which restores the
	 * unrotated picture.
	 */
	public void resetRotation() {
		if (rotation != 0) {
			rotation = 0;
			if (photoLoader != null) {
				photoLoader.load(this, imageData.path);
			}
		}

	}

	public void setPhotoLoader(HorizontalPhotoLoader loader) {
		photoLoader = loader;
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		private int startY = 0;
		private int startX = 0;
		// Axis lock for one gesture: NONE until the finger first moves, UNKNOW when that move was
		// mostly horizontal, which ignores the rest of the gesture, and UP_DOWN for a vertical
		// drag.
		private final int NONE = -1;
		private final int UNKNOW = 0;
		private final int UP_DOWN = 1;
		private int mTouchAxis = NONE;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (pushImage == null) {
				return true;
			}
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);

			int y = (int) event.getY();
			int x = (int) event.getX();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = y;
				startX = x;
				// Touching during an animation stops the copy at its current offset so the drag
				// continues from there; otherwise a new gesture starts from rest.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				} else {
					pushImage.scrollTo(0, 0);
					scrollOffset = 0;
				}
				mTouchAxis = NONE;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				VelocityTracker tracker = velocityTracker;
				tracker.computeCurrentVelocity(1000);
				int velocity = (int) tracker.getYVelocity();
				pushImage.scrollTo(0, scrollOffset);
				// A tap without a drag leaves the offset at 0 and starts no animation.
				if (scrollOffset != 0)
					settle(scrollOffset, velocity);
				try {
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
				} catch (Exception e) {
				}

				mTouchAxis = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				// startY moves on every event, so deltaY is the step since the last move, while
				// deltaX is measured from the touch-down point.
				int deltaY = y - startY;
				int deltaX = x - startX;
				if (mTouchAxis == NONE) {
					if (deltaX == 0 && deltaY == 0) {
						// position not changes
					} else if (Math.abs(deltaX) > Math.abs(deltaY)) {
						mTouchAxis = UNKNOW;
					} else {
						pushImage.setVisibility(View.VISIBLE);
						mTouchAxis = UP_DOWN;
						moveBy(deltaY);
					}
				}

				else if (mTouchAxis == UP_DOWN) {

					moveBy(deltaY);
				}
				startY = y;
				break;
			default:
				break;
			}
			return true;
		}

		// Positive velocity means the finger moves down. A downward fling faster than 100 px/s
		// brings the copy back, an upward one pushes it, and a slow release goes to whichever end
		// is nearer. Duration is 2 ms per pixel: offset 300 in a 1000 px view released slowly
		// moves back 300 px over 600 ms.
		private void settle(int offset, int velocity) {
			if (velocity > 100) {
				scroller.startScroll(0, offset, 0, -offset, Math.abs(offset) * 2);
			} else if (velocity < -100) {
				scroller.startScroll(0, offset, 0, getHeight() - offset, Math.abs(getHeight() - offset) * 2);
			} else if (offset > getHeight() / 2) {
				scroller.startScroll(0, offset, 0, getHeight() - offset, Math.abs(getHeight() - offset) * 2);
			} else {
				scroller.startScroll(0, offset, 0, -offset, Math.abs(offset) * 2);
			}

			invalidate();
		}

		// Moving the finger up gives a negative delta, which raises the offset; it is clamped at 0
		// but not at the view height.
		public void moveBy(int delta) {
			scrollOffset -= delta;
			if (scrollOffset < 0)
				scrollOffset = 0;
			if (pushImage != null) {
				pushImage.scrollTo(0, scrollOffset);
				baseImage.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		maxOffset = getMeasuredHeight();
	}
}
