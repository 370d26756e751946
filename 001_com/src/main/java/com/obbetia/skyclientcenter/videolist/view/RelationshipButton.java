/*
 * Shows the follow relation between the logged-in user and one target user as an image button, and
 * lets the user change it. bind stores the target and shows state 0 (stranger), 1 (following) or 2
 * (mutual). onClick then sends a follow request, or an unfollow request once the user confirms it
 * in a dialog, and switches to the loading animation (state 3 or 4). The response handler created
 * in init receives both replies, tells them apart by tag, sets the final state and sends a
 * broadcast. The click path and the handler share currentState, so a click while a request is
 * pending (3 or 4) does nothing.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.SkyBroadcast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关注button
 */
public class RelationshipButton extends ImageView implements View.OnClickListener {
	private Context context;
	private TVPHttp httpClient;
	private SkyUserDomain userDomain;
	private int targetUserId;				//目标用户
	/**
	 * Holds the relationshipType last passed to bind. Later transitions change only currentState,
	 * so this keeps the bound value.
	 */
	private int state = 0;					//0陌生人1关注2相互关注3正在关注4正在取消
	private int currentState = 0;			//当前的状态
	AnimationDrawable loadingAnimation;
	/**
	 * Set to true by bind for types 1 and 2 and never set back to false in this class. It is not
	 * read in this class.
	 */
	boolean alreadyFollowed = false;
	
	/**
	 * State shown before a pending unfollow. A failed unfollow uses it to choose between restoring
	 * mutual (2) and following (1).
	 */
	private int stateBeforeUnfollow = 0;
	
	/**
	 * Request code for the login screen started from onClick, so the result returns to the hosting
	 * Activity's onActivityResult.
	 */
	private int loginRequestCode = 1999;

	public RelationshipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RelationshipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RelationshipButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		userDomain = SkyUserDomain.getInstance(this.context);
		// Java runs field initializers before the constructor body calls init, so responseHandler
		// is already built here.
		httpClient = TVPHttp.create(responseHandler);
		
		setScaleType(ScaleType.CENTER_INSIDE);
		
		// The animation is started once and reused for both pending states. Until bind is called,
		// the button shows it.
		loadingAnimation =(AnimationDrawable) getResources().getDrawable(R.anim.loading_3);
		loadingAnimation.start();		//加载使用的动画
		setImageDrawable(loadingAnimation);
		
		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// With wrap_content or no size limit, the button takes a fixed 65 x 27 dp whatever its
		// image is, while an exact size from the parent is kept. Example: an AT_MOST spec of 300
		// px gives a width of dpToPx(65), not 300.
		if (widthMode == MeasureSpec.AT_MOST ||
				widthMode == MeasureSpec.UNSPECIFIED)
			w = CommonUtil.dpToPx(context, 65);
		if (heightMode == MeasureSpec.AT_MOST ||
				heightMode == MeasureSpec.UNSPECIFIED)
			h = CommonUtil.dpToPx(context, 27);

