package com.obbetia.skyclientcenter.adv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.home.view.TitleWebView;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skysdk.Base64;
import com.obbetia.torberel.view.ShareDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvWebActivity extends DaActivity implements IWeiboHandler.Response, TitleWebView.OnTitleBarClickListener {

    /**
     * Launches this screen with the page address and title as extras; onCreate reads them back
     * under the same "url" and "title" keys.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, AdvWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    private TitleWebView titleWebView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Holds the activity itself so the anonymous clients below can start activities, and can cast
     * it back to Activity for overridePendingTransition.
     */
    Context context = AdvWebActivity.this;

    private ShareDialog shareDialog;
    private String title;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adv_web_activity);

        // 创建微博 SDK 接口实例
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, weiboAppKey);
        // On recreation the intent may carry a Weibo share result, so it is passed to onResponse
        // here; the API instance must already exist for this call and for onNewIntent.
        if (savedInstanceState != null) {
            weiboShareApi.handleWeiboResponse(getIntent(), this);
        }
        sdk_version = UtilClass.getSdkVersion();

        // Must run before loadPage, which dereferences the webView that initViews takes from the
        // TitleWebView.
        initViews();

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        loadPage(url);
    }

    @Override
    public void onPause() {
        // WebView.onPause 需要 API 11 及以上
        if (sdk_version >= 11) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume 需要 API 11 及以上
        if (sdk_version >= 11) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and its children are removed before destroy(),
        // then the field is nulled.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * A null url does nothing. If the requested url equals the WebView's current address the page
     * is reloaded; otherwise it is normalised by withHttpPrefix and loaded.
     */
    public void loadPage(String url) {
        if (url != null) {
            if (TextUtils.equals(url, webView.getUrl())) {
                webView.reload();
            } else {
                webView.loadUrl(withHttpPrefix(url));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理微博客户端返回的分享结果
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    private String withHttpPrefix(String url) {
        if (url != null && (url.startsWith("www.") || url.indexOf(":") == -1)) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * Passed to WeiboShareSDK.createWeiboAPI in onCreate.
     */
    private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";

    /**
     * Platform API level from UtilClass, read in onCreate and checked in onPause and onResume.
     */
    private int sdk_version = 0;
    /**
     * 微博分享接口实例
     */
    private IWeiboShareAPI weiboShareApi;


    private void initViews() {
        titleWebView = (TitleWebView) findViewById(R.id.webview);
        titleWebView.setTitle("专题");
        titleWebView.setOnTitleBarClickListener(this);
        webView = titleWebView.getWebView();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        progressBar = (ProgressBar) findViewById(R.id.load_progress);
        // Determinate mode, so the values the handler passes to setProgress are drawn as a fill
        // from 0 to 100.
        progressBar.setIndeterminate(false);

        shareDialog = new ShareDialog(this, R.style.share_dialog_style);
        shareDialog.setDisplayMode(1);
    }


    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and can
     * touch the progress bar. Message 0 carries a percentage in arg1: the bar is shown if hidden,
     * set to that value, and hidden again once it reaches 100.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!progressBar.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView webView, String paramString) {
            super.onReceivedTitle(webView, paramString);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hands each progress value to the handler as message 0 instead of updating the bar
            // directly.
            Message message = new Message();
            message.what = 0;
            message.arg1 = newProgress;
            handler.sendMessage(message);
            super.onProgressChanged(view, newProgress);
        }
    };

    boolean initDone = false;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        }

        @Override
        public void onPageFinished(WebView arg0, String arg1) {
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            super.doUpdateVisitedHistory(webView, s, b);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
            // Only the skyjia scheme is intercepted; any other link falls through to the default
            // handling at the end.
            Uri uri = Uri.parse(paramString);
            if (uri != null && "skyjia".equals(uri.getScheme())) {
                // skyjia:// 链接一律由本页处理，不交给 WebView 加载
                String host = uri.getHost();
                if ("getMediaDetail".equals(host)) {
                    // The leading "/" of the path is dropped and the rest is Base64-decoded into a
                    // JSON string using the platform default charset. Both "title" and "url" are
                    // required; if either is missing, a JSONException is logged and nothing opens.
                    String base64Str = uri.getPath().substring(1);
                    byte[] bytes = Base64.decode(base64Str);
                    String baseStr = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(baseStr);
                        String title = jsonObject.getString("title");
                        String url = jsonObject.getString("url");

                        Intent web = new Intent(context, WebActivity.class);
                        web.putExtra("url", url);
                        web.putExtra("rsName", title);
                        context.startActivity(web);
                        ((Activity) context).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                        // Records the opened page under the "Recommend" category.
                        LogSubmitUtil.submitBrowserPageOpen("Recommend", title, url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("getShareContent".equals(host)) {
                    String base64Str = uri.getPath().substring(1);
                    byte[] bytes = Base64.decode(base64Str);
                    String baseStr = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(baseStr);
                        String text = jsonObject.getString("text");
                        String url = jsonObject.getString("url");
                        String image = jsonObject.getString("image");

                        // The dialog is filled from this activity's own title and url fields,
                        // reached through AdvWebActivity.this because the local url shadows the
                        // field. Only the image comes from the payload. All three keys must be
                        // present, or the JSONException skips the dialog.
                        shareDialog.setShareContent(title, "分享", AdvWebActivity.this.url);
                        shareDialog.setImageUrl(image);
                        shareDialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("jsGetAccountInfo".equals(host)) {
                    getAccountInfo();
                } else if ("jsGetOrderInfo".equals(host)) {
                    getOrderInfo();
                } else if ("jsPushMedia".equals(host)) {
                    pushMedia();
                } else if ("jsShowActivity".equals(host)) {
                    showActivity();
                } else if ("jsShowMessage".equals(host)) {
                    showMessage();
                } else if ("jsOpenUserProfile".equals(host)) {
                    // 打开用户主页json
                    String base64Str = uri.getPath().substring(1);
                    byte[] bytes = Base64.decode(base64Str);
                    String baseStr = new String(bytes);
                    openUserProfile(baseStr);
                } else if ("jsOpenUserTopicDetail".equals(host)) {
                    // 打开专题详情页json
                    String base64Str = uri.getPath().substring(1);
                    byte[] bytes = Base64.decode(base64Str);
                    String baseStr = new String(bytes);
                    openTopicDetail(baseStr);
                } else if ("jsOpenNativeView".equals(host)) {
                    // 打开原生界面
                    String base64Str = uri.getPath().substring(1);
                    byte[] bytes = Base64.decode(base64Str);
                    String baseStr = new String(bytes);
                    openNativeView(baseStr);
                }
                // Returning true keeps the WebView from loading any skyjia link, including hosts
                // matched by none of the branches above, which simply do nothing.
                return true;
            }
            return super.shouldOverrideUrlLoading(paramWebView, paramString);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    };

    private void showMessage() {
        //jsShowMessage
    }


    private void pushMedia() {
        //jsPushMedia
    }

    private void showActivity() {
        //jsShowActivity
    }

    private void getOrderInfo() {
        //jsGetOrderInfo
    }

    private void getAccountInfo() {
        //jsGetAccountInfo
    }

    private void openUserProfile(String baseStr) {
        //jsOpenUserProfile
        try {
            JSONObject jsonObject = new JSONObject(baseStr);
            String userId = jsonObject.getString("userId");
            // Passes the payload's userId together with the signed-in user's id from
            // SkyUserDomain, turned into a string by concatenation.
            PersonalMainPageActivity.start(context, userId, SkyUserDomain.getInstance(context).user_id + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openTopicDetail(String baseStr) {
        //jsOpenUserTopicDetail
        try {
            JSONObject jsonObject = new JSONObject(baseStr);
            // A topicId that does not parse as an int leaves the value at 0, and the detail screen
            // still opens: "12" gives 12, while "abc" gives 0.
            int topicId = 0;
            String topicIdStr = jsonObject.getString("topicId");
            try {
                topicId = Integer.parseInt(topicIdStr);
            } catch (Exception e) {
            }
            VideoListDetailActivity.start(context, topicId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openNativeView(String baseStr) {
        //jsOpenNativeView
        try {
            JSONObject jsonObject = new JSONObject(baseStr);
            // Expects {"android":{"activityName":...,"params":{...}}}. activityName is used as the
            // class name under the app package, and every params entry is read as a string and
            // added as a string extra under its own key.
            JSONObject object = jsonObject.getJSONObject("android");
            String activityName = object.getString("activityName");
            JSONObject params = object.getJSONObject("params");
            Intent intent = new Intent();
            intent.setClassName("com.obbetia.skyclientcenter", activityName);
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                intent.putExtra(key, params.getString(key));
            }
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the screen only when there is no page to
        // return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // The right title-bar button shares the title and url this screen was started with.
        shareDialog.setShareContent(title, "分享", url);
        shareDialog.show();
    }

    @Override
    public void finish() {
        // Because the slide-out animation is applied here, it runs on every close path, including
        // the title-bar button and the default back handling.
        super.finish();
        overridePendingTransition(R.anim.anim_none_300ms, R.anim.from_bottom_out);
    }


    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only errCode 0, a successful share, triggers the ClickAgent call; other codes are
        // ignored.
        switch (baseResponse.errCode) {
            case 0:
                //分享成功
                ClickAgent.getAgent().unsupportedApp();
                break;
        }
    }
}
