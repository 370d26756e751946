/*
 * Lists followed users. Each row shows an avatar, a name and a RelationshipButton for the relation
 * between the signed-in user and that row's user. The caller's list is held by reference, and
 * getView inflates each row once and caches its children in a ViewHolder stored as the view's tag.
 * An avatar loads from its URL or falls back to a sex-based default, and tapping it opens that
 * user's profile. The relationship button only appears when the row's user id parses as an int.
 */
package com.obbetia.skyclientcenter.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.view.CircleImageView;
import com.obbetia.skyclientcenter.home.bean.MyDataBean;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.view.RelationshipButton;

import java.util.List;

public class PersonalAttentionAdapter extends BaseAdapter{

public ImageLoader imageLoader;
public DisplayImageOptions options;
public Context context;
public List<MyDataBean> items;
/**
 * Shared across calls and overwritten by each getView, so it only holds the current row's children
 * during that call.
 */
public ViewHolder holder = null;
public LayoutInflater inflater = null;
/**
 * userId and userIdValue are overwritten by each getView and keep whatever the last bound row set.
 */
private String userId;
private int userIdValue;
    @Override
    public Object getItem(int i) {
        return getBean(i);
    }

    class ViewHolder {
        public CircleImageView avatar;
        public TextView nameView;
        public RelationshipButton relationButton;

    }

    public PersonalAttentionAdapter(Context context, List<MyDataBean> items) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = items;
        userDomain = SkyUserDomain.getInstance(context);
        initImageLoader();
    }


    @Override
    public int getCount() {
        return this.items==null?0:this.items.size();
    }

    //获取一个bean对象，其中包含关注人的具体内容
    public MyDataBean getBean(int position){
        // Returns null for a null list, but getCount is then 0, so getView never reaches it.
        return this.items==null?null:this.items.get(position);
    }
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.personal_list_item_attention, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.relationButton = (RelationshipButton) convertView.findViewById(R.id.already_concerned);
			convertView.setTag(holder);
		}
			// Read back on both the new and recycled paths, so the holder always matches this
			// convert view.
			holder = (ViewHolder) convertView.getTag();

        final MyDataBean bean = getBean(position);
        // A click listener is attached in both branches, so a row opens the profile whether or not
        // it has a picture URL.
        if (!TextUtils.isEmpty(bean.getPicUrl())) {
            imageLoader.displayImage(bean.getPicUrl(), holder.avatar, options);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalMainPageActivity.start(context, bean.getUser_id(), PersonalAttentionAdapter.this.userDomain.user_id + "");
                }
            });
            } else {
                // Sex 2 gets the woman avatar; 1 and every other value get the default head.
                if (bean.getSex() == 1) {
                    holder.avatar.setImageResource(R.drawable.head_default);
                } else if (bean.getSex() == 2) {
                    holder.avatar.setImageResource(R.drawable.personal_circle_woman);
                } else {
                    holder.avatar.setImageResource(R.drawable.head_default);
                }
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalMainPageActivity.start(context, bean.getUser_id(), PersonalAttentionAdapter.this.userDomain.user_id + "");
                    }
                });
            }

        //bean对象中取出用户名  和 关注状态
        holder.nameView.setText(bean.getName());
        userId = bean.getUser_id();
        try {
            // The user id must parse as an int; a non-numeric id prints the stack trace and the
            // relationship button is hidden for this row.
            userIdValue = Integer.valueOf(userId);
            holder.relationButton.setVisibility(View.VISIBLE);
            // Association values 0, 1 and 2 are passed through as the relation state. Any other
            // value skips bind, so the now-visible button keeps whatever state it last had.
            if (bean.getAssociation() == 0) {
                holder.relationButton.bind(userDomain.user_id,userIdValue,0);
            } else if (bean.getAssociation() == 1) {
                holder.relationButton.bind(userDomain.user_id,userIdValue,1);
            } else if (bean.getAssociation() == 2) {
                holder.relationButton.bind(userDomain.user_id,userIdValue,2);
            }
        } catch (NumberFormatException e) {
            holder.relationButton.setVisibility(View.GONE);
            e.printStackTrace();
        }
    	return convertView;
    }
      /**
       * Set in the constructor and read through the outer instance by the avatar click listeners.
       */
      SkyUserDomain userDomain;
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // No placeholder images are configured, only caching, EXIF orientation and RGB_565
        // decoding.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

}
