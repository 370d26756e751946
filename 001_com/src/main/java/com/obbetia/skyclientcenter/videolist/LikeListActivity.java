/*
 * Shows a paged list of users for one list id, fetched from the server 30 at a time through
 * TVPHttp. onCreate reads the id from the intent, builds the views and image options, shows the
 * loading widget and requests page 0 as a fresh load. The shared responseHandler parses each reply
 * into UserBean entries in the users list, which the inner adapter draws as rows. Pulling up to
 * load more requests the page counter, which advances only when a reply holds users; a page
 * shorter than 30 turns loading off. Tapping a row opens that user's personal page.
 */
package com.obbetia.skyclientcenter.videolist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.bean.UserBean;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.view.SkyPullListview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the title-bar back listener and the pull-list listener; pull-to-refresh is switched
 * off in initViews, so only onLoadMore is fed by pulling.
 */
public class LikeListActivity extends NewMobileActivity implements View.OnClickListener, SkyPullListview.SkyPullListener {
    SkyPullListview pullListView;
    ListView listView;
    LoadingWidget loadingWidget;
    LikeListAdapter adapter;
    Context context = this;
    TVPHttp http;
    SkyUserDomain userDomain;
    List<UserBean> users = new ArrayList<UserBean>();
    /**
     * Read from the intent in onCreate (0 when absent) and sent as the yingdanId parameter.
     */
    int listId = 0;
    /**
     * Next page for load-more to request; the response handler increments it after each reply that
     * holds at least one user.
     */
    private int pageNumber = 0;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * The extra name must match the key onCreate reads back.
     */
    public static void launch(Context context, int listId) {
        Intent intent = new Intent(context,LikeListActivity.class);
        intent.putExtra("listId",listId);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_likelist);
        // responseHandler is a field initializer, so it already exists when onCreate runs.
        http = TVPHttp.create(responseHandler);
        userDomain = SkyUserDomain.getInstance(context);
        listId = getIntent().getIntExtra("listId", 0);
        initViews();
        // getCount is 0 until the first reply adds users, so no row reaches getView before these
        // options are built.
        initImageLoader();
        // Both handler callbacks dismiss this widget, on success or on error.
        loadingWidget.show();
        loadPage(0, true);
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Uses the default head image for empty or failed URLs; RGB_565 stores two bytes per pixel
        // instead of four, saving memory for small avatars.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private void initViews() {
        ImageView back = (ImageView)getTBLeftItem();
        back.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,R.drawable.titlebar_icon_back));
        back.setOnClickListener(this);
        ((TextView)getTBMiddleText()).setText("喜欢");
        loadingWidget = new LoadingWidget(context);
        pullListView = (SkyPullListview) findViewById(R.id.lvLike);
        pullListView.setPullListener(this);
        pullListView.setPullRefreshEnable(false);
        pullListView.setPullLoadEnable(true);
        listView = pullListView.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are shifted by one for the list header
                UserBean user = adapter.getBean(position-1);
                // Both ids are turned into strings by concatenating with an empty string.
                PersonalMainPageActivity.start(context,""+user.userId,""+userDomain.user_id);
            }
        });
        adapter = new LikeListAdapter();
        listView.setAdapter(adapter);
    }

    public void loadPage(int pageNumber, boolean isFreshLoad) {
        TVPHttpParams params = new TVPHttpParams();
        // Both the other-user and the logged-in-user parameters carry the current user's id.
        params.addPair("otherUserId", userDomain.user_id);
        params.addPair("loginUserId", userDomain.user_id);
        params.addPair("yingdanId", listId);
        params.addPair("type", 3);
        params.addPair("pageNumber", pageNumber);
        // The handler treats a reply shorter than 30 as the last page, so change both values
        // together.
        params.addPair("pageSize", 30);
        // The handler casts its ext argument to Boolean and clears the list only when it is true,
        // so this flag must stay a boolean.
        http.send(TVPUrls.VIDEOLIST_GET_LIKE_LIST, params, isFreshLoad);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // After the initial page 0 reply holds users, pageNumber is 1, so the first pull asks for
        // page 1.
        loadPage(pageNumber, false);
    }

    class LikeListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        @Override
        public int getCount() {

            return users.size();
        }

        public UserBean getBean(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is made only when a row is inflated and is kept in the row's tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_likelist, null);
                holder.name = (TextView) convertView.findViewById(R.id.tvName);
                holder.icon = (ImageView) convertView.findViewById(R.id.imgUserIcon);
                convertView.setTag(holder);
            }
            UserBean user = getBean(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.name.setText(user.name);
            // A non-empty URL loads the picture; otherwise sex 2 gets the woman icon and any other
            // value gets the default head.
            if(!user.picUrl.equals("")&&!user.picUrl.equals(null)){
                imageLoader.displayImage(user.picUrl, holder.icon, imageOptions);
            }else{
                // no picture: fall back to a default icon by sex
                if(user.sex==1){
                    holder.icon.setImageResource(R.drawable.head_default);
                }else if(user.sex==2){
                    holder.icon.setImageResource(R.drawable.personal_circle_woman);
                }else{
                    holder.icon.setImageResource(R.drawable.head_default);
                }

            }

            return convertView;
        }

    }

    class ViewHolder {
        public ImageView icon;
        public TextView name;
    }

    TVPHttpResponseHandler responseHandler = new TVPHttpResponseHandler() {
        public void onTVPHttpResponse(TVPUrls url, String response, Object ext) {
            // Dismissed for any URL, before the URL is checked.
            loadingWidget.dismiss();
            if (TVPUrls.VIDEOLIST_GET_LIKE_LIST.equals(url)) {
                // Ends the running load-more state on every reply for this URL, even one whose
                // result is not 1.
                pullListView.completeLoadMore();
                boolean isFresh = (Boolean) ext;
                try {
                    JSONObject object = new JSONObject(response);
                    // Any result other than 1 leaves the list, the page counter and the adapter
                    // untouched.
                    if (object.getInt("result") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        int totalCount = data.getInt("totalCount");
                        // A fresh load replaces the list; a load-more appends to it.
                        if (isFresh) {
                            users.clear();
                        }
                        JSONArray users_json = data.getJSONArray("users");
                        int length = users_json.length();
                        // Example: a 30-user page increments pageNumber and keeps loading on; a
                        // 12-user page increments it and stops loading; an empty page changes
                        // neither.
                        if (users_json.length() > 0) {
                            pageNumber++;
                            // a page shorter than the page size means there is nothing more to load
                            if(length < 30)
                            {
                                pullListView.stopLoadMore();
                            }
                        }

                        // Each getInt or getString throws JSONException when its key is missing;
                        // users added before the failing entry stay in the list and the catch
                        // block still refreshes the adapter.
                        for (int i = 0; i < users_json.length(); i++) {
                            UserBean user = new UserBean();

                            JSONObject objUser = users_json.getJSONObject(i);
                            user.association = objUser.getInt("association");
                            user.attentionCount = objUser.getInt("attentionCount");
                            user.fansCount = objUser.getInt("fansCount");
                            user.favoriteCount = objUser.getInt("favoriteCount");
                            user.msgCount = objUser.getInt("msgCount");
                            user.name = objUser.getString("name");
                            user.picUrl = objUser.getString("picUrl");
                            user.sex = objUser.getInt("sex");
                            user.userId = objUser.getInt("user_id");
                            user.yingdanCount = objUser.getInt("yingdanCount");
                            user.slogan = objUser.getString("slogan");
                            users.add(user);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        ;

        // The error path leaves pageNumber unchanged, so the next pull asks for the same page
        // again.
        public void onTVPHttpError(TVPUrls url, String response, String msg) {
            loadingWidget.dismiss();
            if (TVPUrls.VIDEOLIST_GET_LIKE_LIST.equals(url)) {
                pullListView.completeLoadMore();
            }
        }

        ;
    };

}
