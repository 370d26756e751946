/*
 * Lays out ScaleListView columns side by side and relays their selections. The height comes from a
 * dimension resource, and the row height is a third of it unless an attribute overrides it. The
 * column count also comes from an attribute. reLoadAllItems and reLoadItem pull titles per column
 * from IWheelViewTitle, and widths come from IWheelViewColumnWidth or an even split. Each settled
 * row goes to IWheelViewSelected with its column index.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.skyclientcenter.R;

import java.util.List;

/**
 * 滚动选项
 */
public class WheelView extends ViewGroup {
	private final int DEFAULT_COLUMNS = 1;
	private int mColumns = DEFAULT_COLUMNS;
	private ScaleListView[] mScaleListViews;
	private Context mContext;
	private int mHeight;
	private int mRowHeight;
	
	public interface IWheelViewSelected{
		void didSelectRow(List<ScaleListView.ScaleListViewObject> Objects,int row,int column);
	}
	
	public interface IWheelViewTitle{
		List<ScaleListView.ScaleListViewObject> getTitles(int column);
	}
	
	public interface IWheelViewColumnWidth{
		int getColumnWidth(int column);
	}
	
	public int getColumns() {
		return mColumns;
	}

	/**
	 * Shared by every column: the column is found by identity in mScaleListViews. Field
	 * initializers run after super() and before initWheelView, so this listener exists when
	 * initList attaches it.
	 */
	private ScaleListView.OnItemScrollListener mOnItemScrollListener   = new ScaleListView.OnItemScrollListener() {
		
		@Override
		public void onScrollTo(ScaleListView listView,final int item) {
			if(mIWheelViewSelected != null){
				int column = -1;
				for(int i=0;i<mScaleListViews.length;i++){
					if(mScaleListViews[i] == listView){
						column = i;
						break;
					}
				}
				if(column >= 0){
					mIWheelViewSelected.didSelectRow(listView.getTitles(), item, column); 
				}
			}
		}
	};

	private IWheelViewColumnWidth mIWheelViewColumnWidth;
	private IWheelViewSelected mIWheelViewSelected;
	private IWheelViewTitle mIWheelViewTitle;
	
	/**
	 * Both reload methods need setIWheelViewTitle first; setTitles puts each column back on its
	 * first row.
	 */
	public void reLoadAllItems(){
		for(int i =0 ;i< mScaleListViews.length;i++){
			mScaleListViews[i].setTitles(mIWheelViewTitle.getTitles(i));
		}
	}
	
	public void reLoadItem(int column){
		mScaleListViews[column].setTitles(mIWheelViewTitle.getTitles(column));
	}

	public void setIWheelViewSelected(IWheelViewSelected iWheelViewSelected) {
		mIWheelViewSelected = iWheelViewSelected;
	}

	public void setIWheelViewColumnWidth(IWheelViewColumnWidth iWheelViewColumnWidth){
		mIWheelViewColumnWidth = iWheelViewColumnWidth;
	}

	public void setIWheelViewTitle(IWheelViewTitle iWheelViewTitle){
		mIWheelViewTitle = iWheelViewTitle;
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWheelView(context,attrs,defStyle);
	}
	
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWheelView(context,attrs,-1);
	}

	public WheelView(Context context) {
		super(context);
		initWheelView(context,null,-1);
	}
	
	private void initWheelView(Context context, AttributeSet attrs, int defStyle) {
		mContext = context;
		// The default row height is a third of the view height, giving three visible rows per
		// column.
		mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.wheel_view_hight);
		mRowHeight = mHeight / 3;
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.WheelView);
			// Attribute indices 0 and 1 hold the column count and a raw pixel row height; unset
			// ones keep the defaults.
			mColumns = a.getInteger(0,DEFAULT_COLUMNS);
			mRowHeight = a.getInteger(1,mRowHeight); 
			a.recycle();
		}
		initList();
	}

	/**
	 * column indexes the array directly; ScaleListView clamps out-of-range rows.
	 */
	public void selectRow(int row,int column,boolean animated){
		mScaleListViews[column].setRowSelected(row, animated);
	}
	
	private void initList() {
		// Each column gets WheelView.LayoutParams, which onMeasure casts back to.
		removeAllViews();
		mScaleListViews = new ScaleListView[mColumns];
		for(int i=0;i<mColumns;i++){
			ScaleListView listView = new ScaleListView(mContext,mRowHeight,mHeight);
			listView.setLayoutParams(getDefaultLayoutParams());
			listView.setOnItemScrollListener(mOnItemScrollListener);
			mScaleListViews[i] = listView;
			addView(listView);
		}
	}
	
	private LayoutParams getDefaultLayoutParams(){
		return new LayoutParams();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//set layout
		int width = getMeasuredWidth();
		int count = mScaleListViews.length;
		int left = 0;
		if(mIWheelViewColumnWidth == null){
			// Integer division leaves the remainder unused: 1000 px over 3 columns gives 333 each,
			// ending at 999.
			int childWidth = width / count;
			for(int i=0;i<count;i++){
				int widthMeasureSpecChild = MeasureSpec.makeMeasureSpec(childWidth,MeasureSpec.AT_MOST);
				View Child  = mScaleListViews[i];
				int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(mHeight,MeasureSpec.AT_MOST);
				Child.measure(widthMeasureSpecChild, heightMeasureSpec2);
				LayoutParams layoutParams = (LayoutParams) Child.getLayoutParams();
				layoutParams.width = childWidth;
				layoutParams.height = mHeight;
				//记录layout
				layoutParams.mLeft = left;
				layoutParams.mRight = left + childWidth;
				layoutParams.mTop = 0;
				layoutParams.mBottom = mHeight;
				Child.setLayoutParams(layoutParams);
				// The next column starts where this one ends.
				left = layoutParams.mRight;
			}
		}else {
			for(int i=0;i<count;i++){
				int childWidth = mIWheelViewColumnWidth.getColumnWidth(i);
				int widthMeasureSpecChild = MeasureSpec.makeMeasureSpec(childWidth,MeasureSpec.AT_MOST);
				View Child  = mScaleListViews[i];
				int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(mHeight,MeasureSpec.AT_MOST);
				Child.measure(widthMeasureSpecChild, heightMeasureSpec2);
				LayoutParams layoutParams = (LayoutParams) Child.getLayoutParams();
				layoutParams.width = childWidth;
				layoutParams.height = mHeight;
				//记录layout
				layoutParams.mLeft = left;
				layoutParams.mRight = left + childWidth;
				layoutParams.mTop = 0;
				layoutParams.mBottom = mHeight;
				Child.setLayoutParams(layoutParams);
				left = layoutParams.mRight;
			}
		}
		// The height is forced to the resource height, whatever the parent asked for.
		setMeasuredDimension(width, mHeight);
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
	 * Absolute column bounds filled in onMeasure and replayed by onLayout.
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

}
