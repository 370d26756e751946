/*
 * The bar of like, collect and comment buttons on a video list detail page, with a share method
 * that the owner calls. Each click handler first records analytics events. It then does nothing
 * while no presenter is set, sends a logged-out user to the login screen, and acts only when
 * presenter.checkCanPlay() is true. Like and collect update the screen at once and pass the new
 * value to the presenter; comment calls CommentActivity.start with getYingdanId(). clickLike and
 * clickCollect replay those same handlers, and setLikeState and setCollectState sync the display
 * from data without calling the presenter.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.videolist.CommentActivity;
import com.obbetia.skyclientcenter.videolist.VideoListPresenter;
import com.obbetia.torberel.view.LikeBtnView;
import com.obbetia.torberel.view.ShareDialog;

/**
 * 片单详情页-点赞、收藏、评论、分享按钮布局
 */
public class VideoListButtonsView extends FrameLayout {
	private VideoListPresenter presenter;		//控制点赞收藏分享状态的
	private SkyUserDomain userDomain;
	private Context context;

	private LinearLayout commentLayout;
	private LinearLayout likeLayout;
	private LinearLayout collectLayout;
	private View rootView;
	
	//点赞使用view
	private LikeBtnView likeButton;
	//收藏使用view
	private ImageView collectButton;
	/**
	 * Mirrors the collect icon. Only setCollectState and the collect click write it, and the click
	 * flips it after telling the presenter.
	 */
	private boolean collected = false;	//是否已收藏
	/**
	 * Request code shared by the three login redirects; the "action" extra is what tells them
	 * apart.
	 */
	private int loginRequestCode = 1999;
	//分享使用view
	private ShareDialog shareDialog = null;

	public VideoListButtonsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoListButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoListButtonsView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		userDomain = SkyUserDomain.getInstance(this.context);
		rootView = LayoutInflater.from(this.context).inflate(R.layout.view_videolist_buttons, this);
		// Built once with display mode 1 and reused by every share() call.
		shareDialog = new ShareDialog(this.context, R.style.share_dialog_style);
		shareDialog.setDisplayMode(1);

		commentLayout = (LinearLayout) rootView.findViewById(R.id.bottom_comment);
		likeLayout = (LinearLayout) rootView.findViewById(R.id.bottom_like);
		collectLayout = (LinearLayout) rootView.findViewById(R.id.bottom_collect);
		likeButton = (LikeBtnView) rootView.findViewById(R.id.btnLike);
		collectButton = (ImageView) rootView.findViewById(R.id.btnCollect);

		likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//友盟统计，点赞
				ClickAgent.onEvent(UMEventId.click_like);
				ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail, "喜欢");
				
				// The analytics calls above run before this check, so they are recorded even when
				// the click does nothing else.
				if (presenter != null) {
					if(!userDomain.getIsLogin()){			//如果未登录
						Intent intent = new Intent(context,UserLogin.class);
						intent.putExtra("action", "like");
						((Activity)context).startActivityForResult(intent, loginRequestCode);
						ToastUtil.showToast(context, "请先登录");
						return ;
					}
					
					if (presenter.checkCanPlay()) {
						// The current value is read from likeButton itself, not from a field.
						// Example: liked is true, so the unlike animation plays and
						// setLiked(false) is sent.
						boolean liked = likeButton.isLiked();
						if (liked) {
							likeButton.playUnlikeAnimation();
						} else {
							likeButton.playLikeAnimation();
						}
						
						presenter.setLiked(!liked);
						
						//友盟统计-用户点赞
						ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_"+SkyUserDomain.getUserId());
					}
				}
			}
		});

		collectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//友盟统计，收藏
				ClickAgent.onEvent(UMEventId.click_collect);
				ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail, "收藏");
				
				if (presenter != null) {
					if(!userDomain.getIsLogin()){			//如果未登录
						Intent intent = new Intent(context,UserLogin.class);
						intent.putExtra("action", "collect");
						((Activity)context).startActivityForResult(intent, loginRequestCode);
						ToastUtil.showToast(context, "请先登录");
						return ;
					}
					if (presenter.checkCanPlay()) {
						// The icon is switched before the flag flips. Example: collected is false,
						// so videolist_collect is shown, setCollected(true) is sent and collected
						// becomes true, which is the same icon setCollectState(true) picks.
						if (collected) {
							collectButton.setBackgroundResource(R.drawable.videolist_collect_up);
							playScaleAnimation();
						}else {
							collectButton.setBackgroundResource(R.drawable.videolist_collect);
							playScaleAnimation();
						}

						presenter.setCollected(!collected);
						collected = !collected;
						//友盟统计-用户收藏
						ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_"+userDomain.user_id);
					}
				}
			}
		});

		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//友盟统计，评论
				ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail, "评论");
				ClickAgent.onEvent(UMEventId.click_videolist_comment);
				if (presenter != null) {
					if(!userDomain.getIsLogin()){			//如果未登录
						ToastUtil.showToast(context, "请先登录");
						Intent intent = new Intent(context,UserLogin.class);
						intent.putExtra("action", "comment");
						((Activity)context).startActivityForResult(intent, loginRequestCode);
						return ;
					}
					
					if (presenter.checkCanPlay()) {
						CommentActivity.start(context, presenter.getYingdanId(),0,"");
					}
				}
			}
		});
	}
	
	/**
	 * 播放缩放动画
	 */
	private void playScaleAnimation(){
		// Both axes run the keyframes 1.0, 1.2, 1.0, 0.8, 1.0 together over 300 ms, so the button
		// ends at its normal size.
		ObjectAnimator o1 = ObjectAnimator.ofFloat(collectButton, "scaleX", new float[]{1.0f, 1.2f,1.0f,0.8f,1.0f});
		ObjectAnimator o2 = ObjectAnimator.ofFloat(collectButton, "scaleY", new float[]{1.0f, 1.2f,1.0f,0.8f,1.0f});
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(o1).with(o2);
		animSet.setDuration(300);
		animSet.start();
	}

	public void setPresenter(VideoListPresenter presenter) {
		this.presenter = presenter;
	}
	
	/**
	 * Only the display changes; the presenter is not told, unlike with a click.
	 */
	public void setLikeState(boolean liked) {
		likeButton.setLike(liked);
	}
	
	public void setCollectState(boolean checked) {
		this.collected = checked;
		if (checked) {
			collectButton.setBackgroundResource(R.drawable.videolist_collect);
		}else {
			collectButton.setBackgroundResource(R.drawable.videolist_collect_up);
		}
	}

	/**
	 * 点赞
	 */
	public void clickLike() {
		// performClick runs the same listener, analytics and login check included, so a call here
		// acts like a tap.
		likeLayout.performClick();
	}

	/**
	 * 收藏
	 */
	public void clickCollect() {
		collectLayout.performClick();
	}

	/**
	 * 分享
	 */
	public void share() {
		// setPresenter must have been called first: here presenter is used with no null check and
		// no login check.
		if (presenter.checkCanPlay()) {
			// The share link is a fixed page address with yingdanId appended as its query, for
			// example "yingdanId=42" for id 42.
			String encUrlParams = "yingdanId="+(presenter.getYingdanId());
			shareDialog.setShareContent(presenter.getListName(), presenter.getDescription(), "http://videoshare.example/app/share/movies.html?" + encUrlParams);
			shareDialog.setImageUrl(presenter.getPostUrl());
			shareDialog.show();

			//友盟统计，分享
			ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail, "分享");
			//友盟统计-用户分享
			ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_"+userDomain.user_id);
		}
	}
}
