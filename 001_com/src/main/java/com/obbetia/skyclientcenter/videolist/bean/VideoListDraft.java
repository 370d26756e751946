package com.obbetia.skyclientcenter.videolist.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A film list being written: kept as a local draft (DataBaseHelper.VideoListDraft) and published
 * through DraftTool.
 */
public class VideoListDraft {

    /** Row id of the local draft, 0 or less when not stored yet. */
    public int id;
    public int userId;
    public String name;
    public String detail;
    public String coverUrl;
    public String minCoverUrl;
    public String localCoverPath;
    /** The videos as a JSON array text. */
    public String data;
    /** What publishing does: 0 a new list, 1 an edit of a published list, 2 a reopened draft. */
    public int type;
    /** The stored state: -1 failed, 0 draft, 1 uploading, 2 published. */
    public int status;
    public boolean recommend;
    public List<VideoBean> videos = new ArrayList<VideoBean>();

    public void setVideoList(List<VideoBean> list) {
        videos = new ArrayList<VideoBean>();
        if (list != null) {
            videos.addAll(list);
        }
    }
}
