/*
 * Shows the same ranking list as TopListActivity, but inside a title-bar fragment, and always
 * loads it from the network. onCreateView sets up the views and one TVPHttp instance, then
 * requests TVPUrls.TOP_LIST. The reply comes back to onTVPHttpResponse, which parses it with
 * fastjson and replaces the contents of mList, the list the adapter shares. Tapping a row opens
 * its link in WebActivity and reports the row index through ClickAgent. onDestroy destroys the
 * HTTP helper.
 */
package com.obbetia.skyclientcenter.TopList;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.TitleBarFragment;

import java.util.ArrayList;
import java.util.List;

public class TopListFragment extends TitleBarFragment implements TVPHttpResponseHandler {
    private Context mContext;
    private List<TopListDetailModel> mList;
    private ListView topListView;
    private TopAdapter topAdapter;
    /**
     * Created once in onCreateView and reused by getWebData. It is torn down in onDestroy.
     */
    TVPHttp tvpHttp;

    private View vRoot;
    @Override
    protected void onCreateView(View rootView) {
        vRoot = rootView;
        this.setContentView(R.layout.fragment_toplist);
        // The host activity is used as the context for the adapter, the row views and the click
        // intents.
        mContext = this.getActivity();
        tvpHttp = TVPHttp.create(this);
        topListView = (ListView)vRoot.findViewById(R.id.topListView);
        mList = new ArrayList<TopListDetailModel>();
        // The adapter shares mList by reference and starts with zero rows.
        topAdapter = new TopAdapter(mContext, mList);
        topListView.setAdapter(topAdapter);

        TextView center = (TextView)getTBMiddleText();
        center.setText(R.string.home_push_ranklist);

        // The fetch comes last, after tvpHttp, mList and topAdapter exist, because the response
        // writes into mList and notifies topAdapter.
        getWebData();

        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopListDetailModel top = (TopListDetailModel) topAdapter.getItem(position);
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("rsName", top.getMediaTitle());
                intent.putExtra("url", top.getMediaUrl());
                startActivity(intent);
                // position is the zero-based row index, so tapping the top row reports a label
                // containing 0.
                ClickAgent.clickPageItemRank("第 " + position + " 名");
            }
        });
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    private class TopAdapter extends BaseAdapter{
        private List<TopListDetailModel> mData = new ArrayList<TopListDetailModel>();
        private LayoutInflater mInflater;

        public TopAdapter(Context context, List<TopListDetailModel> data) {
            mInflater = LayoutInflater.from(context);
            // This stores the caller's list itself, so later clear and addAll calls on mList show
            // up here.
            mData = data;
        }
        @Override
        public int getCount() {
            return mData.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns null only for an empty list. Other positions are looked up directly.
            if(mData.size() > 0) {
                return mData.get(position);
            } else {
                return null;
            }
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row stores its TopListItem as its own tag so it can be recycled. Both branches
            // rebind the row with setTopData.
            if(convertView == null){
                TopListItem topItem = new TopListItem(mContext);
                topItem.setTopData(mData.get(position));
                convertView = topItem;
                convertView.setTag(topItem);
            }else{
                TopListItem topItem = (TopListItem)convertView.getTag();
                topItem.setTopData(mData.get(position));
                convertView = topItem;
            }
            Log.v("SYW","getView " + position + " " + convertView);
            return convertView;
        }
    }

    private void getWebData(){
        Log.v("SYW","开始获取排行榜网络数据");
        tvpHttp.send(TVPUrls.TOP_LIST);
    }

    @Override
    public void onTVPHttpResponse(TVPUrls url, String response, Object responseObject) {
        Log.v("SYW", response);
        // The list starts empty. If parsing fails, it stays empty and the list on screen is
        // cleared.
        List<TopListDetailModel> mListjson = new ArrayList<TopListDetailModel>();
        try {
            TopListModel json = JSON.parseObject(response, TopListModel.class);
            mListjson = json.getData();
        }catch(Exception e){
            e.printStackTrace();
        }

        mList.clear();
        mList.addAll(mListjson);
        topAdapter.notifyDataSetChanged();

    }

    @Override
    public void onTVPHttpError(TVPUrls urls, String msg, String responseString) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // tvpHttp is only set in onCreateView, so the check guards the case where that method
        // never ran.
        if(tvpHttp != null) tvpHttp.destroy();
    }
}
