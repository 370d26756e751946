/*
 * Shows the user's history in a list grouped under today, yesterday and earlier headings, merging
 * history fetched remotely with history stored locally. onCreate sets up the title bar and views,
 * then loadHistory starts a background task. That task fetches both lists, keeps the remote
 * entries whose URL matches no local one, sorts the combined list newest first and fills the
 * shared groupedHistory map and dateLabels list. Back on the UI thread the groups go to a
 * HistorySelectAdapter, or an empty-history image is shown. A second task then writes the new
 * remote entries into local storage.
 */
package com.obbetia.skyclientcenter.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;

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

@SuppressWarnings("all")
public class HistorySelectActivity extends NewMobileActivity{

    private ListView listView;
    private ImageView noHistoryTip;

    private HistorySelectAdapter adapter;

    private Context context;
    private SkyUserDomain userDomain;
    /**
     * Maps each label to its entries. groupByDate fills it on the background thread and showResult
     * reads it, so it must be emptied before each load, which onPreExecute does.
     */
    private HashMap<String, List<HistoryData>> groupedHistory = new HashMap<String, List<HistoryData>>();
    private int maxHistoryCount = 10000;
    private View loadingView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContent(R.layout.history_select);
        loadingView = findViewById(R.id.layoutLoading);
        context = this;
        initTitleBar();
        initViews();
        // Views must be found first, because the task's result handler writes to loadingView,
        // listView and noHistoryTip.
        loadHistory();
        Log.v("SYW","初始化收藏界面");
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        noHistoryTip = (ImageView) findViewById(R.id.noHisTip);
    }

    private void initTitleBar() {
        ImageView leftImg= (ImageView) getTBLeftItem();
        leftImg.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,R.drawable.titlebar_icon_back));
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = (TextView) getTBMiddleText();
        title.setText(getResources().getString(R.string.history));
    }

    public void loadHistory() {
        userDomain = SkyUserDomain.getInstance(context);
        // context must already be set, since both the user lookup and the task use it. A new
        // cached pool is built per call, so the task runs on its own thread rather than queueing
        // on the default AsyncTask executor.
        new GetOnlineHistoryDataAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Holds the labels in the order each was first met during grouping. The input is sorted newest
     * first, so they come out as today, yesterday, earlier, and labels with no entries are left
     * out.
     */
    List<String> dateLabels = new ArrayList<String>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the activity finishes.
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
    * 按今天、昨天、更早对历史记录分组
    * */
    public void groupByDate(List<HistoryData> datalist) {
        // Each entry's view time is parsed and bucketed against the current moment. day starts at
        // 1, so an entry whose time fails to parse lands in the earlier group.
        for (int i = 0; i < datalist.size(); i++) {
            String dateTime = datalist.get(i).getViewDate();
            Date nowDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            int day = 1;
            try {
                day = compareDay(format.parse(dateTime), nowDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Example: a view at 23:00 on the previous day lies 3,600,000 ms before today's
            // midnight, so compareDay returns 0 and the entry goes under yesterday.
            switch (day) {
                case -1:
                    addToGroup(datalist, i, "今天");
                    break;
                case 0:
                    addToGroup(datalist, i, "昨天");
                    break;
                case 1:
                    addToGroup(datalist, i, "更早");
                    break;
            }
        }
    }

    /**
     * Appends entry i to the label's list. The first entry for a label also creates that list and
     * appends the label to dateLabels, so each label appears there once.
     */
    private void addToGroup(List<HistoryData> datalist, int i, String dateLabel) {
        if (groupedHistory.get(dateLabel) != null) {
            groupedHistory.get(dateLabel).add(datalist.get(i));

        } else {
            dateLabels.add(dateLabel);
            List<HistoryData> datas = new ArrayList<>();
            datas.add(datalist.get(i));
            groupedHistory.put(dateLabel, datas);
        }
    }

    /**
     * 比较时间与date2当天零点：-1 今天，0 昨天，1 更早
     */
    private int compareDay(Date date1, Date date2) throws ParseException {
        int result = 0;
        long intervals = 0;
        if (date2 == null) {
            date2 = new Date();
        }
        // Formatting and then reparsing with a date-only pattern truncates date2 to midnight at
        // the start of its day in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date nowDate = format.parse(format.format(date2));
        intervals = nowDate.getTime() - date1.getTime();
        // 如果intervals是正数，说明在nowDate之前
        if (intervals > 0 && intervals <= 1000 * 3600 * 24) {
            result = 0;
        } else if (intervals <= 0) {
            result = -1;
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Two entries match when both URLs are non-empty and one equals or contains the other, so a
     * URL with extra trailing text still matches its shorter form. Empty or null URLs never match.
     */
    private boolean isSameHistory(HistoryData o1, HistoryData o2) {
        String url1 = o1.getUrl();
        String url2 = o2.getUrl();
        return !TextUtils.isEmpty(url2) && !TextUtils.isEmpty(url1) && (url2.equals(url1) || url2.contains(url1) || url1.contains(url2));
    }

    /**
     * 异步获取播放历史数据
     *
     */
    private class GetOnlineHistoryDataAsyncTask extends AsyncTask {

        @Override
        protected List<HistoryData> doInBackground(Object[] params) {
            return loadHistoryData();
        }

        @Override
        protected void onPostExecute(Object arrayList) {
            showResult((List<HistoryData>) arrayList);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the shared grouping state is emptied
            // before the background thread refills it.
            groupedHistory.clear();
            dateLabels.clear();
            if(adapter !=null){
                adapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        protected List<HistoryData> loadHistoryData(Void... voids) {
            // Fetches the whole remote history, from offset 0 with no effective limit.
            List<HistoryData> remoteHistoryList = HistoryUtil.fetchRemoteHistory(
                    context, userDomain.openId, 0, Integer.MAX_VALUE);
            List<HistoryData> dbhistorylist = HistoryUtil.getAllHistory(context);
            List<HistoryData> newlist = filterNewHistory(remoteHistoryList, dbhistorylist);
            // The displayed list is every local entry plus only those remote entries that matched
            // none of them, so local data wins on duplicates.
            List<HistoryData> list = new ArrayList<HistoryData>(remoteHistoryList.size());
            list.addAll(dbhistorylist);
            list.addAll(newlist);
            Collections.sort(list, new ComparatorHistoryData());
            // Grouping runs here on the background thread and writes the shared map and label
            // list.
            groupByDate(list);
            // Returns only the new remote entries, which showResult passes on to be saved locally.
            return newlist;
        }

        private List<HistoryData> filterNewHistory(List<HistoryData> remoteHistoryList, List<HistoryData> dbhistorylist) {
            List<HistoryData> newList = new ArrayList<HistoryData>();
            // If either list is null, the result is empty. Otherwise it starts as a copy of the
            // remote list, and every remote entry that matches any local entry is removed from the
            // copy.
            if (remoteHistoryList != null && dbhistorylist != null) {
                newList.addAll(remoteHistoryList);
                for (int i = 0; i < remoteHistoryList.size(); i++) {
                    HistoryData remoteData = remoteHistoryList.get(i);
                    for (int j = 0; j < dbhistorylist.size(); j++) {
                        //本地数据优先
                        HistoryData dbdata = dbhistorylist.get(j);
                        boolean same = isSameHistory(dbdata, remoteData);
                        if (same) {
                            newList.remove(remoteData);
                        }
                    }
                }
                LogUtil.log("histsync", "newList count:" + newList.size());
            }
            return newList;
        }

        protected void showResult(List<HistoryData> list) {
            super.onPostExecute(list);
            // Views are changed here, so this must run on the UI thread, as it does when called
            // from onPostExecute.
            loadingView.setVisibility(View.GONE);
            if (groupedHistory != null && groupedHistory.size() > 0) {
                noHistoryTip.setVisibility(View.GONE);
                Log.d("history", " onPostExecute datalist = " + groupedHistory + "");
                // The adapter copies the labels and the map into its own containers when it is
                // constructed.
                adapter = new HistorySelectAdapter(context,
                        dateLabels,
                        groupedHistory);

                listView.setAdapter(adapter);
            } else {
                noHistoryTip.setVisibility(View.VISIBLE);
            }
            // Saving starts only after display, on another fresh pool. The list is wrapped in an
            // array because the task reads it as params[0].
            new AddOnlineHistory2DataBase().executeOnExecutor(Executors.newCachedThreadPool(), new List[]{list});
        }

    }

    /**
     * Writes each given entry to local storage through HistoryUtil.updateHistory on a background
     * thread. A null or empty list writes nothing.
     */
    public class AddOnlineHistory2DataBase extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return saveHistories((List[]) params);
        }

        protected Void saveHistories(List<HistoryData>... params) {
            List<HistoryData> newlist = params[0];
            if (newlist != null && newlist.size() > 0) {
                for (HistoryData data : newlist) {
                    HistoryUtil.updateHistory(context, data);
                    LogUtil.log("histsync", "update " + data.toString());
                }
                LogUtil.log("histsync", "save " + newlist.size());
            }
            return null;
        }
    }

    /**
     * Orders entries by view time for Collections.sort.
     */
    private class ComparatorHistoryData implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((HistoryData) lhs, (HistoryData) rhs);
        }

        /**
         * Newest first: an earlier date1 sorts after date2. An entry whose time fails to parse
         * sorts after every entry whose time parses.
         */
        public int compareByTime(HistoryData o1, HistoryData o2) {
            int ret = 0;
            Date date1 = null;
            Date date2 = null;
            // Both times are parsed again on every comparison, using a fresh formatter with the
            // same pattern that grouping uses.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date1 = simpleDateFormat.parse(o1.getViewDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                date2 = simpleDateFormat.parse(o2.getViewDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date1 != null && date2 != null) {
                if (date1.before(date2)) {
                    ret = 1;
                } else if (date1.after(date2)) {
                    ret = -1;
                } else {
                    ret = 0;
                }
            } else {
                // Example: if only o1 fails to parse, the result is 1 - 0 = 1, so o1 sorts later.
                // If both fail, the result is 1 - 1 = 0.
                ret = (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
            }
            return ret;
        }

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titlebar_left:
                    onBackPressed();
                    break;
            }
        }
    };

}
