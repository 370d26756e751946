/*
 * Shows a ranked list of media entries in a ListView and opens the tapped entry's link in
 * WebActivity. The rows come from one of two sources: a JSON string passed in the "rankTop" intent
 * extra, or an HTTP request to TVPUrls.TOP_LIST whose reply arrives in onTVPHttpResponse. Both
 * sources are parsed with fastjson into TopListModel. Both then replace the contents of mList,
 * which the adapter holds by reference, and call notifyDataSetChanged. The bottom bar is released
 * in onDestroy.
 */
package com.obbetia.skyclientcenter.TopList;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class TopListActivity extends NewMobileActivity implements TVPHttpResponseHandler {
    /**
     * This is the one list the adapter reads from. It is refilled in place with clear then addAll,
     * so the adapter never needs to be rebuilt or given a new list.
     */
    private List<TopListDetailModel> mList;
    private ListView topListView;
    private TopAdapter topAdapter;
    private BottomButtonBar mBottombar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content layout must be set before the findViewById calls below, or they find
        // nothing.
        this.setContent(R.layout.activity_toplist);
        mBottombar = (BottomButtonBar) findViewById(R.id.vBottomBar);
        topListView = (ListView)findViewById(R.id.topListView);
        mList = new ArrayList<TopListDetailModel>();
        // The adapter is attached while the list is still empty, so the ListView shows zero rows
        // until data is loaded.
        topAdapter = new TopAdapter(this, mList);
        topListView.setAdapter(topAdapter);

        ImageView left = (ImageView)getTBLeftItem();
        // This builds a drawable with a pressed state from the back icon, so the button gives
        // visual feedback when touched.
        Drawable up = BitmapGray.createPressedDrawableFromResource(TopListActivity.this, R.drawable.titlebar_icon_back);
        left.setImageDrawable(up);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView center = (TextView)getTBMiddleText();
        center.setText("推送排行榜");

        // Ranking data may be passed in by the caller; otherwise it is fetched from the server
        String jsonTop = getIntent().getStringExtra("rankTop");
        // TextUtils.isEmpty is true for both null (extra absent) and "", and either case falls
        // through to the network fetch.
        if(!TextUtils.isEmpty(jsonTop)) {
            LogUtil.log("已传入排行榜数据:" + jsonTop);
            List<TopListDetailModel> mListjson = new ArrayList<TopListDetailModel>();
            TopListModel json = JSON.parseObject(jsonTop, TopListModel.class);
            mListjson = json.getData();
            // Clearing first means the data replaces the list instead of being appended to it.
            mList.clear();
            mList.addAll(mListjson);
            topAdapter.notifyDataSetChanged();
        } else {
            // This request is asynchronous. The rows appear later, when onTVPHttpResponse fills
            // mList.
            getWebData();
        }

        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mList directly, because the adapter's items are mList
                // in order.
                TopListDetailModel top = (TopListDetailModel) topAdapter.getItem(position);
                Intent intent = new Intent(TopListActivity.this,WebActivity.class);
                // The title and link are passed under the keys "rsName" and "url".
                intent.putExtra("rsName", top.getMediaTitle());
                intent.putExtra("url", top.getMediaUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // findViewById returns null if the layout has no vBottomBar, which is why there is a null
        // check here.
        if(mBottombar != null) mBottombar.release();
    }

    private class TopAdapter extends BaseAdapter{
        private List<TopListDetailModel> mData = new ArrayList<TopListDetailModel>();
        private LayoutInflater mInflater;

        public TopAdapter(Context context, List<TopListDetailModel> data) {
            mInflater = LayoutInflater.from(context);
            // The adapter keeps the caller's list itself and not a copy, which replaces the empty
            // list from the field initializer. This is what makes the in-place updates to mList
            // visible.
            mData = data;
        }
        @Override
        public int getCount() {
            return mData.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns null only when the list is empty. For a non-empty list, a position outside
            // 0..size-1 makes get throw.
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
            // A new row creates a TopListItem and stores it as its own tag. A recycled row gets it
            // back from the tag. Both branches call setTopData, so a reused view always shows the
            // data for its new position.
            if(convertView == null){
                TopListItem topItem = new TopListItem(TopListActivity.this);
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
        // The activity is passed as the response handler, so the reply comes back to
        // onTVPHttpResponse.
        TVPHttp http = TVPHttp.create(this);
        http.send(TVPUrls.TOP_LIST);
    }

    @Override
    public void onTVPHttpResponse(TVPUrls url, String response, Object responseObject) {
        Log.v("SYW",response);
        // The list starts empty. If parsing throws, it stays empty and the clear below leaves the
        // ListView with no rows.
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
    public void onTVPHttpError(TVPUrls url, String msg, String response) {

    }

}
