/*
 * Base for home-screen module views. inflateLayout adds the given layout as a full-width child,
 * finds the shared title and subtitle views, and prepares the shared ImageLoader with placeholder
 * and caching options. Subclasses call inflateLayout and then set coverImage to their image view.
 * bindModel then stores the model, shows its subtitle and loads its cover URL into coverImage.
 * loadingListener fades an image in only the first time its URI finishes loading for this module.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 模块基类
 * 封装了图片加载，标题等操作
 */
public class BaseModule extends LinearLayout {

    //布局图
    public View layout;
    //标题
    public TextView titleView;
    //副标题
    public TextView subTitleView;
    //图片加载
    private ImageLoader imageLoader;
    //图片加载可选
    private DisplayImageOptions displayOptions;
    //加载监听
    private ImageLoadingListener loadingListener = new SimpleImageLoadingListener() {

        //加载完成渐现
        final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // A null bitmap leaves the placeholder in place. The cast relies on the view passed by
            // displayImage being the ImageView held in coverImage.
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                // loadedUris belongs to this module instance and gains one entry per distinct URI,
                // so rebinding to a URI already shown skips the 500 ms fade.
                boolean firstDisplay = !loadedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUris.add(imageUri);
                }
            }
        }
    };

    //模块封面图
    public ImageView coverImage;
    //Model
    public ModuleModel model;

    //构造函数
    public BaseModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //初始化布局
    public void inflateLayout(int resId) {
        // Inflating with a null parent and adding with explicit params gives the child
        // MATCH_PARENT width and WRAP_CONTENT height. The title views are looked up after addView
        // because findViewById searches this view's children.
        layout = LayoutInflater.from(getContext()).inflate(resId, null);
        this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = (TextView) findViewById(R.id.module_title);
        subTitleView = (TextView) findViewById(R.id.module_subtitle);

        initImageLoader();
    }

    //初始化图片加载
    private void initImageLoader() {

        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_white)
                .showImageForEmptyUri(R.drawable.bg_pic_white)
                .showImageOnFail(R.drawable.bg_pic_white)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)      // 设置图片解码类型
                .build();                          // 创建配置DisplayImageOptions对象

    }

    //设置标题
    public void setTitle(String titleStr) {
        titleView.setText(titleStr);
    }

    //设置副标题
    public void setSubTitle(String subTitleStr) {
        subTitleView.setText(subTitleStr);
    }

    //设置图片和标题
    public void bindModel(ModuleModel model) {
        // Needs inflateLayout to have run and coverImage to be set, since the subtitle view and
        // ImageLoader are created there.
        model.logAll();
        this.model = model;
        setSubTitle(model.getSubTitle());
        imageLoader.displayImage(model.getCoverImgUrl(), coverImage, displayOptions, loadingListener);
    }
}
