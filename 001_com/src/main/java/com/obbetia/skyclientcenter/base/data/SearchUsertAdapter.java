/*
 * Lists users found by search, each row with an avatar, a name and a RelationshipButton. The
 * button is bound to the user_id from SkyUserDomain, the listed user's id and the attention value.
 * The SkyUserDomain instance is fetched once in the constructor, and its user_id is read on every
 * getView.
 */
package com.obbetia.skyclientcenter.base.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.home.bean.SearchUserBean;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.view.RelationshipButton;

import java.util.List;

public class SearchUsertAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private SkyUserDomain userDomain;
	private List<SearchUserBean> userList;
	private Context context;

	public SearchUsertAdapter(Context context, List<SearchUserBean> userList) {
		this.context = context;
		this.userList = userList;
		userDomain = SkyUserDomain.getInstance(this.context);
		initImageLoader();
	}

	private void initImageLoader() {
		// 初始化加载imageLoader
		imageLoader = ImageLoader.getInstance();

		// Only a loading placeholder is set, and memory and disk caching let rows scrolled back
		// into view reuse loaded avatars.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchUserBean bean = userList.get(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_user,
					null);
		}

		ImageView user_icon = ViewHolder.get(convertView, R.id.user_icon);
		TextView user_name = ViewHolder.get(convertView, R.id.user_name);
		RelationshipButton already_concerned = ViewHolder.get(convertView,
				R.id.already_concerned);

		user_name.setText(bean.getUserName());

		// An empty or null icon URL sets the default head directly and skips the loader.
		if (TextUtils.isEmpty(bean.getUserIcon())) {
			user_icon.setImageResource(R.drawable.head_default);
		} else {
			imageLoader.displayImage(bean.getUserIcon(), user_icon, displayOptions);
		}

		int userId = bean.getUserId();
		// 绑定关注按钮
		switch (bean.getAttention()) {
		case 0:
			already_concerned.bind(userDomain.user_id, userId, 0);
			break;
		case 1:
			already_concerned.bind(userDomain.user_id, userId, 1);
			break;
		case 2:
			already_concerned.bind(userDomain.user_id, userId, 2);
			break;
		}
		return convertView;
	}
}
