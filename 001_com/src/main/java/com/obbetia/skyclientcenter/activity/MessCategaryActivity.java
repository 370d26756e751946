package com.obbetia.skyclientcenter.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.home.adapter.MessCommonAdapter;
import com.obbetia.skyclientcenter.home.bean.NewMessBean;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.CommentActivity;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.SkyPullListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 消息列表界面：系统消息、评论、赞，关注
 */
public class MessCategaryActivity extends NewMobileActivity implements TVPHttpResponseHandler,SkyPullListview.SkyPullListener{

	private View loadingView;
	private TextView emptyView;
	private Context context;
	private SkyUserDomain userDomain;
	private SharedPreferences prefs;
	private SkyPullListview listView;
	private List<NewMessBean> messages;
	private MessCommonAdapter adapter;
	private int pageNumber = 0;
	private MessType messType=MessType.SYSTEM;
	private int categoryId;
	TVPHttp http;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.fragment_syslist);
		this.context=this;
		http=TVPHttp.create(this);
		userDomain = SkyUserDomain.getInstance(context);
		prefs = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
		
		parseIntent();
		initViews();
		loadCachedMessages();
		requestList(true);
	}
	
	private void parseIntent()
	{
		String type=getIntent().getStringExtra("type");
		if("MESS_SYSTEM".equals(type))
		{
			messType = MessType.SYSTEM;
			categoryId=5;
		}else
		if("MESS_COMMENT".equals(type))
		{
			messType = MessType.COMMENT;
			categoryId=1;
		}else
		if("MESS_ATTENT".equals(type))
		{
			messType = MessType.ATTENT;
			categoryId=2;
		}else
		{
			messType = MessType.LIKE;
			categoryId=3;
		}
	}
	
	private void loadCachedMessages()
	{
		if (messages.size() <= 0&&userDomain.user_id>0) {
			List<NewMessBean> cacheMessages =parseMessages(readCache());
			messages.addAll(cacheMessages);

			if (messages.size() > 0) {
				adapter.notifyDataSetChanged();
				loadingView.setVisibility(View.GONE);
			}
		}
	}
	
	private String readCache(){
        String result="";
		switch (messType){
			case SYSTEM:
				result=prefs.getString("MESSAGE_SYS_CACHE", "");
				break;
			case COMMENT:
				result=prefs.getString("MESSAGE_COMMENT_CACHE", "");
				break;
			case ATTENT:
				result=prefs.getString("MESSAGE_ATTENT_CACHE", "");
				break;
			case LIKE:
				result=prefs.getString("MESSAGE_LIKE_CACHE", "");
				break;
		}
		
		return result;
	}
	
	/**
	 * 清除消息cache
	 */
	public static void clearCache(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
		prefs.edit().putString("MESSAGE_SYS_CACHE", "").commit();
		prefs.edit().putString("MESSAGE_COMMENT_CACHE", "").commit();
		prefs.edit().putString("MESSAGE_ATTENT_CACHE", "").commit();
		prefs.edit().putString("MESSAGE_LIKE_CACHE", "").commit();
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
		
		loadingView=findViewById(R.id.layoutLoading);	
		emptyView = (TextView)findViewById(R.id.tvNoMess);
		listView = (SkyPullListview) findViewById(R.id.sys_listiew);
		listView.setCanPullDownToRefresh(true);
		messages = new ArrayList<NewMessBean>();
		adapter=new MessCommonAdapter(context, messages, messType);
		setTitle();
		
		listView.setPullListener(this);
		ListView theListView = listView.getListView();
		theListView.setAdapter(adapter);
		theListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, 
					int position, long id) {
				NewMessBean bean = (NewMessBean)parent.getItemAtPosition(position);
				onItemSelected(bean, position);
			} 
		});
	}
	
	private void setTitle()
	{
		switch(messType)
		{
			case SYSTEM:
				((TextView)getTBMiddleText()).setText(R.string.home_sys_notice);
				break;
			case COMMENT:
				((TextView)getTBMiddleText()).setText(R.string.home_comment);
				break;
			case ATTENT:
				((TextView)getTBMiddleText()).setText(R.string.home_attention);
				break;
			case LIKE:
				((TextView)getTBMiddleText()).setText(R.string.home_fimlist_like);
				break;
		}
	}

	/**
	 * 查看消息对应的详情
	 */
	private void onItemSelected(NewMessBean bean, int position) {

		switch (messType) {
		case SYSTEM:
			break;
		case COMMENT:
			if(bean.getYingdanStatus()==1)
			{
				Toast.makeText(context,context.getResources().getString(R.string.filmlist_noexist),Toast.LENGTH_SHORT).show();
			}else
			{
				CommentActivity.start(context,bean.getYingdanId(),bean.getContentId(),bean.getUserName());
				// make message as read
				bean.setIsRead(0);
				markAsRead(bean, position-1,1);
				adapter.notifyDataSetChanged();
			}
			break;
		case ATTENT:
			PersonalMainPageActivity.start(context, ""+bean.getUserId(),""+userDomain.user_id);
			break;
		case LIKE:
			if(bean.getYingdanStatus()==1)
			{
				Toast.makeText(context,context.getResources().getString(R.string.filmlist_noexist),Toast.LENGTH_SHORT).show();
			}else
			{
				// open film list detail activity
				VideoListDetailActivity.start(context,bean.getYingdanId());
				markAsRead(bean, position-1,3);
			}
			break;
		}
	}

	/**
	 * 标记消息为已读
	 */
	private void markAsRead(NewMessBean bean, int position, int type) {
		String url=userDomain.user_id+userDomain.access_token+bean.getMessage_id()+"1";
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("userId", userDomain.user_id);
		params.put("messageId",bean.getMessage_id());
		params.put("contentType",type);
		http.sendJsonWithHeader(TVPUrls.MESS_ISREAD, params,url,position);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}
	
	private void requestList(boolean isRefresh) {
		TVPHttpParams params=new TVPHttpParams(new BasicNameValuePair("userId",""+userDomain.user_id),
				new BasicNameValuePair("status", "0"),new BasicNameValuePair("categoryId", ""+categoryId),new BasicNameValuePair("pageNumber", ""+pageNumber),new BasicNameValuePair("pageSize", "15"));
		http.send(TVPUrls.MESS_CATEGORY_LIST, params,isRefresh);
	}

	@Override
	public void onTVPHttpResponse(TVPUrls url, String result, Object extra) {
		if(url==TVPUrls.MESS_CATEGORY_LIST)
		{
			handleListResponse(result,extra);
		}
	}

	private void handleListResponse(String result, Object extra) {
		Boolean isRefresh=(Boolean)extra;
		List<NewMessBean> results =parseMessages(result);
		if (results.size() > 0) {
			if (pageNumber == 0) {
				switch(messType){
					case SYSTEM:
						prefs.edit().putString("MESSAGE_SYS_CACHE", result).commit();
						break;
					case COMMENT:
						prefs.edit().putString("MESSAGE_COMMENT_CACHE", result).commit();
						break;
					case ATTENT:
						prefs.edit().putString("MESSAGE_ATTENT_CACHE", result).commit();
						break;
					case LIKE:
						prefs.edit().putString("MESSAGE_LIKE_CACHE", result).commit();
						break;
				}
			}
			emptyView.setVisibility(View.GONE);
			pageNumber++;
			if (isRefresh){
				messages.clear();
			}
			messages.addAll(results);
			adapter.notifyDataSetChanged();
		} else {
			if (pageNumber == 0) {
				emptyView.setVisibility(View.VISIBLE);
				
			}
		}
		loadingView.setVisibility(View.GONE);
		listView.autoRefresh();
		listView.completeLoadMore();
	}
	
	private List<NewMessBean> parseMessages(String jsonStr)
	{
		List<NewMessBean> messages=new ArrayList<NewMessBean>();
		if(!TextUtils.isEmpty(jsonStr))
		{
			try {
				JSONObject obj=new JSONObject(jsonStr);
				obj=obj.getJSONObject("data");
				String json=obj.getJSONArray("messages").toString();
				messages = JSON.parseArray(json, NewMessBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return messages;
	}

	@Override
	public void onTVPHttpError(TVPUrls url, String result, String errorMsg) {
		listView.autoRefresh();
		listView.completeLoadMore();
		Toast.makeText(context,"请检查网络",Toast.LENGTH_SHORT).show();
		loadingView.setVisibility(View.GONE);
	}
	
	public enum MessType {
		SYSTEM,COMMENT,ATTENT,LIKE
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
	public void onRefresh() {
		pageNumber=0;
		requestList(true);
	}

	@Override
	public void onLoadMore() {
		if(pageNumber==0)
		{
			requestList(true);
		}else
		{
			requestList(false);
		}
	}
}
