/*
 * Reads and writes the local viewing-history table through the content resolver, and wraps the
 * remote history service, turning both kinds of entry into HistoryData objects. Local rows are
 * keyed by exact webUrl: insertHistory checks hasHistoryUrl first and skips a url that is already
 * stored, while updateHistory and deleteHistoryByUrl match the same column. fetchRemoteHistory
 * builds HistoryData from the service's HistoryDomain entries. getLatestHistoryMerged then picks
 * the newer of the local latest entry and the first remote entry by comparing their view dates.
 * The other methods count, clear or delete local rows, or call the remote service for deletes and
 * the ad list.
 */
package com.obbetia.skyclientcenter.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.utils.TimeUtil;
import com.obbetia.webSDK.factory.XWebComplexFactory;
import com.obbetia.webSDK.webservice.RestCallResult;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so each call goes straight to the content resolver or
 * the remote service with nothing cached between calls.
 */
public class HistoryUtil {

    /**
     * whether a local history
     * entry's webUrl equals the given url.
     */
    public static boolean hasHistoryUrl(Context context, String url) {
        // A null url returns false without querying.
        boolean existed = false;
        if (url != null) {
            // Only the title column is projected, because the caller only needs to know whether
            // any row matches.
            Cursor cursor = context.getContentResolver().query(
                    DataBaseHelper.History.contentUri, 
                    new String[]{"title"}, 
                    "webUrl = ?",
                    new String[]{url}, null);
            
            // One matching row or several rows with the same url both count as present.
            if(cursor.getCount() != 0){	        	 
	        	 existed = true;
	         }
        	cursor.close();
        }
    	
        return existed;
    }

	/**
	 * Asks the remote service for one page of VIDEO history and converts each entry. A null reply
	 * from the service gives an empty list, so the result is never null.
	 */
	public static List<HistoryData> fetchRemoteHistory(Context context, String userId, int pageIndex, int pageSize) {		
		List<HistoryData> list = new ArrayList<HistoryData>();
		List<HistoryDomain> historyList = XWebComplexFactory.getInstance("history-service.example").getClassInstance(HistoryService.class).getHistoryList(userId, "VIDEO", pageIndex, pageSize);		
		if (historyList != null) {
			for (HistoryDomain dataQuery : historyList) {				
				Log.v("SYW", dataQuery.getTitle() + "---->HistoryDomain:" + dataQuery.toString());				
				HistoryData dataForList = new HistoryData();	
				dataForList.setUrl(dataQuery.getUrl());
				dataForList.setTitle(dataQuery.getTitle());
				
				int progress = 0;
	        	// The literal point "END" maps to progress -1. Any other point is parsed as an
	        	// integer, and one that fails to parse leaves progress at 0: "125" gives 125,
	        	// while "abc" gives 0.
	        	if (dataQuery.getPoint().equals("END")) {
	        		progress = -1;
	        	} else {
					try {
						progress = Integer.valueOf(dataQuery.getPoint());
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}				
				dataForList.setProgress(progress);
				// viewDate carries the last-view date here. queryHistory and
				// getLatestHistory put the local date in the same slot.
				dataForList.setViewDate(dataQuery.getLastViewDate());
				
				// When the url only yields the unknown-source label, the source name is looked up
				// from the resource path instead.
				String sourceName = CommonUtil.getSourceName(context, dataQuery.getUrl());
				if (sourceName.equals(context.getString(R.string.rs_unknow))) {
					sourceName = CommonUtil.getSourceNameFromPath(context, dataQuery.getRsPath());
				}
				dataForList.setSource(sourceName);
				// The remote history id goes into both timestamp and startPosition. insertHistory
				// later writes startPosition to the history_id column, and deleteSyncedHistory
				// uses that column to find synced rows.
				dataForList.setMediaId(dataQuery.getUserId());
				dataForList.setTimestamp(dataQuery.getHistoryId());
				dataForList.setCanPlay(false);
				dataForList.setStartPosition(Long.valueOf(dataQuery.getHistoryId()));
				dataForList.setSubtitle(getPathPrefix(dataQuery.getRsPath()));
				
                list.add(dataForList);
			}
		}
		return list;
	}

	/**
	 * Returns the first segment only when the path splits into exactly two parts: "movie/123"
	 * gives "movie", while "a/b/c" and "abc" give an empty string.
	 */
	private static String getPathPrefix(String rsPath) {
		String[] split = rsPath.split("/");
		return split.length == 2 ? split[0] : "";
	}

    /**
     * Counts all local rows by projecting only _id. A null cursor from the resolver counts as 0.
     */
    public static int getHistoryCount(Context context) {
    	Cursor cursor = context.getContentResolver().query(DataBaseHelper.History.contentUri, new String[]{"_id"}, null, null, null);
    	if (cursor == null)
    		return 0;
    	else {
    		int count = cursor.getCount();
	    	cursor.close();
	    	return count;
    	}     
    }

    public static List<HistoryData> getAllHistory(Context context) {
        // Offset 0 with Integer.MAX_VALUE as the limit reads every row, newest date first.
        return queryHistory(context, 0, Integer.MAX_VALUE);
    }

    public static List<HistoryData> queryHistory(Context context, int start, int count) {
        List<HistoryData> data = new ArrayList<HistoryData>();

        // Paging is appended to the sort-order string. For example, start=20 and count=10 give
        // "date desc limit 10 offset 20", which is the third page of ten.
        Cursor cursor = context.getContentResolver().query(
                DataBaseHelper.History.contentUri, null, null,
                null, "date desc limit " + count + " offset " + start);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String url = cursor.getString(cursor.getColumnIndex("webUrl"));
                String source = cursor.getString(cursor.getColumnIndex("source"));
                String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                long historyId = (long) cursor.getInt(cursor.getColumnIndex("history_id"));
                int progress = cursor.getInt(cursor.getColumnIndex("currentTime"));

                HistoryData history = new HistoryData();   
                
                history.setUrl(url);
                history.setTitle(title);
                history.setViewDate(date);
                history.setMediaId(accountId);
                history.setProgress(progress);
                // The stored history id comes back in startPosition, the same field insertHistory
                // and updateHistory write to history_id.
                history.setStartPosition(historyId);
                
                 // An empty source, or the literal text "null", is replaced by the name derived
                 // from the url.
                 if (TextUtils.isEmpty(source)||"null".equals(source)) {
                        source = CommonUtil.getSourceName(context, url);
                   }
                 history.setSource(source);                                
                data.add(history);
            }

            LogUtil.log("history", "form " + start + " " + data.size());
            cursor.close();
        }

