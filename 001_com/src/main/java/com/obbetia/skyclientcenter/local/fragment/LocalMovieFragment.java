/*
 * Shows local videos by placing tab 1 of LocalResourceAdapter across the whole content layout.
 * When a child activity returns request 1001 with RESULT_OK, it pushes the chosen title and URL to
 * the device, shows a push toast and logs the push. The adapter is released when the fragment is
 * destroyed.
 */
package com.obbetia.skyclientcenter.local.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.local.LocalResourceAdapter;
import com.obbetia.torberel.view.TitleBarFragment;

public class LocalMovieFragment extends TitleBarFragment {
    private Context context;
    private int pageIndex = 0;
    private int pageCount = 0;


    private RelativeLayout contentLayout;
    private SKYMediaManager mediaManager;

    private LocalResourceAdapter resourceAdapter;

    @Override
    protected void onCreateView(View view) {
        setContentView(R.layout.local_activity);
        context = getActivity();
        mediaManager = SKYDeviceController.sharedDevicesController().getMediaManager();
        initContent();
    }

    private void initContent() {
        setTitle(R.string.local_video);
        resourceAdapter = new LocalResourceAdapter(this);
        contentLayout = (RelativeLayout) mView.findViewById(R.id.content);
        contentLayout.removeAllViews();
        // Tab index 1 is the view shown; it fills the cleared content layout in both directions.
        View tabView = resourceAdapter.getTabView(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(tabView, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with RESULT_OK pushes, and a null intent is ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            String title = data.getStringExtra("title");
            String vurl = data.getStringExtra("url");

            mediaManager.pushVideo(title, vurl);

            ToastUtil.showPushToast(getActivity());

            // Records the push with the current device type and the fixed source label, leaving
            // the other fields empty.
            LogSubmitUtil.submitResPush(SKYDeviceController
                    .sharedDevicesController().getDeviceType(), "本地", "", "", title, "");
        }
    }

    public void showToast() {
        ToastUtil.showPushToast(context);
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, using the adapter created in initContent.
        resourceAdapter.release();
    }
}