		setMeasuredDimension(w, h);
	}

	
	/**
	 * 绑定数据更新UI
	 * @param loginUserId
	 * @param targetUserId
	 * @param relationshipType
	 */
	public void bind(int loginUserId,int targetUserId, int relationshipType) {
		this.targetUserId = targetUserId;
		//判断是否自己
		if(loginUserId == targetUserId)	//如果是自己，则隐藏
			setVisibility(View.INVISIBLE);
		else
			setVisibility(View.VISIBLE);
		//判断是否关注过
		if(relationshipType == 1 || relationshipType ==2)
			alreadyFollowed = true;
		
		// The type goes straight to setState, so a value such as 5 keeps the old image but still
		// becomes currentState, and every later click then falls to the default branch.
		state = relationshipType;
		setState(state);
	}
	
	/**
	 * 更新显示状态
	 * @param state
	 */
	private void setState(int state){
		// currentState is set before the switch, even for unknown values.
		this.currentState = state;
		switch (state) {
		case 0:
			this.setImageResource(R.drawable.friend_follow);
			break;
		case 1:
			this.setImageResource(R.drawable.friend_follow_yes);
			break;
		case 2:
			this.setImageResource(R.drawable.friend_follow_together);
			break;
		case 3:
			setImageDrawable(loadingAnimation);
			break;
		case 4:
			setImageDrawable(loadingAnimation);
			break;
		default:
			break;
		}
	}
	
	
	TVPHttpResponseHandler responseHandler = new TVPHttpResponseHandler(){

		@Override
		public void onTVPHttpResponse(TVPUrls tag, String string, Object obj) {
			if(TVPUrls.VIDEOLIST_FOLLOW.equals(tag)){
				// If "result" is not 1, the button goes back to stranger and nothing is sent. A
				// data value other than 1 or 2 changes no image, but the broadcast is still sent.
				int relation = 1;//默认我已关注
				// Example: {"result":1,"data":2} shows mutual and sends FOLLOW_RESULT. A body that
				// is not JSON, or that lacks either key, ends in the catch, shows following (1)
				// and sends no broadcast.
				try {
					JSONObject json = new JSONObject(string);
					int resultCode = json.getInt("result");
					if(resultCode==1){
						relation = json.getInt("data");
					}else{
						setState(0);
						ToastUtil.showToast(context, "关注失败");
						return;
					}
				} catch (Exception e) {
					setState(1);
					return;
				}

				switch (relation) {
				case 1:			//我已关注
					setState(1);
					break;
				case 2:			//相互关注
					setState(2);
					break;
				}
				SkyBroadcast.send(context, SkyBroadcast.SkyAction.FOLLOW_RESULT);
			}else if(TVPUrls.VIDEOLIST_UNFOLLOW.equals(tag)){
				// Any reply to an unfollow counts as success; its body is not read.
				setState(0);
				SkyBroadcast.send(context, SkyBroadcast.SkyAction.UNFOLLOW_RESULT);
			}
		}

		@Override
		public void onTVPHttpError(TVPUrls tag, String error, String errorMsg) {
			// Errors are routed by currentState, not by tag: 3 means a follow was pending and 4 an
			// unfollow. In any other state the error is ignored.
			switch (currentState) {
			case 3:	//点击关注时进行的显示状态
				setState(0);
				ToastUtil.showToast(context, "关注失败");
				break;
			case 4:	//点击取消时进行的显示状态
				if(stateBeforeUnfollow == 2)
					setState(2);
				else
					setState(1);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// When logged out, context is cast to Activity, so this view must be created with an
		// Activity context. No request is sent in this case.
		if(!userDomain.getIsLogin()){
			ToastUtil.showToast(context, "请先登录");
			Intent intent = new Intent(context,UserLogin.class);
			intent.putExtra("action", "follow");
			((Activity)context).startActivityForResult(intent, loginRequestCode);
			return ;
		}
		
		switch (currentState) {
		case 0:		//否则，则进行请求
			// The third argument is the user id, the access token and the target id joined as one
			// string, rebuilt for each request.
			String access_token = userDomain.user_id + userDomain.access_token + targetUserId;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("loginUserId",userDomain.user_id);
			params.put("attentionUserId",targetUserId);
			httpClient.sendJsonWithHeader(TVPUrls.VIDEOLIST_FOLLOW, params, access_token, "");
			// State 3 shows the loading animation and sends further clicks to the default branch
			// until the response or error handler sets a final state.
			setState(3);	//设置状态为请求状态
			//友盟统计-用户关注
			ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_"+userDomain.user_id);
			break;
		case 1:
		case 2:
			//进行取消关注
			ItemListDialog itemListDialog = new ItemListDialog(context);
			itemListDialog.addDefaultItem("取消关注");
			itemListDialog.populateItems();
			itemListDialog.setOnItemClickListener(new ItemListDialog.OnItemClickListener(){
				@Override
				public void onItemClick(Dialog dialog, String result) {
					if("取消关注".equals(result)){
						dialog.dismiss();
						String sign = userDomain.user_id + userDomain.access_token + targetUserId;
						TVPHttpParams params = new TVPHttpParams();
						params.addPair("loginUserId", userDomain.user_id);
						params.addPair("attentionUserId", targetUserId);
						httpClient.sendWithHeader(TVPUrls.VIDEOLIST_UNFOLLOW, params, sign, "");
						
						// This must be recorded before setState(4) overwrites currentState,
						// because the error handler needs it to restore 1 or 2.
						stateBeforeUnfollow = currentState;
						setState(4);		//设置状态为正在取消
					}
				}
			});
			itemListDialog.show();
			
			break;
		default:
			break;
		}
	}
}
