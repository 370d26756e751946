/*
 * Shows whether the free service is open for the current device and lets the user open it. The ip
 * and mac values come from the intent and are shared by all three tasks. When type is "home",
 * checkDeviceAndQuery first checks the device and, if either value is missing, fills both in
 * through QueryManger; otherwise IsSupportUpTask starts at once. IsSupportUpTask checks the device
 * and its VooleHttp info, then hands off to GetFreeTask, which picks showOpened or showOpenButton
 * from the query result. OpenTask, run from the open button, sends a signed open request and
 * finishes with RESULT_OK when the server reports status "1".
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.http.VooleFreeHttp;
import com.obbetia.skyclientcenter.base.http.VooleHttp;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.obbetia.skyclientcenter.voole.view.QueryManger;
import com.obbetia.skysdk.MD5;
import com.umeng.analytics.MobclickAgent;

public class FreeTasteActivity extends NewMobileActivity {
    /**
     * Keys passed in pairs to showLoading and hideLoading, so each phase hides only the indicator
     * it showed.
     */
    public final int supportLoadingType = 1;
    public final int freeLoadingType = 2;
    public final int queryLoadingType = 3;
    private TextView canWatchFreeText;
    private Button openButton;
    /**
     * Set from the intent extras and possibly replaced by the QueryManger result; read on
     * background threads by every task.
     */
    private String ip;
    private String mac;
    LoadingWidget loadingWidget;
    private SKYDeviceController deviceController;
    private QueryManger queryManager;
    private LinearLayout noSupportLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initTitleBar and initViews look up their views.
        setContent(R.layout.act_free_taste);
        deviceController = SKYDeviceController.sharedDevicesController();
        initTitleBar();
        // The extras must be read before any task starts, because the tasks and
        // checkDeviceAndQuery test ip and mac.
        readIntentExtras();
        initViews();
        // Must exist before startSupportCheck, whose "home" branch may call queryInfo on it.
        queryManager = new QueryManger();
        startSupportCheck();
        if ("home".equals(getIntent().getStringExtra("type"))) {
            checkDeviceAndQuery();
        } else {
            new IsSupportUpTask().execute();
        }
    }

    /**
     * Passes only when a current device exists, SRTDEVersion reports a new version and the device
     * type is 1, 2, 3 or 4; anything else goes straight to showNotSupported.
     */
    private void checkDeviceAndQuery() {
        Device device = deviceController.getCurrentDevice();
        if (device != null && SRTDEVersion.isNewVersion() && (SKYDeviceType.getDeviceType(device) == 3
                || SKYDeviceType.getDeviceType(device) == 1 || SKYDeviceType.getDeviceType(device) == 2
                || SKYDeviceType.getDeviceType(device) == 4)) {
            // The text "null" counts as a missing mac, the same as an empty one; an empty ip also
            // triggers the query.
            if (TextUtils.isEmpty(mac) || mac.equals("null") || TextUtils.isEmpty(ip)) {
                loadingWidget.showLoading(queryLoadingType);
                queryManager.queryInfo(new QueryManger.QueryCallBack() {
                    @Override
                    public void onInfoResult(String mac, String ip) {
                        loadingWidget.hideLoading(queryLoadingType);
                        // Both fields are stored before the task starts, so its background lookup
                        // uses the queried values.
                        FreeTasteActivity.this.mac = mac;
                        FreeTasteActivity.this.ip = ip;
                        new IsSupportUpTask().execute();
                    }
                });
            } else {
                new IsSupportUpTask().execute();
            }

        } else {
            showNotSupported();
        }
    }


    private void initViews() {
        noSupportLayout = (LinearLayout) findViewById(R.id.noSupportLayout);
        canWatchFreeText = (TextView) findViewById(R.id.canWatchFree);
        openButton = (Button) findViewById(R.id.btn2);
        loadingWidget = new LoadingWidget(this);

    }

    private void initTitleBar() {
        ImageView homeBtn = (ImageView) getTBLeftItem();
        homeBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeTasteActivity.this.onBackPressed();
            }
        });
        // The right title-bar item is hidden, leaving only the back button and the title.
        ImageView image = (ImageView) getTBRightItem();
        image.setVisibility(View.GONE);
        ((TextView) getTBMiddleText()).setText("开通七天免费体验");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the exit animation overrides the default transition.
        this.overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy so no query callback touches this activity's views once
        // it is destroyed.
        queryManager.destroy();
        super.onDestroy();
    }

    /**
     * Uses its own LoadingWidget rather than the activity's shared one, showing it for the whole
     * request.
     */
    private class OpenTask extends AsyncTask<Void, Void, VooleFreeHttp.ResultBean> {
        LoadingWidget loadingWidget;
        private View clickedView;

        public OpenTask(View v) {
            loadingWidget = new LoadingWidget(FreeTasteActivity.this);
            this.clickedView = v;
        }

        @Override
        protected void onPreExecute() {
            loadingWidget.show();
            // Blocks repeated taps while the request is in flight; onPostExecute makes the view
            // clickable again on every outcome.
            clickedView.setClickable(false);
            super.onPreExecute();
        }

        @Override
        protected VooleFreeHttp.ResultBean doInBackground(Void... voids) {
            VooleHttp.VooleInfo vooleInfo;
            vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip, mac);
            // Without a uid there is nothing to sign, so null is returned and onPostExecute shows
            // the request-failed toast.
            if (vooleInfo == null || TextUtils.isEmpty(vooleInfo.getUid())) {
                return null;
            }
            // The same millisecond timestamp string goes into both the signature and the open
            // request, so the two match.
            String currentTime = System.currentTimeMillis() + "";
            String sign = buildSign(mac, vooleInfo.getUid(), currentTime);
            VooleFreeHttp.ResultBean bean = VooleFreeHttp.open(mac, vooleInfo.getUid(), currentTime, sign);
            return bean;
        }

        @Override
        protected void onPostExecute(VooleFreeHttp.ResultBean resultBean) {
            super.onPostExecute(resultBean);
            clickedView.setClickable(true);
            loadingWidget.dismiss();
            if (resultBean == null) {
                Toast.makeText(FreeTasteActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
            } else {
                // Success needs both isSuccess and data status "1"; RESULT_OK lets the calling
                // screen refresh its own free status.
                if (resultBean.isSuccess() && resultBean.getData().getStatus().equals("1")) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Shows the server's message when one is given, and otherwise falls back to
                    // the generic failure toast.
                    if (!TextUtils.isEmpty(resultBean.getMessage())) {
                        Toast.makeText(FreeTasteActivity.this, resultBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(FreeTasteActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
                    }

                }
            }

        }
    }

    public static void start(Activity activity, String vooleIpArgs, String vooleMacArgs, int requestcode) {
        Intent intent = new Intent(activity, FreeTasteActivity.class);
        intent.putExtra("ip", vooleIpArgs);
        intent.putExtra("mac", vooleMacArgs);
        CommonUtils.startActivityForResultWithAnim(activity, intent, requestcode);
        // The analytics event is recorded after the launch request, once per call.
        MobclickAgent.onEvent(activity, "click_free_service");

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        ip = intent.getStringExtra("ip");
        mac = intent.getStringExtra("mac");
    }


    /**
     * Enables the button and sets a click listener; each click runs a new OpenTask with the tapped
     * view.
     */
    public void showOpenButton() {
        openButton.setText("立即开通");
        openButton.setClickable(true);
        openButton.setBackgroundColor(0xff3eaf5a);
        noSupportLayout.setVisibility(View.GONE);
        canWatchFreeText.setVisibility(View.VISIBLE);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OpenTask(v).execute();
            }
        });
    }

    public void showOpened() {
        openButton.setBackgroundColor(0xffbcbcbc);
        openButton.setClickable(false);
        openButton.setText("已开通");
        noSupportLayout.setVisibility(View.GONE);
        canWatchFreeText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the free text and disables the button but leaves its label unchanged.
     */
    public void showNotSupported() {
        noSupportLayout.setVisibility(View.VISIBLE);
        canWatchFreeText.setVisibility(View.GONE);
        openButton.setClickable(false);
        openButton.setBackgroundColor(0xffbcbcbc);
    }

    /**
     * Builds the query string "mac=<mac>&time=<timstamp>&uid=<uid>", adds a fixed suffix, and
     * returns the MD5 hex digest. For example, mac "AA", time "1700" and uid "u1" give
     * "mac=AA&time=1700&uid=u1" followed by the suffix.
     */
    public String buildSign(String mac, String uid, String timstamp) {
        StringBuilder builder = new StringBuilder();
        builder.append("mac");
        builder.append("=");
        builder.append(mac);
        builder.append("&");
        builder.append("time");
        builder.append("=");
        builder.append(timstamp);
        builder.append("&");
        builder.append("uid");
        builder.append("=");
        builder.append(uid);
        builder.append("<SIGN_SALT>");
        return MD5.hexDigest(builder.toString());

    }

    /**
     * For "home" launches the device is checked first, which may also query ip and mac; other
     * launches check support directly.
     */
    private void startSupportCheck() {
        if ("home".equals(getIntent().getStringExtra("type"))) {
            checkDeviceAndQuery();
        } else {
            new IsSupportUpTask().execute();
        }
    }

    public class IsSupportUpTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingWidget.showLoading(supportLoadingType);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Device device = deviceController.getCurrentDevice();
            // The same device test as checkDeviceAndQuery, repeated here because this task can
            // also start without it.
            if (device != null && SRTDEVersion.isNewVersion() && (SKYDeviceType.getDeviceType(device) == 3
                    || SKYDeviceType.getDeviceType(device) == 1
                    || SKYDeviceType.getDeviceType(device) == 2
                    || SKYDeviceType.getDeviceType(device) == 4)) {
                VooleHttp.VooleInfo info = VooleHttp.getNoDefaultVooleGetInfo(ip, mac);
                if (info != null) {
                    String uid = info.getUid();
                    String oemid = info.getOemid();
                    // Support needs both a uid and an oemid; either one empty gives false.
                    if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(oemid)) {
                        return true;
                    }
                }

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean supportResult) {
            super.onPostExecute(supportResult);
            loadingWidget.hideLoading(supportLoadingType);
            // doInBackground always returns true or false, so unboxing here never receives null.
            if (supportResult) {
                new GetFreeTask().execute();
            } else {
                showNotSupported();
            }

        }
    }

    private class GetFreeTask extends AsyncTask<Void, Void, VooleFreeHttp.ResultBean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingWidget.showLoading(freeLoadingType);
        }

        @Override
        protected VooleFreeHttp.ResultBean doInBackground(Void... voids) {
            // Fetches the info again to get the uid, because the support task does not keep it.
            VooleHttp.VooleInfo vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip, mac);

            if (vooleInfo != null && !TextUtils.isEmpty(vooleInfo.getUid())) {
                return VooleFreeHttp.query(vooleInfo.getUid());
            }

            return null;
        }

        @Override
        protected void onPostExecute(VooleFreeHttp.ResultBean resultBean) {
            super.onPostExecute(resultBean);
            loadingWidget.hideLoading(freeLoadingType);
            // A null result, from missing info or a failed query, leaves the button and texts as
            // they were.
            if (resultBean != null) {
                if (resultBean.isSuccess() && resultBean.getData().getStatus().equals("1")) {
                    showOpened();
                } else {
                    showOpenButton();
                }
            }

        }
    }
}
