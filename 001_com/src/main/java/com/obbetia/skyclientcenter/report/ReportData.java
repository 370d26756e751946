/*
 * Carries the fields of a report between screens as a Parcelable. writeToParcel writes its eight
 * strings in one fixed order, and the private Parcel constructor reads them back in that same
 * order. CREATOR is how Android rebuilds the object from a Parcel.
 */
package com.obbetia.skyclientcenter.report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a report is about: the film list (id, author, name, cover, author name) and, for a
 * comment, the comment's id and text. informType is "1" for a film list and "2" for a comment.
 * Passed to the report screens as the "data" extra.
 */
public class ReportData implements Parcelable {
	private String yingdanId;
	private String authorId;
	private String name;
	private String postUrl;
	private String userName;
	private String commentId;
	private String commentInfo;
	private String informType;

	public ReportData() {
	}

	/**
	 * Read order must match writeToParcel exactly; strings are positional in a Parcel, so a
	 * reordered or added field shifts every later value.
	 */
	private ReportData(Parcel in) {
		yingdanId = in.readString();
		authorId = in.readString();
		name = in.readString();
		postUrl = in.readString();
		userName = in.readString();
		commentId = in.readString();
		commentInfo = in.readString();
		informType = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Parcel.writeString accepts null, so unset fields come back as null.
		out.writeString(yingdanId);
		out.writeString(authorId);
		out.writeString(name);
		out.writeString(postUrl);
		out.writeString(userName);
		out.writeString(commentId);
		out.writeString(commentInfo);
		out.writeString(informType);
	}

	@Override
	public int describeContents() {
		// 0 means the object holds no file descriptors.
		return 0;
	}

	/**
	 * Parcelable requires this public static field named CREATOR; the system uses it to unmarshal
	 * instances.
	 */
	public static final Creator<ReportData> CREATOR = new Creator<ReportData>() {
		@Override
		public ReportData createFromParcel(Parcel in) {
			return new ReportData(in);
		}

		@Override
		public ReportData[] newArray(int size) {
			return new ReportData[size];
		}
	};

	public String getYingdanId() {
		return yingdanId;
	}

	public void setYingdanId(String yingdanId) {
		this.yingdanId = yingdanId;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}

	public String getInformType() {
		return informType;
	}

	public void setInformType(String informType) {
		this.informType = informType;
	}
}
