/*
 * Draws a vertically scrolling picker of text rows. The centre row is full size, other rows shrink
 * with their distance from it, and the centre band is redrawn enlarged. The scroll position is
 * mScrollY in pixels, and row n is centred when mScrollY equals n times the row height. Drags from
 * the GestureDetector change it directly, while flings, snaps and animated selection go through
 * the Scroller and are read back in computeScroll. onMeasure then moves TextViews between a fixed
 * pool and the child list, places the visible rows and stores their bounds for onLayout, and the
 * listener hears the row once motion settles on a boundary.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动的下拉列表，有缩放效果
 * @category 自定义控件
 */
public class ScaleListView extends ViewGroup {
	//缩放系数
	private static final float FACTOR = 1.20f;
	/**
	 * Rectangle over the centre band; dispatchDraw fills it through a shader made from the
	 * enlarged rows.
	 */
	private ShapeDrawable mShape;
	/**
	 * Offscreen copy of the whole view, sized in initShape; children are drawn into it before
	 * being copied to the screen canvas.
	 */
	private Bitmap bitmap;
	//init by param
	private List<ScaleListViewObject> mTitles;
	private int mHeight = 0;
	/**
	 * Vertical centre in pixels; rows are placed relative to it, and their scale falls to zero at
	 * this distance from it.
	 */
	private float mHafHeight = 0;
	private int mRowHeight = 0;
	private float mTextSize = 0;
	private int mCurrentItem = 0;
	/**
	 * Y of the last ACTION_DOWN, compared on release to choose the snap direction.
	 */
	private float mDownY;
	
	//calc
	private int mCount = 0;
	/**
	 * Pool of TextViews not attached as children; onMeasure and setTitles move views between it
	 * and the child list.
	 */
	private List<TextView> mTextViews;
	
