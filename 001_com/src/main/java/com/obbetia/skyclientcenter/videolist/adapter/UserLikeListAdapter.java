/*
 * List adapter that shows one avatar per user who liked a list, loading each picture from
 * UserBean.picUrl. setUsers replaces the content, and getView inflates item_userlike only when no
 * recycled row is given, keeping its ImageView in a ViewHolder stored as the row's tag.
 */
package com.obbetia.skyclientcenter.videolist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.videolist.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class UserLikeListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Created once in the constructor and never reassigned; setUsers only changes its contents.
	 */
	List<UserBean> users;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	// sets the loaded bitmap on the target ImageView
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(loadedImage);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
	
	public UserLikeListAdapter(Context context){
		users = new ArrayList<UserBean>();
		this.context = context;
		
		initImageLoader();
	}
	
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();

		// An empty or failing picture URL shows head_default instead of leaving the previous
		// avatar of a recycled row.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default) 
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	/**
	 * Copies the elements into the adapter's own list, so later changes to the caller's list do
	 * not show; a null argument makes addAll throw. The list view is not notified here, so the
	 * caller has to call notifyDataSetChanged.
	 */
	public void setUsers(List<UserBean> users){
		this.users.clear();
		this.users.addAll(users);
	}


	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}
	
	//return UserBean object
	public UserBean getUser(int position){
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row already carries its holder as its tag, so inflation and the view lookup
		// happen only for new rows.
		if(view==null){
			ViewHolder holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_userlike, null);
			holder.avatar = (ImageView) view.findViewById(R.id.ivPic);
			
			view.setTag(holder);
		}
		
		UserBean bean = getUser(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// Every bind starts a load, and the memory and disk cache let repeated scrolling reuse the
		// same bitmap.
		imageLoader.displayImage(bean.picUrl,holder.avatar,displayOptions);
		
		return view;
	}
	
	public class ViewHolder{
		ImageView avatar;
	}

	
}
