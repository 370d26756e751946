package com.obbetia.skyclientcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * APP消息列表
 */
public class MessActivity extends NewMobileActivity implements View.OnClickListener, TVPHttpResponseHandler{
	
	private Context context;
	private TVPHttp http;
	private RelativeLayout sysMessLayout,commentLayout,attentionLayout,likeLayout;
	private TextView sysMessNum,commentNum,attentionNum,likeNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.message_layout);
		context=this;
		http=TVPHttp.create(this);
		initViews();
		requestMessNumber();
	}
	
	private void initViews()
	{
		ImageView leftBtn = ((ImageView)getTBLeftItem());
		leftBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				onBackPressed();
			}});
		
		getTBRightItem().setVisibility(View.GONE);
		((TextView)getTBMiddleText()).setText(R.string.home_mess);
		
		sysMessLayout = (RelativeLayout)findViewById(R.id.rl_sysmess);
		commentLayout = (RelativeLayout)findViewById(R.id.rl_comment);
		attentionLayout = (RelativeLayout)findViewById(R.id.rl_attention);
		likeLayout = (RelativeLayout)findViewById(R.id.rl_like);
		sysMessNum = (TextView)findViewById(R.id.sys_mess_num);
		commentNum = (TextView)findViewById(R.id.comment_num);
		attentionNum = (TextView)findViewById(R.id.attention_num);
		likeNum = (TextView)findViewById(R.id.like_num);
		
		sysMessLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
	}
	
	private void requestMessNumber()
	{
		TVPHttpParams params=new TVPHttpParams(new BasicNameValuePair("userId", ""+SkyUserDomain.getInstance(context).user_id));
		http.sendWithParams(TVPUrls.MESS_NUMBER,params);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(http!=null)
		{
			http.destroy();
		}
	}

	@Override
	public void onTVPHttpResponse(TVPUrls url, String result, Object extra) {
		if(url==TVPUrls.MESS_NUMBER)
		{
			parseMessNumber(result);
		}
	}

	@Override
	public void onTVPHttpError(TVPUrls url, String result, String errorMsg) {
		
	}
	
	private void parseMessNumber(String result)
	{
		try {
			JSONObject obj=new JSONObject(result);
			obj=obj.getJSONObject("data");
			
			int sys=obj.getInt("sys");
			int comment=obj.getInt("comment");
			int attention=obj.getInt("attention");
			int like=obj.getInt("like");
			
			if(sys==0)
			{
				sysMessNum.setVisibility(View.GONE);
			}else
			{
				sysMessNum.setVisibility(View.VISIBLE);
				showBadge(sys,sysMessNum);
			}
			
			if(comment==0)
			{
				commentNum.setVisibility(View.GONE);
			}else
			{
				commentNum.setVisibility(View.VISIBLE);
				showBadge(comment,commentNum);
			}
			
			if(attention==0)
			{
				attentionNum.setVisibility(View.GONE);
			}else
			{
				attentionNum.setVisibility(View.VISIBLE);
				showBadge(attention,attentionNum);
			}
			
			if(like==0)
			{
				likeNum.setVisibility(View.GONE);
			}else
			{
				likeNum.setVisibility(View.VISIBLE);
				showBadge(like,likeNum);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showBadge(int number,TextView badge)
	{
		if(number<10)
		{
			badge.setBackgroundResource(R.drawable.mess_noread);
			badge.setText(""+number);
		}else
		if(number>=10&&number<100)
		{		
			badge.setBackgroundResource(R.drawable.mess_noread_10);
			badge.setText(""+number);
		}else
		{
			badge.setBackgroundResource(R.drawable.mess_noread_100);
			badge.setText("99+");
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.rl_sysmess:
				openCategory("MESS_SYSTEM");
				sysMessNum.setVisibility(View.GONE);
				break;
			case R.id.rl_comment:
				openCategory("MESS_COMMENT");
				commentNum.setVisibility(View.GONE);
				break;
			case R.id.rl_attention:
				openCategory("MESS_ATTENT");
				attentionNum.setVisibility(View.GONE);
				break;
			case R.id.rl_like:
				openCategory("MESS_LIKE");
				likeNum.setVisibility(View.GONE);
				break;
		}
	}
	
	private void openCategory(String msgType)
	{
		Intent intent=new Intent(context,MessCategaryActivity.class);
		intent.putExtra("type", msgType);
		startActivity(intent);
	}
}
