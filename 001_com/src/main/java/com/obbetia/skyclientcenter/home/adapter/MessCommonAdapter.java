/*
 * Renders one category of user messages (system, comment, follow or like), chosen once by the
 * MessType given at construction, and reports reads back to the server. getView hands every row to
 * one builder for that type, which inflates its layout on first use and finds children through
 * ViewHolder.get. In like and comment rows, clicks open the sender's profile or the film list and
 * then post a read mark through TVPHttp, tagged with the row position; the response and error
 * callbacks do nothing. System rows replace their URL spans with MyURLSpan so that links open in
 * WebActivity.
 */
package com.obbetia.skyclientcenter.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.MessCategaryActivity;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.home.bean.NewMessBean;
import com.obbetia.skyclientcenter.home.view.MessAttentBtn;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessCommonAdapter extends BaseAdapter implements TVPHttpResponseHandler {

    private Context context;
    private List<NewMessBean> messages;
    /**
     * Fixed for the adapter's lifetime, so every row uses the same layout. That matches the
     * default single view type, and a recycled view always has the expected children.
     */
    private MessCategaryActivity.MessType messType;
    private ImageLoader imageLoader;
    private DisplayImageOptions contentOptions;
    private DisplayImageOptions avatarOptions;
    private SkyUserDomain userDomain;
    private TVPHttp http;

    public MessCommonAdapter(Context context, List<NewMessBean> messages, MessCategaryActivity.MessType type) {
        this.context = context;
        this.messages = messages;
        this.messType = type;

        init();
    }

    private void init() {
        userDomain = SkyUserDomain.getInstance(context);
        // The adapter is its own response handler, so read-mark replies arrive in the empty
        // callbacks below.
        http = TVPHttp.create(this);
        imageLoader = ImageLoader.getInstance();
        contentOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_white).showImageForEmptyUri(R.drawable.bg_pic_white)
                .showImageOnFail(R.drawable.bg_pic_white)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Avatars show the default head only while loading; no failure image is set, unlike
        // contentOptions.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Switching on a null enum throws a NullPointerException, so messType must be set.
        switch (messType) {
            case SYSTEM:
                view = createSystemView(i, view);
                break;
            case COMMENT:
                view = createCommentView(i, view);
                break;
            case ATTENT:
                view = createAttentView(i, view);
                break;
            case LIKE:
                view = createLikeView(i, view);
                break;
        }
        return view;
    }

    private View createLikeView(final int position, View view) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_like_mess, null);
        }
        ImageView icon = ViewHolder.get(view, R.id.user_icon);
        TextView name = ViewHolder.get(view, R.id.mess_name);
        TextView desc = ViewHolder.get(view, R.id.mess_describe);
        TextView time = ViewHolder.get(view, R.id.mess_time);
        ImageView cover = ViewHolder.get(view, R.id.mess_filmthumb);

        final NewMessBean message = (NewMessBean) getItem(position);

        name.setText(message.getUserName());
        // setCompoundDrawables uses the drawable's bounds as given, so without setBounds the icon
        // would have zero size.
        Drawable likeContentDraw = context.getResources().getDrawable(R.drawable.mess_like);
        likeContentDraw.setBounds(0, 0, likeContentDraw.getMinimumWidth(), likeContentDraw.getMinimumHeight());
        desc.setCompoundDrawables(likeContentDraw, null, null, null);
        desc.setCompoundDrawablePadding(CommonUtil.dpToPx(context, 4.0F));
        // 喜欢了清单名称解析处理
        String yingdanName = message.getYingdanName();
        // Names over 10 characters are cut: a 12-character name ABCDEFGHIJKL shows as
        // 喜欢了《ABCDEFGHIJ...》. A null name throws here.
        if (yingdanName.length() > 10) {
            desc.setText("喜欢了《" + yingdanName.substring(0, 10) + "...》");
        } else {
            desc.setText("喜欢了《" + message.getYingdanName() + "》");
        }
        time.setText(TimeUtil.formatTimeAgo(message.getCreateTime()));

        imageLoader.displayImage(message.getPicUrl(), cover, contentOptions);

        if (TextUtils.isEmpty(message.getUserIcon())) {
            icon.setImageResource(R.drawable.head_default);
        } else {
            imageLoader.displayImage(message.getUserIcon(), icon, avatarOptions);
        }

        // The listener is reset on every bind, so a recycled row acts on its current message. Like
        // reads are reported with content type 3.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalMainPageActivity.start(context, message.getUserId() + "" , userDomain.user_id + "");
                markRead(message, position, 3);
            }
        });
        return view;
    }

    private View createAttentView(int i, View view) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_attention_mess, null);
        }
        ImageView icon = ViewHolder.get(view, R.id.user_icon);
        TextView name = ViewHolder.get(view, R.id.mess_name);
        TextView desc = ViewHolder.get(view, R.id.mess_describe);
        TextView time = ViewHolder.get(view, R.id.mess_time);
        MessAttentBtn attentBtn = ViewHolder.get(view, R.id.attent_btn);

        NewMessBean message = (NewMessBean) getItem(i);
        // The follow button gets both the message and its row position.
        attentBtn.bindMessage(message, i);
        if (TextUtils.isEmpty(message.getUserIcon())) {
            icon.setImageResource(R.drawable.head_default);
        } else {
            imageLoader.displayImage(message.getUserIcon(), icon, avatarOptions);
        }

        name.setText(message.getUserName());
        desc.setText(message.getContent());
        time.setText(TimeUtil.formatTimeAgo(message.getCreateTime()));
        return view;
    }

    private View createCommentView(final int position, View view) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_comment_mess, null);
        }
        ImageView icon = ViewHolder.get(view, R.id.user_icon);
        TextView name = ViewHolder.get(view, R.id.mess_name);
        TextView desc = ViewHolder.get(view, R.id.mess_describe);
        TextView time = ViewHolder.get(view, R.id.mess_time);
        ImageView cover = ViewHolder.get(view, R.id.mess_filmthumb);
        final TextView numView = ViewHolder.get(view, R.id.mess_num);

        final NewMessBean message = (NewMessBean) getItem(position);

        time.setText(TimeUtil.formatTimeAgo(message.getCreateTime()));
        imageLoader.displayImage(message.getPicUrl(), cover, contentOptions);
        if (TextUtils.isEmpty(message.getUserIcon())) {
            icon.setImageResource(R.drawable.head_default);
        } else {
            imageLoader.displayImage(message.getUserIcon(), icon, avatarOptions);
        }

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalMainPageActivity.start(context, message.getUserId()+"", userDomain.user_id + "");
                // The badge is hidden and the message marked read (0) locally before the server
                // call, without waiting for the reply.
                numView.setVisibility(View.GONE);
                message.setIsRead(0);
                markRead(message, position, 1);
            }
        });
        //影单点击
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 1 shows the missing-film-list toast and skips both navigation and the
                // read mark.
                if (message.getYingdanStatus() == 1) {
                    Toast.makeText(context, context.getResources().getString(R.string.filmlist_noexist), Toast.LENGTH_SHORT).show();
                } else {
                    VideoListDetailActivity.start(context, message.getYingdanId());
                    numView.setVisibility(View.GONE);
                    message.setIsRead(0);
                    markRead(message, position, 1);
                }
            }
        });
        name.setText(message.getUserName());
        // A reply to another user shows that user's name in color. A reply to the current user
        // shows a fixed "replied to you" prefix. htmlEncode makes characters such as < and & show
        // literally instead of being parsed as markup, and String.valueOf turns a null name or
        // content into the text "null".
        if(message.getToCommentId() != 0){
            if (message.getToCommentUserId() != userDomain.user_id){
                desc.setText(Html.fromHtml("回复<font color='#11c4df'>" + TextUtils.htmlEncode(String.valueOf(message.getToCommentUserName())) + ":</font>"+TextUtils.htmlEncode(String.valueOf(message.getContent()))));
            }else{
                desc.setText(Html.fromHtml("<font color='#444444' >回复了你：</font>" + "</br>" +TextUtils.htmlEncode(String.valueOf(message.getContent()))));
            }
        }else{
            desc.setText(message.getContent());
        }

        // isRead 1 means unread and shows the badge; any other value hides it, which also clears a
        // badge left on a recycled row.
        if (message.getIsRead() == 1) {
            numView.setVisibility(View.VISIBLE);
        } else {
            numView.setVisibility(View.GONE);
        }
        return view;
    }

    private View createSystemView(int i, View view) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_mess_system, null);
        }
        TextView name = ViewHolder.get(view, R.id.mess_name);
        TextView desc = ViewHolder.get(view, R.id.mess_describe);
        TextView time = ViewHolder.get(view, R.id.mess_time);
        NewMessBean message = (NewMessBean) getItem(i);
        // System messages always show this fixed sender name instead of a user name.
        name.setText("电视派");

        desc.setText(message.getContent());
        // LinkMovementMethod is what delivers taps to the ClickableSpans set below; without it the
        // links would not respond.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = desc.getText();
        // Only Spannable text can carry URLSpans, so plain text is left as set.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) desc.getText();

            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Every span is removed, not just the URL ones, so any other styling in the content is
            // dropped. Only the link ranges are restored, now with MyURLSpan.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            desc.setText(style);
        }
        // An empty creation time gives a blank label instead of being passed to formatTimeAgo.
        if (TextUtils.isEmpty(message.getCreateTime())) {
            time.setText("");
        } else {
            time.setText(TimeUtil.formatTimeAgo(message.getCreateTime()));
        }
        return view;
    }

    private void markRead(NewMessBean message, int position, int contentType) {
        // Built by concatenating the user id, access token, message id and "1", and sent with the
        // request as its identify flag.
        String identifyFlag = userDomain.user_id + userDomain.access_token + message.getMessage_id() + "1";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", SkyUserDomain.getInstance(context).user_id);
        params.put("messageId", message.getMessage_id());
        // contentType为内容类型 1评论 3点赞
        params.put("contentType", contentType);
        // The row position goes along as the request tag and is handed back to the response
        // callbacks.
        http.sendJsonWithHeader(TVPUrls.MESS_ISREAD, params, identifyFlag, position);
    }

    @Override
    public void onTVPHttpResponse(TVPUrls tvpUrls, String s, Object o) {

    }

    @Override
    public void onTVPHttpError(TVPUrls tvpUrls, String s, String s2) {

    }

    /**
     * An inner class, so clicks use the adapter's context to start WebActivity with the link's
     * URL.
     */
    private class MyURLSpan extends ClickableSpan {

        private String url;

        MyURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
