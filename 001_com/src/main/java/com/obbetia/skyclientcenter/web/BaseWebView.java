package com.obbetia.skyclientcenter.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;

public class BaseWebView extends WebView {

    private OnWebLoadingProgressListener progressListener;
    private OnWebStateListener stateListener;
    private OnWebTitleChangeListener titleChangeListener;
    private WebViewClient webClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.log("SYW", "shouldOverrideUrlLoading url: " + url);
            // Returning true cancels the navigation, so URLs that isUrlAvailable rejects are
            // dropped without loading. Allowed URLs return false and the WebView loads them
            // itself.
            return !isUrlAvailable(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.log("SYW", "onPageStarted url:" + url);
            // A null listener means no callback; the default handling still runs afterwards.
            if (getStateListener() != null) {
                getStateListener().onStateChanged(WebState.STARTED, url);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.log("SYW", "onPageFinished url: " + url);
            if (getStateListener() != null) {
                getStateListener().onStateChanged(WebState.FINISHED, url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            LogUtil.log("SYW", "doUpdateVisitedHistory url: " + url
                    + " isReload:" + isReload);
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            // A null result lets the WebView fetch the resource normally. Only URLs that
            // interceptPptvRequest matches get a substitute response.
            return interceptPptvRequest(url);
        }

    };
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress is the WebView's 0 to 100 load progress, forwarded unchanged.
            if (getProgressListener() != null) {
                getProgressListener().onProgressChanged(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (getTitleChangeListener() != null) {
                DebugLog.log("onWebTitleChanged title:" + title);
                getTitleChangeListener().onTitleChanged(title);
            }
            DebugLog.log(" title:" + title);

            super.onReceivedTitle(view, title);

        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    };

    private String normalizeUrl(String url) {
        return addHttpPrefix(url);
    }

    private String addHttpPrefix(String url) {
        if ((url != null) && ((url.startsWith("www.")) || (url.indexOf(":") == -1))) {
            return "http://" + url;
        }

        return url;
    }

    /**
     * Hands the string to WebView as is, without search conversion or the http prefix.
     */
    public void loadRawUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url) {
        // Null or empty input loads nothing.
        if (TextUtils.isEmpty(url) || this == null) {
            return;
        }
        // Script URLs reach the WebView unchanged instead of going through the search/URL
        // conversion.
        if (url.toString().startsWith("javascript:")) {
            super.loadUrl(url);
            return;
        }
        String urlString = WebUtils.toSearchOrUrl(url);
        urlString = normalizeUrl(urlString);
        // Any exception from the load is printed and swallowed, so callers get no failure signal.
        try {
            super.loadUrl(urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WebResourceResponse interceptPptvRequest(String url) {
        InputStream is = null;
        WebResourceResponse response = null;

        // The match is a substring test, so any query string after the "?" still matches.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("http://de.as.pptv.com/webdelivery/webafp?")) {
                try {
                    is = getContext().getAssets().open("empty.json");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The asset stream is served as text/plain in UTF-8 in place of the network
                // response.
                response = new WebResourceResponse("text/plain", "UTF-8", is);
            }
        }
        return response;
    }


    public BaseWebView(Context context) {
        super(context);
        // Clients are installed during construction, so every instance reports events before its
        // first load.
        initClients();
    }

    private boolean isUrlAvailable(String url) {
        LogUtil.log("SYW", "checkeUrlAvailid url: " + url);
        boolean available = true;
        if (url.contains("sohuvideo://")) {
            available = false;
        } else if (url.contains("letvclient://")) {
            available = false;
            ToastUtil.showToast(getContext(), "无法进入app专享页面");
        } else if (url.contains("qiyimobile://") || url.contains("mbdapp.iqiyi.com/j/ap") || url.contains("119.84.75.48/cdn/qiyiapp")) {
            available = false;
        } else if (url.contains("douyutv.com/client")) {
            available = false;
        }
        return available;
    }

    private void initClients() {
        setWebViewClient(webClient);
        setWebChromeClient(chromeClient);
    }

    public OnWebLoadingProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(
            OnWebLoadingProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public OnWebStateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(OnWebStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public OnWebTitleChangeListener getTitleChangeListener() {
        return titleChangeListener;
    }

    public void setTitleChangeListener(
            OnWebTitleChangeListener titleChangeListener) {
        this.titleChangeListener = titleChangeListener;
    }

    public interface OnWebTitleChangeListener {
        void onTitleChanged(String title);
    }

    public interface OnWebLoadingProgressListener {
        void onProgressChanged(int newProgress);
    }

    /**
     * Receives STARTED from onPageStarted and FINISHED from onPageFinished, together with the page
     * URL.
     */
    public interface OnWebStateListener {
        void onStateChanged(WebState state, String url);
    }

    public enum WebState {
        STARTED, FINISHED
    }
}
