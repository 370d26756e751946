/*
 * Runs one GET request on a pool thread and delivers its outcome to the caller's callback on the
 * main thread. A constructor must be called on the main thread; it picks object or list mode and
 * opens the SharedPreferences store. excute() hands the instance to the thread pool, whose run()
 * calls get(false). get() posts onPre, may deliver a stored response, checks connectivity, builds
 * the query string, reads the body, parses it with fastjson into cla and stores the raw text under
 * the options tag. Every result and error travels as a Message through handler, which routes it by
 * mode.
 */
package com.obbetia.skyclientcenter.base.http.intenal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.http.HttpThreadPool;
import com.obbetia.skyclientcenter.base.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkyHttpClient <T> implements Runnable {
    private String url;
    private Map<String, String> params;
    private SkyHttpCallback<T> callback;
    private SkyHttpListCallback<T> listCallback;
    private Class<T> cla;
    private HttpOptions httpOptions;
    private SharedPreferences sharePreferences;
    private SharedPreferences.Editor editor;

    /**
     * Every client uses this one preferences file, so requests with equal tags replace each
     * other's stored responses.
     */
    private String PREFERENCES_NAME = "sky_http_prefrences";    //持久化缓存文件的名称

    private final int MODE_OBJECT = 1;  //T类型是对象
    private final int MODE_ARRAY = 2;   //T类型是集合
    /**
     * Set once by the constructor: MODE_OBJECT for SkyHttpCallback and MODE_ARRAY for
     * SkyHttpListCallback. It selects both the fastjson parse call and which callback the handler
     * invokes.
     */
    private int mode;


    private final int MSG_HTTP_ON_PRE = 100;
    private final int MSG_HTTP_ON_RESULT = 101;
    private final int MSG_HTTP_ON_ERROR = 102;



    /**
     * Created by a field initializer on the constructing thread, which the constructors require to
     * be the main thread, so every callback runs there. arg1 carries the cache flag (1 or 0) for
     * results and the error code for errors.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HTTP_ON_PRE: {
                    if (mode == MODE_ARRAY) {
                        if (listCallback != null) {
                            listCallback.onPre();
                        }
                    } else if (mode == MODE_OBJECT) {
                        if (callback != null) {
                            callback.onPre();
                        }
                    }

                }
                break;
                case MSG_HTTP_ON_RESULT: {
                    if (mode == MODE_ARRAY) {
                        if (listCallback != null) {
                            listCallback.onResult((List<T>) msg.obj, msg.arg1 == 1 ? true : false);
                        }
                    } else if (mode == MODE_OBJECT) {
                        if (callback != null) {
                            callback.onResult((T) msg.obj, msg.arg1 == 1 ? true : false);
                        }
                    }
                }
                break;
                case MSG_HTTP_ON_ERROR: {
                    if (mode == MODE_ARRAY) {
                        if (listCallback != null) {
                            listCallback.onError(msg.arg1, (String) msg.obj);
                        }
                    } else if (mode == MODE_OBJECT) {
                        if (callback != null) {
                            callback.onError(msg.arg1, (String) msg.obj);
                        }
                    }
                }
                break;

            }
        }
    };

    public SkyHttpClient(Class<T> clzz, SkyHttpCallback<T> cb, HttpOptions httpOpt, String url, Map<String, String> param) {
        // The handler already exists by this point, so this check is what keeps it bound to the
        // main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("no  main thread");
        }
        mode = MODE_OBJECT;
        cla = clzz;
        this.callback = cb;
        this.httpOptions = httpOpt;
        this.url = url;
        this.params = param;
        init();
    }

    public SkyHttpClient(Class<T> clzz, SkyHttpListCallback<T> cb, HttpOptions httpOpt, String url, Map<String, String> param) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("no  main thread");
        }
        mode = MODE_ARRAY;
        cla = clzz;
        this.listCallback = cb;
        this.httpOptions = httpOpt;
        this.url = url;
        this.params = param;
        init();
    }


    /**
     * Opens the shared cache file through the application instance and keeps one editor for the
     * writes in get().
     */
    private void init() {
        sharePreferences = DSPAplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = sharePreferences.edit();
    }


    /**
     * 检测网络是否连接可用
     * @param context
     * @return
     */
    public boolean isNetworkConnected(Context context) {
        // A null context or no active network counts as disconnected; otherwise the active
        // network's isAvailable() decides.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * 将网络响应结果回调给调用层
     * @param result
     * @param isFromCache
     */
    private void obtainResult(String result, boolean isFromCache){
        // Parsing runs here on the worker thread, so a fastjson failure throws inside get()'s try
        // block and is handled like a network exception.
        Message msg = handler.obtainMessage();
        msg.what = MSG_HTTP_ON_RESULT;

        switch (mode){
            case MODE_ARRAY: {
                msg.obj = JSON.parseArray(result,cla);
            }
            break;
            case MODE_OBJECT: {
                msg.obj = JSON.parseObject(result,cla);
            }
            break;
        }
        msg.arg1 = isFromCache?1:0;
        msg.sendToTarget();
    }

    /**
     * 将网络响应错误回调给调用层
     * @param errorCode
     * @param errorMsg
     */
    private void obtainError(int errorCode, String errorMsg){
        Message msg = handler.obtainMessage();
        msg.arg1 = errorCode;
        msg.obj = errorMsg;
        msg.what = MSG_HTTP_ON_ERROR;
        msg.sendToTarget();
    }

    /**
     * isFromCache is false on the first attempt from run() and true only on the single retry that
     * an exception triggers. The retry repeats every step, including onPre and the before-request
     * cache read.
     */
    private void get(boolean isFromCache) {
        handler.sendEmptyMessage(MSG_HTTP_ON_PRE);
        if (httpOptions == null) {
            // Default options have every flag off and an empty tag, so no cache is read or
            // written.
            httpOptions = new HttpOptions.Builder().build();
        }

        // With a tag such as "home" that has a stored response, the caller first gets
        // onResult(cached, true), then onResult(fresh, false) if the request succeeds.
        if (httpOptions.showCacheOnBefore() && !TextUtils.isEmpty(httpOptions.getTag())) {
            String cache = sharePreferences.getString(httpOptions.getTag(), "");
            if (!TextUtils.isEmpty(cache)) {
                obtainResult(cache,true);
            }
        }

        if (!isNetworkConnected(DSPAplication.getInstance())) {
            // The error is posted before any after-failure cache result, so the callback sees
            // onError first.
            obtainError(HttpError.CODE_NETWORK_DIS_CONNECTED,HttpError.MSG_NETWORK_DIS_CONNECTED);
            if (httpOptions.showCacheOnAfater() && !TextUtils.isEmpty(httpOptions.getTag())) {
                String cache = sharePreferences.getString(httpOptions.getTag(), "");
                if (!TextUtils.isEmpty(cache)) {
                    obtainResult(cache, true);
                }
            }
        } else {

            // Becomes true only when the retry also fails, and only then may the after-failure
            // cache be read below.
            boolean isCache = false;
            if (params == null) {
                // The empty map is kept in the field, so a retry reuses it and also skips the
                // query string.
                params = new HashMap<>();
            }
            String requestUrl = url;
            StringBuffer urlSb = new StringBuffer();
            // Joined as key=value pairs in the map's iteration order with the trailing '&'
            // dropped, e.g. {a=1,b=2} gives url?a=1&b=2; keys and values are URL-encoded as UTF-8
            // and url must not already hold a '?'.
            if (!params.isEmpty()) {
                for (String key : params.keySet()) {
                    // A null value becomes the text "null" through String.valueOf.
                    urlSb.append(encodeParam(key)).append("=").append(encodeParam(String.valueOf(params.get(key)))).append("&");
                }
                urlSb.replace(urlSb.length()-1,urlSb.length(),"");
                requestUrl = requestUrl + "?" + urlSb.toString();
            }


            System.out.println("url="+requestUrl);


            LogUtil.d("httpdev","skyhttpclient >>> "+requestUrl);

            HttpURLConnection conn = null;
            try {
                // HostConfig.url receives the full path with its query string, and the URL it
                // returns is the one opened.
                URL mUrl = new URL(HostConfig.url(requestUrl));
                conn = (HttpURLConnection) mUrl.openConnection();
                // Only the connect phase is bounded, at 5000 ms; no read timeout is set here.
                conn.setConnectTimeout(5000);

                if (conn.getResponseCode() == 200) {

                    BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    StringBuffer sb = new StringBuffer();

                    // readLine strips line breaks, so the body is joined without them.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String result = sb.toString();

                    LogUtil.d("httpdev","skyhttpclient <<< "+result);

                    obtainResult(result,false);

                    // The raw text is stored only after it has been parsed and delivered, so a
                    // body that fastjson rejects never reaches the cache.
                    if (httpOptions.cacheMemory() && !TextUtils.isEmpty(httpOptions.getTag()) && !TextUtils.isEmpty(result)) {
                        editor.putString(httpOptions.getTag(), result);
                        editor.commit();
                    }

                } else {
                    // A non-200 status is reported with its HTTP code and an empty message. It
                    // neither triggers a retry nor shows the after-failure cache.
                    obtainError(conn.getResponseCode(),"");
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (!isFromCache) {
                    isCache = false;
                    get(true);
                } else {
                    isCache = true;
                    obtainError(HttpError.CODE_MALFORMED_URLEXCEPTION,e.getMessage());
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (!isFromCache) {
                    isCache = false;
                    get(true);
                } else {
                    isCache = true;
                    obtainError(HttpError.CODE_IO_EXCEPTION,e.getMessage());
                }
            } catch (Exception e) {
                // This branch also catches parse errors thrown by obtainResult. Like the branches
                // above, the first attempt retries once, synchronously on this thread, and only a
                // failing retry reports the error code.
                e.printStackTrace();
                if (!isFromCache) {
                    isCache = false;
                    get(true);
                } else {
                    isCache = true;
                    obtainError(HttpError.CODE_EXCEPTION,e.getMessage());
                }
            } finally {
                // This disconnect runs only after any nested retry has returned.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            //判断再次访问失败后，是否显示缓存，如果显示，则先读取缓存，然后显示在界面上
            if (isCache && httpOptions.showCacheOnAfater() && !TextUtils.isEmpty(httpOptions.getTag())) {
                String cache = sharePreferences.getString(httpOptions.getTag(), "");
                if (!TextUtils.isEmpty(cache)) {
                    obtainResult(cache,true);
                }
            }
        }

    }

    /**
     * Encodes in form-urlencoded UTF-8, so a space becomes '+'. The raw-string fallback covers
     * only an unsupported charset, which UTF-8 never is on Java.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public void run() {
        get(false);
    }


    /**
     * 执行要访问网络的线程
     */
    public void excute() {
        // Returns at once; all callbacks arrive later through the handler.
        HttpThreadPool.execute(this);
    }
}
