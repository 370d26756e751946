/*
 * Shows an image tip as a TYPE_TOAST overlay window placed against an anchor point. The caller
 * sets the anchor, a gravity and a drawable, then calls show or dismiss. These calls only post
 * SHOW or HIDE to a handler on a HandlerThread started in init, so every add, update and remove of
 * the window runs on that thread in the order posted. handleShow computes the window position from
 * the anchor, the gravity and the bitmap size cached by setResId, and isShow decides whether mTip
 * is added or only moved.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

public class GuideTipsHelper implements IGuideTips{
	private static final String TAG = GuideTipsHelper.class.getSimpleName();
	private final static int HIDE = 0;
	private final static int SHOW = 1;
	private final static int FRESH = 2;
	private WindowManager mWM;
	private Context mContext;
	private int mGravity;
	/**
	 * Stays 0 until setResId runs.
	 */
	private int mResId = 0;
	private HandlerThread mHandlerThread;
	private GuideTipsHandler mHandler;
	private Point mPosition;
	private WindowManager.LayoutParams layoutParams;
	private ImageView mTip;
	/**
	 * mDisplayRect holds the tip's on-screen bounds from getShowRect; mTipRect holds its pixel
	 * size at the origin from getTipRect.
	 */
	private Rect mDisplayRect;
	private Rect mTipRect;
	/**
	 * True while mTip is attached to the window manager; only handleShow and handleHide change it,
	 * both on the handler thread.
	 */
	private boolean isShow = false;
	/**
	 * mPosition stays null and mGravity 0 here, so setPoint, setGravity and setResId are needed
	 * before show to place a visible tip at an anchor.
	 */
	public GuideTipsHelper(Context context) {
		mDisplayRect = new Rect();
		mTipRect = new Rect();
		layoutParams = new LayoutParams();
		this.mContext = context;
		init();
	}
	
	public GuideTipsHelper(Context context,Point point, int gravity,int resId) {
		mDisplayRect = new Rect();
		mTipRect = new Rect();
		layoutParams = new LayoutParams();
		this.mContext = context;
		this.mPosition = point;
		this.mGravity = gravity;
		// The image and its size are loaded only in setResId. The resId passed here is applied
		// through setResId once the view exists.
		this.mResId = resId;
		init();
		setResId(resId);
	}

	/**
	 * Constructors create layoutParams before calling this, and mTip only exists after it, which
	 * is why setResId must follow init.
	 */
	private void init(){
		mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		layoutParams.dimAmount = 0.f;
		// Top-left gravity makes layoutParams.x and y absolute offsets, which handleShow takes
		// from mDisplayRect; FLAG_NOT_FOCUSABLE leaves key input with the window below.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.type = LayoutParams.TYPE_TOAST;
		mHandlerThread = new HandlerThread("Tips");
		mHandlerThread.start();
		mHandler = new GuideTipsHandler(mHandlerThread.getLooper());
		mTip = new ImageView(mContext);
	}
	
	
	/**
	 * @param point the point to set
	 */
	public void setPoint(Point point) {
		this.mPosition = point;
	}

	/**
	 * @param gravity the gravity to set
	 */
	public void setGravity(int gravity) {
		this.mGravity = gravity;
	}

	/**
	 * @param resId the resId to set
	 */
	public void setResId(int resId) {
		// Also decodes the drawable to cache its size in mTipRect for getShowRect; showing before
		// this treats the tip as zero-sized.
		this.mResId = resId;
		mTip.setImageResource(mResId);
		getTipRect(mTipRect);
	}

	public void show(){
		// Calling show again while shown moves the tip to the current point and gravity instead of
		// adding it twice.
		mHandler.sendEmptyMessage(SHOW);
	}
	
	
	
	public void dismiss(){
		mHandler.sendEmptyMessage(HIDE);
	}
	
	/**
	 * Chooses which corner or edge midpoint of the tip sits on mPosition. Anchor (100, 200) with a
	 * 40x20 tip gives (60, 180, 100, 200) for RIGHT|BOTTOM and (80, 200, 120, 220) for CENTER|TOP.
	 * Halves truncate, so a 41-wide tip spans 40. Any other gravity leaves rect unchanged.
	 */
	private void getShowRect(Rect rect){
		switch (mGravity) {
		case Gravity.RIGHT | Gravity.BOTTOM:
			rect.set(mPosition.x - mTipRect.width(), mPosition.y - mTipRect.height() , mPosition.x , mPosition.y);  
			break;
		case Gravity.LEFT | Gravity.TOP:
			rect.set(mPosition.x, mPosition.y , mPosition.x + mTipRect.width() , mPosition.y + mTipRect.height());  
			break;
		case Gravity.LEFT | Gravity.BOTTOM:
			rect.set(mPosition.x, mPosition.y - mTipRect.height() , mPosition.x + mTipRect.width() , mPosition.y);
			break;
		case Gravity.LEFT | Gravity.CENTER:
			rect.set(mPosition.x, mPosition.y - mTipRect.height()/2 , mPosition.x + mTipRect.width() , mPosition.y + mTipRect.height()/2);
			break;
		case Gravity.RIGHT | Gravity.CENTER:
			rect.set(mPosition.x - mTipRect.width(), mPosition.y - mTipRect.height()/2 , mPosition.x , mPosition.y + mTipRect.height()/2);
			break;
		case Gravity.RIGHT | Gravity.TOP:
			rect.set(mPosition.x - mTipRect.width(), mPosition.y , mPosition.x , mPosition.y + mTipRect.height());
			break;
		case Gravity.CENTER | Gravity.BOTTOM:
			rect.set(mPosition.x - mTipRect.width()/2, mPosition.y - mTipRect.height(), mPosition.x + mTipRect.width()/2, mPosition.y);
			break;
		case Gravity.CENTER | Gravity.TOP:
			rect.set(mPosition.x - mTipRect.width()/2, mPosition.y, mPosition.x + mTipRect.width()/2, mPosition.y + mTipRect.height());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Decodes the whole bitmap only to read its width and height.
	 */
	private void getTipRect(Rect rect){
		Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), mResId);
		int w = b.getWidth();
		int h = b.getHeight();
		rect.set(0, 0, w, h);
	}
	
	private void handleHide(){
		if(mWM != null && layoutParams != null){
			mWM.removeView(mTip);
			isShow = false;
		}
	}
	
	/**
	 * Only the left and top of mDisplayRect are used; the window's size comes from WRAP_CONTENT.
	 */
	private void handleShow(){
		if(mWM != null && layoutParams != null){
			getShowRect(mDisplayRect);
			layoutParams.x = mDisplayRect.left;
			layoutParams.y = mDisplayRect.top;
			if(isShow){
				mWM.updateViewLayout(mTip, layoutParams);
			}else{
				mWM.addView(mTip, layoutParams);
				isShow = true;
			}
			
		}
	}
	
    /**
     * Runs on mHandlerThread's looper; any message other than SHOW or HIDE is ignored.
     */
    class GuideTipsHandler extends Handler {

        
        GuideTipsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW:
            	handleShow();
                break;
            case HIDE:
            	handleHide();
            	break;
            default:
                break;
            }
        }
    }
}
