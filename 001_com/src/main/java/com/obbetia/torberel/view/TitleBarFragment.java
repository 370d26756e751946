/*
 * Base fragment that inflates a shell layout holding a title bar, back button, loading view and
 * no-data tips, into which subclasses inflate their own content. onCreateView inflates the shell,
 * wires the title bar in init, then calls the abstract onCreateView(View) for the subclass. Each
 * onResume posts onRequestData after 500 ms, passing true only the first time. Navigation goes
 * through the shared NavigateCenter, which keeps its own fragment stack next to the
 * FragmentManager back stack and blocks further navigateTo calls for 600 ms after each one.
 * onStart and onStop report this fragment to a host activity that implements BackHandledInterface.
 */
package com.obbetia.torberel.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TitleBarFragment extends BaseFragment {
	private View vContent;
	private View titleBar;
	private TextView tvTitle;
	private View vRightBtn;
	private TextView rightText = null;
	private View vBack;
	private View vLoading;
	private View vNoDataTips;
	private ImageView imgNoDataTips;
	private FragmentManager fragmentManager;
	
	private String sTitle = "";
	/**
	 * Set to false after the first posted request, so every later resume passes false.
	 */
	private boolean isFirstTimeLoadData = true;
	/** 右边按钮类型 **/
	RightViewType rightButtonType = RightViewType.IMAGEVIEW;
	
	protected BackHandledInterface mBackHandledInterface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept only if it implements BackHandledInterface; otherwise the field
		// stays null and onStart and onStop skip it.
		if (!(getActivity() instanceof BackHandledInterface)) {
		} else {
			this.mBackHandledInterface = (BackHandledInterface) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// mContext and mView are inherited fields; mView must be set here before init and
		// findViewById can use it.
		mContext = getActivity();
		
		mView = inflater.inflate(R.layout.fragment_with_titlebar, container, false);
		
		// init runs before the subclass hook, so the title bar fields are ready when subclasses
		// call setTitle and similar helpers.
		init();
		
		onCreateView(mView);
		
		return mView;
	}

	private void init(){
		titleBar = mView.findViewById(R.id.layoutTitle);
		tvTitle = (TextView) mView.findViewById(R.id.titlebar_middle_text);
		vBack = mView.findViewById(R.id.vBack);
		vRightBtn = mView.findViewById(R.id.titlebar_right);
		rightText = (TextView) mView.findViewById(R.id.titlebar_right_textview);
		
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		tvTitle.setText(sTitle);
		
		vLoading = mView.findViewById(R.id.vLoading);
		vNoDataTips = mView.findViewById(R.id.vNoDataTips);
		imgNoDataTips = (ImageView) mView.findViewById(R.id.imgNoDataTips);
		
		((ExitDetectView)mView).setFragment(this);
	}
	
	/**
	 * Called after the shell is inflated and init has run, so setContentView and the title bar
	 * helpers work inside it.
	 */
	abstract protected void onCreateView(View v);
	
	@Override
	public void onResume() {
		super.onResume();
		// The delay is posted to mView; if the fragment resumes twice within 500 ms, two requests
		// are queued.
		mView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onRequestData(isFirstTimeLoadData);
				isFirstTimeLoadData = false;
			}
		}, 500);
		
	}
	
	protected void onRequestData(boolean isFirstTimeLoadData){
		
	}
	
	/**
	 * 面板里面的控件的获取，请使用此方法
	 */
	public View findViewById(int id){
		// Returns null before onCreateView sets mView, and searches only inside this fragment's
		// own view.
		return mView == null ? null : mView.findViewById(id);
	}

    @Override
    public void onStart() {
        super.onStart();
        // onStart registers this fragment and onStop clears it, so the activity holds it only
        // while it is started.
        if(mBackHandledInterface != null)
        	mBackHandledInterface.setSelectedFragment(this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	if(mBackHandledInterface != null)
    		mBackHandledInterface.setSelectedFragment(null);
    }
	
	//供Activity处理返回键
	public interface BackHandledInterface{
		public abstract void setSelectedFragment(TitleBarFragment backHandledFragment);
	}
	
	public abstract boolean onBackPress();
	
	
	protected void setContentView(int num){
		FrameLayout layout = (FrameLayout) mView.findViewById(R.id.layoutContent);
		// With a non-null root, View.inflate attaches the new content to layoutContent and returns
		// that root, so vContent is layoutContent itself.
		vContent = View.inflate(getActivity(), num, layout);
	}
	
	protected void hideTitleBar(){
		titleBar.setVisibility(View.GONE);
	}
	protected void setTitle(String title){
		tvTitle.setText(title);
	}
	
	protected void setTitle(int res){
		tvTitle.setText(getResources().getString(res));
	}
	
	public enum RightViewType {
		IMAGEVIEW,
		TEXTVIEW
	}
	
	protected void setTBRightViewType(RightViewType type) {
		rightButtonType = type;
		// Each branch shows one right-side view and hides the other, so only one is visible at a
		// time.
		switch (rightButtonType) {
		case IMAGEVIEW:
			mView.findViewById(R.id.titlebar_right).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.titlebar_right_textview).setVisibility(View.GONE);
			break;
		case TEXTVIEW:
			mView.findViewById(R.id.titlebar_right).setVisibility(View.GONE);
			mView.findViewById(R.id.titlebar_right_textview).setVisibility(View.VISIBLE);
			break;
		}
		
	}
	
	protected void setRightTextView(String text) {
		// The type is switched first so the text view is visible before its text is set.
		setTBRightViewType(RightViewType.TEXTVIEW);
		if (rightText != null) {
			rightText.setText(text);
		}
	}
	/**
	 * 获取标题栏高度
	 */
	protected int getTitleBarHeight(){
		int height = 0;
		if(titleBar!=null){
			// getMeasuredHeight is 0 until the title bar has been measured; 0 is also returned
			// before init has run.
			height = titleBar.getMeasuredHeight();
		}
		return height;
	}
	
	protected View getTBMiddleText(){
		return mView.findViewById(R.id.titlebar_middle_text);
	}
	
	protected View getTBLeftItem(){
		return mView.findViewById(R.id.titlebar_left);
	}
	
	protected View getTBRightItem(){
		// Picks whichever right-side view matches the last type set, so callers get the view that
		// is currently shown.
		return rightButtonType == RightViewType.IMAGEVIEW ? mView.findViewById(R.id.titlebar_right) : mView.findViewById(R.id.titlebar_right_textview);
	}
	
	/**  以下控制中间正在加载的 **/
	public void showLoading(){
		vLoading.setVisibility(View.VISIBLE);
	}
	public void hideLoading(){
		vLoading.setVisibility(View.GONE);
	}
	
	public void showNoDataTips(){
		vNoDataTips.setVisibility(View.VISIBLE);
	}
	public void hideNoDataTips(){
		vNoDataTips.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化没数据的提示图片
	 * @param resId　没数据的图片
	 */
	public void initNoDataTipsImage(int resId){
		imgNoDataTips.setImageResource(resId);
	}
	
	/**
	 * 跳转 入口界面跳转和弹出框 都调用此方法
	 */
	public void enter(FragmentManager fragmentManager,int containerViewId){
		// The manager is stored so exit can later call goBack with it; exit does nothing on a
		// fragment that was never entered or replaced.
		this.fragmentManager = fragmentManager;
		NavigateCenter.getInstance().navigateTo(fragmentManager, containerViewId,this);
	}
	
	/**
	 * 返回上一级界面或者弹出框消失
	 */
	public void exit(){
		if(fragmentManager!=null){
			NavigateCenter.getInstance().goBack(fragmentManager);
		}
	}
	
	/**
	 * 只是替换视图 不会把替换掉的视图add到backstack中去
	 */
	public void replace(FragmentManager fragmentManager,int containViewId){
		this.fragmentManager = fragmentManager;
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		// Unlike enter, this adds no back-stack entry and leaves NavigateCenter's stack unchanged.
		transaction.replace(containViewId, this);
		transaction.commit();
	}
	
	/**
	 * 界面跳转规则
	 * 入口页（用户打开app首先看到的，也默认换到该页面）进入二级页面
	 * 二级页面再进入三级界面
	 *
	 */
	public static class NavigateCenter{
		private static NavigateCenter instance = new NavigateCenter();
		Fragment currentFragment;//当前界面
		Stack<Fragment> fragmentStack = new Stack<Fragment>();
		boolean canNavigate = true;//是否可以跳转
		/**
		 * The unlock task that resets canNavigate runs on this Timer's background thread.
		 */
		Timer navTimer = new Timer();
		
		
		NavigateCenter(){
			
		}
		
		public static NavigateCenter getInstance(){
			if(instance==null){
				instance = new NavigateCenter();
			}
			return instance;
		}
		
		/**
		 * 分离当前视图，重新显示另一个视图，清空stack
		 */
		public void showFragment(FragmentManager fragmentManager,int containViewId,Fragment fragment){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(containViewId, fragment);
			transaction.commit();
			// Clearing the stack makes this fragment the only entry, and currentFragment marks it
			// as the root where goBack stops.
			fragmentStack.clear();
			fragmentStack.push(fragment);
			currentFragment = fragment;
		}
		
		/**
		 * 到达下一级界面，额外定义了动画效果和限制跳转
		 */
		public void navigateTo(FragmentManager fragmentManager,int containViewId,TitleBarFragment fragment){
			//界面跳转中不能跳转
			if(canNavigate){
				Fragment lastFragment=null;
				try{
					// peek on an empty Stack throws EmptyStackException, which is caught so
					// lastFragment stays null.
					lastFragment = fragmentStack.peek();
				}catch(Exception e){}
				
				//离开当前界面
				if(lastFragment!=null){
					//两个步骤：1.隐藏当前界面  2.加入新的界面
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					// The old fragment is hidden in its own transaction, outside the back stack,
					// and the new one is added in a back-stacked one; popping therefore removes
					// only the new fragment, so goBack must show the old one itself.
					transaction.setCustomAnimations(R.anim.fragment_left_in,R.anim.fragment_left_out);
					transaction.hide(lastFragment).commit();
					
					FragmentTransaction transaction2 = fragmentManager.beginTransaction();
					// The four-argument setCustomAnimations, which also sets pop animations, is
					// used only from HONEYCOMB_MR2 on.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
						transaction2.setCustomAnimations(R.anim.fragment_right_in,R.anim.fragment_left_out,
								R.anim.fragment_left_in,R.anim.fragment_right_out);
					}
					transaction2.add(containViewId, fragment);
					transaction2.addToBackStack(null);
					transaction2.commit();
				}else{
					// With an empty stack, the fragment replaces the container content and no
					// back-stack entry is added.
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(containViewId, fragment);
					transaction.commit();
				}
				// Pushed in both branches, so the stack top is always the fragment navigated to
				// last.
				fragmentStack.push(fragment);
				canNavigate = false;
				// Example: a second navigateTo 300 ms after the first is silently dropped, while
				// one at 700 ms goes ahead.
				navTimer.schedule(new TimerTask(){
					@Override
					public void run() {
						canNavigate = true;
					}
				}, 600);
			}
		}
		
		/**
		 * 返回到上一级
		 */
		public void goBack(FragmentManager fragmentManager){
			if(canNavigate){
				// goBack returns early when there is no back-stack entry, when only one fragment
				// is on the stack, or when the top is the root set by showFragment.
				if(fragmentManager.getBackStackEntryCount()==0){//没有下一级的界面
					return;
				}
				if(fragmentStack.size()<=1){
					return;
				}
				if(fragmentStack.peek()==currentFragment){
					return;
				}
				// The pop reverses the add transaction; then the local stack is popped and its new
				// top, hidden by navigateTo, is shown again.
				fragmentManager.popBackStack();
				try{
					fragmentStack.pop();
					Fragment fragment = fragmentStack.peek();
					if(fragment!=null){
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.fragment_left_in,R.anim.fragment_left_out);
						transaction.show(fragment).commit();
					}
				}catch(Exception e){}
			}
		}
	}
}
