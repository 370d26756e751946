/*
 * Follow or unfollow toggle for a message row. bindMessage attaches a NewMessBean and its list
 * position and shows the icon that matches the bean's attention flag. A tap hides the icon behind
 * a loading view and sends a follow or unfollow request based on that flag, together with a
 * mark-as-read request. The bean is passed along with the follow or unfollow request so the
 * response handler can update it. bindMessage has to run before any tap, because onClick reads
 * message.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.bean.NewMessBean;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class MessAttentBtn extends RelativeLayout implements View.OnClickListener, TVPHttpResponseHandler{
	private NewMessBean message;
	private SkyUserDomain userDomain;
	private TVPHttp http;
	private int position;
	private Context context;
	private ImageView attentIcon;
	private View loadingView;
	public MessAttentBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initData(context);
	}

	private void initData(Context context) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.attent_view, this);
		userDomain = SkyUserDomain.getInstance(context);
		http = TVPHttp.create(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		attentIcon = (ImageView) findViewById(R.id.mess_relation);
		loadingView = findViewById(R.id.attent_loading);
		attentIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mess_relation) {
			attentIcon.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			if (message.getAttentionFlag() == 0) { // 没有关注
				// The request tag is the user id, the access token and the target user's id
				// concatenated.
				String tag = userDomain.user_id + userDomain.access_token + message.getUserId();
				Map<String, Object> req_json = new HashMap<>();
				req_json.put("loginUserId", userDomain.user_id);
				req_json.put("attentionUserId", message.getUserId());
				// The bean is the last argument, and onTVPHttpResponse casts the returned object
				// back to NewMessBean.
				http.sendJsonWithHeader(TVPUrls.VIDEOLIST_FOLLOW, req_json, tag, message);
				// The read request is sent at the same time, regardless of whether the follow
				// succeeds.
				markAsRead(message, position);
			} else {
				String tag = userDomain.user_id + userDomain.access_token + message.getUserId();
				TVPHttpParams params = new TVPHttpParams();
				params.addPair("loginUserId", "" + userDomain.user_id);
				params.addPair("attentionUserId", message.getUserId());
				http.sendWithHeader(TVPUrls.VIDEOLIST_UNFOLLOW, params, tag, message);
				markAsRead(message, position);
			}

		}
	}

	public void bindMessage(NewMessBean message,int position) {
		this.message = message;
		this.position=position;
		loadingView.setVisibility(View.GONE);
		if (message.getAttentionFlag() == 0) { // 没有关注
			
			attentIcon.setImageResource(R.drawable.mess_add);
		} else {

			attentIcon.setImageResource(R.drawable.mess_eachother);

		}
	}

	private void markAsRead(NewMessBean message, int position) {

		String tag = userDomain.user_id + userDomain.access_token + message.getMessage_id() + "2";

		Map<String, Object> req_json = new HashMap<String, Object>();
		req_json.put("userId", userDomain.user_id);
		req_json.put("messageId", message.getMessage_id());
		req_json.put("contentType", 2);

		// The position goes along as the payload. MESS_ISREAD responses match neither branch of
		// onTVPHttpResponse, so they change nothing on screen.
		http.sendJsonWithHeader(TVPUrls.MESS_ISREAD, req_json, tag, position);
	}

	@Override
	public void onTVPHttpResponse(TVPUrls urls, String tag, Object obj) {
		if (urls == TVPUrls.VIDEOLIST_FOLLOW) {
			NewMessBean target = (NewMessBean) obj;
			// The flag is stored on the bean even if this row now shows another message, so the
			// bean is correct the next time it is bound.
			target.setAttentionFlag(1);
			// When rows are reused, this view may have been rebound to another bean while the
			// request was in flight. The icon is updated only if it still shows the bean that was
			// sent.
			if (target == message) {
				loadingView.setVisibility(View.GONE);
				attentIcon.setVisibility(View.VISIBLE);
				attentIcon.setImageResource(R.drawable.mess_eachother);
			}
			Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
			
			
		} else if (urls == TVPUrls.VIDEOLIST_UNFOLLOW) {

			NewMessBean target = (NewMessBean) obj;
			target.setAttentionFlag(0);
			if (target == message) {
				attentIcon.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				
				attentIcon.setImageResource(R.drawable.mess_add);
			}
			Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
			
		}

	}

	@Override
	public void onTVPHttpError(TVPUrls urls, String tag, String errinfo) {
		// On failure the attention flag and the icon image are left as they were; only the icon is
		// made visible again and the loading view hidden.
		if (urls == TVPUrls.VIDEOLIST_FOLLOW) {
			Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
			attentIcon.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		} else if (urls == TVPUrls.VIDEOLIST_UNFOLLOW) {
			Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
			attentIcon.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}

	}

}
