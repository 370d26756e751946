/*
 * List adapter for a list's comments in which a row whose commentId is -999 becomes an
 * XListViewFooter and every other row a VideoListCommentView. footerState decides the footer's
 * look on each bind, and every comment view receives clickListener and whether its author is the
 * logged-in user. setComments copies the given items, so the footer appears only when the list
 * passed in holds a -999 row.
 */
package com.obbetia.skyclientcenter.videolist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.view.XListViewFooter;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.bean.CommentBean;
import com.obbetia.skyclientcenter.videolist.view.VideoListCommentView;

import java.util.ArrayList;
import java.util.List;

public class VideoListCommentAdapter extends BaseAdapter {
	Context context;
	List<CommentBean> comments;
	// -1 and 0 show the footer in a given state, 1 hides it
	int footerState = 1;
	SkyUserDomain userDomain;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	VideoListCommentView.OnClickCommentItemListener clickListener;
	
	public VideoListCommentAdapter(Context context){
		comments = new ArrayList<CommentBean>();
		
		this.context = context;
		userDomain = SkyUserDomain.getInstance(this.context);
		
		initImageLoader();
	}
	
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();

		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Replaces the contents with copies of the given references; the list view is not notified
	 * here.
	 */
	public void setComments(List<CommentBean> comments){
		this.comments.clear();
		this.comments.addAll(comments);
	}


	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}
	
	public CommentBean getComment(int position){
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types make the list view recycle footers and comment views separately, so
		// convertView in getView always has the class its type expects.
		return 2;
	}
	
	// a comment id of -999 marks the footer row
	@Override
	public int getItemViewType(int position) {
		return getComment(position).commentId == -999 ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (getItemViewType(position) == 0) {
			// footer view
			XListViewFooter itemLayout = (XListViewFooter) convertView;
			if (convertView == null) {
				itemLayout = new XListViewFooter(context);
				view = itemLayout;
			} else {
				view = itemLayout;
			}
			
			// Values other than -1, 0 and 1 leave the footer as it was when recycled.
			switch (footerState) {
			case -1:
				itemLayout.setVisibility(View.VISIBLE);
				itemLayout.setState(3);
				break;
			case 0:
				itemLayout.setVisibility(View.VISIBLE);
				itemLayout.setState(2);
				break;
			case 1:
				itemLayout.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		} else {
			VideoListCommentView commentView = (VideoListCommentView) convertView;
			if (convertView == null) {
				commentView = new VideoListCommentView(context);
				view = commentView;
			} else {
				view = commentView;
			}
			CommentBean item = comments.get(position);
			commentView.setComment(item);
			commentView.setOnClickCommentItemListener(clickListener);
			// Compared against the user id read at bind time, so a login change shows up on the
			// next refresh.
			commentView.setIsMyComment(userDomain.user_id==item.userId);
			commentView.bind();
			// A comment without an icon gets head_default, which also clears an avatar left on a
			// recycled view.
			if(!TextUtils.isEmpty(item.userIcon))
				imageLoader.displayImage(item.userIcon, commentView.getHeadImage(), displayOptions);
			else
				commentView.getHeadImage().setImageResource(R.drawable.head_default);
		}

		return view;
	}
	
	/**
	 * Only rows bound after this call get the new listener; rows already on screen keep the old
	 * one until they are bound again.
	 */
	public void setOnClickCommentItemListener(VideoListCommentView.OnClickCommentItemListener listener){
		clickListener = listener;
	}

}
