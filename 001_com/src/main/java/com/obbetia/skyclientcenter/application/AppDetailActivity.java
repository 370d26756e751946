/*
 * Shows one application's detail screen, with its icon, facts, screenshots, an install button and
 * up to four related apps, for an app id and package passed in the launch Intent. onCreate reads
 * the extras, binds the views, registers a status listener with AppManager and a broadcast
 * receiver, then starts a status query and two HTTP requests. The detail response fills the text
 * fields and screenshot strip, and may supply the package name when none was passed. Status
 * results, listener callbacks and broadcasts all go through getAppStatus and notifyDataSetChanged,
 * which redraw the AppBtn from the shared data object. onDestroy undoes both registrations.
 */
package com.obbetia.skyclientcenter.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.application.bean.AppIData;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.application.listener.SkyAppCallback;
import com.obbetia.skyclientcenter.application.listener.SkyAppCallbackImpy;
import com.obbetia.skyclientcenter.application.view.AppBtn;
import com.obbetia.skyclientcenter.base.http.AppHttp;
import com.obbetia.skyclientcenter.base.http.bean.app.AppInfoBean;
import com.obbetia.skyclientcenter.base.http.bean.app.RelevantInfo;
import com.obbetia.skyclientcenter.base.http.intenal.SkyHttpCallback;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.home.bean.AppUpdateInfoBean;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four related-app slots; screenshot and title-bar clicks use
 * their own anonymous listeners.
 */
public class AppDetailActivity extends NewMobileActivity implements View.OnClickListener {

    private BottomButtonBar bottomButtonBar;

    /**
     * Detail and related-app requests are keyed by this id, while status queries and listener
     * matching use pkgName.
     */
    private String appId;

    /**
     * May be null or empty at launch; updataView then fills it from the detail response and
     * re-queries the status.
     */
    private String pkgName;

    private String mainActivity;

    //详情显示栏
    private ImageView icon;
    private TextView name;
    private TextView type;
    private HorizontalScrollView hsv;
    private LinearLayout appIconLayout;
    private TextView version;
    private TextView downcount;
    private TextView support;
    private TextView size;
    private TextView info;
    /**
     * Comes from the detail response, not the launch Intent, so it stays null until that response
     * is shown.
     */
    private String title;

    private AppBtn appbtn;

    private ImageLoader loader;

    //相关应用
    private RelativeLayout relevant1, relevant2, relevant3, relevant4;
    //相关应用图标
    private ImageView iv1, iv2, iv3, iv4;
    //相关应用名称
    private TextView tv1, tv2, tv3, tv4;

    /**
     * Request code for the screenshot viewer, told apart in onActivityResult from
     * AppBtn.CONNECT_REQUESCODE.
     */
    private final int REQUESTCODE = 123;

    /**
     * Parallel to tvList and to the relevant_one to relevant_four layouts: index i in each list
     * belongs to the same slot.
     */
    private List<ImageView> ivList = new ArrayList<>();
    private List<TextView> tvList = new ArrayList<>();

