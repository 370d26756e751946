package com.obbetia.skyclientcenter.base.dlna;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Date;

/**
 * A local video file, served to the TV by the local server.
 */
public class VideoData extends MediaData {
	public String title;
	public String resolution;
	public long duration;

	/** The address the TV fetches this file from. */
	public String getUrl(String host, int port) {
		return "http://" + host + ":" + port + "/p?path=" + Uri.encode(path, "/") + "&type=video";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(size);
		dest.writeLong(modifiedTime);
		dest.writeString(path);
		dest.writeLong(date == null ? -1 : date.getTime());
		dest.writeString(title);
		dest.writeString(resolution);
		dest.writeLong(duration);
	}

	public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
		@Override
		public VideoData createFromParcel(Parcel in) {
			VideoData data = new VideoData();
			data.id = in.readLong();
			data.size = in.readLong();
			data.modifiedTime = in.readLong();
			data.path = in.readString();
			long time = in.readLong();
			data.date = time < 0 ? null : new Date(time);
			data.title = in.readString();
			data.resolution = in.readString();
			data.duration = in.readLong();
			return data;
		}

		@Override
		public VideoData[] newArray(int size) {
			return new VideoData[size];
		}
	};
}
