/*
 * Shows the user's viewing history in three groups, today, yesterday and earlier, and lets the
 * user delete one entry or all of them. onCreate builds the views and the login prompt, registers
 * a removal receiver and starts a load task. The task clears the shared historyGroups map and
 * groupTitles list, then either reads local history or merges remote and local history when logged
 * in. It buckets each entry with compareWithDay and addToGroup, and showHistory hands those same
 * collections to a HistoryAdapter and enables the delete button. onActivityResult reloads after a
 * login and, for a returned record, pushes it to the device and stores it locally.
 */
package com.obbetia.skyclientcenter.history;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.EPG.CollectListView;
import com.obbetia.skyclientcenter.EPG.CollectView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.StringUtils;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.collect.NoLoginView;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HistoryActivity extends NewMobileActivity {
    /**
     * Activity reference used by the ToastUtil calls from handler callbacks and push results.
     */
    Context context = this;
    private LinearLayout loadingLayout;
    private ImageView loadImage;
    private AnimationDrawable loadingAnimation;
    private ImageView noHistoryTip;
    private CollectListView historyList;
    private HistoryAdapter adapter;
    /**
     * Keyed by group label ("今天", "昨天", "更早"); written by addToGroup from whichever load task
     * runs, returned as that task's result and passed to the adapter, so both tasks clear it in
     * onPreExecute before refilling.
     */
    private HashMap<String, List<HistoryData>> historyGroups = new HashMap<String, List<HistoryData>>();
    private BottomButtonBar bottomBar;
    private PushHandler pushHandler;
    private View popResultView;
    private TextView popResultText;
    private ImageView popResultImage;
    private ImageView titleRightItem;
    private Bitmap deleteIconBitmap;//标题栏右侧按钮图片
    private NoLoginView noLoginView;//未登录提示
    private SkyUserDomain userDomain;//用户域类
    private int loginRequestCode = 10000;//登陆界面请求码
    /**
     * Group labels in order of first appearance; addToGroup appends a label only when its group is
     * created, so this list fixes the order in which the adapter shows the groups.
     */
    List<String> groupTitles = new ArrayList<String>();
    private List<HistoryAdv> advList;//点播广告，如果用户已登录需要从服务端获取

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist first, because initNoLoginView looks up children and the load task
        // started by initData touches loadingLayout, noHistoryTip and titleRightItem.
        initViews();
        initNoLoginView();
        registerActionReceiver();
        initData();
    }

    /**
     * 获取历史数据
     */
    private void initData() {
        loadHistory();
    }

    private void registerActionReceiver() {
        // Matches only historyRemoveAction broadcasts; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(StringUtils.historyRemoveAction);
        registerReceiver(itemRemovedReceiver, intentFilter);
    }

    private BroadcastReceiver itemRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.historyRemoveAction.equals(intent.getAction())) {
                // A missing "position" extra yields -1, and such a broadcast is ignored.
                int position = intent.getIntExtra("position", -1);
                // 当所有历史记录都删除完后，显示无记录图片。
                if (position != -1) {
                    // removeItem reports -1 when nothing is left; the delete button is then greyed
                    // and loses its listener, so "delete all" can't be opened on an empty list.
                    int remainingItemCount = adapter.removeItem(position);
                    if (remainingItemCount == -1) {
                        noHistoryTip.setVisibility(View.VISIBLE);
                        //设置为灰色图片
                        titleRightItem.setImageBitmap(BitmapGray.createTranslucentBitmap(deleteIconBitmap));
                        titleRightItem.setOnClickListener(null);
                    }

                }
            }
        }
    };

    /**
     * 初始化布局
     */
    private void initViews() {
        setContent(R.layout.history_activity);

        bottomBar = (BottomButtonBar) findViewById(R.id.bottom);
        ImageView backImage = (ImageView) getTBLeftItem();
        backImage.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
                R.drawable.titlebar_icon_back));
        backImage.setOnClickListener(titleBarClickListener);
        titleRightItem = (ImageView) getTBRightItem();
        // The plain bitmap is kept so a grey copy can be rebuilt each time the list becomes empty
        // (receiver, showHistory, clearAllHistory).
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.delete_icon)).getBitmap();
        deleteIconBitmap = b;
        // The delete button starts grey with no listener; it only becomes clickable once a load
        // task finds at least one group.
        titleRightItem.setImageBitmap(BitmapGray.createTranslucentBitmap(b));
        TextView titleText = (TextView) getTBMiddleText();
        titleText.setText(R.string.history);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        // The loading view shows at once; each task's showHistory hides it and stops the
        // animation.
        loadingLayout.setVisibility(View.VISIBLE);
        loadImage = (ImageView) findViewById(R.id.load_image);
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.loading);
        loadImage.setImageDrawable(loadingAnimation);

        noHistoryTip = (ImageView) findViewById(R.id.noHisTip);

        historyList = (CollectListView) findViewById(R.id.list);

        initPopViews();
        pushHandler = new PushHandler();
        userDomain = SkyUserDomain.getInstance(this);
    }

    /**
     * 散屏提示
     */
    private void initPopViews() {
        popResultView = findViewById(R.id.popResultView);
        popResultText = (TextView) findViewById(R.id.popuResultText);
        popResultImage = (ImageView) findViewById(R.id.popuResultImage);
    }

    /**
     * @return 是否已登录
     */
    private boolean isUserLoggedIn() {
        // The instance is fetched again on every check, so the state is current after returning
        // from the login screen or inside the background clear thread.
        userDomain = SkyUserDomain.getInstance(this);
        return userDomain.getIsLogin();
    }

    /**
     * 没有登录显示登陆界面
     */
    private void initNoLoginView() {
        noLoginView = (NoLoginView) findViewById(R.id.his_nologinview);
        // Logged-out users see the prompt; it is hidden again in onActivityResult after a
        // successful login.
        if (!isUserLoggedIn()) {
            noLoginView.setVisibility(View.VISIBLE);
        } else {
            noLoginView.setVisibility(View.GONE);
        }
        TextView textView = (TextView) noLoginView.findChildView(R.id.text_tip);
        textView.setText("登陆后便可从上次观看处继续观看"); //设置文本提示
        View loginBtn = noLoginView.findChildView(R.id.click_login);
        loginBtn.setOnClickListener(new MyOnclickListerner());
    }

    private class MyOnclickListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.click_login:
                    Intent intent = new Intent(HistoryActivity.this,
                            UserLogin.class);
                    intent.putExtra("ISSHOWTOAST", true);//设置登陆界面产生Toast
                    // The result comes back to onActivityResult, where loginRequestCode (10000)
                    // selects the reload branch.
                    startActivityForResult(intent, loginRequestCode);
                    overridePendingTransition(R.anim.activity_right_in,
                            R.anim.activity_left_out);
                    break;
            }
        }
    }



    /**
     * 登录后从服务端加载历史记录，否则加载本地历史记录
     */
    private void loadHistory() {
        // Login state picks the task: logged in means remote history merged with local, otherwise
        // local only.
        if (isUserLoggedIn()) {
            // On HONEYCOMB and later, plain execute() runs tasks one at a time on a shared serial
            // executor; a new cached pool per call lets this load run without queueing behind
            // other tasks.
            if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                new GetOnlineHistoryDataAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                new GetOnlineHistoryDataAsyncTask().execute();
            }
        } else {
            if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                new GetHistoryDataAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                new GetHistoryDataAsyncTask().execute();
            }
        }
    }


    private class GetHistoryDataAsyncTask extends
            AsyncTask<Void, Void, HashMap<String, List<HistoryData>>> {
        @Override
        protected void onPreExecute() {
            // Clears the collections the previous adapter was built from and notifies it before
            // the new data arrives.
            historyGroups.clear();
            groupTitles.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, List<HistoryData>> doInBackground(
                Void... params) {
            return this.loadLocalHistory(params);
        }

        protected HashMap<String, List<HistoryData>> loadLocalHistory(
                Void... params) {
            List<HistoryData> dataList = HistoryUtil.getAllHistory(HistoryActivity.this); // 历史数据
            for (int i = 0; i < dataList.size(); i++) {
                String time = dataList.get(i).getViewDate();
                // The current time is the reference point; compareWithDay truncates it to today's
                // midnight.
                Date date1 = new Date();

                // The initial -1 is always overwritten, either by compareWithDay or by the catch.
                int compareType = -1;
                // Times are stored as yyyy-MM-dd HH:mm:ss. A string that
                // does not match this pattern lands in 更早.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault()); //添加时间格式
                try {
                    Date date2 = format.parse(time);
                    compareType = compareWithDay(date2, date1); //字符串转化为日期，然后比较
                } catch (ParseException e) {
                    e.printStackTrace();
                    compareType = 1;
                }
                switch (compareType) { //根据情况添加到不同分类
                    case -1://今天
                        addToGroup(dataList, i, "今天");
                        break;
                    case 0://昨天
                        addToGroup(dataList, i, "昨天");
                        break;
                    case 1://更早
                        addToGroup(dataList, i, "更早");
                        break;
                }
            }

            // Returns the shared field itself, so in onPostExecute result and historyGroups are
            // the same map.
            return historyGroups;
        }

        @Override
        protected void onPostExecute(HashMap<String, List<HistoryData>> result) {
            showHistory(result);
            //隐藏动画显示listview或者相关图标图片
        }

        protected void showHistory(HashMap<String, List<HistoryData>> result) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
            // size() counts groups, not entries; one entry in any group is enough to show the
            // list.
            if (result != null && result.size() > 0) {
                noHistoryTip.setVisibility(View.GONE);
                // A new adapter is built on every load over the shared title list and map,
                // replacing the previous one.
                adapter = new HistoryAdapter(HistoryActivity.this,
                        groupTitles, historyGroups);
                adapter.setOnShowRightListener(new CollectView.OnShowRightListerner() {
                    @Override
                    public void onRightShow(CollectView showRight) {
                        // Passes the row whose right-side area was revealed to the list, which
                        // tracks it as the active row.
                        historyList.setActiveView(showRight);
                    }
                });
                historyList.setAdapter(adapter);
                //设置为可点击图片
                titleRightItem.setImageDrawable(BitmapGray.createPressedDrawableFromResource(HistoryActivity.this, R.drawable.delete_icon));
                titleRightItem.setOnClickListener(titleBarClickListener);
            } else {
                Log.v("SYW", "没有历史记录，显示默认图片");
                noHistoryTip.setVisibility(View.VISIBLE);
                //设置为灰色图片
                titleRightItem.setImageBitmap(BitmapGray.createTranslucentBitmap(deleteIconBitmap));
                titleRightItem.setOnClickListener(null);
            }
            super.onPostExecute(result);
        }

    }

    private class GetOnlineHistoryDataAsyncTask extends
            AsyncTask<Void, Void, HashMap<String, List<HistoryData>>> {
        @Override
        protected void onPreExecute() {
            historyGroups.clear();
            groupTitles.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, List<HistoryData>> doInBackground(
                Void... params) {
            return this.loadOnlineHistory(params);
        }

        protected HashMap<String, List<HistoryData>> loadOnlineHistory(
                Void... params) {
            // Remote history is fetched for the user's openId with arguments 0 and
            // Integer.MAX_VALUE, then local history is read for the merge below.
            List<HistoryData> dataList = HistoryUtil.fetchRemoteHistory(
                    HistoryActivity.this, userDomain.openId, 0, Integer.MAX_VALUE);// 在线历史数据
            List<HistoryData> localList = HistoryUtil.getAllHistory(HistoryActivity.this);// 本地数据
            List<HistoryData> tempList = null;
            // Three cases: both lists present are merged; only remote is used as is; otherwise the
            // local list, possibly null, is taken.
            if (dataList != null && dataList.size() > 0) {
                if (localList != null && localList.size() > 0) {//本地历史记录和在线的历史记录都存在，需要合并
                    // The capacity is only a size hint; the copy starts with every remote entry so
                    // remote records take precedence over matching local ones.
                    tempList = new ArrayList<HistoryData>(dataList.size());
                    tempList.addAll(dataList);
                    // Each local entry is checked against every remote entry with isSameHistory;
                    // matches are dropped and non-matches are kept and tagged with the user's
                    // openId.
                    for (int i = 0; i < localList.size(); i++) {
                        HistoryData his = localList.get(i);
                        boolean isHave = false;
                        for (int j = 0; j < dataList.size(); j++) {
                            if (isSameHistory(his, dataList.get(j))) { //如果在线与本地历史有相同的则不添加进来
                                isHave = true;
                                break;
                            }
                        }
                        if (!isHave) {//本地历史不和在线历史相同的历史记录添加进来，同时关联上用户
                            his.setMediaId(userDomain.openId);
                        } else {
                            // Removing index i shifts the next entry down into i, so i-- makes the
                            // loop look at that index again; with local [A,B,C] where A matches, B
                            // moves to 0 and is checked next.
                            localList.remove(i);//已经在服务器中的数据直接移除
                            i--;
                        }
                    }
                    tempList.addAll(localList);
                    // Sorting newest first (see ComparatorHistoryData) makes merged entries bucket
                    // in the order today, yesterday, earlier, which sets groupTitles the same way.
                    Collections.sort(tempList, new ComparatorHistoryData());//合并好后进行降序排序列表
                } else {
                    tempList = dataList;
                }
            } else {
                if (localList != null) {//如果只有本地历史，则显示本地历史
                    tempList = localList;
                } else {
                    tempList = null;
                }
            }

            // Bucketing is the same as in the local task: a parse failure goes to 更早.
            for (int i = 0; i < tempList.size(); i++) {
                String time = tempList.get(i).getViewDate();
                Date date1 = new Date();
                int compareType = -1;
                SimpleDateFormat format = new SimpleDateFormat(//设置时间格式
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date date2 = format.parse(time);
                    compareType = compareWithDay(date2, date1);//比较日期
                } catch (ParseException e) {
                    e.printStackTrace();
                    compareType = 1;//默认为更早
                }
                switch (compareType) {
                    case -1://今天
                        addToGroup(tempList, i, "今天");
                        break;
                    case 0://昨天
                        addToGroup(tempList, i, "昨天");
                        break;
                    case 1://更早
                        addToGroup(tempList, i, "更早");
                        break;
                }
            }

            return historyGroups;
        }

        @Override
        protected void onPostExecute(HashMap<String, List<HistoryData>> result) {
            showHistory(result);
            //隐藏动画显示listview或者相关图标图片
        }

        protected void showHistory(HashMap<String, List<HistoryData>> result) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
            if (result != null && result.size() > 0) {
                noHistoryTip.setVisibility(View.GONE);

                // Logs the grouped map for debugging.
                Log.d("history", " onPostExecute datalist = " + result);
                adapter = new HistoryAdapter(HistoryActivity.this,
                        groupTitles, historyGroups);
                adapter.setOnShowRightListener(new CollectView.OnShowRightListerner() {
                    @Override
                    public void onRightShow(CollectView showRight) {
                        historyList.setActiveView(showRight);
                    }
                });
                historyList.setAdapter(adapter);
                //设置为可点击图片
                titleRightItem.setImageDrawable(BitmapGray.createPressedDrawableFromResource(HistoryActivity.this, R.drawable.delete_icon));
                titleRightItem.setOnClickListener(titleBarClickListener);
                //加载服务端点播广告
                HistoryActivity.this.loadHistoryAdvs();
            } else {
                noHistoryTip.setVisibility(View.VISIBLE);
                //设置为灰色图片
                titleRightItem.setImageBitmap(BitmapGray.createTranslucentBitmap(deleteIconBitmap));
                titleRightItem.setOnClickListener(null);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 合并两个历史记录数据时降序排序用
     */
    private class ComparatorHistoryData implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            // The raw Comparator casts to HistoryData, so every element of the sorted list must be
            // a HistoryData.
            return compareHistory((HistoryData) object1, (HistoryData) object2);
        }

        /**
         * @param object1
         * @param object2
         * @return 1为前者比后者早
         * -1为前者比后者晚
         * 0为相等；无法解析的排在可解析的之后
         */
        public int compareHistory(HistoryData object1,
                                  HistoryData object2) {
            // Each call builds its own format, so no format object is shared across calls; a date
            // that fails to parse stays null.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = simpleDateFormat.parse(object1.getViewDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                date2 = simpleDateFormat.parse(object2.getViewDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date1 == null || date2 == null) {
                // Unparseable dates sort last: if only object1 fails, the result is 1-0=1 and it
                // goes after; if only object2 fails, it is 0-1=-1; if both fail, 0.
                return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
            }

            // An earlier object1 returns 1, which places it after object2, so the list ends up
            // newest first.
            if (date1.before(date2)) {
                return 1;
            } else if (date1.after(date2)) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    private void onPushSucceeded() {
        // Drops any pending what=100 message so the failure toast it would trigger doesn't follow
        // a success.
        if (pushHandler.hasMessages(100)) {
            pushHandler.removeMessages(100);
        }
        ToastUtil.showPushToast(context);
    }

    public void showPushFailure() {
        ToastUtil.showToast(context, R.string.push_fail);
    }

    public void showPushToast() {
        ToastUtil.showPushToast(context);
    }

    private class PushHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what=100 shows the push failure toast and what=101 runs the success path.
            switch (msg.what) {
                case 100:
                    showPushFailure();
                    break;
                case 101:
                    onPushSucceeded();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK); //finish之前setResult可以立即返回启动本Activity的Activity界面
        super.onBackPressed();
    }

    private View.OnClickListener titleBarClickListener = new View.OnClickListener() {//标题栏点击事件
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.titlebar_left:
                    // onBackPressed sets RESULT_OK again before finishing.
                    setResult(RESULT_OK);
                    onBackPressed();
                    break;

                case R.id.titlebar_right://删除弹出框
                    showDeleteAllDialog();
                    break;
            }
        }
    };


    private void showDeleteAllDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent, the view has no layout params until setContentView attaches it,
        // which is why the width is set only after that call.
        final View layout = layoutInflater.inflate(
                R.layout.delete_all_dailog, null);
        final Dialog dialog = new Dialog(this,
                R.style.dialog_Fullscreen);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Anchors the sheet to the bottom of the screen; touching outside cancels it.
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(layout);
        FrameLayout.LayoutParams cl = (FrameLayout.LayoutParams) layout
                .getLayoutParams();
        // Stretches the sheet to the full screen width, relying on the content parent giving
        // FrameLayout params.
        cl.width = CommonUtil.getScreenWidth(this);

        View deleteAll = layout
                .findViewById(R.id.deleteall);
        deleteAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the data and the list before dismissing, then records the click
                // statistic.
                clearAllHistory();
                dialog.dismiss();
                ClickAgent.clearHistory(HistoryActivity.this);
            }
        });
        View cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 删除在线历史数据，清空本地数据库
     */
    private void clearAllHistory() {
        // Storage and network deletion run off the UI thread; the list below is cleared right away
        // without waiting for them.
        new Thread() {
            public void run() {
                HistoryUtil.clearHistory(HistoryActivity.this);//本地数据
                if (isUserLoggedIn()) {
                    // advList is null if ads were never loaded; deleteHistoryAdvs returns early in
                    // that case.
                    deleteHistoryAdvs(advList);//点播广告
                    HistoryUtil.deleteRemoteHistory(userDomain.openId, 0L);// 在线历史数据
                }
            }
        }.start();
        // The delete button gets its listener only after an adapter has been built, so when the
        // dialog is reachable this branch normally runs.
        if (adapter != null) {
            adapter.clearAll();
            noHistoryTip.setVisibility(View.VISIBLE);
            //设置为灰色图片
            titleRightItem.setImageBitmap(BitmapGray.createTranslucentBitmap(deleteIconBitmap));
            titleRightItem.setOnClickListener(null);
        }

    }

    private void deleteHistoryAdvs(final List<HistoryAdv> advList) {
        new Thread() {
            @Override
            public void run() {
                // Null or empty lists send nothing to the server.
                if (advList == null || advList.isEmpty()) {
                    return;
                }
                // Collects the vrsId of each ad so all of them are deleted in one call.
                String[] vrsIds = new String[advList.size()];
                for (int i = 0; i < advList.size(); i++) {
                    vrsIds[i] = advList.get(i).getVrsId();
                }
                HistoryUtil.deleteOnlineAdvs(userDomain.openId, vrsIds);
            }
        }.start();
    }


    /**
     * 上次观看页面返回后，这里被调用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login hides the prompt and the empty tip, then reloads, which now takes the
        // online path.
        if (resultCode == RESULT_OK && requestCode == loginRequestCode) {  //登陆界面返回，初始化数据
            noLoginView.setVisibility(View.GONE);
            noHistoryTip.setVisibility(View.GONE);
            // 登录成功，加载历史记录
            initData();
        } else if (resultCode == RESULT_OK && data != null) { //上次观看数据
            HistoryData order = data.getParcelableExtra("data");
            // Pushes to the device using the record's own mediaId, with "" for null and 0 for a
            // null start position, before mediaId is overwritten below.
            SKYDeviceController.sharedDevicesController().getMediaManager()
                    .pushOnlineSource("", order.getTitle(), order.getUrl(),
                            order.getMediaId() == null ? "" : order.getMediaId(),
                            order.getStartPosition() == null ? 0 : order.getStartPosition(),
                            order.getProgress(), order.getExtra(), "");

            // For logged-in users the stored copy is tied to the user by putting openId into
            // mediaId.
            if (isUserLoggedIn()) {
                order.setMediaId(userDomain.openId);
            }
            HistoryUtil.insertHistory(this, order);
            showPushToast();
            // Records a hit with the record's title after the push.
            LogSubmitUtil.submitHit(4, order.getTitle(), 1);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerActionReceiver in onCreate.
        unregisterReceiver(itemRemovedReceiver);
        if (bottomBar != null) {
            bottomBar.release();
        }
        super.onDestroy();
    }

    /**
     * Two records match when both URLs are non-empty and one equals or contains the other; "abc"
     * and "abcd" match. Otherwise, if both URLs pass VooleHisUtil.isVooleUrl, their extras are
     * compared.
     */
    private boolean isSameHistory(HistoryData historyData, HistoryData online) {
        boolean isSame = false;
        String id1 = historyData.getUrl();
        String id2 = online.getUrl();
        if (!TextUtils.isEmpty(id1) && !TextUtils.isEmpty(id2)
                && (id1.equals(id2) || id1.contains(id2) || id2.contains(id1))) {
            isSame = true;
        } else {
            if (VooleHisUtil.isVooleUrl(this, id1) && VooleHisUtil.isVooleUrl(this, id2)) {
                try {
                    // A null extra on the first record throws; the catch leaves isSame false.
                    if (historyData.getExtra().equals(online.getExtra())) {
                        isSame = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSame;
    }

    private void loadHistoryAdvs() {
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            new GetHistoryAdvs().executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            new GetHistoryAdvs().execute();
        }
    }


    public class GetHistoryAdvs extends
            AsyncTask<Void, Void, List<HistoryAdv>> {

        @Override
        protected List<HistoryAdv> doInBackground(Void... params) {
            return loadAdvs(params);
        }

        @Override
        protected void onPostExecute(List<HistoryAdv> advs) {
            onAdvsLoaded(advs);
        }

        protected List<HistoryAdv> loadAdvs(Void... params) {
            // Fetches ads for the current openId with an empty second argument.
            return HistoryUtil.getHistoryAdvs(userDomain.openId, "");
        }

        protected void onAdvsLoaded(List<HistoryAdv> advs) {
            super.onPostExecute(advs);
            // A null or empty result becomes an empty list, so advList is non-null after this
            // task.
            if (advs == null || advs.isEmpty()) {
                advList = new ArrayList<HistoryAdv>();
            } else {
                advList = advs;
            }
            // This task starts only from showHistory after the adapter is assigned, so adapter is
            // set here.
            adapter.setAdvs(advList);
        }

    }

    /**
     * Returns -1 for today, 0 for yesterday and 1 for earlier by measuring date1 against midnight
     * of date2 (now when null).
     */
    private int compareWithDay(Date date1, Date date2) throws ParseException {
        if (date2 == null) {
            date2 = new Date();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        // Formatting to yyyy-MM-dd and parsing back truncates date2 to 00:00 of its day.
        date2 = format.parse(format.format(date2));
        // With midnight M, a view at M-2h gives a difference of 2h, so 0 (yesterday); a view
        // exactly at M-24h is still 0; at M or later the difference is <= 0, so -1 (today);
        // anything older gives 1.
        if (date2.getTime() - date1.getTime() <= 24 * 60 * 60 * 1000
                && date2.getTime() - date1.getTime() > 0)
            return 0;
        if (date2.getTime() - date1.getTime() <= 0)
            return -1;
        else
            return 1;
    }

    private void addToGroup(List<HistoryData> dataList, int i, String group) {
        // An existing group gets the entry appended, keeping the caller's list order within the
        // group.
        if (historyGroups.get(group) != null) {
            historyGroups.get(group).add(dataList.get(i));
        } else {
            // A new group records its label first, so groupTitles follows the order in which
            // groups first appear.
            groupTitles.add(group);
            List<HistoryData> groupItem = new ArrayList<HistoryData>();
            groupItem.add(dataList.get(i));
            historyGroups.put(group, groupItem);
        }
    }
}
