/*
 * A smaller follow toggle with the same state numbers as the larger button: 0 stranger, 1
 * following, 2 mutual, 3 and 4 pending. States 0 to 2 are drawn as background selectors, while 3
 * and 4 set the image layer, so the two layers change separately. onClick sends a follow or an
 * unfollow with no confirmation, clears the image at once, shows a success toast and broadcasts
 * "SERACH_USER_REFRESH" before any reply arrives. The shared response handler then sets the final
 * state from the reply or error. bind has to run first, because the requests use the ids it
 * stores.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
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
 * 关注小button(搜索用户那里使用)
 */
public class RelationshipLittleButton extends ImageView implements View.OnClickListener {
	private Context context;
	private TVPHttp httpClient;
	private SkyUserDomain userDomain;
	private int targetUserId;				//目标用户
	/**
	 * Set from bind and sent as loginUserId in both requests, while the header string is built
	 * from userDomain.user_id. The two can differ if bind got another id.
	 */
	private int userId;					//当前用户id
	private int state = 0;					//0陌生人；1关注2相互关注;3正在关注;4正在取消
	private int currentState = 0;			//当前的状态
	AnimationDrawable loadingAnimation;
	boolean alreadyFollowed = false;
	/**
	 * State shown before a pending unfollow. A failed unfollow restores mutual (2) or following (1)
	 * from it.
	 */
	private int stateBeforeUnfollow = 0;
	
	/**
	 * Request code for the login screen; here the login Intent carries no extra.
	 */
	int loginRequestCode = 1999;

	public RelationshipLittleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RelationshipLittleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RelationshipLittleButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		userDomain = SkyUserDomain.getInstance(this.context);
		httpClient = TVPHttp.create(responseHandler);
		
		setScaleType(ScaleType.CENTER_INSIDE);
		// The animation is started but not set as the image, so no image shows until state 3 or 4.
		loadingAnimation =(AnimationDrawable) getResources().getDrawable(R.anim.loading_3);
		loadingAnimation.start();		//加载使用的动画
		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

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
		// Before bind runs, userId and targetUserId are 0, and a click would send those zeros.
		this.userId = loginUserId;
		this.targetUserId = targetUserId;
		//判断是否自己
		if(loginUserId == targetUserId)	//如果是自己，则隐藏
			setVisibility(View.INVISIBLE);
		else
			setVisibility(View.VISIBLE);
		//判断是否关注过
		if(relationshipType == 1 || relationshipType ==2)
			alreadyFollowed = true;
		
		state = relationshipType;
		setState(state);
	}
	
	/**
	 * 更新显示状态
	 * @param state
	 */
	private void setState(int state){
		this.currentState = state;
		switch (state) {
		case 0:
			Drawable still = getResources().getDrawable(R.drawable.rela_add_selector);
			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
			// setBackgroundDrawable. The same check repeats for states 1 and 2.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				setBackground(still);
			else
				setBackgroundDrawable(still);
			break;
		case 1:
			Drawable already = getResources().getDrawable(R.drawable.rela_already_selector);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				setBackground(already);
			else
				setBackgroundDrawable(already);
			break;
		case 2:
			Drawable mutual = getResources().getDrawable(R.drawable.rela_mutual_selector);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				setBackground(mutual);
			else
				setBackgroundDrawable(mutual);
			break;
		case 3:
			// Only the image is set for 3 and 4, so the background of the previous state stays
			// behind the animation.
			setImageDrawable(loadingAnimation);
			break;
		case 4:
			setImageDrawable(loadingAnimation);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * A single handler serves both requests, and the tag tells them apart. If "result" is not 1,
	 * the button goes back to stranger.
	 */
	TVPHttpResponseHandler responseHandler = new TVPHttpResponseHandler(){

		@Override
		public void onTVPHttpResponse(TVPUrls tag, String string, Object obj) {
			if(TVPUrls.VIDEOLIST_FOLLOW.equals(tag)){
				
				int relation = 1;//默认我已关注
				// Example: {"result":1,"data":2} shows the mutual selector and sends
				// FOLLOW_RESULT. A body that is not JSON ends in the catch, shows following and
				// sends nothing. A data value other than 1 or 2 keeps the current background but
				// still sends the broadcast.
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
				// Any unfollow reply counts as success, and its body is not parsed.
				setState(0);
				SkyBroadcast.send(context, SkyBroadcast.SkyAction.UNFOLLOW_RESULT);
			}
		}

		@Override
		public void onTVPHttpError(TVPUrls tag, String error, String errorMsg) {
			// Errors are matched on currentState, not on tag. A failed follow (3) returns to
			// stranger with a toast, and a failed unfollow (4) restores the state saved in
			// stateBeforeUnfollow.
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
		// When logged out, context is cast to Activity and nothing is sent.
		if(!userDomain.getIsLogin()){
			ToastUtil.showToast(context, "请先登录");
			Intent intent = new Intent(context,UserLogin.class);
			((Activity)context).startActivityForResult(intent, loginRequestCode);
			return ;
		}
		
		switch (currentState) {
		case 0:		//否则，则进行请求
			// The header string uses userDomain.user_id and the access token, while the map sends
			// userId from bind.
			String access_token = userDomain.user_id + userDomain.access_token + targetUserId;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("loginUserId",userId);
			map.put("attentionUserId",targetUserId);
			httpClient.sendJsonWithHeader(TVPUrls.VIDEOLIST_FOLLOW, map, access_token, "");
			setState(3);	//设置状态为请求状态
			// Clearing the image right after setState(3) removes the loading animation, so only
			// the old background shows while the request is pending. currentState stays 3, and
			// clicks are ignored until the handler answers.
			setImageDrawable(null);
			// The toast and the refresh broadcast go out as soon as the request is sent. A later
			// failure shows only through the handler: a failure toast for a follow, a restored
			// state for an unfollow.
			Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
			context.sendBroadcast(new Intent("SERACH_USER_REFRESH"));
			break;
		case 1:
			//进行取消关注
			String sign = userDomain.user_id + userDomain.access_token + targetUserId;
			TVPHttpParams params = new TVPHttpParams();
			params.addPair("loginUserId", userId);
			params.addPair("attentionUserId", targetUserId);
			httpClient.sendWithHeader(TVPUrls.VIDEOLIST_UNFOLLOW, params, sign, "");
			
			stateBeforeUnfollow = currentState;
			setState(4);		//设置状态为正在取消
			setImageDrawable(null);
			Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
			context.sendBroadcast(new Intent("SERACH_USER_REFRESH"));
			break;
		case 2:
			// sign and params are the variables declared in case 1, because the whole switch is
			// one scope; here they are assigned anew.
			sign = userDomain.user_id + userDomain.access_token + targetUserId;
			params = new TVPHttpParams();
			params.addPair("loginUserId", userId);
			params.addPair("attentionUserId", targetUserId);
			httpClient.sendWithHeader(TVPUrls.VIDEOLIST_UNFOLLOW, params, sign, "");

			stateBeforeUnfollow = currentState;
			setState(4);
			setImageDrawable(null);
			Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
			context.sendBroadcast(new Intent("SERACH_USER_REFRESH"));
			break;
		default:
			break;
		}
	}
}
