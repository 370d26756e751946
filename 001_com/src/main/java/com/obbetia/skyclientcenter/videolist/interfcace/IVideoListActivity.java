/*
 * Declares the display callbacks of a video list screen, covering errors and messages, the title,
 * videos, loading and refresh state, an empty view, cover and avatar bitmaps, pagination, and
 * paged lists of users and comments.
 */
package com.obbetia.skyclientcenter.videolist.interfcace;

import android.graphics.Bitmap;

import com.obbetia.skyclientcenter.videolist.bean.CommentBean;
import com.obbetia.skyclientcenter.videolist.bean.UserBean;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;

import java.util.List;

public interface IVideoListActivity {
    public void showError(String errorMessage);

    public void showTitle(final String title);

    public void showVideos(List<VideoBean> videoBeans);

    /**
     * Loading and refreshing take separate flags, so an implementer can show the loading frame and
     * the refresh indicator on their own.
     */
    public void setLoading(boolean showLoadFrame);

    public void setRefreshing(boolean refresh);

    void showEmptyView();

    void showMessage(String msg);

    void showCover(Bitmap coverImage);

    void showPagination(int hasNext, int startView, int videoCount);

    void showUsers(int page, List<UserBean> list);

    void showComments(int page, List<CommentBean> videoComments);

    void showAvatar(Bitmap avatarImage);
}
