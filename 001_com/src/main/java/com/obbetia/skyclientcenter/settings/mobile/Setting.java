/*
 * Runs the settings screen: it builds the view, loads each switch from its saved preference, shows
 * the cache size and app version, and sends every row tap through one click listener. Switch
 * changes go through checkedChanged, which writes each toggle back under its own key. An update
 * check starts as soon as the view is built and again when the update row is tapped, and both
 * report through hideLoadingWithVersionResult. Logging off runs from a confirmation dialog into
 * LogOffTask, which clears account data off the main thread and finishes the screen on success.
 * Cache clearing runs on a worker thread and posts its label change back through a Handler.
 */
package com.obbetia.skyclientcenter.settings.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.MessCategaryActivity;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.activity.PushNotificationActivity;
import com.obbetia.skyclientcenter.activity.QAWebActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UpdateCheck;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.collect.CollectFragment;
import com.obbetia.skyclientcenter.collect.WebCollectUtil;
import com.obbetia.skyclientcenter.history.HistoryFragment;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.home.fragment.MyVideoListFragment;
import com.obbetia.skyclientcenter.settings.skyTv.view.ContactActivity;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.util.ShareDialog;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.obbetia.skyclientcenter.voole.activity.BuyRecordActivity;
import com.obbetia.skysdk.SkyFileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * Relies on the inherited setContent, findViewByChildId and title-bar accessors, so initView must
 * run only after setContent has installed the layout.
 */
public class Setting extends NewMobileActivity {

    /**
     * Points at this activity, so the listeners, the inner task and the cast in goToBuyRecord all
     * work with this screen.
     */
    private Context mContext = this;
    private ShareDialog mShareDialog = null;
    /**
     * Cache size in megabytes, rounded to two decimals; it stays 0 when measuring fails, and
     * cleanSharedPreference uses it to decide whether there is anything to clear.
     */
    private float cacheSize;
    private SkyUserDomain mSkyUserDomain;
    /**
     * Request code for the login round trip; onActivityResult continues to the purchase records
     * only when a result comes back with this code.
     */
    private final int BUYRECORD_REQUSTCODE = 10;
    TextView tvCacheSize;

