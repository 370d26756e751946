/*
 * Adapts a list of Web entries to rows showing each entry's name and link; tapping a row opens
 * WebActivity for that entry. Its data list is the same object the caller passes in, and setWebs
 * swaps it for another.
 */
package com.obbetia.skyclientcenter.collect;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectSelectAdapter extends BaseAdapter{

    private List<Web> webs = new ArrayList<Web>();
    private Context context;

    public CollectSelectAdapter(Context context, List<Web> webs){
        this.context = context;
        this.webs = webs;
    }

    /**
     * A different list clears the old one first, which also empties a list the caller still holds,
     * such as the activity's initial webs. Passing the same list keeps its items and only
     * refreshes the view.
     */
    public void setWebs(List<Web> webs){
        if (this.webs != webs) {
            this.webs.clear();
        }
        this.webs = webs;
        notifyDataSetChanged();
    }

    public Web getWeb(int position){
        return webs.get(position);
    }

    @Override
    public int getCount() {
        return webs.size();
    }

    @Override
    public Object getItem(int position) {
        return getWeb(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id follows the position, not the entry, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            // Inflation happens only when no recycled view is offered; the holder is stored as the
            // tag so later binds skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.history_select_item,null);
            holder = new ViewHolder();
            holder.filmName = (TextView) convertView.findViewById(R.id.film_name);
            holder.webName = (TextView) convertView.findViewById(R.id.web_name);
            holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rl_selectfilm);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Web web = webs.get(position);
        holder.filmName.setText(web.getName());
        holder.webName.setText(web.getLink());
        // The listener is set on every bind so a recycled row opens its current entry, not the one
        // it first showed. The title is passed as the url extra.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,WebActivity.class);
                i.putExtra("url", web.getTitle());
                i.putExtra("rsName",web.getName());
                i.putExtra("add", "video");
                context.startActivity(i);
            }
        });
        return convertView;
    }

    static class ViewHolder{
        TextView filmName, webName;
        RelativeLayout selectLayout;
    }
}
