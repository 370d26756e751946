/*
 * An AsyncTask that takes a page URL as params[0] and first sends a probe GET to it, reading the
 * content type and length. If the page looks like HTML, or its length is below 100 KB, it sends
 * the URL-encoded address to a parse API and returns the raw response body. Back on the UI thread,
 * the JSON fields videoToken, title, skyRsId and currentSegment are extracted and reported through
 * onParsed and then onTitle. Progress values 1, 30 and 99 go to onProgress. A cancelled task
 * returns null from the background step.
 */
package com.obbetia.skyclientcenter.web;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.util.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUrlAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * 测试/线上api地址
     */
    private final String releaseUrl = "http://parse.example/Framework/tvos/index.php?_r=aggregation/Api/GetParseUrl&_s="
            + "YOUR_API_KEY" + "&htmlUrl=";
    private final String devUrl = "http://dev."
            + "parse.example/Framework/tvos/index.php?_r=aggregation/Api/GetParseUrl&_s="
            + "YOUR_API_KEY" + "&htmlUrl=";

    /**
     * All three callbacks run on the UI thread: onParsed and onTitle from onPostExecute, and
     * onProgress from onProgressUpdate.
     */
    public interface OnParseUrlListener {
        public void onParsed(boolean isAvaliable, String videoToken,
                             String skyRsId, String currentSegment);

        public void onProgress(int percent);

        public void onTitle(String title);
    }

    /**
     * 线上api地址
     */
    public String getApiUrl() {
        // The returned string ends in "htmlUrl=", so requestParseUrl appends the encoded page URL
        // directly after it.
        return releaseUrl;
    }

    private OnParseUrlListener listener;

    public ParseUrlAsyncTask() {
        super();
    }

    @Override
    protected String doInBackground(String... params) {
        return requestParseUrl(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.isCancelled()) {

        }
    }

    /**
     * Runs on the worker thread. Both the probe request and the API request share one HttpClient,
     * which is shut down before returning.
     */
    protected String requestParseUrl(String... params) {

        String result = null;
        String url = params[0];

        publishProgress(1);

        HttpClient client = new DefaultHttpClient();

        String type = null;
        long length = 0;
        try {

            // Failures here (bad URL, timeout, a missing Content-Type header) are caught below and
            // leave type null and length 0.
            HttpGet get = new HttpGet(url);
            // Both timeouts are in milliseconds, so each is 10 seconds.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);//设置连接超时和 Socket 超时 
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);        

            HttpResponse response = client.execute(get);

            try {
                type = (response.getEntity().getContentType().getValue()); // 获取ContentType，type=text/html，!
                // 即为网页类型。
                length = (response.getEntity().getContentLength()); // 获取网页大小
            } finally {
                // the probe's connection goes back before the client's next request (httpclient 4.x refuses a second one)
                get.abort();
            }

            // This value is only published when the probe completes without throwing.
            publishProgress(30);

        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.log("url = " + url);
        DebugLog.log("type = " + type);
        DebugLog.log("length = " + length);

        try {

            url = URLEncoder.encode(url, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DebugLog.log(" url after encoder = " + url);

        // As grouped, this reads (type contains text/html) OR (length < 102400). A failed probe
        // (length 0) or an unknown length (-1) still calls the API. A "video/mp4" page of
        // 5,000,000 bytes skips it, and the result stays null.
        if ((type != null && (type.contains("text/html")) || length < 100 * 1024)) {

            // The full API URL with the encoded page appended is passed through HostConfig.url
            // before the request.
            HttpGet get = new HttpGet(HostConfig.url(getApiUrl() + url));
            try {
                HttpResponse response = client.execute(get);

                // The body is decoded as UTF-8. An IOException leaves result null.
                result = EntityUtils.toString(response.getEntity(), "UTF-8");


                DebugLog.log("result = " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        client.getConnectionManager().shutdown();
        publishProgress(99);

        // A result from a task that was cancelled meanwhile is discarded.
        if (!this.isCancelled()) {
            return result;
        }

        return null;
    }

    /**
     * Parses first, so the listener is notified before the base onPostExecute runs.
     */
    protected void handleResult(String result) {
        parseResponse(result);
        super.onPostExecute(result);
    }

    /**
     * Only the first value is forwarded, since each publishProgress call here passes one value.
     */
    protected void handleProgress(Integer... values) {
        if (getListener() != null) {
            getListener().onProgress(values[0]);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * A null or empty response reports onParsed(false, null, null, null) and no title. getString
     * throws on the first missing key, so if "title" is absent, skyRsId and currentSegment also
     * stay null. Availability depends only on videoToken being non-empty. onTitle is then called
     * even with a null title.
     */
    private void parseResponse(String resp) {

        String videoToken = null;
        String title = null;
        String skyRsId = null;

        String currentSegment = null;

        if (TextUtils.isEmpty(resp)) {
            if (getListener() != null) {
                getListener().onParsed(false, null, null, null);
            }
        } else {
            try {
                JSONObject json = new JSONObject(resp);
                videoToken = json.getString("videoToken");
                title = json.getString("title");
                skyRsId = json.getString("skyRsId");
                currentSegment = json.getString("currentSegment");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (getListener() != null) {
                if (TextUtils.isEmpty(videoToken)) {
                    getListener().onParsed(false, videoToken, skyRsId, currentSegment);
                } else {
                    getListener().onParsed(true, videoToken, skyRsId, currentSegment);
                }
                getListener().onTitle(title);
            }
        }
    }

    private OnParseUrlListener getListener() {
        return listener;
    }

    public void setListener(OnParseUrlListener listener) {
        this.listener = listener;
    }

}
