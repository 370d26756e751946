/*
 * Runs the screen for choosing a video source, which offers a grid of websites, history and
 * collect tabs, and an address bar that opens WebActivity. onCreate fixes the setup order: the
 * fragment manager, then the context, preferences and HTTP client, then the views, then the grid
 * filled from the cached JSON, and last the network request. The server reply comes back through
 * onTVPHttpResponse into updateWebsiteData, which refreshes the grid and stores the raw JSON for
 * the next launch. Giving focus to the address field fades in the dim touchArea overlay. Tapping
 * the overlay or the cancel button fades it out and clears that focus.
 */
package com.obbetia.skyclientcenter.application;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.MainSubFragmentActivity;
import com.obbetia.skyclientcenter.application.adapter.ChoiceWebSiteAdapter;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.NoScrollGridview;
import com.obbetia.skyclientcenter.collect.CollectSelectFragment;
import com.obbetia.skyclientcenter.history.HistorySelectFragment;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skyclientcenter.web.WebUtils;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.TitleBarFragment;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 : 选择视频Activity
 */
public class ChoiceMovieActivity extends MainSubFragmentActivity implements TVPHttpResponseHandler {

    private RelativeLayout rlWebsite;
    private RelativeLayout rlHistory;
    private RelativeLayout rlCollect;

    private TextView txWebsite;
    private TextView txHistory;
    private TextView txCollect;


    private LinearLayout vBack;

    /** 用户输入的网址URL */
    private EditText webAddressEdit;

    private RelativeLayout optionBt;
    private LinearLayout addressDelBtn;
    private LinearLayout addressCancelBtn;
    private LinearLayout addressGoToBtn;
    private NoScrollGridview grideView;
    private SharedPreferences mSP;
    private TVPHttp tvpHttp;
    private Context mContext;

    private FrameLayout touchArea;
    private FragmentManager mFragMgr;
    private FragmentTransaction trans;

    private HistorySelectFragment hisFragment;
    private CollectSelectFragment collectFragment;
    private FrameLayout framelayout;

