/*
 * Renders installed-app entries and fetches missing icon URLs on demand. Each getView picks one of
 * three layouts from the bean's status: progress with a line drawable (1), progress with a pause
 * drawable (4), or the name. The name text and colour depend on apkPath and on a negative status.
 * Icon URLs come from the shared AppIconCache. On a miss, getView shows a gray default and sends
 * an APP_ICONURL request; onTVPHttpResponse stores the returned URL in the cache and redraws, so
 * later getView calls find it.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.data.AppIconCache;
import com.obbetia.skyclientcenter.application.data.DownloadingApps;
import com.obbetia.skyclientcenter.application.data.InstalledApps;
import com.obbetia.skyclientcenter.base.app.SkyBaseAdapter;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.app.AppDetailBean;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.base.view.AnimalImagView;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppApdater extends SkyBaseAdapter<AppBean.GetInstalled>
        implements TVPHttpResponseHandler {
    private TVPHttp tvpHttp;
    Set<String> appIdSet = new HashSet<String>();
    private InstalledApps installedApps;
    private DownloadingApps downloadingApps;
    private int lastTotal = -1;
    private int total;

    public AppApdater(Context context, AbsListView view) {
        super(context, view);
        tvpHttp = TVPHttp.create(this);
    }

    /**
     * Both fields are set to the same value.
     */
    public void setTotal(int total) {
        this.lastTotal = total;
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setInstalledApps(InstalledApps installedApps) {
        this.installedApps = installedApps;
    }

    public void setDownloadingApps(DownloadingApps downloadingApps) {
        this.downloadingApps = downloadingApps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, null);
        }
        ImageView img = ViewHolder.get(convertView, R.id.img);
        TextView name = ViewHolder.get(convertView, R.id.name);

        AppBean.GetInstalled bean = getItem(position);

        // A bean gets the "new" tag only when its status is 0, its usedTimes is 0 and it has no
        // apkPath.
        if (bean.status == 0 && bean.usedTimes == 0 && TextUtils.isEmpty(bean.apkPath)) {
            ViewHolder.get(convertView, R.id.ivNewTag).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.get(convertView, R.id.ivNewTag).setVisibility(View.INVISIBLE);
        }
        // 这个apk还没下载完全
        if (bean.status == 1) {
            ViewHolder.get(convertView, R.id.name).setVisibility(View.GONE);
            ((TextView) ViewHolder.get(convertView, R.id.tvLoading))
                    .setText(bean.appName);

            ViewHolder.get(convertView, R.id.layoutDownloading).setVisibility(
                    View.VISIBLE);

            ((ProgressBar) ViewHolder.get(convertView, R.id.pbProgress)).setProgress(bean.progress);
            ((ProgressBar) ViewHolder.get(convertView, R.id.pbProgress)).setProgressDrawable(context
                    .getResources().getDrawable(R.drawable.progress_line_bg));// progress_line_bg
        } else if (bean.status == 4) {
            ViewHolder.get(convertView, R.id.name).setVisibility(View.GONE);
            ((TextView) ViewHolder.get(convertView, R.id.tvLoading))
                    .setText(bean.appName);

            ViewHolder.get(convertView, R.id.layoutDownloading).setVisibility(
                    View.VISIBLE);

            ((ProgressBar) ViewHolder.get(convertView, R.id.pbProgress)).setProgress(bean.progress);
            ((ProgressBar) ViewHolder.get(convertView, R.id.pbProgress)).setProgressDrawable(context
                    .getResources().getDrawable(R.drawable.progress_pause_bg));// progress_pause_bg

        } else {
            ViewHolder.get(convertView, R.id.name).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.layoutDownloading)
                    .setVisibility(View.GONE);
            // A non-empty apkPath shows "点击安装" (tap to install) in place of the app name.
            if (TextUtils.isEmpty(bean.apkPath)) {
                name.setText(bean.appName);
            } else {
                name.setText("点击安装");
            }

        }
        // Red for any negative status or a pending apk, dark gray otherwise.
        if (bean.status < 0 || !TextUtils.isEmpty(bean.apkPath)) {
            name.setTextColor(0xFFF45C4F);
        } else {
            name.setTextColor(Color.DKGRAY);
        }
        String url = AppIconCache.getInstance().get(bean.pkgName);
        // A miss sends a request on every getView call for that package, until a response adds it
        // to the cache.
        if (url == null) {
            TVPHttpParams para = new TVPHttpParams("ctype", "detailsbypkname",
                    "packagename", bean.pkgName);
            tvpHttp.sendWithParams(TVPUrls.APP_ICONURL, para);
            Drawable drawable = BitmapGray.createPressedDrawableFromResource(context,
                    R.drawable.app_default_pic);
            img.setImageDrawable(drawable);
        } else {
            imgLoader.displayImage(url, img, ImageOptionUtils.defaultImageOptions);
        }
        View line = ViewHolder.get(convertView, R.id.line);
        // Hides the divider for items whose row index, position / 3, equals (getCount() - 1) / 3.
        // With 7 items, only position 6 hides it.
        if (position / 3 == (getCount() - 1) / 3) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void onTVPHttpResponse(TVPUrls url, String response, Object tag) {
        // The icon URL is read from the first element of the "data" array. A missing array or a
        // parse failure throws, which is caught, leaves bean null, and caches nothing.
        if (TVPUrls.APP_ICONURL.equals(url)) {
            AppDetailBean bean = null;
            try {
                JSONObject obj = new JSONObject(response);

                JSONArray jsonarray = obj.optJSONArray("data");

                String detailJson = jsonarray.getString(0);

                bean = JSON.parseObject(detailJson, AppDetailBean.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bean != null) {
                AppIconCache.getInstance().add(bean.getPackageName(),
                        bean.getIconUrl());
                // Redraws all rows so that the row waiting on this package now hits the cache.
                this.notifyDataSetChanged();

            }

        }
    }

    /**
     * Errors are ignored. The default icon stays, and the next getView for that package sends the
     * request again.
     */
    @Override
    public void onTVPHttpError(TVPUrls url, String errorCode, String errorDesc) {

    }

    @Override
    protected View getLoadingView() {
        // A centered loading animation on white, with 135dp of top and bottom padding.
        AnimalImagView loadingImg = new AnimalImagView(context);
        loadingImg.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingImg.setScaleType(ImageView.ScaleType.CENTER);
        loadingImg.setImageResource(R.anim.loading);
        loadingImg.setBackgroundColor(0xFFFFFFFF);
        loadingImg.setPadding(0, CommonUtil.dpToPx(context,135.0f), 0, CommonUtil.dpToPx(context,135.0f));
        return loadingImg;
    }

    /**
     * Linear scan over the current list. A null packageName gives false.
     */
    public boolean isContainApp(String packageName) {
        for (AppBean.GetInstalled app : getList()) {
            if (app.pkgName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
