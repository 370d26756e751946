/*
 * Declares what a list-editing screen gives its caller: the typed title and description, the
 * edit-mode flag and launching Intent, and ways to show videos or a VideoListDraft.
 */
package com.obbetia.skyclientcenter.videolist.interfcace;

import android.content.Intent;

import com.obbetia.skyclientcenter.videolist.bean.VideoBean;
import com.obbetia.skyclientcenter.videolist.bean.VideoListDraft;

import java.util.List;

public interface ICreateListActivity {
    String getListTitle();

    String getListDescription();

    void showVideos(List<VideoBean> list);

    boolean isEditMode();

    Intent getIntent();

    void showDraft(VideoListDraft draft);
}
