/*
 * Shows the users who liked a video list in a grid, with a "人喜欢" count label, an empty-state tip
 * and a more button that opens the full like list. setUsers feeds the adapter, and setTotalCount
 * decides which of the tip and the more button are shown. Grid and more-button taps open pages
 * using the presenter's ids and record a click event through ClickAgent, so setPresenter must be
 * called before any tap.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.videolist.LikeListActivity;
import com.obbetia.skyclientcenter.videolist.VideoListPresenter;
import com.obbetia.skyclientcenter.videolist.adapter.UserLikeListAdapter;
import com.obbetia.skyclientcenter.videolist.bean.UserBean;

import java.util.List;

/**
 * 类描述：点赞人列表
 */
public class VideoListLikeListView extends FrameLayout {

    Context context;
    GridView likeGrid;
    UserLikeListAdapter adapter;
    View contentView;
    View moreView;
    TextView likeCountText;
    VideoListPresenter presenter;
    TextView tipsText;

    public VideoListLikeListView(Context context) {
        super(context);
        init(context);
    }

    public VideoListLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoListLikeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.view_videolist_likelist,this);
        likeGrid = (GridView)contentView.findViewById(R.id.lvLike);
        adapter = new UserLikeListAdapter(this.context);
        likeGrid.setAdapter(adapter);

        likeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to the adapter's user because no header or footer views
                // are added to this grid.
                UserBean user = adapter.getUser(position);
                // Opens the tapped user's page with the presenter's user id as the second
                // argument, then logs the click with its label.
                PersonalMainPageActivity.start(VideoListLikeListView.this.context,""+user.userId,""+presenter.getUserId());
                ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail,"喜欢列表头像");
            }
        });
        moreView = contentView.findViewById(R.id.vMore);
        moreView.setOnClickListener(moreClickListener);

        likeCountText = (TextView)contentView.findViewById(R.id.txtLikeNum);
        tipsText = (TextView)contentView.findViewById(R.id.txtTips);
    }

    /**
     * Counts of 0 or below show the tip and hide more; 1 to 8 hide both; 9 or more show more.
     * Example: 8 likes leave more invisible, while 9 make it visible. The count label is updated
     * in every case.
     */
    public void setTotalCount(int totalCount){
        if (totalCount > 0){
            tipsText.setVisibility(GONE);
            if (totalCount <= 8){
                // INVISIBLE keeps the button's space in the layout, so the label does not shift.
                moreView.setVisibility(INVISIBLE);
            }else{
                moreView.setVisibility(VISIBLE);
                tipsText.setVisibility(GONE);
            }
        }else{
            tipsText.setVisibility(VISIBLE);
            moreView.setVisibility(INVISIBLE);
        }
        likeCountText.setText(totalCount+"人喜欢");
    }

    /**
     * 点更多监听
     */
    OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the vMore id is handled, and this listener is attached only to that view.
            switch (v.getId()){
                case R.id.vMore:
                    LikeListActivity.launch(context,presenter.getYingdanId());
                    ClickAgent.onEventWithType(UMEventId.page_itemclick_videolist_detail,"喜欢列表更多");
                    break;
            }
        }
    };

    /**
     * Replaces the adapter's data and redraws the grid; the count label and tip change only
     * through setTotalCount.
     */
    public void setUsers(List<UserBean> userBeans){
        adapter.setUsers(userBeans);
        adapter.notifyDataSetChanged();
    }

    public void setPresenter(VideoListPresenter presenter){
        this.presenter = presenter;
    }
}
