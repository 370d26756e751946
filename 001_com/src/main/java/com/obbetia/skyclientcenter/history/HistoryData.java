/*
 * Holds one watch-history entry, or with isTag set a date header row built by HistoryAdapter, and
 * passes it between Android components as a Parcelable. Only some of the fields cross a parcel:
 * isTag, extra, startPosition and subtitle are not written, so a copy read back has them as false
 * or null.
 */
package com.obbetia.skyclientcenter.history;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryData implements Parcelable {
    private long timestamp = 0;
    /**
     * Starts empty, but setMediaId and createFromParcel can still make it null.
     */
    private String mediaId = "";
    private String url;
    private String title = "";
    private String viewDate;
    /**
     * HistoryAdapter reads it as follows: above zero is the time watched, -1 means watched to the
     * end, and zero shows nothing.
     */
    private int progress;
    private int duration;
    private String source;
    /**
     * Set only on header rows made by HistoryAdapter; such rows carry nothing but a title.
     */
    public boolean isTag;
    private int type;
    private String extra;
    /**
     * Boxed so that null can mean no start position; HistoryAdapter sends 0 in that case.
     */
    private Long startPosition;
    private String subtitle;
    private boolean canPlay = true;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(Long startPosition) {
        this.startPosition = startPosition;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public String getMediaId() {
        return this.mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getViewDate() {
        return this.viewDate;
    }

    public void setViewDate(String viewDate) {
        this.viewDate = viewDate;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel exactly, because a parcel holds values
        // without names. canPlay is written as a byte, 1 for true and 0 for false.
        dest.writeLong(timestamp);
        dest.writeString(mediaId);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(viewDate);
        dest.writeInt(progress);
        dest.writeInt(duration);
        dest.writeInt(type);
        dest.writeString(source);
        dest.writeByte((byte)(canPlay ? 1: 0));
    }

    public static final Parcelable.Creator<HistoryData> CREATOR = new Creator<HistoryData>() {

        @Override
        public HistoryData[] newArray(int size) {
            return new HistoryData[size];
        }

        @Override
        public HistoryData createFromParcel(Parcel source) {
            HistoryData data = new HistoryData();
            data.timestamp = source.readLong();
            data.mediaId = source.readString();
            data.url = source.readString();
            data.title = source.readString();
            data.viewDate = source.readString();
            data.progress = source.readInt();
            data.duration = source.readInt();
            data.type = source.readInt();
            data.source = source.readString();
            // Any nonzero byte reads back as true.
            data.canPlay = source.readByte() != 0;
            return data;
        }
    };

    @Override
    public String toString() {
        return this.mediaId + " title:" + this.title + " url:" + this.url;
    }
}
