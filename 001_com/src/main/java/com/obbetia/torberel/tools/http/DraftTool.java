/*
 * Stores video-list drafts in a content provider table and publishes them to the server. publish
 * sets the row's status and, when a cover image has to be sent, hands the draft to a background
 * UploadCoverImg, which posts the file with uploadFile and then calls submitDraft. submitDraft
 * turns the draft into a JSON body and sends it through the shared TVPHttp, whose responseHandler
 * marks the row 2 and deletes it on success, or marks it -1 and broadcasts failure otherwise. The
 * singleton's context is replaced on every getInstance call, and its draft field keeps the last
 * draft passed to publish, which the error callback reuses.
 */
package com.obbetia.torberel.tools.http;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;
import com.obbetia.skyclientcenter.videolist.bean.VideoListDraft;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.MD5Util;
import com.obbetia.torberel.utils.SkyBroadcast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftTool {
    private Context context;
    private static DraftTool instance = new DraftTool();
    DraftListListener listener;
    private VideoListDraft draft;

    public static DraftTool getInstance(Context context) {
        if (instance == null) {
            instance = new DraftTool();
        }
        // Every call overwrites the shared context, so callbacks and background work use whichever
        // context was passed last.
        instance.context = context;
        return instance;
    }

    public void setListener(DraftListListener listener) {
        this.listener = listener;
    }

    /**
     * 异步加载草稿
     *
     * @param userId
     */
    public void loadDraftsAsync(final int userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Both the query and the listener call run on the new worker thread, not the
                    // caller's thread; with no listener set, nothing is queried.
                    listener.onDraftsLoaded(queryDrafts(context, userId));
                }
            }
        }).start();
    }

    /**
     * 提交草稿到服务器
     *
     * @param draft
     */
    public void publish(VideoListDraft draft) {
        // Type selects the path: 0 always uploads the cover first, while 1 and 2 upload only when
        // a local cover path is present. Types 0 and 2 mark the row 1 beforehand and type 1 does
        // not; any other type just marks the row -1.
        int type = draft.type;
        LogUtil.debug("datalist", "type" + type);
        // Kept so that onTVPHttpError, which gets no tag, can still mark this draft failed; a
        // later publish replaces it.
        this.draft = draft;
        switch (type) {
            case 2:
                updateDraftStatus(this.context, draft, 1);
                if (TextUtils.isEmpty(draft.localCoverPath)) {
                    submitDraft(draft);
                } else {
                    new Thread(new UploadCoverImg(draft)).start();
                }
                break;
            case 0:
                updateDraftStatus(this.context, draft, 1);
                new Thread(new UploadCoverImg(draft)).start();
                break;
            case 1:
                if (TextUtils.isEmpty(draft.localCoverPath)) {
                    submitDraft(draft);
                } else {
                    new Thread(new UploadCoverImg(draft)).start();
                }
                break;
            default:
                updateDraftStatus(this.context, draft, -1);
                break;
        }
    }

    /**
     * Runs on its own thread: uploads the local cover, copies the returned image urls into the
     * draft and continues to submitDraft on the same thread.
     */
    class UploadCoverImg implements Runnable {
        VideoListDraft draft;

        public UploadCoverImg(VideoListDraft draft) {
            this.draft = draft;
        }

        @Override
        public void run() {
            boolean success = false;
            String result = DraftTool.uploadFile(new File(draft.localCoverPath),
                    TVPUrls.VIDEOLIST_UPLOAD_PIC.getUrl() + "?user_id=" + SkyUserDomain.getInstance(null).user_id);
            try {
                // uploadFile returns an empty string on any failure, which makes this constructor
                // throw JSONException and so counts as a failed upload.
                JSONObject response = new JSONObject(result);
                success = response.getInt("result") == 1;
                if (success) {
                    JSONObject picJson = response.getJSONObject("data");
                    draft.coverUrl = picJson.getString("imgUrl");
                    draft.minCoverUrl = picJson.getString("imgMinUrl");
                    // Clearing the local path means a later publish of type 1 or 2 goes straight
                    // to submitDraft instead of uploading the same cover again, and
                    // updateDraftStatus persists the cleared path.
                    draft.localCoverPath = "";
                }
            } catch (JSONException e) {
                success = false;
                e.printStackTrace();
            }
            if (success) {
                submitDraft(draft);
            } else {
                SkyBroadcast.send(context, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED);
                updateDraftStatus(context, draft, -1);
            }
        }
    }

    /**
     * Builds the request body from the draft and posts it. It needs either an in-memory video list
     * or a JSON array in draft.data; otherwise it broadcasts failure and returns without changing
     * the stored status.
     */
    private void submitDraft(VideoListDraft draft) {
        if (draft == null) {
            SkyBroadcast.send(context, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED);
            return;
        }

        JSONArray movies = new JSONArray();
        // In-memory videos take precedence, and each becomes {"name": title, "url": cover}.
        if (draft.videos != null && draft.videos.size() > 0) {
            try {
                for (VideoBean video : draft.videos) {
                    JSONObject json = new JSONObject();
                    json.put("name", video.getTitle());
                    json.put("url", video.getCover());
                    movies.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(draft.data)) {
            try {
                // Falls back to the stored JSON and also appends each parsed entry to
                // draft.videos, which must already be a non-null list here; a parse error stops
                // the loop and keeps the entries read so far.
                movies = new JSONArray(draft.data);
                for (int i = 0; i < movies.length(); i++) {
                    VideoBean video = new VideoBean();
                    JSONObject entity = movies.getJSONObject(i);
                    video.setTitle(entity.getString("name"));
                    video.setCover(entity.getString("url"));
                    draft.videos.add(video);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            SkyBroadcast.send(context, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED);
            return;
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("id", draft.id);
        properties.put("userId", draft.userId);
        properties.put("name", draft.name);
        properties.put("postUrl", draft.coverUrl);
        properties.put("postMinUrl", draft.minCoverUrl);
        properties.put("description", draft.detail);
        properties.put("movies", movies);
        properties.put("isRecommend", draft.recommend ? 1 : 0);
        SkyUserDomain userDomain = SkyUserDomain.getInstance(null);

        // Type 1 goes to VIDEOLIST_UPDATE with the draft id in its key string, while 0 and 2 go to
        // VIDEOLIST_CREATE; for example, user_id 7, access token "t", id 5 and name "Top" give the
        // update key "7t5Top". The draft is passed as the tag so responseHandler knows which row
        // to update, and any other type sends nothing.
        switch (draft.type) {
            case 1:
                String updateKey = userDomain.user_id + userDomain.access_token + draft.id + draft.name;
                http.sendJsonWithHeader(TVPUrls.VIDEOLIST_UPDATE, properties, updateKey, draft);
                break;
            case 2:
                String editKey = userDomain.user_id + userDomain.access_token + draft.name;
                http.sendJsonWithHeader(TVPUrls.VIDEOLIST_CREATE, properties, editKey, draft);
                break;
            case 0:
                String insertKey = userDomain.user_id + userDomain.access_token + draft.name;
                http.sendJsonWithHeader(TVPUrls.VIDEOLIST_CREATE, properties, insertKey, draft);
                break;
            default:
                break;
        }
    }

    /**
     * Handles replies for both create and update, with the tag being the draft passed by
     * submitDraft. A result of 1 marks the row 2, deletes it and broadcasts success. Any other
     * result, including 403 (which also shows a toast), or an unparsable reply marks the row -1
     * and broadcasts failure; replies for other urls are ignored.
     */
    TVPHttpResponseHandler responseHandler = new TVPHttpResponseHandler() {

        @Override
        public void onTVPHttpResponse(TVPUrls url, String response, Object tag) {
            VideoListDraft draft = (VideoListDraft) tag;
            if (TVPUrls.VIDEOLIST_CREATE.equals(url) || TVPUrls.VIDEOLIST_UPDATE.equals(url)) {
                try {
                    JSONObject json = new JSONObject(response);
                    int errorCode = json.getInt("result");
                    boolean success = errorCode == 1;
                    if (success) {
                        // The status write runs before the delete, so the row briefly holds 2, the
                        // value that queryDraft filters out.
                        updateDraftStatus(context, draft, 2);
                        deleteDraft(context, draft);
                        SkyBroadcast.send(context, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_SUCCESS);
                        ClickAgent.onEvent(UMEventId.event_submit_videolist_success);
                        return;
                    } else {
                        if (errorCode == 403) {
                            ToastUtil.showToast(context, "操作受限");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SkyBroadcast.send(context, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED);
                updateDraftStatus(context, draft, -1);
            }
        }

        @Override
        public void onTVPHttpError(TVPUrls url, String errorCode, String errorMsg) {
            // No tag reaches this callback, so it falls back to the draft field set by the most
            // recent publish.
            SkyBroadcast.send(context, SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_FAILED);
            updateDraftStatus(context, draft, -1);

        }
    };

    /**
     * Field initialisers run in source order, so this must stay below responseHandler; if it were
     * moved above, create would receive null.
     */
    TVPHttp http = TVPHttp.create(responseHandler);

    /**
     * 上传文件
     *
     * @param file
     * @param RequestURL
     * @return 服务器返回的内容，失败时为空字符串
     */
    public static String uploadFile(File file, String RequestURL) {

        // Posts the file as a single multipart/form-data part named uploadfile and returns the
        // response body decoded as UTF-8. Any exception is caught and leaves the empty string,
        // including the one thrown by getInputStream for HTTP error codes.
        String result = "";
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成

        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型

        Log.i("skyhttp", "Upload begin");
        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(2 * 60 * 1000);
            conn.setConnectTimeout(2 * 60 * 1000);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST"); //请求方式

            SkyUserDomain userDomain = SkyUserDomain.getInstance(null);
            String param = userDomain.user_id + userDomain.access_token + file.getName();
            // The key header is the MD5 of user_id, access token and file name joined together;
            // user_id 7, token "t" and file "c.jpg" hash the string "7tc.jpg".
            String key = MD5Util.md5(param, "utf-8");
            conn.setRequestProperty("key", key);
            conn.setRequestProperty("Charset", "utf-8");  //设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            if (file != null) {
                /** * 当文件不为空，把文件包装并且上传 */

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                // The part header is "--" + boundary + CRLF, then the disposition and content type
                // lines, then an empty CRLF line that separates the headers from the file bytes.
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * name为服务器端接收文件的字段名
                 * filename是文件的名字，包含后缀名
                 */
                sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                try {
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }
                dos.write(LINE_END.getBytes());
                // The closing delimiter is the boundary with a trailing "--", which ends the
                // multipart body.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                /**
                 * 获取响应码，并读取响应的流
                 */

                int res = conn.getResponseCode();
                Log.i("skyhttp", "response code:" + res);

                Log.i("skyhttp", "request success");
                // getInputStream throws for error status codes, so only a successful response
                // reaches the reading loop below; the code in res is only logged.
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = input.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                input.close();
                dos.close();
                conn.disconnect();
                result = out.toString("UTF-8");
                Log.i("skyhttp", "result : " + result);

                Log.i("skyhttp", "Upload finish");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static VideoListDraft saveDraft(Context context, VideoListDraft draft) {
        // An id of zero or less means the draft has no row yet: it is inserted with status 0 and
        // takes its id from the last segment of the returned uri. Otherwise the existing row is
        // rewritten with status 0.
        if (draft.id <= 0) {
            ContentValues values = new ContentValues();
            values.put("user_id", draft.userId);
            values.put("name", draft.name);
            values.put("detail", draft.detail);
            values.put("cover_url", draft.coverUrl);
            values.put("local_cover_path", draft.localCoverPath);
            values.put("data", draft.data);
            values.put("status", 0);
            draft.id = (int) ContentUris.parseId(context.getContentResolver().insert(
                    DataBaseHelper.VideoListDraft.contentUri, values));
        } else {
            updateDraftStatus(context, draft, 0);
        }
        draft.status = 0;
        return draft;
    }


    public static void updateDraftStatus(Context context, VideoListDraft draft, int status) {
        // A negative id is skipped without writing. All editable columns are rewritten together
        // with status, so in-memory changes such as new cover urls or a cleared local path are
        // saved too; minCoverUrl and the recommend flag are not stored.
        if (draft == null || draft.id < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", draft.userId);
        values.put("name", draft.name);
        values.put("detail", draft.detail);
        values.put("cover_url", draft.coverUrl);
        values.put("local_cover_path", draft.localCoverPath);
        values.put("data", draft.data);
        values.put("status", status);

        context.getContentResolver().update(
                DataBaseHelper.VideoListDraft.contentUri, values,
                "_id=?", new String[]{"" + draft.id});
    }

    public static void deleteDraft(Context context, VideoListDraft draft) {
        if (draft != null) {
            context.getContentResolver().delete(DataBaseHelper.VideoListDraft.contentUri,
                    "_id=?", new String[]{"" + draft.id});
        }
    }

    /**
     * Returns the user's drafts newest first by _id, or an empty list when the cursor is null;
     * videos is left as constructed, and userId and minCoverUrl are not read back.
     */
    public List<VideoListDraft> queryDrafts(Context context, int userId) {
        List<VideoListDraft> list = new ArrayList<VideoListDraft>();
        Cursor c = context.getContentResolver().query(
                DataBaseHelper.VideoListDraft.contentUri, null,
                "user_id=?", new String[]{"" + userId},
                "_id desc");
        if (c != null) {
            while (c.moveToNext()) {
                VideoListDraft draft = new VideoListDraft();
                draft.id = c.getInt(c
                        .getColumnIndex("_id"));
                draft.name = c.getString(c
                        .getColumnIndex("name"));
                draft.detail = c.getString(c
                        .getColumnIndex("detail"));
                draft.coverUrl = c.getString(c
                        .getColumnIndex("cover_url"));
                draft.localCoverPath = c.getString(c
                        .getColumnIndex("local_cover_path"));
                draft.data = c.getString(c.getColumnIndex("data"));
                draft.status = c.getInt(c
                        .getColumnIndex("status"));
                list.add(draft);
            }
            c.close();
        }
        return list;
    }

    /**
     * Looks up one draft by id, excluding rows with status 2, returns a default-valued draft when
     * none matches, and rebuilds draft.videos from the JSON in data.
     */
    public VideoListDraft queryDraft(Context context, int id) {
        VideoListDraft draft = new VideoListDraft();
        Cursor c = context.getContentResolver().query(
                DataBaseHelper.VideoListDraft.contentUri, null, "_id=? and status <> ?",
                new String[]{"" + id, "2"}, "_id desc");
        if (c != null) {
            if (c.moveToNext()) {
                draft.id = c.getInt(c
                        .getColumnIndex("_id"));
                draft.name = c.getString(c
                        .getColumnIndex("name"));
                draft.detail = c.getString(c
                        .getColumnIndex("detail"));
                draft.coverUrl = c.getString(c
                        .getColumnIndex("cover_url"));
                draft.localCoverPath = c.getString(c
                        .getColumnIndex("local_cover_path"));
                draft.data = c.getString(c.getColumnIndex("data"));
                draft.status = c.getInt(c
                        .getColumnIndex("status"));
            }
            c.close();
            // videos is replaced with a new list whenever the cursor exists, even when no row
            // matched, so submitDraft can later append parsed entries to it.
            draft.videos = new ArrayList<VideoBean>();
            if(!TextUtils.isEmpty(draft.data)){
                try {
                    JSONArray movies = new JSONArray(draft.data);


                    for (int i = 0; i < movies.length(); i++) {
                        VideoBean video = new VideoBean();
                        JSONObject entity = movies.getJSONObject(i);
                        video.setTitle(entity.getString("name"));
                        video.setCover(entity.getString("url"));
                        draft.videos.add(video);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return draft;
    }

    /**
     * 用于接收草稿列表
     */
    public interface DraftListListener {
        void onDraftsLoaded(List<VideoListDraft> drafts);
    }

}