    //相关应用数据
    private List<RelevantInfo> relevantInfo = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initViewData must set pkgName before initEvent's getItem compares
        // against it, and initView must create data and find appbtn before initData's first
        // getAppStatus redraws the button.
        super.onCreate(savedInstanceState);
        setContent(R.layout.act_app_datail);
        bottomButtonBar = (BottomButtonBar) findViewById(R.id.vBottomBar);
        initTitleBar();
        initViewData();
        initView();
        initEvent();
        initBroadCast();
        initData();
    }

    /**
     * The title is passed only to click tracking and is not put in the Intent; mainActivity may be
     * null, as the related-app clicks pass.
     */
    public static void lauchActivity(Context context, String appId, String pkgName, String mainActivity, String title) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("mainActivity", mainActivity);
        context.startActivity(intent);
        ClickAgent.clickAppDetail(title);
    }

    private void initViewData() {
        appId = this.getIntent().getStringExtra("appId");
        pkgName = getIntent().getStringExtra("pkgName");
        mainActivity = getIntent().getStringExtra("mainActivity");
    }

    private void initView() {
        icon = (ImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.name);
        type = (TextView) findViewById(R.id.type);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);
        appIconLayout = (LinearLayout) findViewById(R.id.appIconLayout);
        version = (TextView) findViewById(R.id.version);
        downcount = (TextView) findViewById(R.id.downcount);
        support = (TextView) findViewById(R.id.support);
        size = (TextView) findViewById(R.id.size);
        info = (TextView) findViewById(R.id.info);
        appbtn = (AppBtn) this.findViewById(R.id.btn);

        relevant1 = (RelativeLayout) findViewById(R.id.relevant_one);
        relevant2 = (RelativeLayout) findViewById(R.id.relevant_two);
        relevant3 = (RelativeLayout) findViewById(R.id.relevant_three);
        relevant4 = (RelativeLayout) findViewById(R.id.relevant_four);
        relevant1.setOnClickListener(this);
        relevant2.setOnClickListener(this);
        relevant3.setOnClickListener(this);
        relevant4.setOnClickListener(this);

        //imageview
        iv1 = (ImageView) findViewById(R.id.img1);
        iv2 = (ImageView) findViewById(R.id.img2);
        iv3 = (ImageView) findViewById(R.id.img3);
        iv4 = (ImageView) findViewById(R.id.img4);
        //textview
        tv1 = (TextView) findViewById(R.id.name1);
        tv2 = (TextView) findViewById(R.id.name2);
        tv3 = (TextView) findViewById(R.id.name3);
        tv4 = (TextView) findViewById(R.id.name4);

        ivList.add(iv1);
        ivList.add(iv2);
        ivList.add(iv3);
        ivList.add(iv4);

        tvList.add(tv1);
        tvList.add(tv2);
        tvList.add(tv3);
        tvList.add(tv4);

        loader = ImageLoader.getInstance();
        data = new AppIData();
    }

    /**
     * If no package name came with the Intent, it is taken from the response and the status is
     * fetched again, so the install button matches the real package.
     */
    private void updataView(final AppInfoBean result) {
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = result.getPackageName();

            getAppStatus();
        }

        // The field updates are queued on a Handler for the calling thread's Looper, so they run
        // after this method returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loader.displayImage(result.getIconUrl(), icon,
                        ImageOptionUtils.defaultImageOptions);
                name.setText(result.getTitle());
                info.setText(result.getIntroduction());
                title = result.getTitle();
                List<AppInfoBean.AppInfoData> appInfoList = result.getAppInfoList();
                if (appInfoList != null) {
                    try {
                        // The entries are read by position: 0 is version, 1 size, 2 type, 3
                        // download count, 4 support. With only three entries, type, version and
                        // size are set, then get(3) throws, and the catch leaves the last two
                        // views unchanged.
                        type.setText(appInfoList.get(2).val);
                        version.setText(appInfoList.get(0).val);
                        size.setText(appInfoList.get(1).val);
                        downcount.setText(appInfoList.get(3).val);
                        support.setText(appInfoList.get(4).val);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (result.getScreenShotsPreview() != null && !result.getScreenShotsPreview().isEmpty()) {
                    try {
                        final ArrayList<String> screenShotsPreview = result.getScreenShotsPreview();
                        final ArrayList<String> screenShotsBig = result.getScreenShotsBig();
                        // Each preview becomes one ImageView that remembers its index, so a tap
                        // opens the viewer on that screenshot with both URL lists.
                        for (int i = 0; i < screenShotsPreview.size(); i++) {
                            String url = screenShotsPreview.get(i);
                            View view = crateImageView(url, screenShotsBig, screenShotsPreview, i);
                            appIconLayout.addView(view);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        // Runs before the queued Runnable, so the root view becomes visible first and is filled a
        // moment later.
        findViewById(R.id.rootView).setVisibility(View.VISIBLE);

    }

    private View crateImageView(final String url, final ArrayList<String> screenShotsBig, final ArrayList<String> screenShotsPreview, final int index) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This 10dp left margin is added back when onActivityResult works out the scroll offset.
        params.leftMargin = CommonUtil.dpToPx(this, 10.0F);
        imageView.setLayoutParams(params);
        loader.displayImage(url, imageView, ImageOptionUtils.scaledOptions);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppBigImageActivity.lauchActivity(AppDetailActivity.this, screenShotsBig, screenShotsPreview, index, REQUESTCODE);
                // Uses the same none_anim for enter and exit, so the viewer opens without a
                // transition.
                AppDetailActivity.this.overridePendingTransition(R.anim.none_anim, R.anim.none_anim);
            }
        });
        return imageView;
    }

    private void initBroadCast() {
        // 应用状态变化时更新应用安装按钮状态
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UDATA_APP_LIST_STATUS);
        filter.addAction(StringUtils.ACTION_APP_STATUS_CHANGED);
        // Must be matched by the unregisterReceiver in onDestroy; either action leads to a fresh
        // status query.
        registerReceiver(receiver, filter);
    }

    private void initEvent() {
        callback = new SkyAppCallbackImpy<AppIData>() {
            @Override
            public AppIData getItem(String pkgName) {
                // Hands AppManager the shared data object only when the package matches this
                // screen's package, and null for any other package.
                return AppDetailActivity.this.pkgName.equals(pkgName) ? data : null;
            }

            @Override
            public void notifyDataSetChanged(AppIData data) {
                AppDetailActivity.this.notifyDataSetChanged();
            }
        };

        // Removed again in onDestroy so the manager stops calling back into a destroyed screen.
        AppManager.getInstance().addSkyAppListener(callback);
    }

    private SkyAppCallback callback;

    public void notifyDataSetChanged() {
        // Builds a new button bean from the current fields each time, so a title or package that
        // arrives later is picked up on the next redraw.
        appbtn.displayStatus(new AppBtn.AppBtnBean(pkgName, mainActivity, appId, title), data);
    }

    @Override
    public void onDestroy() {
        // isCancel is static and shared by all instances; when set, destroying any detail screen
        // sends ACTION_CANCEL.
        if (isCancel) {
            sendBroadcast(new Intent(
                    StringUtils.ACTION_CANCEL));
        }
        AppManager.getInstance().removeSkyAppListener(callback);
        unregisterReceiver(receiver);
        if (bottomButtonBar != null) {
            bottomButtonBar.release();
        }
        super.onDestroy();
    }

    private AppIData data;

    private void initData() {
        initDeailData();
    }

    public void getAppStatus() {
        // Redraws once right away with whatever data holds, then again after the asynchronous
        // result has been copied in.
        notifyDataSetChanged();
        AppManager.getInstance().getAppStatus(pkgName, new SKYAppManager.GetAppStatusCallback() {
            @Override
            public void onAppStatusGot(AppMessage.Result.GetAppStatusResult result) {

                // Status, APK path and progress are all copied into the shared data object that
                // getItem returns to AppManager.
                data.setStatus(result);
                data.apkPath = result.appinfo.apkPath;
                data.progrss = result.progrss;
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Scans the static update list in AppUpdateActivity for this package; a null or empty list
     * gives false.
     */
    private boolean appNeedUpdate() {
        if (AppUpdateActivity.list != null && AppUpdateActivity.list.size() > 0) {
            for (int i = 0; i < AppUpdateActivity.list.size(); i++) {
                AppUpdateInfoBean updateInfo = AppUpdateActivity.list.get(i);
                if (pkgName.equals(updateInfo.getPackagename())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initDeailData() {
        // All three requests start together, and their callbacks may arrive in any order.
        getAppStatus();
        getAppInfoTask();
        getRelevantAPPInfoTask();
    }

    //相关应用数据
    private void getRelevantAPPInfoTask() {
        AppHttp.getRelevantInfo(appId, new SkyHttpCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToast(AppDetailActivity.this, "详情请求失败，请稍后重试");
            }

            @Override
            public void onPre() {
                //空方法，不做处理
            }

            @Override
            public void onResult(String result, boolean isFromCache) {
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray jsonArray = json.getJSONArray("list");
                        // Replaces the list that onClick reads; if parsing throws, the list stays
                        // as it was, empty at first, so slot clicks do nothing.
                        relevantInfo = JSON.parseArray(jsonArray.toString(), RelevantInfo.class);
                        updataRelevantView(relevantInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //更新相关应用数据
    private void updataRelevantView(final List<RelevantInfo> relevantBean) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // ivList holds four views, so this branch fills all four slots. Fewer items fill
                // only the first ones: two items fill slots one and two, and slots three and four
                // keep their layout defaults. More than four items show only the first four.
                if (relevantBean.size() == ivList.size()) {
                    for (int i = 0; i < ivList.size(); i++) {
                        RelevantInfo info = relevantBean.get(i);
                        tvList.get(i).setText(info.getName());
                        //绑定UIL
                        loader.displayImage(info.getLmg(), ivList.get(i),
                                ImageOptionUtils.defaultImageOptions);
                    }

                } else if (relevantBean.size() < 4) {
                    for (int i = 0; i < relevantBean.size(); i++) {
                        RelevantInfo info = relevantBean.get(i);
                        tvList.get(i).setText(info.getName());
                        //绑定UIL
                        loader.displayImage(info.getLmg(), ivList.get(i),
                                ImageOptionUtils.defaultImageOptions);
                    }

                } else if (relevantBean.size() > 4) {
                    for (int i = 0; i < ivList.size(); i++) {
                        RelevantInfo info = relevantBean.get(i);
                        tvList.get(i).setText(info.getName());
                        //绑定UIL
                        loader.displayImage(info.getLmg(), ivList.get(i),
                                ImageOptionUtils.defaultImageOptions);
                    }
                }
            }
        });
    }

    //初始化标题栏
    private void initTitleBar() {
        ImageView leftButton = (ImageView) this.getTBLeftItem();
        leftButton.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        ImageView rightitem = (ImageView) this.getTBRightItem();
        rightitem.setVisibility(View.GONE);
        TextView center = ((TextView) this.getTBMiddleText());
        center.setText("应用详情");
    }

    //应用详情数据
    private void getAppInfoTask() {
        // Shown in onPre and dismissed on error, on a null result, or before a parsed result is
        // shown.
        final LoadingWidget mLoadingWidget = new LoadingWidget(this);
        AppHttp.getAppInfo(appId, new SkyHttpCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                mLoadingWidget.dismiss();
                ToastUtil.showToast(AppDetailActivity.this, "详情请求失败，请稍后重试");
            }

            @Override
            public void onResult(String result, boolean isFromCache) {
                if (result == null) {
                    mLoadingWidget.dismiss();
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only the "details" object of the response is mapped onto AppInfoBean
                        // with fastjson.
                        String details = json.optString("details");
                        AppInfoBean info = JSON.parseObject(details, AppInfoBean.class);
                        mLoadingWidget.dismiss();
                        updataView(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onPre() {
                mLoadingWidget.show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUESTCODE == requestCode && RESULT_OK == resultCode) {
            // The viewer reports the last screenshot shown; a missing extra gives 0, which scrolls
            // back to the start.
            int position = data.getIntExtra("position", 0);
            try {
                int offX = 0;
                // Adds up padding, width and left margin for every screenshot before the target.
                // With three 300px views, no padding and a 20px margin (10dp at density 2),
                // position 2 gives 2 × (0 + 300 + 20) = 640. If a child is missing the exception
                // is caught and no scroll happens.
                for (int i = 0; i < position; i++) {
                    View childAt = appIconLayout.getChildAt(i);
                    offX += childAt.getPaddingLeft() + childAt.getWidth();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                    offX += lp.leftMargin;
                }
                hsv.smoothScrollTo(offX, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_OK && requestCode == AppBtn.CONNECT_REQUESCODE) {
            // After a connect step reports success, the status is refreshed, and the broadcast
            // below also reaches this screen's own receiver, which triggers one more getAppStatus.
            getAppStatus();
            sendBroadcast(new Intent("action_udata_app_list_status"));
        }
    }

    /**
     * The same string is used as a literal in onActivityResult.
     */
    public static final String ACTION_UDATA_APP_LIST_STATUS = "action_udata_app_list_status";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_UDATA_APP_LIST_STATUS.equals(action) || StringUtils.ACTION_APP_STATUS_CHANGED.equals(action)) {
                getAppStatus();
            }
        }
    };
    public static boolean isCancel = false;

    /**
     * 相关应用点击对应跳转详情方法
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Until the related-app response arrives the list is empty and every slot click is
        // ignored; each later case checks the size first, so a slot with no data does nothing.
        if (relevantInfo.size() > 0) {
            switch (vId) {
                case R.id.relevant_one:
                    RelevantInfo relevantone = relevantInfo.get(0);
                    // Opens the related app's detail without a main activity name, then finishes
                    // this screen so the new one replaces it instead of stacking on top.
                    AppDetailActivity.lauchActivity(this, relevantone.getId(), relevantone.getPackagename(), null, relevantone.getName());
                    this.finish();
                    break;
                case R.id.relevant_two:
                    if (relevantInfo.size() < 2) {
                        break;
                    }
                    RelevantInfo relevanttwo = relevantInfo.get(1);
                    AppDetailActivity.lauchActivity(this, relevanttwo.getId(), relevanttwo.getPackagename(), null, relevanttwo.getName());
                    this.finish();
                    break;
                case R.id.relevant_three:
                    if (relevantInfo.size() < 3) {
                        break;
                    }
                    RelevantInfo relevantthree = relevantInfo.get(2);
                    AppDetailActivity.lauchActivity(this, relevantthree.getId(), relevantthree.getPackagename(), null, relevantthree.getName());
                    this.finish();
                    break;
                case R.id.relevant_four:
                    if (relevantInfo.size() < 4) {
                        break;
                    }
                    RelevantInfo relevantfour = relevantInfo.get(3);
                    AppDetailActivity.lauchActivity(this, relevantfour.getId(), relevantfour.getPackagename(), null, relevantfour.getName());
                    this.finish();
                    break;
            }
        }
    }
}