    /**
     * Holds the field's text at the moment it gained focus. The text watcher compares against it,
     * so the go button appears only once the user has changed that text.
     */
    private String addressStr = "";
    /**
     * Length in milliseconds of both overlay fades.
     */
    private final int DURATION = 200;
    private ChoiceWebSiteAdapter choiceWebSiteAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_movie_layout);

        // Must run before any tab click, because the tab handler begins transactions on mFragMgr.
        initFragment();

        // 初始化http 访问网络情况
        initHttp();
        initView();

        initData();
        // Runs after the cached list is shown, so the grid has content while the request is
        // pending and the reply then replaces it.
        initChoiceStation();

        // Runs after initView, because every listener set here is attached to a view found there.
        initTitleBarListener();
    }

    private void initFragment() {
        mFragMgr = getFragmentManager();
    }

    /** 初始化顶部恢复和删除键监听 */
    private void initTitleBarListener() {
        vBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Hides the overlay only when it is visible, so a tap does not start a fade-out on an
        // overlay that is already hidden.
        addressCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (touchArea.getVisibility() == View.VISIBLE) {
                    hideBackGround();
                }
            }
        });
        addressGoToBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startGoWebview();
            }
        });

        // Clearing the text fires the text watcher with length 0, which switches the go button
        // back to cancel.
        addressDelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(webAddressEdit.getText())) {
                    webAddressEdit.setText("");
                }
            }
        });

        // Returning false leaves the touch to the EditText's own handling, such as cursor
        // placement. An empty field shows cancel rather than go, because there is nothing to open.
        webAddressEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webAddressEdit.requestFocus();
                if (TextUtils.isEmpty(webAddressEdit.getText())) {
                    addressGoToBtn.setVisibility(View.INVISIBLE);
                    addressCancelBtn.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // GO opens the page and hides the keyboard, while DONE and NEXT only hide the keyboard.
        // These three actions are consumed, and any other action returns false so the default
        // handling runs.
        webAddressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    handle = true;
                    startGoWebview();

                    hideImm(view);

                } else if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {

                    hideImm(view);
                    handle = true;
                }

                return handle;
            }

        });
        // Gaining focus records the current text as the baseline and shows the overlay. Losing
        // focus, which also happens when hideBackGround clears focus at the start of its fade,
        // hides the delete and option buttons and restores the hint.
        webAddressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DebugLog.log(" webAddressEdit hasFocus : " + hasFocus);
                changeWebAddressEdit(hasFocus);
                if (hasFocus) {
                    addressStr = webAddressEdit.getText().toString();
                    showBackground();
                }
            }
        });
        // Example: the field gains focus holding "abc", so addressStr is "abc". Typing "abcd"
        // shows go and hides cancel. Deleting back to "abc" leaves go showing, because only an
        // empty field switches back to cancel.
        webAddressEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    addressGoToBtn.setVisibility(View.INVISIBLE);
                    addressCancelBtn.setVisibility(View.VISIBLE);
                } else {
                    if (!addressStr.equals(s.toString())) {
                        addressCancelBtn.setVisibility(View.INVISIBLE);
                        addressGoToBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        touchArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                hideBackGround();
            }
        });

    }

    /**
     * The typed text goes through WebUtils.toSokuSearchOrUrl before launch. The extra "add" is set
     * to "video" for WebActivity.
     */
    private void startGoWebview() {
        Intent intent = new Intent(ChoiceMovieActivity.this, WebActivity.class);

        String urlStr = webAddressEdit.getText().toString();
        urlStr = WebUtils.toSokuSearchOrUrl(urlStr);
        intent.putExtra("url", urlStr);
        intent.putExtra("add", "video");
        startActivity(intent);
    }

    private void changeWebAddressEdit(boolean hasFocus) {
        if (hasFocus) {
            optionBt.setVisibility(View.VISIBLE);
            addressDelBtn.setVisibility(View.VISIBLE);
        } else {
            addressDelBtn.setVisibility(View.INVISIBLE);
            optionBt.setVisibility(View.GONE);
            webAddressEdit.setHint("搜索或输入视频网址");
        }
    }

    /**
     * Hides the soft keyboard shown for the given view.
     *
     * @param view the view holding the input focus
     */
    private void hideImm(View view) {
        // Hides the keyboard only when the input method is active. It uses the view's application
        // window token, so the caller may pass any view in the window.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * The visibility check keeps a second focus event from restarting the fade. The overlay is
     * made visible before its alpha animates from 0 to 0.8 over DURATION, and the attached
     * listener does nothing.
     */
    private void showBackground() {
        if (touchArea.getVisibility() != View.VISIBLE) {
            touchArea.setVisibility(View.VISIBLE);
            AnimatorSet bgaset = new AnimatorSet();
            bgaset.play(getBackgroundInAlphaAnimation());
            bgaset.setDuration(DURATION);
            bgaset.setInterpolator(new AccelerateDecelerateInterpolator());
            bgaset.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {

                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            bgaset.start();
        }
    }

    /**
     * Hides the keyboard first, then fades the overlay from 0.8 to 0. Focus is cleared when the
     * fade starts, and the overlay becomes INVISIBLE only when it ends, so it keeps catching taps
     * until the fade finishes. Unlike showBackground, this method does not check visibility
     * itself, so callers do.
     */
    private void hideBackGround() {
        hideImm(webAddressEdit);

        AnimatorSet bgaset = new AnimatorSet();
        bgaset.play(getBackgroundOutAnimation());
        bgaset.setDuration(DURATION);
        bgaset.setInterpolator(new DecelerateInterpolator());
        bgaset.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                webAddressEdit.clearFocus();
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                touchArea.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        bgaset.start();
    }

    /**
     * The top alpha of 0.8 keeps the content under the overlay slightly visible.
     */
    private ObjectAnimator getBackgroundInAlphaAnimation() {
        return ObjectAnimator.ofFloat(touchArea, "alpha", 0.0f, 0.8f);
    }

    private ObjectAnimator getBackgroundOutAnimation() {
        return ObjectAnimator.ofFloat(touchArea, "alpha", 0.8f, 0.0f);
    }

    /** 初始化数据列表 */
    private void initData() {

        // With no cached value the default is "", which updateWebsiteData ignores, so the grid
        // stays empty until the server replies.
        choiceWebSiteAdapter = new ChoiceWebSiteAdapter(mContext);
        grideView.setAdapter(choiceWebSiteAdapter);
        String data = mSP.getString("WEBSITE_DATA", "");
        updateWebsiteData(data);
    }

    private void initView() {
        vBack = (LinearLayout) findViewById(R.id.vBack);
        webAddressEdit = (EditText) findViewById(R.id.web_address_edit);
        touchArea = (FrameLayout) findViewById(R.id.touch_area);

        optionBt = (RelativeLayout) findViewById(R.id.option_bt);
        addressGoToBtn = (LinearLayout) findViewById(R.id.address_go_to);
        addressCancelBtn = (LinearLayout) findViewById(R.id.address_cancel);
        addressDelBtn = (LinearLayout) findViewById(R.id.web_address_delete);

        grideView = (NoScrollGridview) findViewById(R.id.recommand_grid);

        rlWebsite = (RelativeLayout) findViewById(R.id.user_website);
        rlHistory = (RelativeLayout) findViewById(R.id.user_history);
        rlCollect = (RelativeLayout) findViewById(R.id.user_collect);

        txWebsite = (TextView) findViewById(R.id.website_text);
        txHistory = (TextView) findViewById(R.id.history_text);
        txCollect = (TextView) findViewById(R.id.collect_text);
        // Starts with the website tab highlighted and the grid shown, matching the website branch
        // of the tab handler.
        ClearAllColor();
        txWebsite.setTextColor(getResources().getColor(R.color.personal_fragment_select));
        rlWebsite.setOnClickListener(onClickListener);
        rlHistory.setOnClickListener(onClickListener);
        rlCollect.setOnClickListener(onClickListener);

        grideView.setVisibility(View.VISIBLE);
        framelayout = (FrameLayout) findViewById(R.id.fragmentContent1);

        // Both fragments are created here but added to the container only on the first tap of
        // their tab. Nothing in this class sets these fields back to null.
        hisFragment = new HistorySelectFragment();
        collectFragment = new CollectSelectFragment();
    }

    /**
     * Calls super first and then, while either fragment field is set, also steps back through
     * NavigateCenter on mFragMgr.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (collectFragment != null || hisFragment != null) {
            if (null != mFragMgr) {
                TitleBarFragment.NavigateCenter navc = TitleBarFragment.NavigateCenter.getInstance();
                navc.goBack(mFragMgr);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When either fragment field is set and the back stack has entries, the back key
        // navigates back through NavigateCenter and is consumed. The fields stay set, so the tab
        // handlers keep adding and showing their fragments. Otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (collectFragment != null || hisFragment != null) {
                if (null != mFragMgr && mFragMgr.getBackStackEntryCount() > 0) {
                    TitleBarFragment.NavigateCenter navc = TitleBarFragment.NavigateCenter.getInstance();
                    navc.goBack(mFragMgr);

                    return true;
                }
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets all three tab labels to the default color, so the tab handler only needs to highlight
     * the one that was tapped.
     */
    private void ClearAllColor() {
        txWebsite.setTextColor(getResources().getColor(R.color.personal_count_defaultcolor));
        txHistory.setTextColor(getResources().getColor(R.color.personal_count_defaultcolor));
        txCollect.setTextColor(getResources().getColor(R.color.personal_count_defaultcolor));
    }

    /**
     * Shared by the three tabs. The website tab shows the grid and hides the fragment container.
     * The history and collect tabs hide the grid, add their own fragment under a tag on first use,
     * hide the other fragment if it is added, show their own, commit, and log an analytics event
     * labelled with the source.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ClearAllColor();
            switch (v.getId()) {
                case R.id.user_website:
                    txWebsite
                            .setTextColor(getResources().getColor(R.color.personal_fragment_select));
                    grideView.setVisibility(View.VISIBLE);
                    framelayout.setVisibility(View.GONE);
                    break;
                case R.id.user_history:
                    txHistory
                            .setTextColor(getResources().getColor(R.color.personal_fragment_select));

                    grideView.setVisibility(View.GONE);
                    framelayout.setVisibility(View.VISIBLE);
                    // Each tap starts a new transaction and overwrites the trans field. The
                    // transaction is committed only when hisFragment is non-null.
                    trans = mFragMgr.beginTransaction();
                    if (null != hisFragment && !hisFragment.isAdded()) {
                        trans.add(R.id.fragmentContent1, hisFragment, "hisfragment");
                    }

                    if (null != collectFragment && collectFragment.isAdded()) {
                        trans.hide(collectFragment);
                    }

                    if (null != hisFragment) {
                        trans.show(hisFragment);
                        trans.commit();
                    }

                    ClickAgent.onEventWithType(UMEventId.page_choise_add_video_chanle, "从历史中添加");
                    break;
                case R.id.user_collect:
                    txCollect
                            .setTextColor(getResources().getColor(R.color.personal_fragment_select));
                    grideView.setVisibility(View.GONE);
                    framelayout.setVisibility(View.VISIBLE);

                    // The transaction is committed only when collectFragment is non-null.
                    trans = mFragMgr.beginTransaction();
                    if (null != collectFragment && !collectFragment.isAdded()) {

                        trans.add(R.id.fragmentContent1, collectFragment, "collectfragment");
                    }

                    if (null != hisFragment && hisFragment.isAdded()) {
                        trans.hide(hisFragment);
                    }

                    if (null != collectFragment) {
                        trans.show(collectFragment);
                        trans.commit();
                    }

                    ClickAgent.onEventWithType(UMEventId.page_choise_add_video_chanle, "从收藏中添加");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Passes this activity to TVPHttp.create. The activity implements TVPHttpResponseHandler, so
     * replies arrive in onTVPHttpResponse and onTVPHttpError. Preferences come from the private
     * file "SP", the same store that initData reads and updateWebsiteData writes.
     */
    private void initHttp() {
        mContext = this;
        mSP = getSharedPreferences("SP", Context.MODE_PRIVATE);
        tvpHttp = TVPHttp.create(this);
    }

    /**
     * Requests page 0 with a page size of 30, together with the app version name. The reply is
     * delivered under TVPUrls.WEB_WEBSITE.
     */
    private void initChoiceStation() {
        TVPHttpParams params = new TVPHttpParams();
        params.addPair("_r", "aggregation/Api/ListSource");
        params.addPair("condition", "{\"category\":\"10005\"}");
        params.addPair("page", "0");
        params.addPair("pagesize", "30");
        params.addPair("topCate", "0010");

        params.addPair("version", UtilClass.getVersionName(this));
        tvpHttp.sendWithParams(TVPUrls.WEB_WEBSITE, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Called when a request succeeds.
     * @param code the interface information
     * @param result the result of the interface
     * @param data extra response data */
    @Override
    public void onTVPHttpResponse(TVPUrls code, String result, Object data) {
        // Only the website list is handled. Replies for any other request code are ignored.
        if (code == TVPUrls.WEB_WEBSITE) {
            updateWebsiteData(result);
        }

    }

    /** Called when a request fails.
     * @param code the interface information
     * @param error the error info or server response string
     * @param data extra response data */
    @Override
    public void onTVPHttpError(TVPUrls code, String error, String data) {
    }

    /**
     * Parses the "result" array into WebSite objects and filters them. An empty extend is kept.
     * Extend "voole" is kept unless the name is one of the two names excluded below. Any other
     * extend is dropped. Example: entries with extend "", extend "voole" named "频道", and extend
     * "x" leave only the first.
     */
    private void updateWebsiteData(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = JSONObject.parseObject(result);
                JSONArray array = json.getJSONArray("result");
                int length = array.size();
                List<WebSite> dataList = new ArrayList<WebSite>();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    WebSite entity = new WebSite();
                    entity.id = obj.getString("id");
                    entity.name = obj.getString("name");
                    entity.url = obj.getString("url");
                    entity.logo = obj.getString("logo");
                    entity.logo_b = obj.getString("logo_b");
                    entity.extend = obj.getString("extend");
                    entity.title = obj.getString("title");
                    Log.d("Website", "name = " + entity.name + "\t title = " + entity.title + "\t url = " + entity.url);
                    String extend = entity.extend;
                    if (TextUtils.isEmpty(extend)) {
                        dataList.add(entity);
                    } else if (extend.equals("voole")) {
                        String name = entity.name;
                        if (!name.equals("频道") && !name.equals("优朋影视")) {
                            dataList.add(entity);
                        }
                    }
                }
                // A reply that leaves no entries after filtering changes nothing. This keeps an
                // empty or fully filtered reply from overwriting a good cache or clearing the
                // grid.
                if (dataList.size() > 0) {
                    // Stores the raw reply rather than the filtered list, so initData runs it
                    // through the same filter on the next launch.
                    mSP.edit().putString("WEBSITE_DATA", result).commit();
                    choiceWebSiteAdapter.setData(dataList);
                    choiceWebSiteAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    }

}
