/*
 * Shows the page named by the "url" extra in an in-app WebView with JavaScript, zoom, caching and
 * DOM storage enabled. Links load in the same WebView. The back control and the back key step
 * through the WebView history before closing the activity. Loading progress travels as a Handler
 * message to a progress bar that hides at 100, and downloads are handed to another app with a VIEW
 * intent.
 */
package com.obbetia.skyclientcenter.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.LogUtil;

public class FeedbackActivity extends Activity implements View.OnClickListener {
    private LinearLayout backView;

    private WebView webView;
    private ProgressBar progressBar;
    private int progressValue = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_web);
        initViews();
        // initViews must come first because loadPageFromIntent uses the webView it finds and
        // configures.
        loadPageFromIntent();
    }

    private void loadPageFromIntent() {
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    private void initViews() {
        backView = (LinearLayout) findViewById(R.id.vBack);
        backView.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        // Settings are applied here, before loadPageFromIntent starts the first load.
        configureWebSettings();

        progressBar = (ProgressBar) findViewById(R.id.load_progress);
        // Determinate mode, so the 0–100 values from onProgressChanged are drawn as a bar.
        progressBar.setIndeterminate(false);
    }

    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);  // 设置web页面是否支持使用js,整个程序来说,设置true
        settings.setSupportZoom(true);        // 设置web页面是否支持焦距变化
        settings.setLoadsImagesAutomatically(true);
        // Together with overview mode, a wide viewport makes pages with a wide layout open zoomed
        // out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true); // support zoom
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);  // 使用缓存
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both the vBack click and the system back key land here. Each first steps back in the
        // page history, and only with no history left does the activity close with the slide
        // animation.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            // Each link loaded here becomes a history entry that onBackPressed can return to.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is sent as message 0 with the percent in arg1 rather than set directly; the
            // Handler, built on the main thread with the activity, applies it to the bar.
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = newProgress;
            progressHandler.sendMessage(msg);
            super.onProgressChanged(view, newProgress);
        }
    };

    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The bar is shown again on every update, so a new load after a finished one
                    // makes it reappear. For example, updates 10, 60 and 100 show it, set 10 and
                    // then 60, and hide it at 100.
                    if(!progressBar.isShown()){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(msg.arg1);
                    if(msg.arg1 == 100){
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            LogUtil.info("DownLoadUrl:" + url);
            LogUtil.info("userAgent:" + userAgent);
            LogUtil.info("contentDisposition:" + contentDisposition);
            LogUtil.info("mimetype:" + mimetype);

            // The download URL is opened with ACTION_VIEW so another app handles it. If no app
            // can, the exception is caught and only logged, so the page stays usable.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.info("No app to view download: " + url);
            }
        }
    }
}