        return data;
    }

    /**
     * a single history item.
     */
    public static boolean insertHistory(Context context, HistoryData list) {
        // Returns true only when a new row was written. A null url, or a url that is already
        // stored, returns false without inserting anything.
        boolean isSuccess = false;
        if (list.getUrl() != null && !hasHistoryUrl(context, list.getUrl())) {
            ContentValues values = new ContentValues();
            String url =  list.getUrl();               
            values.put("webUrl", url);
            values.put("title", list.getTitle());
            values.put("date", list.getViewDate());
            Log.i("hq", "CommonUtil.currentDate()="+CommonUtil.currentTimeString());
            values.put("currentTime", list.getProgress());
            values.put("source", list.getSource());
            values.put("account_id", list.getMediaId());
            // A non-zero startPosition here makes this row one that deleteSyncedHistory will
            // remove.
            values.put("history_id", list.getStartPosition());

            // The new row's id is the last path segment of the returned uri. A segment that does
            // not parse leaves id at -1, and the method reports failure.
            String lastPathSegment = context.getContentResolver().insert(
                    DataBaseHelper.History.contentUri, values)
                    .getLastPathSegment();
            long id = -1;
            try {
                id = Integer.parseInt(lastPathSegment);
            } catch (Exception e) {//no value
            }
            if (id != -1) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

	/**
	 * Sends the id as a decimal string and treats any positive count from the service as success.
	 */
	public static boolean deleteRemoteHistory(String userId, long historyId) {
		int deleteRet = XWebComplexFactory.getInstance("history-service.example").getClassInstance(HistoryService.class).deleteHistory(userId, String.valueOf(historyId));		
		return deleteRet > 0;
	}

	/**
	 * The video ads the history service keeps for this user, or null on any error.
	 */
	public static List<HistoryAdv> getHistoryAdvs(String userId, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("type", type);
		try {
			RestCallResult result = XWebComplexFactory.getInstance("history-service.example").getClassInstance(HistoryService.class).xcallFunc("getHistoryAdvs", params);
			// A reply whose error code is not 200 returns null before its body is converted to
			// HistoryAdv objects.
			if (result.getErrorCode() != 200) {
				return null;
			}
			return result.toList(HistoryAdv.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The ids are joined into one comma-separated value, so {"7","9"} is sent as "7,9". Success
	 * needs both a 200 code and a positive count in the reply.
	 */
	public static boolean deleteOnlineAdvs(String userId, String[] vrsIds) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("vrsIds", TextUtils.join(",", vrsIds));
		RestCallResult result = XWebComplexFactory.getInstance("history-service.example").getClassInstance(HistoryService.class).xcallFunc("deleteHistoryAdvs", params);
		return result.getErrorCode() == 200 && result.toInt() > 0;
	}

    public static boolean deleteHistoryByUrl(Context context, String webUrl) {
        // This is an exact match, like hasHistoryUrl and updateHistory.
        int count = context.getContentResolver().delete(
                DataBaseHelper.History.contentUri,
                "webUrl = ?",
                new String[]{webUrl});
        return count > 0;
    }

    /**
     * Deletes every local row. An already empty table returns false because no row was removed.
     */
    public static boolean clearHistory(Context context) {
        int count = context.getContentResolver().delete(
                DataBaseHelper.History.contentUri, null, null);
        return count > 0;
    }

    public static boolean deleteSyncedHistory(Context context, String userId) {
        // Removes every row that carries a non-zero history_id, meaning entries that came from or
        // were synced to the remote list. Local rows hold NULL or 0 there, as queryHistory reads it.
        int count =  context.getContentResolver().delete(
                DataBaseHelper.History.contentUri,
                "history_id not null and history_id != 0", null);
        return count > 0;
    }

    /**
     * Returns false when no row has the given url. Nothing is inserted in that case.
     */
    public static boolean updateHistory(Context context, HistoryData history) {
        ContentValues values = new ContentValues();
        values.put("title", history.getTitle());
        values.put("date", history.getViewDate());
        values.put("currentTime", history.getProgress());
        values.put("source", history.getSource());
        values.put("account_id", history.getMediaId());
        values.put("history_id", history.getStartPosition());
        // webUrl itself is not rewritten. Only the row whose webUrl equals the given url is
        // updated.
        int count = context.getContentResolver().update(
                DataBaseHelper.History.contentUri,
                values, "webUrl = ?",
                new String[]{history.getUrl()});
        return count > 0;
    }

    /**
     * Returns the text between "paramName=" and the next '&'. For example, ("x?skyrsid=42&a=1",
     * "skyrsid") gives "42". A value with no following '&' runs to the end of the url.
     */
    static private String extractParamValue(String webUrl, String paramName) {
		String substring = "";
		if (TextUtils.isEmpty(webUrl)) {
			substring = "";
		} else if(TextUtils.isEmpty(paramName)){
			substring = "";
		} else {
			// Example trace for ("a=1&skyrsid=42", "skyrsid"): index1 is 4 and no '&' follows it,
			// so index2 becomes the length 14. Then index1+7+1 is 12, and substring(12, 14) gives
			// "42". The extra 1 skips the '='.
			int index1 = webUrl.indexOf(paramName);
			int index2 = webUrl.indexOf("&", index1);
			if (index2 < 0) index2 = webUrl.length();
			substring = webUrl.substring(index1+paramName.length()+1, index2);
		}
		return substring;
	}

	/**
	 * Returns null only when the resolver gives no cursor. An empty table returns a new
	 * HistoryData whose fields were never set.
	 */
	static public HistoryData getLatestHistory(Context context) {
        HistoryData data = null;
        Cursor cursor = context.getContentResolver().query(
                DataBaseHelper.History.contentUri, null, null, null, "date desc limit 1" );

        if (cursor != null) {
    		data = new HistoryData();
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String url = cursor.getString(cursor.getColumnIndex("webUrl"));
			    String source = cursor.getString(cursor.getColumnIndex("source"));
			    String account_id = cursor.getString(cursor.getColumnIndex("account_id"));
			    int progress = cursor.getInt(cursor.getColumnIndex("currentTime"));

			    data.setUrl(url);
			    data.setTitle(title);
			    data.setViewDate(date);
			    data.setMediaId(account_id);
			    data.setProgress(progress);
                 if (TextUtils.isEmpty(source)||"null".equals(source)) {
                        source = CommonUtil.getSourceName(context, url);
                   }
                 data.setSource(source);
				try {
					// Only urls that contain this marker get their skyrsid parameter copied into
					// extra. Any exception during extraction is caught, so the entry is still
					// returned with its other fields set.
					if (url.contains("coocaa.voole")) {						
						String sourceNameFromPath = extractParamValue(url,"skyrsid");
						data.setExtra(sourceNameFromPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            cursor.close();
        }
        return data;
    }

	/**
	 * With an empty userId, only the local entry is used. With a userId, an empty remote page
	 * returns the local entry at once; otherwise the local and remote entries are compared by view
	 * date.
	 */
	static public HistoryData getLatestHistoryMerged(Context context, String userId) {
		HistoryData localHistoryData = HistoryUtil.getLatestHistory(context);
		HistoryData remoteHistoryData = null;
		if (!TextUtils.isEmpty(userId)) {
			List<HistoryData> histories = HistoryUtil.fetchRemoteHistory(context, userId, 0, 1);
			if (histories == null || histories.size() == 0) {
				return localHistoryData;
			}
			remoteHistoryData = histories.get(0);
		}
		
		HistoryData resultDate = null;
		if (remoteHistoryData == null) {
			resultDate = localHistoryData;
		} else if (localHistoryData != null && remoteHistoryData != null) {
			// Dates are compared in the yyyy-MM-dd HH:mm:ss pattern. Only a positive result keeps
			// the local entry, so equal dates (a result of 0) pick the remote one.
			int compareDates = TimeUtil.compareDates(localHistoryData.getViewDate(), remoteHistoryData.getViewDate(), "yyyy-MM-dd HH:mm:ss");      
			if (compareDates > 0) {// 本地新
				resultDate = localHistoryData;
			} else {// 云端新				
				resultDate = remoteHistoryData;
			}
		} else {			
			resultDate = localHistoryData;
		}
		return resultDate;		
	}
}
