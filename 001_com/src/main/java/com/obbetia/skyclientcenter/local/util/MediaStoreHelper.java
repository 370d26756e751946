/*
 * Reads the device's images and thumbnails from MediaStore into static maps shared by every
 * caller. albumNames holds bucket names in display order, albumImages holds each bucket's images
 * newest first, and thumbnailsById maps an image id to one thumbnail row. reload clears all three
 * and then runs both queries in turn. Calling loadImages again without clearing adds every image a
 * second time, and getThumbnailPath only finds thumbnails after loadThumbnails has run.
 */
package com.obbetia.skyclientcenter.local.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;

import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.local.bean.LocalImageThumbnail;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MediaStoreHelper {
	
	private static List<String> albumNames = new ArrayList<String>();
	public static HashMap<String, ArrayList<ImageData>> albumImages = new HashMap<String, ArrayList<ImageData>>();
	public static HashMap<Integer, LocalImageThumbnail> thumbnailsById = new HashMap<Integer, LocalImageThumbnail>();
	
	public static List<String> getAlbumNames(){
		return albumNames;
	}
	
	public static HashMap<String, ArrayList<ImageData>> getAlbumImages(){
		return albumImages;
	}
	
	public static void reload(Context context){
		albumNames.clear();
		albumImages.clear();
		thumbnailsById.clear();
		loadImages(context);
		loadThumbnails(context);
	}
	
	/**
	 * Results land in the static albumNames and albumImages. The returned map gets no entries and
	 * is null only when the query yields no cursor.
	 */
	public static HashMap<String, List<Object>> loadImages(Context context){
		HashMap<String, List<Object>> albums = null;
		
		String[] projection = { ImageColumns._ID, ImageColumns.DATA, ImageColumns.TITLE, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.SIZE, ImageColumns.DATE_TAKEN };
		// Images are appended in row order, so this descending sort leaves each bucket's list
		// newest first.
		String orderBy = ImageColumns.DATE_TAKEN + " desc";

		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);

		if (cursor != null) {
			albums = new HashMap<String, List<Object>>();
			while (cursor.moveToNext()) {
				ImageData imageData = new ImageData();
				imageData.id = cursor.getLong(cursor.getColumnIndex(ImageColumns._ID));
				imageData.path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
				imageData.title = cursor.getString(cursor.getColumnIndex(ImageColumns.TITLE));
				imageData.bucket = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
				imageData.size = cursor.getLong(cursor.getColumnIndex(ImageColumns.SIZE));
				long date = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_TAKEN));
				imageData.date = new Date(date);
				// Paths ending in .pdf, in any case, are skipped before a bucket is created, so a
				// bucket holding only such files never appears.
				if(imageData.path != null && imageData.path.toLowerCase().endsWith(".pdf")){
					continue;
				}else{

					// The first image of a bucket creates both its list and its name, keeping the
					// two collections in step; a null bucket becomes its own album.
					if (!albumNames.contains(imageData.bucket)) {
						albumImages.put(imageData.bucket, new ArrayList<ImageData>());
						albumNames.add(imageData.bucket);
					}
					albumImages.get(imageData.bucket).add(imageData);
				}
			}

			if (cursor != null) {
				cursor.close();
			}

			final SharedPreferences preferences = context.getSharedPreferences("SP", context.MODE_PRIVATE);	
			final String lastOpenAlbum = preferences.getString("ALBUM_NAME_LASH_OPEN", "");
			// The sort order is the album stored under ALBUM_NAME_LASH_OPEN, then DCIM, then
			// Camera, then by image count. Comparing a 12-image bucket with a 30-image one returns
			// 18, which puts the larger one first.
			Collections.sort(albumNames, new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					if (lastOpenAlbum.equals(s1)) {
						return -1;
					} else if (lastOpenAlbum.equals(s2)) {
						return 1;
					} else if ("DCIM".equals(s1)) {
						return -1;
					} else if ("DCIM".equals(s2)) {
						return 1;
					} else if ("Camera".equals(s1)) {
						return -1;
					} else if ("Camera".equals(s2)) {
						return 1;
					} else {
						int count1 = albumImages.get(s1).size();
						int count2 = albumImages.get(s2).size();
						return count2 - count1;
					}
				}
			});

		}

		return albums;

	}
	
	public static HashMap<Integer, LocalImageThumbnail> loadThumbnails(Context context){
		HashMap<Integer, LocalImageThumbnail> thumbnails = null;
		
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA, Thumbnails.KIND };
		
		Cursor cursor = context.getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		
		if(cursor != null){

			while(cursor.moveToNext()){
				LocalImageThumbnail thumbnail = new LocalImageThumbnail();
				// The KIND column, the thumbnail kind code, is stored in the size field.
				thumbnail.imageId = cursor.getInt(cursor.getColumnIndex(Thumbnails.IMAGE_ID));
				thumbnail.path = cursor.getString(cursor.getColumnIndex(Thumbnails.DATA));
				thumbnail.size = cursor.getInt(cursor.getColumnIndex(Thumbnails.KIND));
				// Only the first row seen for an image id is kept, and later rows for that image
				// are ignored.
				if(!thumbnailsById.containsKey(thumbnail.imageId)){
					thumbnailsById.put(thumbnail.imageId, thumbnail);
				}
			}
			
			if (cursor != null) {
				cursor.close();
			}
				
			// Returns the shared static map itself, or null when the query gave no cursor.
			thumbnails = thumbnailsById;
		}
		
		return thumbnails;
	}
	
	public static String getThumbnailPath(ImageData imageData){
		int id = (int)imageData.id;
		LocalImageThumbnail thumbnail = thumbnailsById.get(id);
		// Falls back to the full image path when no thumbnail was loaded for this id.
		return (thumbnail != null) ? thumbnail.path : imageData.path;
	}
	
	public static String getThumbnailPath(long imageId){
		// The map is keyed by Integer, so the id has to be narrowed before the lookup
		LocalImageThumbnail thumbnail = thumbnailsById.get((int) imageId);
		// Unlike the ImageData overload, a missing thumbnail yields null here.
		return (thumbnail != null) ? thumbnail.path : null;
	}

}
