/*
 * Hosts, inside a fragment, the grouped history list: it merges remote and locally stored history,
 * shows it under today, yesterday and earlier headings, and saves unseen remote entries locally.
 * onCreateView inflates the layout, finds the views and starts the load task. The task's
 * background step fetches both lists, drops remote entries whose URL matches a local one, sorts
 * the rest newest first and fills groupedHistory and dateLabels. Its UI-thread result step builds
 * a HistorySelectAdapter or shows the empty-history image, then launches a second task that writes
 * the new remote entries.
 */
package com.obbetia.skyclientcenter.history;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbetia.skyclientcenter.R;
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
public class HistorySelectFragment extends Fragment{

    private ListView listView;
    private ImageView noHistoryTip;

    private HistorySelectAdapter adapter;

    private Context context;
    private SkyUserDomain userDomain;
    /**
     * Shared between the load task's background grouping and its UI-thread result step.
     * onPreExecute clears it before each load.
     */
    private HashMap<String, List<HistoryData>> groupedHistory = new HashMap<String, List<HistoryData>>();
    private int maxHistoryCount = 10000;
    private View loadingView;
    View rootView;
    /**
     * Holds only the last URL comparison made by filterNewHistory, which reads it straight after
     * setting it.
     */
    private boolean isDuplicate=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history_select, container, false);
        super.onCreate(savedInstanceState);
        loadingView = rootView.findViewById(R.id.layoutLoading);
        // The context comes from the inflated view. It must be set before loadHistory, which
        // passes it to the user lookup and to the history calls.
        context = rootView.getContext();
        initViews();
        // Views are found first because the task's result step writes to them.
        loadHistory();
        return rootView;
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list);
        noHistoryTip = (ImageView) rootView.findViewById(R.id.noHisTip);
    }


    public void loadHistory() {
        userDomain = SkyUserDomain.getInstance(context);
        // Each call builds a new cached pool, so the task does not queue behind other AsyncTasks
        // on the default serial executor.
        new GetOnlineHistoryDataAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Filled in first-seen order. Grouping walks a newest-first list, so labels come out as today,
     * yesterday, earlier, and empty ones are absent.
     */
    List<String> dateLabels = new ArrayList<String>();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
    * 按今天、昨天、更早对历史记录分组
    * */
    public void groupByDate(List<HistoryData> datalist) {
        // An entry whose time cannot be parsed keeps day = 1 and is filed under earlier.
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
            // Example: a view at 08:00 today falls after today's midnight, so compareDay gives -1
            // and the entry joins the today group.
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

    private void addToGroup(List<HistoryData> datalist, int i, String dateLabel) {
        // The first entry for a label creates its list and appends the label, so no label is
        // listed twice.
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
        // Round-tripping through a date-only format gives midnight at the start of date2's day in
        // the default time zone.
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

    private boolean isSameHistory(HistoryData o1, HistoryData o2) {
        String url1 = o1.getUrl();
        String url2 = o2.getUrl();
        // A match needs two non-empty URLs where one equals or contains the other.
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
            // Runs on the UI thread before the background work, resetting the shared state that
            // the load will refill.
            groupedHistory.clear();
            dateLabels.clear();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        protected List<HistoryData> loadHistoryData(Void... voids) {
            List<HistoryData> remoteHistoryList = HistoryUtil.fetchRemoteHistory(
                    context, userDomain.openId, 0, Integer.MAX_VALUE);
            List<HistoryData> dbhistorylist = HistoryUtil.getAllHistory(context);
            List<HistoryData> newlist = filterNewHistory(remoteHistoryList, dbhistorylist);
            // Local entries come first, then the remote entries that no local entry matched.
            // Sorting then puts the newest first regardless of source.
            List<HistoryData> list = new ArrayList<HistoryData>(remoteHistoryList.size());
            list.addAll(dbhistorylist);
            list.addAll(newlist);
            Collections.sort(list, new ComparatorHistoryData());
            groupByDate(list);
            // Returns just the unmatched remote entries, which the result step hands to the save
            // task.
            return newlist;
        }

        private List<HistoryData> filterNewHistory(List<HistoryData> remoteHistoryList, List<HistoryData> dbhistorylist) {
            List<HistoryData> newList = new ArrayList<HistoryData>();
            // With a null list, the result is empty. Otherwise the copy of the remote list loses
            // every remote entry that matches a local one, since local data takes precedence.
            if (remoteHistoryList != null && dbhistorylist != null) {
                newList.addAll(remoteHistoryList);
                for (int i = 0; i < remoteHistoryList.size(); i++) {
                    HistoryData remoteData = remoteHistoryList.get(i);
                    for (int j = 0; j < dbhistorylist.size(); j++) {
                        //本地数据优先
                        HistoryData dbdata = dbhistorylist.get(j);
                        isDuplicate= isSameHistory(dbdata, remoteData);
                        if (isDuplicate) {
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
            loadingView.setVisibility(View.GONE);
            // A non-empty map means at least one entry was grouped, so the list is shown and the
            // empty-history image is hidden.
            if (groupedHistory != null && groupedHistory.size() > 0) {
                noHistoryTip.setVisibility(View.GONE);
                Log.d("history", " onPostExecute datalist = " + groupedHistory + "");
                adapter = new HistorySelectAdapter(context,
                        dateLabels,
                        groupedHistory);

                listView.setAdapter(adapter);
            } else {
                noHistoryTip.setVisibility(View.VISIBLE);
            }
            // Saving happens after the list is shown, on a fresh pool, with the list passed as
            // params[0].
            new AddOnlineHistory2DataBase().executeOnExecutor(Executors.newCachedThreadPool(), new List[]{list});
        }

    }

    public class AddOnlineHistory2DataBase extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Receives the one-element array built in showResult.
            return saveHistories((List[]) params);
        }

        protected Void saveHistories(List<HistoryData>... params) {
            List<HistoryData> newlist = params[0];
            // Passes each entry to HistoryUtil.updateHistory in turn on the background thread.
            // Null or empty input writes nothing.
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

    private class ComparatorHistoryData implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((HistoryData) lhs, (HistoryData) rhs);
        }

        /**
         * Sorts newest first. A time that fails to parse sorts after all parsable times; two such
         * times compare as 0.
         */
        public int compareByTime(HistoryData o1, HistoryData o2) {
            int ret = 0;
            Date date1 = null;
            Date date2 = null;
            // A new formatter is created per comparison, using the same pattern as grouping.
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
            } else if (date1 != date2) {
                // Reached only when exactly one time failed to parse, because two nulls compare
                // equal. The unparsable entry sorts after the other.
                ret = date1 == null ? 1 : -1;
            }
            return ret;
        }

    }

}
