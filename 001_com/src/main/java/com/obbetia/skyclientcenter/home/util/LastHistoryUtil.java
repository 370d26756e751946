/*
 * Finds the most recent playback history entry off the main thread and hands it to a listener.
 * Setting the listener starts the lookup, so nothing is fetched until it is set. The task reads
 * remote history for a logged-in user or local history otherwise, and takes the first entry. The
 * listener is called back on the main thread only when such an entry exists.
 */
package com.obbetia.skyclientcenter.home.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * 最后一次播放历史工具类
 */
public class LastHistoryUtil {

    private Context context;

    public LastHistoryUtil(Context context)
    {
        this.context = context;
    }

    public interface ResultListener
    {
        void onResult(HistoryData data);
    }

    ResultListener listener;

    /**
     * Each call starts a new lookup. On Honeycomb and later it runs on a new cached thread pool
     * rather than the default serial AsyncTask executor, so it does not wait behind other tasks.
     */
    public void setListener(ResultListener listener)
    {
        this.listener = listener;
        if(UtilClass.getSdkVersion()>= Build.VERSION_CODES.HONEYCOMB)
            new GetHistoryTask().executeOnExecutor(Executors.newCachedThreadPool());
        else
            new GetHistoryTask().execute();
    }

    private class GetHistoryTask extends AsyncTask<Void,Void,HistoryData>
    {

        @Override
        protected HistoryData doInBackground(Void... voids) {

            return loadHistory(voids);
        }

        @Override
        protected void onPostExecute(HistoryData historyData) {
            deliverResult(historyData);
        }

        protected HistoryData loadHistory(Void... voids)
        {
            SkyUserDomain userDomain = SkyUserDomain.getInstance(context);
            List<HistoryData> datas = null;
            if(userDomain.getIsLogin())
            {
                datas = HistoryUtil.fetchRemoteHistory(context,userDomain.openId,0,1);
            }else
            {
                datas = HistoryUtil.getAllHistory(context);
            }
            // Null and empty results both yield null, which deliverResult then drops without
            // calling the listener.
            if(datas != null && datas.size()>0)
            {
                return datas.get(0);
            }
            return null;
        }

        protected void deliverResult(HistoryData data)
        {
            if(data != null && listener != null) {
                listener.onResult(data);
            }
        }
    }
}
