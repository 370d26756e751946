/*
 * Wraps a grid in a pull-to-refresh frame and forwards its refresh and load-more events to a
 * single SkyPullListener. The constructor reads spacing, top margin, column count and background
 * from XML attributes before init inflates the frame, so that init can apply them to the header,
 * frame and grid. Pull-down refresh is driven by the frame and is allowed only while the grid's
 * first item is visible and refresh is enabled. Load-more comes from the grid's own footer through
 * onLoadMore2.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.view.XGridView;
import com.obbetia.skyclientcenter.pulltorefresh.PointRefreshHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SkyPullGridview extends FrameLayout implements XGridView.IXListViewListener{

	private PtrClassicFrameLayout ptrFrame;
	private XGridView gridView;
	private PointRefreshHeader refreshHeader;

	private Context context;
	
	
	private SkyPullListener pullListener = null;
	private SkyScrollListener scrollListener = null;
	private boolean pullRefreshEnabled = true;
	
	/**
	 * Updated on every scroll, and true whenever item 0 is visible, even when it is partly
	 * scrolled off.
	 */
	boolean atTop = false;
	
	/**
	 * Values from XML attributes. Each defaults to 0 except numColumns, which defaults to 1.
	 */
	int horizontalSpacing, verticalSpacing, topMargin, numColumns , backgroundColor;
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if( firstVisibleItem == 0 ) atTop = true;
			else atTop = false;
			if( scrollListener != null) scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	
	public interface SkyPullListener{
		public void onRefresh();
		public void onLoadMore();
	}
	
	public interface SkyScrollListener{
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}
	
	public SkyPullGridview(Context context) {
		this(context, null);
	}
	
	public SkyPullGridview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Attributes are read before init because init applies them, and the TypedArray is recycled
	 * right after reading.
	 */
	public SkyPullGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.skypullgridview, defStyle, 0);
		horizontalSpacing = typedArray.getDimensionPixelOffset(R.styleable.skypullgridview_skygridview_horizontalSpacing, 0);
		verticalSpacing = typedArray.getDimensionPixelOffset(R.styleable.skypullgridview_skygridview_verticalSpacing, 0);
		topMargin = typedArray.getDimensionPixelOffset(R.styleable.skypullgridview_skygridview_topmargin, 0);
		numColumns = typedArray.getInt(R.styleable.skypullgridview_skygridview_numColumns, 1);
		backgroundColor = typedArray.getInt(R.styleable.skypullgridview_skygridview_background, 0);
		typedArray.recycle();
		init(context);

	}
	
	private void init( Context context ){
		
		this.context = context;
		// The frame is inflated with no parent and then added, so it becomes this view's child.
		ptrFrame = (PtrClassicFrameLayout) LayoutInflater.from(this.context).inflate(R.layout.pullview_xgridview, null);
		addView(ptrFrame);
		
		/**
		 * 刷新动画部分
		 */
		refreshHeader = new PointRefreshHeader( this.context);
		refreshHeader.setBackgroundColor(backgroundColor);
		ptrFrame.setHeaderView(refreshHeader);
		ptrFrame.addPtrUIHandler(refreshHeader);
		ptrFrame.setBackgroundColor(backgroundColor);
		
		/**
		 * GridView部分配置
		 */
		gridView = (XGridView) ptrFrame.findViewById(R.id.gridview);
		
		gridView.setHorizontalSpacing(horizontalSpacing);
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setBackgroundColor(backgroundColor);
		
		gridView.setNumColumns(numColumns);
		PtrFrameLayout.LayoutParams param = (PtrFrameLayout.LayoutParams) gridView.getLayoutParams();
		param.topMargin = topMargin;
		gridView.setListViewListener(this);
		gridView.setPullLoadEnable(true);
		// The grid's own pull-down is turned off so that the frame header is the only refresh,
		// while its load-more footer stays on.
		gridView.setPullRefreshEnable(false);
		gridView.setOnScrollListener(onScrollListener);
		
		ptrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout arg0) {
				if (SkyPullGridview.this.pullListener != null) {
					SkyPullGridview.this.pullListener.onRefresh();
				}
				
			}
			
			// The frame asks this before starting a pull, and both the top check and the enabled
			// flag must pass.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout arg0, View arg1, View arg2) {
				return  atTop && pullRefreshEnabled;
			}
		});
	
	}
	
	public void setPullLoadEnable( boolean enable ){
		gridView.setPullLoadEnable(enable);
	}
	
	/**
	 * Keeps the frame, the flag read by checkCanDoRefresh and the grid's pull-down effect in step.
	 */
	public void setPullRefreshEnable( boolean enable ){
		ptrFrame.setPullToRefresh(enable);
		pullRefreshEnabled = enable;
		gridView.setNoPullDownEffect(!enable);
	}
	
	public GridView getGridView(){
		return gridView;
	}
	
	public void setNumColumns(int column){
		this.gridView.setNumColumns(column);
	}
	
	public void addHeaderView(View view){
		gridView.addHeaderView(view);
	}
	
	public void stopLoadMore(){
		gridView.resetNoMoreData();
	}
	
	public void stopRefresh(){
		gridView.setNoMoreData();
	}
	
	public void refreshComplete(){
		// Callers use refreshComplete to start a refresh and autoRefresh to end one.
		ptrFrame.autoRefresh();
	}
	
	public void autoRefresh(){
		ptrFrame.refreshComplete();
	}
	
	public void resetFooter(){
		gridView.onLoadComplete();
	}
	
	/**
	 * Left empty because grid-level pull refresh is disabled in init; refresh arrives through the
	 * frame's handler instead.
	 */
	@Override
	public void onRefresh2() {
		
	}
	
	/**
	 * Forwards the grid's load-more to the listener, or does nothing when no listener is set.
	 */
	@Override
	public void onLoadMore2() {
		if( pullListener != null)
		pullListener.onLoadMore();

	}
	
	/**
	 * The listener may be null, and then both refresh and load-more do nothing.
	 */
	public void setPullListener( SkyPullListener listener){
		this.pullListener = listener;
	}

}
