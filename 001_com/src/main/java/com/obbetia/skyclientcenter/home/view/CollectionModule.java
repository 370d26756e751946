/*
 * Shows a titled grid of up to six CollectionMovieItem views taken from the module_collection
 * layout. bindModel only sets and logs the title. setMovies binds movies to item slots in list
 * order and shows one divider line for each started pair of items. The six item views and three
 * lines are looked up once in initViews and reused on every call.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;
import com.obbetia.skyclientcenter.home.bean.MovieModel;

import java.util.ArrayList;
import java.util.List;

public class CollectionModule extends LinearLayout{

    private View layout;
    public TextView titleView;
    private Context context;
    private CollectionMovieItem movieItem0;
    private CollectionMovieItem movieItem1;
    private CollectionMovieItem movieItem2;
    private CollectionMovieItem movieItem3;
    private CollectionMovieItem movieItem4;
    private CollectionMovieItem movieItem5;
    /**
     * Raw list kept in slot order, so index i of a movie list maps to the view movieitem_i.
     */
    private ArrayList movieItems;
    private View lineView0, lineView1, lineView2;

    public CollectionModule(Context context) {

        this(context, null, 0);

    }
    public CollectionModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * The ids are searched after addView because they live in the inflated child layout.
     */
    private void initViews(){
        layout = LayoutInflater.from(getContext()).inflate(R.layout.module_collection, null);
        this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView = (TextView) findViewById(R.id.module_title);
        movieItem0 = (CollectionMovieItem) findViewById(R.id.movieitem_0);
        movieItem1 = (CollectionMovieItem) findViewById(R.id.movieitem_1);
        movieItem2 = (CollectionMovieItem) findViewById(R.id.movieitem_2);
        movieItem3 = (CollectionMovieItem) findViewById(R.id.movieitem_3);
        movieItem4 = (CollectionMovieItem) findViewById(R.id.movieitem_4);
        movieItem5 = (CollectionMovieItem) findViewById(R.id.movieitem_5);
        movieItems = new ArrayList();
        movieItems.add(movieItem0);
        movieItems.add(movieItem1);
        movieItems.add(movieItem2);
        movieItems.add(movieItem3);
        movieItems.add(movieItem4);
        movieItems.add(movieItem5);
        lineView0 = findViewById(R.id.line_0);
        lineView1 = findViewById(R.id.line_1);
        lineView2 = findViewById(R.id.line_2);
    }
    public void setTitle(String titleStr){
        titleView.setText(titleStr);
    }

    public void bindModel(ModuleModel model){
        setTitle(model.getTitle());
        LogUtil.log("HOME", model.getTitle());
    }

    public void setMovies(List<MovieModel> movies){
        Log.v("SYW", "开始设置电影数据");
        if(movies != null){
            int count = movies.size();
            LogUtil.log("HOME", "" + count);
            // Line visibility by count: 1 or 2 shows only line_0, 3 or 4 also shows line_1, and 5
            // or 6 shows all three. An empty or null list changes nothing.
            if(count > 0){
                if(count > 0 && count <= 2){
                    lineView0.setVisibility(View.VISIBLE);
                    lineView1.setVisibility(View.GONE);
                    lineView2.setVisibility(View.GONE);
                } else if(count > 2 && count <= 4) {
                    lineView0.setVisibility(View.VISIBLE);
                    lineView1.setVisibility(View.VISIBLE);
                    lineView2.setVisibility(View.GONE);
                } else if(count > 4 && count <= 6) {
                    lineView0.setVisibility(View.VISIBLE);
                    lineView1.setVisibility(View.VISIBLE);
                    lineView2.setVisibility(View.VISIBLE);
                }
                // Slots past count are not reset, so after a shorter list they keep what an
                // earlier call bound. The module's stored context is passed so each item can start
                // WebActivity from it.
                for(int i = 0; i < count; i ++){
                    CollectionMovieItem movieItem = (CollectionMovieItem) movieItems.get(i);
                    MovieModel model = movies.get(i);
                    movieItem.bind(context, model);
                }
            }
        }
    }
}
