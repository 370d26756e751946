/*
 * A lazily created singleton that builds BaseWebViews with a common set of WebSettings.
 * Construction also creates a static shared view, kept until it is passed to recycleWebView.
 * getWebView destroys the previous current view and returns a newly configured one. getInstance
 * must run before getWebView or recycleWebView, because both reach the static instance.
 */
package com.obbetia.skyclientcenter.web;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewManager {

    private static WebViewManager instance;
    private static BaseWebView sharedWebView;
    private BaseWebView currentWebView;

    /**
     * The Context passed to the first getInstance call also becomes the shared view's context.
     */
    private WebViewManager(Context context) {
        getSharedWebView(context);
    }

    private BaseWebView getSharedWebView(Context context) {
        if (sharedWebView == null) {
            sharedWebView = new BaseWebView(context);
            configureSettings(sharedWebView);
        }
        return sharedWebView;
    }

    /**
     * At most one current view exists, since the old one is destroyed before it is replaced. A
     * caller holding an earlier view must stop using it.
     */
    private BaseWebView createWebView(Context context) {
        if (currentWebView != null) {
            currentWebView.destroy();
            currentWebView = null;
        }
        currentWebView = new BaseWebView(context);
        configureSettings(currentWebView);
        return currentWebView;
    }

    public static WebViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewManager(context);
        }
        return instance;
    }

    public void releaseWebView() {
        if (currentWebView != null) {
            currentWebView.destroy();
            currentWebView = null;
        }
    }


    public BaseWebView getWebView(Context context) {

        BaseWebView view;
        WebEntranceState.State state = WebEntranceState.getCurrentState();
        // Every branch, including default, builds a new view, so the entrance state does not
        // change the result.
        switch (state) {
            case ThirdEntrance:
                view = instance.createWebView(context);
                break;
            case MainEntrance:
                view = instance.createWebView(context);
                break;
            //都不满足，则重新生成。
            default:
                view = instance.createWebView(context);
                break;
        }

        return view;
    }


    private void configureSettings(WebView webView) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setSaveFormData(true);
            webSettings.setSavePassword(false);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

            // The user agent states a fixed Android version and inserts the device's MODEL and
            // DEVICE values. For example, MODEL "X" and DEVICE "y" give "... X Build/y)
            // AppleWebKit/...".
            String androidVersion = "Android 4.2.1";
            String ua = "Mozilla/5.0 (Linux; U; " + androidVersion + "; zh-cn; " + android.os.Build.MODEL + " Build/" + android.os.Build.DEVICE
                    + ") AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
            webSettings.setUserAgentString(ua);


            // CookieManager is process-wide, so this setting applies to every WebView.
            CookieManager.getInstance().setAcceptCookie(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setSupportZoom(true);

            webSettings.setSupportMultipleWindows(false);

            webSettings.setAppCacheEnabled(true);
            webSettings.setDatabaseEnabled(true);

            webSettings.setDomStorageEnabled(true);

        }
    }

    /**
     * Destroys the shared view if it is the one passed in, otherwise destroys the current view.
     * Either way it then builds a fresh current view.
     */
    public static void recycleWebView(BaseWebView webView, Context context) {

        if (sharedWebView == webView) {
            sharedWebView.destroy();
            sharedWebView = null;
        } else {
            instance.releaseWebView();
        }
        instance.getWebView(context);
    }


}
