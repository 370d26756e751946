/*
 * A ScrollView home page showing a grid of recommended sites and a "last browsed" entry. The
 * constructor inflates the layout, binds views through ButterKnife, wires the grid adapter and
 * click handler, and reads the last URL from the "SP" SharedPreferences. Grid and last-URL clicks
 * load into the BaseWebView given through setWebView, so that call is needed before clicks can
 * load anything. setVisibility notifies an optional listener before applying the change.
 */
package com.obbetia.skyclientcenter.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.NoScrollGridview;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.webmodel.ReCommandWebSiteAdapter;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.List;

public class WebHomePageView extends ScrollView {

    /**
     * These three fields are package-private so the generated injector can assign them.
     */
    NoScrollGridview recommendGrid;
    View recordContainer;
    TextView lastUrlView;
    private ReCommandWebSiteAdapter adapter;
    private OnVisibilityChangeListener visibilityListener;
    private String lastUrl;
    private String lastUrlName;
    private BaseWebView webView;
    
    /**
     * The Handler binds to the constructing thread's looper, normally the UI thread, so delayed
     * toasts run there.
     */
    private Handler handler = new Handler();

    public WebHomePageView(Context context) {
        super(context);
        initViews();
    }

    /**
     * inflateContent must run first, because the later steps use the views that injection assigns.
     */
    private void initViews() {
        inflateContent();
        setupAdapter();
        setupLastUrlClick();
        refreshRecord();
    }

    private void refreshRecord() {
        updateLastUrlView();
    }

    private void inflateContent() {
        setBackgroundColor(getResources().getColor(R.color.white));
        View content = View.inflate(getContext(), R.layout.web_homepage_layout, null);
        // The content is added before injecting, and the ScrollView's one child holds the whole
        // page.
        addView(content);
        ButterKnife.inject(this, content);
    }

    private void setupAdapter() {
        adapter = new ReCommandWebSiteAdapter(getContext());
        adapter.setOnWebItemClickListener(new ReCommandWebSiteAdapter.OnWebItemClickListener() {

            @Override
            public void onItemClick(WebSite website) {
                Log.d("setWebItemClickListener", "website:" + website.url);
                if (webView != null) {
                    webView.loadUrl(website.url);
                    // Exact string match, so variants such as a trailing slash get no hint. The
                    // toast appears 2000 ms after the load starts and stays for 3500 ms.
                    if("http://www.meipai.com".equals(website.url)) {
	                    handler.postDelayed(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						ToastUtil.showToastWithDuration(getContext(), "请点击视频下方描述,进入视频详情页推送", 3500);
	    					}
	    				}, 2000);
                    }
                } else {
                    Log.e("webActivity", "webview == null");
                }
            }
        });
        recommendGrid.setAdapter(adapter);
    }

    /**
     * Replaces the adapter's data and refreshes the grid.
     */
    public void setSites(List<WebSite> sites) {
        adapter.setWebSites(sites);
        adapter.notifyDataSetChanged();
    }

    private void setupLastUrlClick() {
        lastUrlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty stored URL makes the click do nothing. Otherwise the click event is
                // recorded before loading.
                if (!TextUtils.isEmpty(lastUrl)) {
                    ClickAgent.onEvent(UMEventId.event_last_browse_click);
                    webView.loadUrl(lastUrl);
                }

            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener receives the requested value before it is applied, even when it matches the
        // current visibility.
        if (getVisibilityListener() != null) {
            getVisibilityListener().onVisibilityChanged(visibility);
        }
        super.setVisibility(visibility);
    }

    public void setWebView(BaseWebView view) {
        webView = view;
    }

    public OnVisibilityChangeListener getVisibilityListener() {
        return visibilityListener;
    }

    public void setVisibilityListener(
            OnVisibilityChangeListener visibiltyListener) {
        this.visibilityListener = visibiltyListener;
    }


    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Reads "last_url" and "last_url_name" from private preferences "SP". Both must be non-empty
     * to show the record row; otherwise the row is hidden and its text is left as it was.
     * Visibility is only changed when it differs from the current state.
     */
    public void updateLastUrlView() {
        SharedPreferences sp = getContext().getSharedPreferences("SP", Context.MODE_PRIVATE);
        if (sp != null) {
            lastUrl = sp.getString("last_url", "");
            lastUrlName = sp.getString("last_url_name", "");
            if (TextUtils.isEmpty(lastUrl) || TextUtils.isEmpty(lastUrlName)) {
                if (recordContainer.getVisibility() != View.GONE) {
                    recordContainer.setVisibility(View.GONE);
                }
                return;
            }
            if (recordContainer.getVisibility() != View.VISIBLE) {
                recordContainer.setVisibility(View.VISIBLE);
            }
            lastUrlView.setText(lastUrlName);
        } else {
            DebugLog.error("sharedPreferences == null");
        }
    }
}
