/*
 * Abstract Parcelable base that holds a media item's id, size, modification time, path and date.
 * writeToParcel flattens them in a fixed order (three longs, a string, then a long), so any code
 * that reads the parcel back must consume them in the same order.
 */
package com.obbetia.skyclientcenter.base.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Date;

public abstract class MediaData implements Parcelable{
	public long id;
	public long size;
	public long modifiedTime;
	public String path;
	public Date date;

	public MediaData() {
		size = 0;
		modifiedTime = 0;
		path = null;
		id = 0;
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
		// A null date is written as -1 so the slot is always a long; a reader has to map -1 back
		// to null rather than to a timestamp.
		dest.writeLong(date == null ? -1 : date.getTime());
	}
}
