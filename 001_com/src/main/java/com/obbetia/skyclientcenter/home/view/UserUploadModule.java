/*
 * Renders one card for a user-uploaded item: a bracketed title, a description, the uploader's name
 * and icon, and a cover image loaded asynchronously. bind fills the views from a ModuleModel and
 * starts the cover load. The loading listener sets the bitmap only if it still matches the bound
 * module's cover URL. It fades the image in only the first time this card shows that URL. The
 * click handlers set in the constructor read the module and context stored by bind, so bind must
 * run before either area is tapped.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserUploadModule extends LinearLayout {
    private LinearLayout contentLayout;
    private PortionImageView coverImage;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView userIcon;
    private TextView userNameView;
    private View contentView;
    /**
     * Set only by bind, not by the constructor; the click handlers use it to start activities.
     */
    private Context context;
    private ModuleModel module;
    private LinearLayout userIconLayout;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * One listener per card, reused for every cover load that bind starts.
     */
    private ImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
        // URLs that have already faded in on this card; the synchronized wrapper serialises access
        // to the list.
        final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Shows the white placeholder as soon as a new cover starts loading, so the previous
            // module's image does not stay visible.
            coverImage.setImageResource(R.drawable.bg_pic_white);

            super.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
            // A card can be re-bound before an earlier load finishes. Matching imageUri against
            // the current module's URL stops a late bitmap for the old module from replacing the
            // new cover. A null bitmap is ignored, and the placeholder stays.
            if (bitmap != null && module != null && TextUtils.equals(imageUri, module.getCoverImgUrl())) {
                coverImage.setImageBitmap(bitmap);
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // The 500 ms fade runs only on first display, so a card that shows the same
                    // URL again gets it without animation.
                    FadeInBitmapDisplayer.animate(coverImage, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            coverImage.setImageResource(R.drawable.bg_pic_white);

            super.onLoadingFailed(imageUri, view, failReason);
        }
    };

    public UserUploadModule(Context context) {
        this(context, null, 0);
    }

    public UserUploadModule(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        // Inflated without a parent, then added with full width and wrapped height; the
        // findViewById calls that follow find the inflated children through this layout.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.module_userupload, null);
        addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView = (TextView) findViewById(R.id.module_title);
        subtitleView = (TextView) findViewById(R.id.module_subtitle);
        coverImage = (PortionImageView) findViewById(R.id.module_image);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userNameView = (TextView) findViewById(R.id.tv_name);
        coverImage.setScale(0.56f);
        userIconLayout = (LinearLayout) findViewById(R.id.rl_usericon);
        contentLayout = (LinearLayout) findViewById(R.id.ll_layout);
        userIconLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both ids are turned into strings by appending them to "": the module's user id
                // and the user_id held by SkyUserDomain.
                PersonalMainPageActivity.start(UserUploadModule.this.context, module.getUserId() + "", SkyUserDomain.getInstance(UserUploadModule.this.context).user_id + "");
            }
        });
        contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoListDetailActivity.start(UserUploadModule.this.context, module.getYingdan_id());
            }
        });
        initImageLoader();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Uses a white placeholder for loading, empty URI and failure, and caches in memory and on
        // disk. RGB_565 decoding uses 2 bytes per pixel with no alpha channel, half of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_pic_white).showImageForEmptyUri(R.drawable.bg_pic_white)
                .showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void bind(Context context, ModuleModel module) {
        this.module = module;
        this.context = context;
        // Titles over 15 chars are cut: a 20-char title keeps its first 15 chars, followed by
        // "..." inside the corner brackets.
        if (module.getTitle().length() > 15)
            titleView.setText("「 " + module.getTitle().substring(0, 15) + "... 」");
        else
            titleView.setText("「 " + module.getTitle() + " 」");
        subtitleView.setText(module.getDesc());
        userNameView.setText(module.getUserName());
        // loadImage hands the bitmap only to loadingListener, which sets it on coverImage after
        // the URL check; the icon uses displayImage instead, which binds straight to the view.
        imageLoader.loadImage(module.getCoverImgUrl(), displayOptions, loadingListener);
        // With no icon URL, the name "TVPi" gets its own drawable and every other user gets the
        // default head.
        if (TextUtils.isEmpty(module.getUserIcon())) {
            if ("TVPi".equals(module.getUserName()))
                userIcon.setImageResource(R.drawable.mess_tvpi);
            else
                userIcon.setImageResource(R.drawable.head_default);
        } else
            imageLoader.displayImage(module.getUserIcon(), userIcon);
    }

}
