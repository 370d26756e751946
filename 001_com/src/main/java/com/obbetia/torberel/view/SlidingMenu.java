/*
 * Slide-out side menu built on a horizontal scroll view whose single LinearLayout child holds the
 * menu first and the content second. The menu is sized to the screen width minus a reserved strip
 * and the content to the full screen width; scrollX equal to menuWidth means closed, 0 means open.
 * Touch interception decides when drags reach children and when this view scrolls. On release,
 * fling velocity or the revealed amount chooses open or closed. onScrollChanged keeps the menu
 * pinned under the sliding content and keeps menuOpen in step near either end. The VelocityTracker
 * and down coordinates set in onInterceptTouchEvent are read later in onTouchEvent.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;

public class SlidingMenu extends HorizontalScrollView{

    Context context;

    /**
     * 右边预留出来的显示的宽度
     */
    private int reservedWidth = 50;

    int minFlingVelocity = 0;

    /**
     * 上次down的坐标
     */
    int downX, downY;

    // SlidingMenu里你的布局
    private LinearLayout contentLayout;
    // SlidingMenu里的MenuView
    private ViewGroup menuView;
    private ViewGroup contentView;

    private int screenWidth;
    private int menuWidth;
    /**
     * Width of menu currently revealed (menuWidth minus scrollX), set in onScrollChanged and read
     * by releaseMenu.
     */
    private int scrollRemain;
    
    // 边缘宽度
    private int edgeWidth = 10;
    
    // 触发滑动的间距
    private int touchSlop = 10;

    // 是不是只执行一次
    private boolean initialized;

    // 计算速度
    private VelocityTracker velocityTracker = null;

    // 侧滑菜单是否打开了
    private boolean menuOpen = false;

    // 是否请求过重新布局
    boolean layoutRequested = false;
    
    //内容页接管用户操作的时候
    public boolean interceptDisabled = false;
    
    //内容页是不是接管了touch事件
    public boolean contentTouched = false;

    //在xml里声明的，第二个参数是attr
    public SlidingMenu (Context context, AttributeSet attrs){
        super(context, attrs);
        init(context ,attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        this.context = context;
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SlidingMenu, defStyle, 0);

        final int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // 预留宽度属性
                case R.styleable.SlidingMenu_rightPadding:
                    // The 50dp fallback only applies if the attribute cannot be resolved as a
                    // dimension; without the attribute the 50-pixel field value stays.
                    reservedWidth = a.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 50,
                                    context.getResources().getDisplayMetrics()));
                    break;
            }
        }
        a.recycle();

        this.setHorizontalScrollBarEnabled(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        minFlingVelocity = ViewConfiguration.get(this.context).getScaledMinimumFlingVelocity();
        
        // These replace the 10-pixel field defaults, so both thresholds are really 8dp.
        edgeWidth = UtilClass.dpToPx(this.context, 8);
        touchSlop = UtilClass.dpToPx(this.context, 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child lookup and sizing run once, on the first measure; the layout must have a
        // LinearLayout with at least two ViewGroup children or the casts fail. For a screen of
        // 1080 and reservedWidth 150, the menu is 930 wide and the content 1080.
        if(!this.initialized){
            this.contentLayout = (LinearLayout) getChildAt(0);
            this.menuView = (ViewGroup) contentLayout.getChildAt(0);
            this.contentView = (ViewGroup) contentLayout.getChildAt(1);
            this.menuWidth = this.menuView.getLayoutParams().width = screenWidth - reservedWidth;
            this.contentView.getLayoutParams().width = screenWidth;
            this.initialized = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        LogUtil.d("debug", "requestLayout");
        super.requestLayout();
        this.layoutRequested = true;
    }

    /**
     * Left empty so focus changes in a child do not make the scroll view jump to bring that child
     * into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.d("debug", "onLayout l:" + l);
        super.onLayout(changed, l, t, r, b);
        // Each time the bounds change, the view jumps back to the closed position, so the menu
        // starts hidden.
        if(changed){
            this.scrollTo(menuWidth,0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        boolean allow = true;
        switch (event.getAction()){
            case  MotionEvent.ACTION_DOWN:
                LogUtil.d("menu", "onInterceptTouchEvent down " + this.getScrollX());
                downX = (int) event.getX();
                downY = (int) event.getY();

                if(velocityTracker == null){
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                
                // With the menu closed, a down within edgeWidth of the left edge is taken at once
                // so an edge swipe can open it.
                if(!isMenuOpen()){
                    //侧滑恢复关闭情况下非屏幕边缘点击都交给子控件处理
                    if(downX > edgeWidth){
                        if(this.interceptDisabled){
                            return false;
                        } else {
                            break;
                        }
                    } else {
                        return allow;
                    }
                } else {
                    //侧滑开启情况下，内容区域点击由侧滑菜单拦截
                    allow = downX > menuWidth;
                    return allow;
                }
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                int deltaX = currentX - downX;
                int deltaY = currentY - downY;
                if(!isMenuOpen()){
                    // A closed menu lets the scroll view decide only for a move that is not
                    // leftward beyond the slop and stays within twice the slop vertically;
                    // anything else stays with the children.
                    if(deltaX >= -touchSlop && !this.interceptDisabled && Math.abs(deltaY) <= touchSlop * 2){
                        break;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            case MotionEvent.ACTION_UP:
                LogUtil.d("menu", "onInterceptTouchEvent up " + this.getScrollX());
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean allow = true;
        switch (event.getAction()){
            // No break here: DOWN falls through so the down event is also fed to the velocity
            // tracker.
            case  MotionEvent.ACTION_DOWN:
                int currentX = (int) event.getX();
                if(isMenuOpen() && currentX > menuWidth){
                    contentTouched = true;
                }
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_UP:

                // A tap on the content strip while open just closes the menu and consumes the
                // release.
                if(contentTouched){
                    closeMenu();
                    contentTouched = false;
                    return allow;
                }

                // Units of 1000 give pixels per second; a positive x velocity means the finger
                // moved right, which opens the menu.
                velocityTracker.computeCurrentVelocity(1000);
                int xVelocity = (int) velocityTracker.getXVelocity();
                if(xVelocity > minFlingVelocity){
                    openMenu();
                } else if (xVelocity < -minFlingVelocity){
                    closeMenu();
                } else {
                    releaseMenu();
                }
                // UP is consumed here, so the scroll view's own fling handling never runs and the
                // menu always settles at one of the two ends.
                return allow;
        }
        return super.onTouchEvent(event);
    }

    public void openMenu(){
        LogUtil.d("menu", "openMenu");
        this.smoothScrollTo(0,0);
        // The flag is set right away, while the smooth scroll is still running.
        menuOpen = true;
    }

    public void closeMenu(){
        LogUtil.d("menu", "closeMenu");
        this.smoothScrollTo(menuWidth, 0);
        menuOpen = false;
    }

    public boolean isMenuOpen(){
        return menuOpen;
    }

    private void releaseMenu(){
        LogUtil.d("menu", "releaseMenu");
        // Snaps closed when under a quarter of the menu is showing; with menuWidth 800 and scrollX
        // 650, 150 is below 200, so it closes.
        if(scrollRemain < menuWidth / 4){
            this.scrollTo(menuWidth,0);
            menuOpen = false;
        } else {
            this.scrollTo(0,0);
            menuOpen = true;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        LogUtil.d("menu", "scrollTo " + x);
        super.scrollTo(x, y);
    }

    @Override
    public void scrollBy(int x, int y) {
        LogUtil.d("menu", "scrollBy " + x);
        super.scrollBy(x, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The offset given to the superclass is l*l/menuWidth, not l itself.
        super.onScrollChanged(l * l /menuWidth, t, oldl, oldt);

        float percentage = l * 1.0f / menuWidth;
        // Translating the menu by the same amount as the scroll keeps it fixed on screen; drawn
        // before the content, it stays under the content as the content slides over it.
        ViewHelper.setTranslationX(this.menuView, percentage * menuWidth);

        scrollRemain = menuWidth - l;

        // Inside the middle zone menuOpen keeps its last value; only ends within edgeWidth flip
        // it.
        if(l >= menuWidth - edgeWidth){
            menuOpen = false;
        } else if(l <= edgeWidth){
            menuOpen = true;
        }
    }

    public int getMenuWidth(){
        return this.menuWidth;
    }
}
