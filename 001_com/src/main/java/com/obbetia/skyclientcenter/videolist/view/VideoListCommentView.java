/*
 * Displays one comment row with avatar, name, relative time, text and a more button, and forwards
 * avatar and more-button taps to a listener. A caller sets the comment and whether it is the
 * viewer's own with setComment and setIsMyComment, then calls bind, which reads both to fill the
 * views. A reply comment gets a colored prefix naming the replied-to user, built as HTML.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.videolist.bean.CommentBean;
import com.obbetia.utils.TimeUtil;

/**
 * 类描述：评论Item类
 */
public class VideoListCommentView extends FrameLayout implements View.OnClickListener{

    Context context;
    ImageView headImage;
    ImageView moreButton;
    TextView nameText;
    TextView commentText;
    TextView timeText;
    View contentView;
    String content;
    String replyToName;
    CommentBean comment;
    OnClickCommentItemListener clickListener;
    /**
     * Read by bind to hide the more button and passed on to onMoreClick; it stays false unless
     * setIsMyComment is called.
     */
    boolean isMyComment = false;

    public VideoListCommentView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.item_vidlolist_comment,this);
        headImage = (ImageView)contentView.findViewById(R.id.ivHead);
        moreButton = (ImageView)contentView.findViewById(R.id.ivMore);
        nameText = (TextView)contentView.findViewById(R.id.tvName);
        commentText = (TextView)contentView.findViewById(R.id.tvComment);
        timeText = (TextView)contentView.findViewById(R.id.tvTime);

        headImage.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    public void setComment(CommentBean comment){
        this.comment = comment;
    }

    /**
     * Must follow setComment, since comment is dereferenced with no null check.
     */
    public void bind(){
        //设置内容，判断是否回复
        if (comment.toUserId != 0 && !TextUtils.isEmpty(comment.toUserName)){
            setContent(comment.content,comment.toUserName);
        }else{
            setContent(comment.content,"");
        }
        if(isMyComment) {
            // INVISIBLE rather than GONE keeps the button's space, so a viewer's own rows lay out
            // like everyone else's.
            moreButton.setVisibility(INVISIBLE);
        }else{
            moreButton.setVisibility(VISIBLE);
        }
        setTime(comment.createTime);
        nameText.setText(comment.userName);
    }

    public void setOnClickCommentItemListener(OnClickCommentItemListener listener){
        this.clickListener = listener;
    }

    /**
     * 设置评论内容，判断是否是回复人
     * @param comment
     * @param replyTo
     */
    public void setContent(String comment,String replyTo){
        content = comment;
        replyToName = replyTo;
        if (TextUtils.isEmpty(replyToName)) {
            commentText.setText(content);
        }else{
            String replyFormatStr = "回复<font color='#11c4df'>%s:</font>%s";
            // Both the name and the text are HTML-escaped before Html.fromHtml. Markup typed by
            // users therefore shows literally, and only the font tag from the format string is
            // interpreted.
            String replyHtml = String.format(replyFormatStr,TextUtils.htmlEncode(replyTo),TextUtils.htmlEncode(String.valueOf(comment)));
            Spanned spanned = Html.fromHtml(replyHtml);
            commentText.setText(spanned);
        }
    }

    public void setIsMyComment(boolean isMyComment){
        this.isMyComment = isMyComment;
    }

    public void setTime(String timeStr){
        // The raw createTime string is turned into relative text by TimeUtil before display.
        String times = TimeUtil.formatTimeAgo(timeStr);
        timeText.setText(times);
    }

    public float getLineSpacingExtra(){
        // Adds 12 for each line after the first: 3 lines give 24 and 1 line gives 0. Before the
        // text is laid out, getLineCount returns 0 and this returns -12.
        return  (commentText.getLineCount() - 1)*12;
    }

    public ImageView getHeadImage(){
        return headImage;
    }


    public interface OnClickCommentItemListener{
        void onMoreClick(CommentBean comment,boolean isMyComment);
        void onHeadClick(CommentBean comment);
    }

    /**
     * Both views share this handler and are told apart by id; taps are dropped while no listener
     * is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivMore){
            //点击更多
            if (clickListener != null){
                clickListener.onMoreClick(comment,isMyComment);
            }
        }else if (v.getId() == R.id.ivHead){
            //点击头像
            if (clickListener != null){
                clickListener.onHeadClick(comment);
            }
        }
    }
}
