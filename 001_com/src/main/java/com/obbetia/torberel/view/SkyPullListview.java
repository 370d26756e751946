/*
 * Wraps an XListView in an inflated pull-to-refresh frame layout, so the frame layout handles
 * pull-down refresh and the XListView handles load-more at the bottom. The constructor reads the
 * divider height and color from attributes before calling initView, which applies them to the
 * list. A scroll listener keeps atTop up to date. The frame's PtrHandler allows a refresh only
 * when atTop and canPullDown are both true, and then calls the registered SkyPullListener; the
 * list's load-more callback goes to the same listener.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.view.XListView;
import com.obbetia.skyclientcenter.pulltorefresh.PointRefreshHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 支持下拉刷新和加载更多的ListVIew 
 */

public class SkyPullListview  extends FrameLayout implements XListView.IXListViewListener{
	private Context context;
	private PointRefreshHeader refreshHeader;
	private XListView listView;
	private SkyPullListener pullListener = null;
	private PtrClassicFrameLayout ptrLayout;
	private int dividerHeight;
	private int dividerColor;
	/**
	 * Starts false, so pull-down refresh stays off until setPullRefreshEnable or
	 * setCanPullDownToRefresh turns it on.
	 */
	private boolean canPullDown = false;
	
	public SkyPullListview(Context context) {
		this(context,null);
	}

	public SkyPullListview(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public SkyPullListview(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		
		// skypullgridview 属性下标：4 为分割线高度，6 为分割线颜色
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.skypullgridview, defStyle, 0);
		// getDimensionPixelOffset truncates the dimension to whole pixels; if the attribute is
		// missing, the divider height is 0.
		dividerHeight = a.getDimensionPixelOffset(R.styleable.skypullgridview_skygridview_dividerHeight, 0);
		dividerColor = a.getInt(R.styleable.skypullgridview_skygridview_dividerColor, 0);
		// The TypedArray is recycled only after both values are read, because it must not be read
		// after recycle.
		a.recycle();
		
		// initView runs after the attributes are read, so the list gets the divider values parsed
		// above.
		initView(context);
	}
	
	private void initView(Context context){
		this.context = context;
		// Inflated with a null parent, so the XML root's layout params are ignored and addView
		// gives it FrameLayout's default params.
		ptrLayout = (PtrClassicFrameLayout) LayoutInflater.from(this.context).inflate(R.layout.pullview_xlistview,null);
		this.addView(ptrLayout);
		
		// header
        refreshHeader = new PointRefreshHeader(this.context);
        ptrLayout.setHeaderView(refreshHeader);
        // The header is registered both as the header view and as a UI handler, so it gets the
        // frame layout's pull progress callbacks.
        ptrLayout.addPtrUIHandler(refreshHeader);
        
        listView = (XListView) ptrLayout.findViewById(R.id.gridview);
        listView.setDividerHeight(dividerHeight);
        listView.setDivider(new ColorDrawable(dividerColor));
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // The list's own pull refresh is turned off because pull-down is handled by the outer
        // frame layout; only load-more stays on in the list.
        listView.setPullRefreshEnable(false);
        listView.stopRefresh();
        // scrollListener is a field initializer, which has already run by the time the constructor
        // body calls initView, so it is non-null here.
        listView.setOnScrollListener(scrollListener);
        
        ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Example: with canPullDown true but the first child's top scrolled above the
				// list's top padding, atTop is false and no refresh starts.
				if(atTop && canPullDown){
					return true;
				}
				return false;
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if(pullListener!=null){
					pullListener.onRefresh();
				}
			}
		});
	}
	
	public void setPullLoadEnable(boolean enable){
		listView.setPullLoadEnable(enable);
	}
	public void setPullRefreshEnable(boolean enable){
		// Changes both the frame layout's pull-to-refresh mode and the canPullDown gate;
		// setCanPullDownToRefresh below changes only the gate.
		ptrLayout.setPullToRefresh(enable);
		canPullDown = enable;
	}
	
	public void setCanPullDownToRefresh(boolean enable){
		canPullDown = enable;
	}
	
	public ListView getListView(){
		return listView;
	}
	
	/**
	 * 添加一个头部
	 */
	public void addHeaderView(View view){
		listView.addHeaderView(view);
	}
	
	/**
	 * 停止刷新
	 */
	public void stopRefresh(){
		listView.stopRefresh();
	}
	
	/**
	 * 停止加载更多
	 */
	public void stopLoadMore(){
		listView.stopLoadMore();
	}
	
	public void refreshComplete(){
		// Callers use refreshComplete to start a refresh and autoRefresh to end one.
		ptrLayout.autoRefresh();
	}
	public void autoRefresh(){
		ptrLayout.refreshComplete();
	}
	
	public void completeLoadMore(){
		listView.completeLoadMore();		
	}
	
	/**
	 * Left empty because the refresh callback comes from the frame layout's PtrHandler, not from
	 * the list.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Forwards the list's load-more to the listener; with no listener set, the event is
		// dropped.
		if(pullListener!=null){
			pullListener.onLoadMore();
		}
	}
	
	public void setPullListener(SkyPullListener skyPullListener){
		this.pullListener = skyPullListener;
	}
	
	public interface SkyPullListener{
		/**
		 * 刷新
		 */
		public void onRefresh();
		
		/**
		 * 加载更多
		 */
		public void onLoadMore();
	}
	
	/**
	 * Package-private and starts false, so no pull-down refresh can start before the first
	 * onScroll callback.
	 */
	boolean atTop = false;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Top means the first adapter position is visible and either there are no children or
			// the first child's top is not above the top padding; with padding 10, a top of 10
			// counts and a top of 4 does not.
			if(firstVisibleItem==0 && (view.getChildCount()==0 || view.getChildAt(0).getTop()>=view.getPaddingTop())){
				atTop = true;
			}else{
				atTop = false;
			}
		}
	};
}
