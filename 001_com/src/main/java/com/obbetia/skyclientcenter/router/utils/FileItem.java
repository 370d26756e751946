package com.obbetia.skyclientcenter.router.utils;

/**
 * One entry of a router share listing: a media file (name, address, media type, modified time,
 * size), or a directory summarised for one media type (name, address, media type, file count).
 * Media types: 1 picture, 2 music, 3 video.
 */
public class FileItem {
	private String name;
	private String url;
	private boolean isFile;
	private int mediaType;
	private String time;
	private String size;
	private String count;

	/** A file found in a listing. */
	public FileItem(String name, String url, boolean isFile, int mediaType, String time, String size) {
		this.name = name;
		this.url = url;
		this.isFile = isFile;
		this.mediaType = mediaType;
		this.time = time;
		this.size = size;
	}

	/** A directory holding files of one media type, with their count. */
	public FileItem(String name, String url, boolean isFile, String count, int mediaType) {
		this.name = name;
		this.url = url;
		this.isFile = isFile;
		this.count = count;
		this.mediaType = mediaType;
	}

	public String getName() {
		return name;
	}

	/** The entry's address on the share, such as http://home.example/share/storage/a.jpg. */
	public String getUrl() {
		return url;
	}

	public boolean isFile() {
		return isFile;
	}

	public int getMediaType() {
		return mediaType;
	}

	public String getSize() {
		return size;
	}

	public void setCount(String count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FileItem)) {
			return false;
		}
		FileItem other = (FileItem) o;
		return mediaType == other.mediaType && isFile == other.isFile
				&& (url == null ? other.url == null : url.equals(other.url));
	}

	@Override
	public int hashCode() {
		return (url == null ? 0 : url.hashCode()) * 31 + mediaType;
	}
}
