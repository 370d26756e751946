/*
 * Lists store apps in pages and tracks each one's install state. setData appends a page, redraws,
 * and asks AppManager for the status of that page's packages. Each status result is matched back
 * to its item by package name, copied into it, and the list is redrawn. getView shows the name,
 * download count, icon, a hot tag and an AppBtn that renders the item's state.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.bean.AppStrings;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.application.view.AppBtn;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.app.AppSortListData;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;

import java.util.List;

public class AppListAdapter extends AppBaseApdater<AppSortListData> {

    public AppListAdapter(Context context, AbsListView view) {
        super(context, view);
    }

    /**
     * Requests status for every package currently listed, without the refresh flag.
     */
    public void updataStatus() {
        List<String> list = AppStrings
                .getList(getList());
        updataStatus(list, false);
    }

    /**
     * The callback runs once per result. A package no longer in the list makes getItem return
     * null, and the resulting exception is caught, so that result is dropped.
     */
    public void updataStatus(List<String> list, boolean isRefresh) {
        AppManager.getInstance().getAppListStatus(list,
                new SKYAppManager.GetAppStatusCallback() {
                    @Override
                    public void onAppStatusGot(AppMessage.Result.GetAppStatusResult result) {
                        try {
                            AppSortListData bean = getItem(result.appinfo.pkgName);
                            bean.setStatus(result);
                            bean.apkPath = result.appinfo.apkPath;
                            bean.progrss = result.progrss;
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, isRefresh);
    }

    /**
     * Appends rather than replaces. The rows are drawn first with their existing status, and then
     * status is requested for this page only.
     */
    public void setData(List<AppSortListData> data, boolean isRefresh) {
        getList().addAll(data);
        notifyDataSetChanged();
        updataStatus(AppStrings.getList(data), isRefresh);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, null);
        }
        TextView name = ViewHolder.get(convertView, R.id.name);
        AppBtn btn = ViewHolder.get(convertView, R.id.btn);
        ImageView icon = ViewHolder.get(convertView, R.id.icon);
        TextView downCount = ViewHolder.get(convertView, R.id.downCount);

        AppSortListData bean = getItem(position);
        // A non-empty superscript shows the hot tag. Otherwise the tag is hidden but still takes
        // up its space.
        if (!TextUtils.isEmpty(bean.getSuperscript())) {
            ViewHolder.get(convertView, R.id.ivHotTag).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.get(convertView, R.id.ivHotTag).setVisibility(View.INVISIBLE);
        }
        name.setText(bean.getName());

        downCount.setText(bean.getDownloads());

        imgLoader.displayImage(bean.getLmg(), icon, ImageOptionUtils.defaultImageOptions);

        // AppBtn receives the package, main activity, id and name together with the bean, which
        // carries the status fields filled by updataStatus.
        btn.displayStatus(new AppBtn.AppBtnBean(bean.getPackagename(), bean
                .getMainActivity(), bean.getId(), bean.getName()), bean);
        return convertView;
    }

    /**
     * Returns the first item whose package name matches. A null or empty name returns null.
     */
    @Override
    public AppSortListData getItem(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < getCount(); i++) {
                AppSortListData bean = getItem(i);
                if (packageName.equals(bean.getPackagename())) {
                    return bean;
                }
            }
        }
        return null;
    }

}
