package com.obbetia.skyclientcenter.base.dlna;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Date;

/**
 * A picture: a local file (served to the TV by the local server) or a remote one (url).
 */
public class ImageData extends MediaData {
	public String name;
	public String title;
	public String bucket;
	public String albumName;
	public String format;
	public String url;
	public String thumbnailUrl;

	/** The address the TV fetches this picture from: its url, or the local server's. */
	public String getUrl(String host, int port) {
		if (url != null && url.length() > 0) {
			return url;
		}
		return "http://" + host + ":" + port + "/p?path=" + Uri.encode(path, "/") + "&type=image";
	}

	public String buildUrl(String ip, int port) {
		return getUrl(ip, port);
	}

	public String getName() {
		return name != null ? name : title;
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
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(bucket);
		dest.writeString(albumName);
		dest.writeString(format);
		dest.writeString(url);
		dest.writeString(thumbnailUrl);
	}

	public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
		@Override
		public ImageData createFromParcel(Parcel in) {
			ImageData data = new ImageData();
			data.id = in.readLong();
			data.size = in.readLong();
			data.modifiedTime = in.readLong();
			data.path = in.readString();
			long time = in.readLong();
			data.date = time < 0 ? null : new Date(time);
			data.name = in.readString();
			data.title = in.readString();
			data.bucket = in.readString();
			data.albumName = in.readString();
			data.format = in.readString();
			data.url = in.readString();
			data.thumbnailUrl = in.readString();
			return data;
		}

		@Override
		public ImageData[] newArray(int size) {
			return new ImageData[size];
		}
	};
}
