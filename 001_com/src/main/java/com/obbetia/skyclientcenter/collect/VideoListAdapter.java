/*
 * Adapts VideoListBean items to rows with a title and a cover image that Universal Image Loader
 * loads asynchronously. Beans with module status 1 show a tip view and a lighter title color;
 * others hide the tip and use dark text. setBeans only replaces the list reference, so the caller
 * triggers notifyDataSetChanged to redraw.
 */
package com.obbetia.skyclientcenter.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.collect.bean.VideoListBean;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.torberel.tools.http.TVPHttp;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setBeans is called.
     */
    private List<VideoListBean> beans = new ArrayList<VideoListBean>();
    private Context context;
    private SkyUserDomain userDomain;
    private TVPHttp http;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

    public VideoListAdapter(Context context, TVPHttp http) {
        this.context = context;
        this.userDomain = SkyUserDomain.getInstance(this.context);
        this.http = http;
		initImageLoader();
    }

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		// The same white placeholder covers loading, an empty URL and failure. Images are cached
		// in memory and on disk, and RGB_565 decodes at 2 bytes per pixel instead of the 4 of
		// ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white).showImageForEmptyUri(R.drawable.bg_pic_white)
				.showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

    public void setBeans(List<VideoListBean> beans) {
        this.beans = beans;
    }

    public VideoListBean getBean(int position) {
        return beans.get(position);
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_collect_videolist, null);
            holder.title = (TextView) convertView.findViewById(R.id.tvName);
            holder.cover = (ImageView) convertView.findViewById(R.id.imgCover);
            holder.deletedTips = convertView.findViewById(R.id.vDeletedTips);
            // The holder is created only here, but it is read back from the tag below for both new
            // and recycled rows.
            convertView.setTag(holder);
        }

        VideoListBean bean = getBean(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(bean.getTitle());
        imageLoader.displayImage(bean.getPostMinUrl(), holder.cover, displayOptions);
        // Both branches set visibility and color so a recycled row does not keep the previous
        // bean's state.
        if (bean.getModuleStatus() == 1) { //已下架
            holder.deletedTips.setVisibility(View.VISIBLE);
            holder.title.setTextColor(0xffc8c8c8);
        } else {
            holder.deletedTips.setVisibility(View.GONE);
            holder.title.setTextColor(0xff444444);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public ImageView cover;
        public View deletedTips; //下架提示
    }
}
