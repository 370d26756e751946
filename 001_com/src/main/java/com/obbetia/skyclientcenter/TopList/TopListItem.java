/*
 * A custom list row. On construction it inflates item_toplist into itself and keeps references to
 * the rank text, the title text and the trend icon. setTopData binds one TopListDetailModel to
 * these views: it sets the rank number and its badge colours, the title, and an icon chosen from
 * mediaType.
 */
package com.obbetia.skyclientcenter.TopList;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

public class TopListItem extends LinearLayout{
    public View rootView;
    public ImageView rightIcon;
    public TextView numText;
    public TextView titleText;

    public TopListItem(Context context) {
        // Every constructor delegates to the three-argument one, so initModule runs exactly once
        // for each instance.
        this(context, null, 0);
    }

    public TopListItem(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public TopListItem(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initModule();
    }

    public void initModule() {
        // Inflated without a parent, then added with width MATCH_PARENT and height WRAP_CONTENT.
        rootView  = LayoutInflater.from(this.getContext()).inflate(R.layout.item_toplist, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // These lookups search this layout's children, so they only succeed after addView has
        // attached the inflated tree.
        numText = (TextView)findViewById(R.id.top_num);
        titleText = (TextView) findViewById(R.id.top_title);
        rightIcon = (ImageView) findViewById(R.id.top_righticon);
    }

    public void setTopData(TopListDetailModel data) {
        // The first three ranks get a highlighted badge
        if(data.getMediaIndex() == 1){
            numText.setBackgroundColor(Color.parseColor("#3ed5a0"));
            numText.setTextColor(Color.WHITE);
        }else if(data.getMediaIndex() == 2){
            numText.setBackgroundColor(Color.parseColor("#40d6cc"));
            numText.setTextColor(Color.WHITE);
        }else if(data.getMediaIndex() == 3){
            numText.setBackgroundColor(Color.parseColor("#3dc4d8"));
            numText.setTextColor(Color.WHITE);
        }else{
            // The reset is needed because rows are recycled. Without it, a view that once showed
            // rank 1 would keep its coloured badge after being rebound to, for example, rank 7.
            numText.setBackgroundColor(Color.TRANSPARENT);
            numText.setTextColor(Color.BLACK);
        }
        // String.valueOf is needed here. Passing the int directly would make setText treat it as a
        // string resource id.
        numText.setText(String.valueOf(data.getMediaIndex()));
        titleText.setText(data.getMediaTitle());
        // Trend icon: "1" up, "0" unchanged, "-1" down
        if (data.getMediaType().equals("1")){
            rightIcon.setImageResource(R.drawable.toplist_right_icon_up);
        } else if(data.getMediaType().equals("0")){
            rightIcon.setImageResource(R.drawable.toplist_right_icon_hor);
        } else if(data.getMediaType().equals("-1")){
            rightIcon.setImageResource(R.drawable.toplist_right_icon_down);
        }
    }
}