	//scaller
	private int mScrollY = 0;
	/**
	 * Velocity of the last fling; its sign picks the snap direction once that fling ends.
	 */
	private float mVelocityY;
	protected Scroller mScroller;
	private GestureDetector mGestureDetector;
	
	
	private int mBackgroundColor = 0;
	private int mTextColor = Color.DKGRAY;
	private int mTextOtherColor = 0xff999999;
	private int mWidth = 0;
	
	
	/**
	 * 初始化列表
	 * @param context
	 * @param rowHeight 每个单元高度
	 * @param height 控件总高度
	 */
	public ScaleListView(Context context,int rowHeight,int height){
		super(context);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context,myGestureListener);    
		mRowHeight = rowHeight;
		// Integer maths gives a quarter of the row height, e.g. 60 px rows give text size 15.
		mTextSize = mRowHeight * 5 / 20;
		mHeight = height;
		mHafHeight = mHeight * 1.0f / 2.0f;
		// Twice the rows that fit, plus the centre one, e.g. height 180 and row 60 give 7 pooled
		// views.
		mCount = ((mHeight / mRowHeight) * 2)+1;
		mTextViews = new ArrayList<TextView>(mCount);
		mItems = new ArrayList<Integer>(mCount);
		for(int i= 0;i< mCount;i++){
			TextView textView = new TextView(context);
			textView.setLayoutParams(getDefaultLayoutParams());
			textView.setSingleLine();
			ViewTag tag = new ViewTag();
			textView.setTag(tag);
			mTextViews.add(textView);
		}
	}
	
	/**
	 * 选中项监听接口
	 */
	public interface OnItemScrollListener{
		void onScrollTo(ScaleListView listView,final int item);
	}
	
	private OnItemScrollListener mOnItemScrollListener;
	
	/**
	 * 设置选中项监听接口
	 * @param listener
	 */
	public void setOnItemScrollListener(final OnItemScrollListener listener){
		this.mOnItemScrollListener = listener;
	}
	
	
	private LayoutParams getDefaultLayoutParams(){
		return new LayoutParams();
	}
	
	/**
	 * 设置选中项
	 * @param item
	 * @param animated 是否动画过渡
	 */
	public void setRowSelected(int item,boolean animated){
		// Without titles, the scroll position is left as it is.
		if(mTitles == null || mTitles.size() <= 0){
			return;
		}
		if(item < 0){
			mCurrentItem = 0;
		}else if(item >= mTitles.size()){
			mCurrentItem = mTitles.size() - 1;
		}else{
			mCurrentItem = item;
		}
		if(animated){
			// The duration is twice the pixel distance in ms; no listener call is made here.
			int delta = mCurrentItem*mRowHeight-mScrollY;
			if(delta != 0){
				mScroller.startScroll(0, mScrollY, 0, delta, Math.abs(delta)*2);
				postInvalidate();
			}
		}else{
			// Row positions are derived from mScrollY in onMeasure, so a jump only needs a new
			// layout.
			mScrollY = mCurrentItem*mRowHeight;
			requestLayout();
		}
	}
	
	/**
	 * 类似于tag机制，优化使用
	 */
	private class ViewTag{
		/**
		 * Index into mTitles of the row this pooled TextView currently shows.
		 */
		public int mItem;
	}
	private Rect upRect,downRect;
	private int upDown = 0;
	private int downUp = 0;
	/**
	 * The centre band is 0.7 of a row tall around the middle: with height 180 and row 60 the half
	 * band is 30*7/10 = 21 px, so the band spans 69 to 111. upRect lies above it and downRect
	 * below it.
	 */
	private void initShape() {
		bitmap = Bitmap.createBitmap(mWidth, mHeight,Config.ARGB_4444);
		mShape = new ShapeDrawable(new RectShape());
		mShape.setBounds(0,(int)mHafHeight - mRowHeight / 2 * 7 / 10,mWidth, (int)mHafHeight + mRowHeight / 2 * 7 / 10);
		matrix.setScale(FACTOR, FACTOR);
		matrix.setTranslate(- mWidth * 0.1f, - mHafHeight*FACTOR +  mRowHeight / 2 * 7 / 10);
		upDown = (int)mHafHeight - mRowHeight/2*7/10;
		downUp = (int)mHafHeight + mRowHeight/2*7/10;
		upRect = new Rect(0, 0, mWidth, upDown);
		downRect = new Rect(0, downUp, mWidth, mHeight);
	}
	
	/**
	 * 记录列表中当前列表项，但可控制在布局里不显示
	 */
	ArrayList<Integer> mItems;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = getMeasuredWidth();
		// The bitmap and band depend on width, so they are rebuilt only when it changes;
		// dispatchDraw relies on this having run.
		if(mWidth != width){
			mWidth = width;
			initShape();
		}
		//设置layout
		if(mTitles == null || mTitles.size() <= 0){
			return;
		}
		final int hafWidth = width/2;
		// Row at or just above the centre, rounded down.
		final int item = mScrollY / mRowHeight;
		int count = getChildCount();
		mItems.clear();
		mItems.add(item);
		// Centre row first, then neighbours alternately above and below, skipping indices outside
		// the titles; with 7 pooled views, centre 4 and 10 titles this gives 4, 3, 5, 2, 6.
		for(int i=1;i<mCount/2;i++){
			int delta = item-i;
			if(delta >= 0){
				mItems.add(delta);
			}
			delta = item+i;
			if(delta < mTitles.size()){
				mItems.add(delta);
			}
		}
		
		for(int i=0;i<count;i++){ 
			TextView textView = (TextView)getChildAt(i);
			ViewTag tag = (ViewTag)textView.getTag();
			int viewItem = tag.mItem;
			// Views more than half the pool away from the centre row go back to the pool; count
			// and i step back because removeView shifts later children down.
			if(viewItem<item-mCount/2 || viewItem>mCount/2+item){
				//remove
				removeView(textView);
				mTextViews.add(textView);
				count--;
				i--;
			}else{
				//键入layout参数
				setChildViewLayout(textView, viewItem, item, width, hafWidth);
				
				// A row that already has a view is removed from mItems, so it does not get a
				// second one.
				for(int j=0;j<mItems.size();j++){
					if(mItems.get(j).intValue() == viewItem){
						mItems.remove(j);
						break;
					}
				}
			}
		}
		
		// Rows left in mItems take views from the front of the pool, with tag and text set before
		// addView.
		for(int i=0;i<mItems.size();i++){
			TextView textView = mTextViews.get(0);
			mTextViews.remove(0);
			ViewTag tag = (ViewTag)textView.getTag();
			tag.mItem = mItems.get(i);
			textView.setText(mTitles.get(tag.mItem).getText());
			addView(textView);
			setChildViewLayout(textView, tag.mItem, item, width, hafWidth);
		}
	}
	
	/**
	 * Rows sit at half their logical spacing from the centre and shrink linearly with that offset.
	 * With row 60, height 180 and an aligned centre, the next row has delta 30, scale (90-30)/90 =
	 * 0.67, text size 10, a 40 px height cap, and its centre at 90+30.
	 */
	private void setChildViewLayout(TextView textView,int viewItem,final int item,final int width,final int hafWidth){
		//缩放
		int viewP = viewItem*mRowHeight;
		float delta = (viewP-mScrollY)*0.5f; 
		float scale = (mHafHeight-(Math.abs(delta)))/mHafHeight; 
		float textSize = mTextSize*scale;
		int rowHeight = (int)(mRowHeight*scale);
		textView.setTextSize(textSize);
		if(scale > 0){
			// Stretches glyphs by the inverse scale so shrunken rows keep their width; a scale of
			// zero or below is skipped to avoid dividing by it.
			textView.setTextScaleX(1.0f/scale);
		}
		if(viewItem == item){
			textView.setTextColor(mTextColor);
		}else{
			textView.setTextColor(mTextOtherColor);
		}
		
		// AT_MOST lets the text decide the size, within the column width and the scaled row
		// height.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight,MeasureSpec.AT_MOST);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		
		LayoutParams stLayoutParams = (LayoutParams)textView.getLayoutParams();
		// The measured size, centred horizontally and on the row's offset from the middle, becomes
		// the bounds onLayout applies.
		stLayoutParams.height = textView.getMeasuredHeight();
		stLayoutParams.width = textView.getMeasuredWidth();
		
		//记录layout
		stLayoutParams.mLeft = hafWidth-(stLayoutParams.width/2);
		stLayoutParams.mRight = stLayoutParams.mLeft + stLayoutParams.width;
		stLayoutParams.mTop = (int)(mHafHeight + delta -stLayoutParams.height/2);
		stLayoutParams.mBottom = stLayoutParams.mTop + stLayoutParams.height;
		textView.setLayoutParams(stLayoutParams);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			LayoutParams st = (LayoutParams)child.getLayoutParams();
			child.layout(st.mLeft, st.mTop, st.mRight, st.mBottom);
		}
	}
	
	
	/**
	 * 设置布局显示的列表列表内容
	 * @param titles
	 */
	public void setTitles(List<ScaleListViewObject> titles){
		// Children return to the pool before removeAllViews, so the next layout can reuse them;
		// scroll and selection restart at row 0 without a listener call.
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View view = getChildAt(i);
			mTextViews.add((TextView)view);
		}
		removeAllViews();
		mScrollY = 0;
		mCurrentItem = 0;
		mTitles = titles;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector handles drags and flings; the switch below only handles snapping on
		// release.
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if(mScroller.isFinished()){
					// Offset back to the row boundary above, zero or negative: row 60 and mScrollY
					// 130 give -10. If the finger rose more than half a row since touch down, it
					// snaps forward to 180 instead, a delta of 50.
					int delta = mScrollY/mRowHeight*mRowHeight-mScrollY;
					if(delta != 0){
						
						if(mDownY - event.getY() > mRowHeight/2){
							delta = (mScrollY/mRowHeight+1)*mRowHeight-mScrollY;
						}
						
						mScroller.startScroll(0, mScrollY, 0, delta, Math.abs(delta)*2);
						// Lets computeScroll report the row once this snap ends.
						autoScroll = true;
						postInvalidate();
					}else{
						// Already aligned: report only if the row differs from the last one.
						int item = mScrollY / mRowHeight;
						if(mCurrentItem != item){
							mCurrentItem = item;
							if(mOnItemScrollListener == null || mTitles == null){
								return true;
							}
							mOnItemScrollListener.onScrollTo(this, mCurrentItem);
						}
					}
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Set while a fling or snap runs whose end computeScroll must handle; cleared by onDown.
	 */
	private boolean autoScroll = false;
	
	@Override
	public void computeScroll() {
		if(mScroller.computeScrollOffset()){
			mScrollY = mScroller.getCurrY();
			requestLayout();
			postInvalidate();
		}else if(autoScroll){
			autoScroll = false;
			int delta = mScrollY/mRowHeight*mRowHeight-mScrollY;
			if(delta != 0){
				if(mVelocityY < 0){
					delta = (mScrollY/mRowHeight+1)*mRowHeight-mScrollY;
				}
				mScroller.startScroll(0, mScrollY, 0, delta, Math.abs(delta)*2);
				autoScroll = true;
				postInvalidate();
			}else{
				mCurrentItem = mScrollY / mRowHeight;
				if(mOnItemScrollListener == null || mTitles == null){
					return;
				}
				mOnItemScrollListener.onScrollTo(this, mCurrentItem);
			}
		}
	}
	
	

	public List<ScaleListViewObject> getTitles() {
		return this.mTitles;
	}


	private OnGestureListener myGestureListener = new OnGestureListener() {
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		public void onShowPress(MotionEvent e) {
			
		}
		
		// distanceY is positive as the finger moves up; the position is clamped between the first
		// and last rows, and layout is requested only if it moved.
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if(mTitles == null){
				return false;
			}  
			int y = mScrollY;
			mScrollY += (int)distanceY;
			if(mScrollY < 0){
				mScrollY = 0;
			}else{
				int max = mRowHeight * (mTitles.size()- 1 );
				if(mScrollY > max){
					mScrollY = max;
				}
			}
			if(y != mScrollY ){
				requestLayout();
			}
			return false;
		}
		
		public void onLongPress(MotionEvent e) {
			
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if(mTitles == null){
				return false;
			}
			mVelocityY = velocityY;
			autoScroll = true;
			// The velocity is negated because mScrollY grows as the finger moves up; the fling is
			// bounded to the first and last row positions, and computeScroll snaps wherever it
			// stops.
			mScroller.fling(0, mScrollY, 0, (int)-velocityY, 0, 0, 0, mRowHeight*(mTitles.size()-1));
			postInvalidate();
			return false;
		}
		
		public boolean onDown(MotionEvent e) {
			// A touch stops any running fling or snap and cancels its pending report.
			if (!mScroller.isFinished()){
				mScroller.forceFinished(true);
				mScroller.abortAnimation();
				autoScroll = false;
			}
			return false;
		}
	};
	
	private Matrix matrix = new Matrix();
	private Bitmap scaledBitmap = null;
	/**
	 * Draws children offscreen, copies the areas above and below the band unchanged, then fills
	 * the band from a FACTOR-enlarged copy so the centre row looks magnified.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// draw bitmap in canvas
		bitmap.eraseColor(mBackgroundColor);
		Canvas scanvas = new Canvas(bitmap);
		super.dispatchDraw(scanvas);
		canvas.drawBitmap(bitmap, upRect, upRect, null);
		canvas.drawBitmap(bitmap, downRect, downRect, null);
		// The previous frame's enlarged bitmap is recycled before being replaced.
		if(scaledBitmap != null){
			scaledBitmap.recycle();
		}
		scaledBitmap = Bitmap.createBitmap(bitmap, 0, upDown, getWidth(),downUp);
		scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
				(int)(bitmap.getWidth()*FACTOR), (int)(bitmap.getHeight()*FACTOR), true);
		BitmapShader bitmapShader = new BitmapShader(scaledBitmap,
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapShader.setLocalMatrix(matrix);
		mShape.getPaint().setShader(bitmapShader);
		mShape.draw(canvas);
	}
	
	/**
	 * Absolute child bounds computed during measure, so that onLayout only replays them.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams{

		private int mLeft;
		private int mTop;
		private int mRight;
		private int mBottom;
		
		public LayoutParams() {
			super(0, 0);
		}
		
		@Override
		public String toString() {
			return "mLeft:" + mLeft + ";mTop:" + mTop + ";mRight:" + mRight + ";mBottom:" + mBottom;
		}
	}
	/**
	 * 列表单元接口
	 */
	public interface ScaleListViewObject{
		String getText();
	}
}
