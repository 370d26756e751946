/*
 * Fetches one video list's details and the users who liked it, parses the JSON replies and pushes
 * the results to the IVideoListActivity view, and sends like, collect and delete requests for the
 * same list. Every request goes through one TVPHttp instance whose responseHandler dispatches
 * replies by URL to the parse methods, and those methods fill the fields that later requests and
 * getters read. loadDetail has to run first: it sets yingdanId, and authorId, listName and postUrl
 * keep their defaults until a detail reply has been parsed. Cover and author picture loads report
 * back through imageLoadingListener, which matches each finished URI against the stored URLs.
 */
package com.obbetia.skyclientcenter.videolist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.bean.CommentBean;
import com.obbetia.skyclientcenter.videolist.bean.UserBean;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;
import com.obbetia.skyclientcenter.videolist.interfcace.IVideoListActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListPresenter {
	private SkyUserDomain userDomain;
	private Context context;

	private TVPHttp http = null;
	
	private IVideoListActivity view;
	
	private int yingdanId;
	/**
	 * Set only through setReviewing and read only by checkCanPlay.
	 */
	private boolean inReview = false;
	private String postUrl = "";
	private String listName = "";
	private String description = "";
	/**
	 * Taken from yingdanStatus in the detail reply; the values 3 and 1 block playback in
	 * checkCanPlay.
	 */
	private int status = 0;
	private int authorId;
	private String authorName = "";
	/**
	 * Captured once in the constructor and used for the author comparison in parseDetail, while
	 * every request reads userDomain.user_id afresh.
	 */
	private int currentUserId = 0;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	private String authorHeadPic = "";
	
	/**
	 * Raw text of the last parsed movies array, handed out unchanged by getMoviesJson.
	 */
	private String moviesJson = "";
	/**
	 * Routes each reply by its URL; replies for URLs not tested here, such as VIDEOLIST_DELETE and
	 * VIDEOLIST_UNCOLLECT, get no handling.
	 */
	TVPHttpResponseHandler responseHandler = new TVPHttpResponseHandler() {

		@Override
		public void onTVPHttpResponse(TVPUrls url, String result, Object tag) {
			if(TVPUrls.VIDEOLIST_DETAIL.equals(url)){
				parseDetail(result);
			}else if(TVPUrls.VIDEOLIST_COMMENT_GET.equals(url)){
				parseComments(result);
			}else if(TVPUrls.VIDEOLIST_GET_LIKE_LIST.equals(url)){
				parseLikeList(result);
			}else if(TVPUrls.VIDEOLIST_LIKE.equals(url)){
				// After a like succeeds, the like list is requested again so the new liker
				// appears, and the view's liked flag is set through setLoading, the same call
				// parseDetail feeds from isLike.
				loadLikeList();
				view.setLoading(true);
				ClickAgent.onEvent(UMEventId.event_like_success);
			}else if(TVPUrls.VIDEOLIST_UNLIKE.equals(url)){
				loadLikeList();
			}else if(TVPUrls.VIDEOLIST_COLLECT.equals(url)){
				ClickAgent.onEvent(UMEventId.event_collect_success);
				// The collected flag goes through setRefreshing, matching how parseDetail passes
				// isFavorite.
				view.setRefreshing(true);
			}
		}

		@Override
		public void onTVPHttpError(TVPUrls url, String uri, String result) {
			
		}
		
	};
	
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Matching is by string equality with the fields at completion time: if postUrl and
			// authorHeadPic are equal only the first branch runs, and a URI matching neither is
			// dropped.
			if(imageUri.equals(postUrl)){
				VideoListPresenter.this.view.showAvatar(loadedImage);
			}else if(imageUri.equals(authorHeadPic)){
				VideoListPresenter.this.view.showCover(loadedImage);
			}
			
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
	
	/**
	 * The view is cast to Context, so the IVideoListActivity passed in must also be a Context or
	 * the cast throws ClassCastException; the HTTP client is bound to responseHandler so every
	 * reply returns to this presenter.
	 */
	public VideoListPresenter(IVideoListActivity view){
		this.view = view;
		this.context = (Context) view;
		http = TVPHttp.create(responseHandler);
		userDomain = SkyUserDomain.getInstance(context);
		currentUserId = userDomain.user_id;
		initImageLoader();
	}
	
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();

		// One set of options serves both image loads, cached in memory and on disk and decoded as
		// RGB_565 to use two bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public int getUserId() {
		return userDomain.user_id; // 用户id
	}

	public int getAuthorId() {
		return authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	/**
	 * The id is stored before sending because loadLikeList, called right after, reads the field;
	 * the two requests are then in flight together and their replies may arrive in either order.
	 */
	public void loadDetail(int yingdanId) {
		this.yingdanId = yingdanId;
		TVPHttpParams params = new TVPHttpParams();
		params.addPair("yingdanId", this.yingdanId);
		params.addPair("userId", userDomain.user_id);
		http.sendWithParams(TVPUrls.VIDEOLIST_DETAIL, params);
		
		loadLikeList();
	}
	
	public void loadLikeList(){
		TVPHttpParams params = new TVPHttpParams();

		// The logged-in user's id fills both user parameters, and only the first page of at most 8
		// users is asked for.
		params.addPair("otherUserId", userDomain.user_id);
		params.addPair("loginUserId", userDomain.user_id);
		params.addPair("yingdanId", yingdanId);
		params.addPair("type", 3);
		params.addPair("pageNumber", 0);
		params.addPair("pageSize", 8);
		http.sendWithParams(TVPUrls.VIDEOLIST_GET_LIKE_LIST, params);
	}
	
	public void setReviewing(boolean isReviewing){
		this.inReview = isReviewing;
	}
	
	public void deleteList(){
		// The header value is built from the user id, access token and list id; authorId stays 0
		// until a detail reply has set it.
		String paras = userDomain.user_id+userDomain.access_token+yingdanId;
		TVPHttpParams params = new TVPHttpParams();

		params.addPair("yingdan_id", yingdanId);
		params.addPair("yingdan_author_id", authorId);
		params.addPair("login_user_id", userDomain.user_id);
		http.sendWithHeader(TVPUrls.VIDEOLIST_DELETE, params, paras, "");
	}

	/**
	 * Liking sends a JSON body that includes listName and postUrl, so those are only filled after
	 * parseDetail; unliking sends form parameters with just the list and user ids.
	 */
	public void setLiked(boolean isLiked) {
		if(isLiked){
			String paras = userDomain.user_id+userDomain.access_token+yingdanId+authorId;
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("yingdan_id", yingdanId);
			map.put("yingdanName", listName);
			map.put("author_id", authorId);
			map.put("user_id", userDomain.user_id);
			map.put("postUrl", postUrl);
			http.sendJsonWithHeader(TVPUrls.VIDEOLIST_LIKE, map, paras, "");
		}else{
			String paras = userDomain.user_id+userDomain.access_token+yingdanId;
			TVPHttpParams params = new TVPHttpParams();
			
			params.addPair("yingdan_id", yingdanId);
			params.addPair("user_id", userDomain.user_id);
			http.sendWithHeader(TVPUrls.VIDEOLIST_UNLIKE, params, paras, "");
		}
	}

	/**
	 * Same request shapes as setLiked, with the collect and uncollect URLs.
	 */
	public void setCollected(boolean isCollected) {
		if(isCollected){
			String paras = userDomain.user_id+userDomain.access_token+yingdanId+authorId;
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("yingdan_id", yingdanId);
			map.put("yingdanName", listName);
			map.put("author_id", authorId);
			map.put("user_id", userDomain.user_id);
			map.put("postUrl", postUrl);
			http.sendJsonWithHeader(TVPUrls.VIDEOLIST_COLLECT, map, paras, "");
		}else{
			String paras = userDomain.user_id+userDomain.access_token+yingdanId;
			TVPHttpParams params = new TVPHttpParams();
			
			params.addPair("yingdan_id", yingdanId);
			params.addPair("user_id", userDomain.user_id);
			http.sendWithHeader(TVPUrls.VIDEOLIST_UNCOLLECT, params, paras, "");
		}
		
	}

	public int getYingdanId() {
		return yingdanId;
	}

	public String getListName() {
		return listName;
	}

	public String getDescription() {
		return description;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public String getMoviesJson() {
		return moviesJson;
	}

	/**
	 * Checks run in this order and the first hit wins: status 3 with inReview true shows only the
	 * status-3 toast and returns false, while status 0 with inReview false returns true with no
	 * toast.
	 */
	public boolean checkCanPlay() {
		boolean checked = false;
		
		if(status==3){
			ToastUtil.showToast(context, "该影单未通过审核");
		}else if(status==1){
			ToastUtil.showToast(context, "该影单已下线");
		}else if(inReview){
			ToastUtil.showToast(context, "审核中");
		}else{
			checked=true;
		}
		
		return checked;
	}
	
	/**
	 * Keeps the hot-list event to one report per presenter even when loadDetail is called again.
	 */
	private boolean hotReported = false;
	
	/**
	 * Acts only when the reply's result is 1; otherwise nothing changes. A missing key throws
	 * JSONException, which is printed, and then the fields assigned before that key keep their new
	 * values while the view gets no update.
	 */
	private void parseDetail(String result){
		try {
			JSONObject object = new JSONObject(result);

			if (1 == object.getInt("result")) {
				JSONObject dataObj = object.getJSONObject("data");

				yingdanId = dataObj.getInt("yingdan_id");
				postUrl = dataObj.getString("postUrl");
				listName = dataObj.getString("name");
				description = dataObj.getString("desc");
				int likeCount = dataObj.getInt("attention");
				authorId = dataObj.getInt("userId");
				authorHeadPic = dataObj.getString("headPic");
				authorName = dataObj.getString("userName");
				status = dataObj.getInt("yingdanStatus");
				
				boolean isCollected = dataObj.getInt("isFavorite")==1;
				boolean isLiked = dataObj.getInt("isLike")==1;
				
				// Uses the id captured at construction, so a user change after that is not
				// reflected here.
				boolean displayEdit=authorId==currentUserId;
				
				List<VideoBean> videos = new ArrayList<VideoBean>();
				JSONArray videoArray = dataObj.getJSONArray("movies");
				for(int i = 0; i < videoArray.length(); ++i ){
					JSONObject videoObj = videoArray.getJSONObject(i);
					VideoBean bean = new VideoBean();
					bean.setTitle(videoObj.getString("name"));
					bean.setUrl(videoObj.getString("createTime"));
					bean.setCover(videoObj.getString("url"));
					videos.add(bean);
				}
				
				moviesJson = videoArray.toString();
				
				view.showVideos(videos);
				// isFavorite drives setRefreshing and isLike drives setLoading, the same calls the
				// collect and like success branches make.
				view.setRefreshing(isCollected);
				view.setLoading(isLiked);
				view.showTitle(listName);
				view.showError(authorName);
				view.showMessage(description);
				view.showPagination(currentUserId, authorId, likeCount);
				if(!hotReported){
					ClickAgent.onEventWithType(UMEventId.event_videolist_hot, listName);
					hotReported = true;
				}
				if(displayEdit)
					view.showEmptyView();
				
				// Both loads are asynchronous; the bitmaps reach the view only through
				// imageLoadingListener.
				imageLoader.loadImage(postUrl, displayOptions,imageLoadingListener);
				imageLoader.loadImage(authorHeadPic, displayOptions,imageLoadingListener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * A reply whose result is not 1 leaves the view as it was, while a malformed reply makes the
	 * view show zero comments.
	 */
	private void parseComments(String result){
		try {
			JSONObject object = new JSONObject(result);

			if (1 == object.getInt("result")) {
				JSONObject dataObj = object.getJSONObject("data");

				int commentCount = dataObj.getInt("totalCount");
				List<CommentBean> comments = new ArrayList<CommentBean>();
				JSONArray commentArray = dataObj.getJSONArray("commons");

				for (int i = 0; i < commentArray.length(); ++i) {
					CommentBean item = new CommentBean();
					JSONObject commentObj = commentArray.getJSONObject(i);
					
					item.commentId = commentObj.getInt("comment_id");

					item.userId = commentObj.getInt("userId");
					item.userName = commentObj.getString("userName");
					item.userIcon = commentObj.getString("userIcon");

					item.toCommentId = commentObj.getInt("toCommentId");
					item.toUserId = commentObj.getInt("toUserId");
					item.toUserName = commentObj.getString("toUserName");
					item.toUserIcon = commentObj.getString("toUserIcon");

					item.content = commentObj.getString("content");
					item.createTime = commentObj.getString("createTime");

					comments.add(item);
				}
				view.showComments(commentCount, comments);
			}
		} catch (JSONException e) {
			view.showComments(0, new ArrayList<CommentBean>());
		} 
	}

	/**
	 * Lets a caller show a count with no comment rows.
	 */
	public void showEmptyComments(int count) {
		view.showComments(count, new ArrayList<CommentBean>());
	}
	
	/**
	 * totalCount can exceed the rows given, since loadLikeList asks for one page of 8: 20 likes
	 * yield a count of 20 with 8 users.
	 */
	private void parseLikeList(String result){
		try {
			JSONObject object = new JSONObject(result);

			if (1 == object.getInt("result")) {
				JSONObject dataObj = object.getJSONObject("data");

				int likeCount = dataObj.getInt("totalCount");
				List<UserBean> users = new ArrayList<UserBean>();
				JSONArray userArray = dataObj.getJSONArray("users");

				for (int i = 0; i < userArray.length(); ++i) {
					UserBean item = new UserBean();
					JSONObject commentObj = userArray.getJSONObject(i);
					
					item.association = commentObj.getInt("association");
					item.attentionCount = commentObj.getInt("attentionCount");
					item.fansCount = commentObj.getInt("fansCount");
					item.favoriteCount = commentObj.getInt("favoriteCount");
					item.msgCount = commentObj.getInt("msgCount");
					item.name = commentObj.getString("name");
					item.picUrl = commentObj.getString("picUrl");
					item.sex = commentObj.getInt("sex");
					item.userId = commentObj.getInt("user_id");
					item.yingdanCount = commentObj.getInt("yingdanCount");
					item.slogan = commentObj.getString("slogan");

					users.add(item);
				}
				view.showUsers(likeCount, users);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			view.showUsers(0, new ArrayList<UserBean>());
		} 
	}
}