    /**
     * These three values are the title, link and text handed to mShareDialog.showShare when the
     * share row is tapped.
     */
    private String title = "电视派";
    private String description = "电视派新版推荐，玩转电视就靠它~下载地址";
    private static final String URL = "http://app.example/website/webapp/dongleapp.html";
    private RelativeLayout relaLoginOff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContent must come before initView, because initView looks up every view in that
        // layout.
        super.onCreate(savedInstanceState);
        setContent(R.layout.setting);
        mSkyUserDomain = SkyUserDomain.getInstance(this);
        initView();
    }


    /**
     * Each switch mirrors one boolean preference, and checkedChanged stores it under the matching
     * key when it changes.
     */
    private MySwitchButton shakeView;// 震动
    private MySwitchButton voiceView;// 开关机提示音
    private MySwitchButton lockView;// 屏幕锁
    private MySwitchButton autoBackToMonitorView;// 自动返回到监控页

    private TextView tvNotification;
    /** 震动 */
    private boolean viberateValue;

    private View vUpdateItem;
    private View vUpdateItemButton;
    /** 版本号 */
    private TextView updateTextView;
    /** 查看更新，加载动画 */
    private ImageView checkLoadImageView;
    /**
     * Holds the installed versionName and stays null if the package lookup fails.
     */
    private String versionStr;
    /** 是否有版本更新 */
    private ImageView updateImage, indexImageView;
    /**
     * Taken from checkLoadImageView's drawable, so the layout must give that view an animation
     * drawable or the cast fails.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Deletes only the immediate entries of the directory; File.delete removes files and empty
     * folders only, so a non-empty subfolder stays in place.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    private void initView() {
        tvCacheSize = (TextView) findViewById(R.id.tvCacheSize);
        cacheSize = 0;
        try {
            // Treats the directory size as bytes and divides by 1024*1024, so 3,670,016 bytes
            // gives 3.5. The next line keeps two decimals: 1.23456 becomes 123.456, which rounds
            // to 123, which gives 1.23. If an exception is thrown, cacheSize stays 0.
            cacheSize = SkyFileUtil.getDirectorySize(DSPAplication.cacheDir) / (1024f * 1024f);
            cacheSize = Math.round(cacheSize * 100) / 100.0f;
            LogUtil.d("Setting", "filesize = " + cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A positive size uses the major colour, while zero uses the muted colour that
        // cleanSharedPreference also sets after a clear.
        if (cacheSize > 0) {
            tvCacheSize.setTextColor(getResources().getColor(R.color.common_major_color));
        } else {
            tvCacheSize.setTextColor(getResources().getColor(R.color.common_txt_sub_line));
        }
        tvCacheSize.setText(cacheSize + " M");

        ImageView left = (ImageView) getTBLeftItem();
        left.setImageDrawable(BitmapGray
                .createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        // Goes through onBackPressed rather than finish so that the reverse slide animation
        // defined below also runs.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getTBRightItem().setVisibility(View.GONE);

        ((TextView) getTBMiddleText()).setText(R.string.setting);
        // Tapping the title toggles debug mode through onClickLis.
        getTBMiddleText().setOnClickListener(onClickLis);

        shakeView = (MySwitchButton) findViewByChildId(R.id.real_shake);// 震动
        shakeView.setOnCheckedChangeListener(checkedChanged);
        viberateValue = PreferencesUtil.getInstance(this).getBoolean("KEY_VIBERATE");

        voiceView = (MySwitchButton) findViewById(R.id.real_voice);// 开关机提示音
        voiceView.setOnCheckedChangeListener(checkedChanged);
        voiceView.setCheckedQuiet(PreferencesUtil.getInstance(this).getBoolean(
                "KEY_VOICE"));

        lockView = (MySwitchButton) findViewById(R.id.real_lock);// 屏幕锁
        lockView.setOnCheckedChangeListener(checkedChanged);
        // A missing lock key defaults to off; the shake and auto-back switches get the same result
        // below through an explicit contains check.
        lockView.setCheckedQuiet(PreferencesUtil.getInstance(this).getBooleanOrDefault(
                "KEY_LOCK", false));

        tvNotification = (TextView) findViewById(R.id.tv_push_item);// 电视通知
        tvNotification.setOnClickListener(onClickLis);
        // Without this check, an unset KEY_SHAKE would depend on whatever getBoolean returns for a
        // missing key, so an absent key is forced to off.
        if (PreferencesUtil.getInstance(this).contains("KEY_SHAKE")) {
            shakeView.setCheckedQuiet(PreferencesUtil.getInstance(this).getBoolean(
                            "KEY_SHAKE"));
        } else {
            shakeView.setCheckedQuiet(false);
        }
        autoBackToMonitorView = (MySwitchButton) findViewByChildId(R.id.sbtnAutoBackToMonitor);
        autoBackToMonitorView.setOnCheckedChangeListener(checkedChanged);
        if (PreferencesUtil.getInstance(this).contains("KEY_AUTO_BACK_TO_MONITOR")) {
            autoBackToMonitorView.setCheckedQuiet(PreferencesUtil.getInstance(this).getBoolean(
                    "KEY_AUTO_BACK_TO_MONITOR"));
        } else {
            autoBackToMonitorView.setCheckedQuiet(false);
        }


        vUpdateItem = findViewById(R.id.online_update);// 更新
        vUpdateItem.setOnClickListener(onClickLis);
        vUpdateItemButton = findViewById(R.id.right_image);
        updateTextView = (TextView) findViewById(R.id.update_tips);
        checkLoadImageView = (ImageView) findViewById(R.id.check_loading);
        // The spinner animation is fetched here once, then started by showLoading and stopped by
        // hideLoadingWithVersionResult.
        animationDrawable = (AnimationDrawable) checkLoadImageView.getDrawable();

        updateImage = (ImageView) findViewById(R.id.update_image);

        findViewById(R.id.contact).setOnClickListener(onClickLis);// 联系我们
        findViewById(R.id.share_to_friends).setOnClickListener(onClickLis);// 分享
        findViewById(R.id.question).setOnClickListener(onClickLis);// 常见问题
        findViewById(R.id.disclaimer).setOnClickListener(onClickLis);// 免责声明
        findViewById(R.id.layoutClear).setOnClickListener(onClickLis);// 清除缓存
        // 退出登录框
        relaLoginOff = (RelativeLayout) findViewById(R.id.log_off_item);
        relaLoginOff.setOnClickListener(onClickLis);
        // The log-off row is shown only while a user is logged in.
        if (SkyUserDomain.isLogin()) {
            relaLoginOff.setVisibility(View.VISIBLE);
        } else {
            relaLoginOff.setVisibility(View.GONE);
        }

        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            // Reads this app's own package info; on NameNotFoundException the version label keeps
            // its layout text and versionStr stays null.
            info = manager.getPackageInfo(getPackageName(), 0);
            versionStr = info.versionName;
            updateTextView.setText(versionStr);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 有新版本时显示提示图标
        if (PreferencesUtil.getInstance(this).getBoolean("KEY_SOFTWARE_UPDATE")) {
            updateImage.setVisibility(View.VISIBLE);
        } else {
            updateImage.setVisibility(View.GONE);
        }

        // The dialog is built once and reused on every share tap.
        mShareDialog = new ShareDialog(this, R.style.share_dialog_style);
        mShareDialog.setShareType(1);

        // Called last, after every view that its listener and setDebugModeUi touch has been
        // assigned.
        updateCheck();
    }

    /**
     * Runs the automatic check. Result state 0 leaves the row tappable with the check prompt; any
     * other state shows the current version in grey and disables the row. It also applies the
     * title colour from the IS_DEBUG_MODE flag in the SP preferences.
     */
    private void updateCheck() {
        // 更新检查
        UpdateCheck update = new UpdateCheck(this, 2);
        update.setUpdateListener(new UpdateCheck.updateListerner() {

            @Override
            public void onUpdate(int state) {
                if (state == 0) {
                    hideLoadingWithVersionResult(false);
                } else {
                    hideLoadingWithVersionResult(true);
                }
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        update.execute();
        setDebugModeUi(getSharedPreferences("SP", 0).getBoolean("IS_DEBUG_MODE", false));
    }

    /**
     * Swaps the version text for the spinner; the tap handler calls it right after starting the
     * check.
     */
    private void showLoading() {
        updateTextView.setVisibility(View.GONE);
        checkLoadImageView.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    /**
     * 停止动画
     */
    private void hideLoadingWithVersionResult(boolean b) {
        // true shows the installed version in grey, disables the row and hides its arrow; false
        // shows the check prompt in green and re-enables the row. Either way the spinner is hidden
        // and stopped.
        updateTextView.setVisibility(View.VISIBLE);
        if (b) {
            updateTextView.setText(versionStr);
            updateTextView.setTextColor(Color.parseColor("#999999"));
            vUpdateItem.setEnabled(false);
            vUpdateItemButton.setVisibility(View.GONE);
        } else {
            updateTextView.setText(R.string.click_check);
            updateTextView.setTextColor(Color.parseColor("#ff3eaf5a"));
            vUpdateItem.setEnabled(true);
            vUpdateItemButton.setVisibility(View.VISIBLE);
        }
        checkLoadImageView.setVisibility(View.GONE);
        animationDrawable.stop();
    }

    private void setDebugModeUi(boolean isDebug) {
        // Green title in debug mode, black otherwise; called once at start-up and on every title
        // tap.
        if (isDebug) {
            ((TextView) getTBMiddleText()).setTextColor(0xff3eaf5a);
        } else {
            ((TextView) getTBMiddleText()).setTextColor(Color.BLACK);
        }
    }

    /**
     * 显示退出登录确认对话框
     */
    private void showLogOffDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.delete_all_dailog, null);
        // The dialog uses a full-screen style and is pinned to the bottom edge, and tapping
        // outside it dismisses it.
        final Dialog dialog = new Dialog(this, R.style.dialog_Fullscreen);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        // The layout params exist only after setContentView has attached the view, so the width is
        // set to the screen width at this point; the cast depends on the dialog's content parent
        // being a FrameLayout.
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) view
                .getLayoutParams();
        lp.width = CommonUtil.getScreenWidth(this);

        ((TextView) view.findViewById(R.id.prompt_text)).setText("确定要退出登录吗？");
        ((TextView) view.findViewById(R.id.text)).setText("确定");
        view.findViewById(R.id.deleteall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Honeycomb and later, plain execute queues the task on AsyncTask's shared
                // serial executor, so a fresh cached pool is used to start it right away; older
                // versions fall back to execute.
                if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    new LogOffTask(Setting.this).executeOnExecutor(
                            Executors.newCachedThreadPool());
                } else {
                    new LogOffTask(Setting.this).execute();
                }
                dialog.dismiss();
                // Runs right after the task starts, without waiting for the log-off to finish.
                ClickAgent.clearCollect(Setting.this);

            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears four in-memory caches; LogOffTask calls it from doInBackground, so it runs off the
     * main thread.
     */
    public void clearCache(){
        HistoryFragment.clearData();
        CollectFragment.clearCollectCache();
        MyVideoListFragment.clearCache();
        MessCategaryActivity.clearCache(mContext);
    }

    // 退出
    private class LogOffTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;

        public LogOffTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.v("LogOffTask", "开始退出帐号");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ContentValues values = new ContentValues();
            // Sets present to 0 on every row at the user content URI, because the selection is
            // null.
            values.put("present", 0);
            boolean success = false;
            int result = mContext.getContentResolver().update(DataBaseHelper.User.contentUri,
                    values, null, null);
            // 第一次更新失败时重试一次
            if (result == -1) {
                result = mContext.getContentResolver().update(DataBaseHelper.User.contentUri,
                        values, null, null);
            }
            // Only -1 counts as failure, so an update that touched zero rows still counts as
            // success.
            if (result != -1) {
                success = true;
            }
            if (success) {
                // openId is read from the instance taken in onCreate, before SkyUserDomain.clear()
                // runs two lines later.
                HistoryUtil.deleteSyncedHistory(mContext, mSkyUserDomain.openId);
                WebCollectUtil.clearAll(mContext);
                SkyUserDomain.getInstance(mContext).setIsLogin(false);
                SkyUserDomain.clear();
                clearCache();
            }
            Log.v("LogOffTask", "正在退出帐号");
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the screen returns RESULT_OK, sends the logout broadcast and closes; on
            // failure nothing happens and the screen stays open.
            if (result != false) {
                setResult(Activity.RESULT_OK);
                Intent intent = new Intent("com.obbetia.logout_success");
                sendBroadcast(intent);
                finish();
                Log.v("LogOffTask", "退出帐号成功");
            }

        }
    }


    private MySwitchButton.OnCheckedChangeListener checkedChanged = new MySwitchButton.OnCheckedChangeListener() {
        @Override
        public void checkedChange(View view, boolean checked) {
            // Dispatches by view id, and any id not listed is ignored. Each case stores the new
            // value under the same key that initView read.
            switch (view.getId()) {
                case R.id.real_voice:// 开关机提示音
                    PreferencesUtil.getInstance(Setting.this).putBoolean("KEY_VOICE",
                            checked);
                    break;
                case R.id.real_shake:// 震动
                    PreferencesUtil.getInstance(Setting.this).putBoolean("KEY_SHAKE",
                            checked);
                    // 友盟震动开关埋点
                    MobclickAgent.onEvent(Setting.this, "closed_shake_switch");
                    break;
                case R.id.real_lock:// 屏幕锁
                    PreferencesUtil.getInstance(Setting.this).putBoolean("KEY_LOCK",
                            checked);
                    break;
                case R.id.sbtnAutoBackToMonitor:
                    PreferencesUtil.getInstance(Setting.this).putBoolean(
                            "KEY_AUTO_BACK_TO_MONITOR", checked);
                    break;
            }

        }
    };

    /**
     * 清除图片缓存及缓存目录
     */
    public void cleanSharedPreference() {
        // Gets an editor for the SP preferences and calls clear on it.
        SharedPreferences shareUserSp = getSharedPreferences("SP", 0);
        Editor e = shareUserSp.edit();
        e.clear();

        // Decided from the size measured in initView; after a successful clear it is set to 0, so
        // a second tap shows the no-need toast.
        if (cacheSize > 0) {
            // Created on the calling thread, the main thread when reached from a click, so the
            // posted runnable can update the label and show the toast there.
            final Handler handler = new Handler();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The image loader's memory and disk caches are cleared together with the
                    // files in the app cache folder.
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();

                    deleteFilesByDirectory(DSPAplication.cacheDir);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheSize = 0;
                            tvCacheSize.setText(cacheSize + " M");
                            tvCacheSize.setTextColor(getResources().getColor(
                                    R.color.common_txt_sub_line));
                            ToastUtil.showToast(mContext, R.string.cache_clean_successfully);
                        }
                    });
                }
            });
            thread.start();
        } else {
            ToastUtil.showToast(mContext, R.string.cache_clean_no_need);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener onClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the title and every settings row, and branches on the tapped
            // view's id.
            switch (v.getId()) {
                case R.id.titlebar_middle_text:
                    // toggleDebugMode returns the new state, which is applied to the title colour
                    // straight away.
                    boolean isDebug = LogUtil.toggleDebugMode(mContext);
                    setDebugModeUi(isDebug);
                    break;
                case R.id.log_off_item:// 退出登录
                    showLogOffDialog();
                    break;
                case R.id.question: {// 常见问题
                    Intent intent = new Intent(Setting.this, QAWebActivity.class);
                    // The page address goes through HostConfig.url, and QAWebActivity receives it
                    // together with a title extra.
                    intent.putExtra("url",
                            HostConfig.url("http://dev.example/wxshow/web/question.html"));
                    intent.putExtra("title", getString(R.string.question));
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    ClickAgent.clickAboutUsQuestion(Setting.this);
                    break;
                }
                case R.id.disclaimer: {// 免责声明
                    Intent intent = new Intent(Setting.this, QAWebActivity.class);
                    intent.putExtra("url",
                            HostConfig.url("http://dev.example/website/live/disclaimer.html"));
                    intent.putExtra("title", getString(R.string.disclaimer));
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    ClickAgent.clickAboutUsDisclaimer(Setting.this);
                    break;
                }
                case R.id.online_update: {// 软件更新
                    // Uses the one-argument constructor, unlike the start-up check; showLoading
                    // runs after execute, and the listener later replaces the spinner with the
                    // result.
                    UpdateCheck update = new UpdateCheck(Setting.this);
                    update.setUpdateListener(new UpdateCheck.updateListerner() {
                        @Override
                        public void onUpdate(int state) {
                            if (state == 0) {
                                hideLoadingWithVersionResult(false);
                            } else {
                                hideLoadingWithVersionResult(true);
                            }
                            // The flag is read again after the check, so the badge matches
                            // whatever the check left stored.
                            if (PreferencesUtil.getInstance(Setting.this).getBoolean(
                                    "KEY_SOFTWARE_UPDATE")) {
                                updateImage.setVisibility(View.VISIBLE);
                            } else {
                                updateImage.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
                    update.execute();
                    showLoading();
                    ClickAgent.clickAboutUsUpdate(Setting.this);
                    break;
                }

                case R.id.share_to_friends:// 分享

                    // Reuses the dialog built in initView with the fixed title, link and
                    // description fields.
                    mShareDialog.showShare(title, URL, description);

                    ClickAgent.clickAboutUsWelcome(Setting.this);
                    break;
                case R.id.contact:// 联系我们
                    CommonUtils.startActivityWithAnim(Setting.this, new Intent(Setting.this,
                            ContactActivity.class));
                    break;
                case R.id.layoutClear:// 清除缓存
                    // Runs the cache clear, which works on a worker thread when there is something
                    // to remove.
                    cleanSharedPreference();
                    break;
                case R.id.tv_push_item:// 电视通知
                    Intent i = new Intent(Setting.this, PushNotificationActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when opening pages from this screen.
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are required, so a cancelled login or any other request code does
        // nothing.
        if (resultCode == RESULT_OK && requestCode == BUYRECORD_REQUSTCODE) {
            goToBuyRecord();
        }
    }

    private void goToBuyRecord() {
        // An empty or null openId counts as logged out: login opens with ISSHOWTOAST and this
        // request code, so a successful login comes back through onActivityResult and calls this
        // method again. Otherwise the purchase records open directly; the cast holds because
        // mContext is this activity.
        if (TextUtils.isEmpty(SkyUserDomain.getInstance(mContext).openId)) {
            Intent intent = new Intent(mContext, UserLogin.class);
            intent.putExtra("ISSHOWTOAST", true);
            startActivityForResult(intent, BUYRECORD_REQUSTCODE);
        } else {
            ClickAgent.clickBuyRecords();
            BuyRecordActivity.start((Activity) mContext);
        }
    }

}
