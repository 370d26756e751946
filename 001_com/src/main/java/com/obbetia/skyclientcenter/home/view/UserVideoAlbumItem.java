/*
 * Builds one tile of a user's video album: a cover picture, a title, a like count, a no-cover hint
 * and a status tag. The owner fills it through the setters. setTagType maps a numeric status to
 * the tag's label and colour, and decides whether the like count shows. getTagType returns the
 * last code stored. setContentMarginLeft or setContentMarginRight puts a 16 dp gap on one side of
 * the content.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.torberel.view.ScaleImageView;

public class UserVideoAlbumItem extends FrameLayout {
    Context context;
    View itemView;
    ScaleImageView picture;
    TextView titleView;
    TextView likeView;
    TextView tagView;
    View noCoverTips;
    View contentLayout;
    /**
     * Starts at 2, so getTagType returns 2 before setTagType is ever called, even though the tag
     * view has not been configured yet.
     */
    private int tagType=2;

    public UserVideoAlbumItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        itemView = LayoutInflater.from(context).inflate(R.layout.item_user_videoalbum, null);
        addView(itemView);
        noCoverTips=itemView.findViewById(R.id.txtNoCoverTips);
        contentLayout=itemView.findViewById(R.id.layoutContent);
        picture = (ScaleImageView) itemView.findViewById(R.id.ivPic);
        // 1 / 0.5625 equals 16/9, about 1.78.
        picture.setScale(1f / 0.5625f);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        likeView = (TextView) itemView.findViewById(R.id.tvLike);
        tagView = (TextView) itemView.findViewById(R.id.txtTag);
    }

    public ImageView getPicture() {
        return picture;
    }

    public void setLike(int likeNum) {
        // Appends a fixed Chinese suffix meaning "people like"; for example, 12 gives "12人喜欢".
        likeView.setText(likeNum + "人喜欢");
    }

    public void setComment(int commentNum) {

    }

    public void setTitle(String title) {
        // TextUtils.isEmpty is true for null as well as "", so both fall back to the "untitled"
        // label.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        else
            titleView.setText("未命名");
    }

    public void hideNoCoverTips() {
        noCoverTips.setVisibility(View.GONE);
    }

    public void showNoCoverTips() {
        noCoverTips.setVisibility(View.VISIBLE);
    }

    public void setContentMarginLeft() {
        // The cast means contentLayout must sit inside a LinearLayout in the inflated item layout.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // setMargins replaces all four margins, so this clears any right margin set by
        // setContentMarginRight; the other method likewise clears this one.
        params.setMargins(CommonUtil.dpToPx(context, 16f), 0, 0, 0);
    }

    public void setContentMarginRight() {
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.setMargins(0, 0,CommonUtil.dpToPx(context, 16f), 0);
    }

    public void setTagType(int type) {
    	tagType=type;
        // Codes map to tags as follows: -1 unpublished, 4 publishing, 2 under review, 3 not
        // approved, -2 upload failed, 1 offline. Each of these shows the tag, but only 1 keeps the
        // like count visible. 0 and any other code hide the tag with GONE and show the likes.
        // Hidden likes use INVISIBLE, so they keep their space in the layout.
        if (type == 0) {
            tagView.setVisibility(View.GONE);
            likeView.setVisibility(View.VISIBLE);
        } else if (type == -1) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("未发布");
            tagView.setBackgroundColor(0xff44d7d9);
            likeView.setVisibility(View.INVISIBLE);
        } else if (type == 4) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("发布中");
            tagView.setBackgroundColor(0xff4fcc77);
            likeView.setVisibility(View.INVISIBLE);
        } else if (type == 2) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("审核中");
            tagView.setBackgroundColor(0xff4fcc77);
            likeView.setVisibility(View.INVISIBLE);
        } else if (type == 3) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("未通过");
            tagView.setBackgroundColor(0xffff8330);
            likeView.setVisibility(View.INVISIBLE);
        } else if (type == -2) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("上传失败");
            tagView.setBackgroundColor(0xff4fcc77);
            likeView.setVisibility(View.INVISIBLE);
        } else if (type == 1) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("已下线");
            tagView.setBackgroundColor(0xffff8330);
            likeView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
            likeView.setVisibility(View.VISIBLE);
        }
    }
    public int getTagType(){
    	return tagType;
    }
}
