/*
 * Flattens the grouped history into one run of rows, each date label followed by its entries.
 * Label rows are drawn as plain text, and entry rows show a title and source and open the entry's
 * URL in a web page view when tapped. getCount builds the position-to-label and position-to-item
 * maps that getItem, getItemViewType and getView read, so those calls rely on getCount having run
 * first.
 */
package com.obbetia.skyclientcenter.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistorySelectAdapter extends BaseAdapter {
    /**
     * The constructor fills this with a copy of the caller's map. The entry lists inside it are
     * still the caller's own lists.
     */
    private HashMap<String, List<HistoryData>> groups = new HashMap<>();
    private List<String> dateLabels = new ArrayList<>();
    private HashMap<Integer, String> positionToLabel = new HashMap<>();
    private HashMap<Integer, HistoryData> positionToItem = new HashMap<>();
    private HashMap<String, List<Object>> labelToItems = new HashMap<>();
    private Context context;
    private static int TYPE_DATE = 0;
    private static int TYPE_ITEM = 1;

    public HistorySelectAdapter(Context context,List<String> label,HashMap<String, List<HistoryData>> items) {
        this.context = context;
        dateLabels.addAll(label);
        groups.putAll(items);
    }

    // 每个日期标题后跟该组的条目，同时记录位置映射
    @Override
    public int getCount() {
        // Example: today with 2 entries and earlier with 1 puts today at 0, its entries at 1 and
        // 2, earlier at 3 and its entry at 4, for a count of 5. The maps are overwritten, not
        // cleared, on each call.
        int position = 0;

        for (int i = 0; i < dateLabels.size(); i++) {
            String label = dateLabels.get(i);
            positionToLabel.put(position, label);
            position++;
            // Every label in dateLabels must have a list in groups, or this throws.
            for (int j = 0; j < groups.get(label).size(); j++) {
                positionToItem.put(position, groups.get(label).get(j));
                position++;
            }
        }
        return position;
    }

    @Override
    public Object getItem(int position) {
        // A position is a label row exactly when getCount stored a label for it. Any other
        // position is looked up as an entry.
        if (positionToLabel.get(position) != null) {
            return positionToLabel.get(position);
        } else {
            return positionToItem.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (positionToLabel.get(position) != null) {
            return TYPE_DATE;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (getItemViewType(position) == TYPE_ITEM) {
            // ListView only hands back a recycled view of the same view type, so the tag read here
            // is always a ViewHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.history_select_item, null);
                holder = new ViewHolder();
                holder.filmName = (TextView) convertView.findViewById(R.id.film_name);
                holder.webName = (TextView) convertView.findViewById(R.id.web_name);
                holder.layout = (RelativeLayout)convertView.findViewById(R.id.rl_selectfilm);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HistoryData item = positionToItem.get(position);
            holder.filmName.setText(item.getTitle());
            holder.webName.setText(item.getSource());
            // The listener is replaced on every bind, so a recycled row opens the entry it now
            // shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("rsName", item.getTitle());
                    intent.putExtra("add", "video");
                    context.startActivity(intent);
                }
            });
        }
        else if (getItemViewType(position) == TYPE_DATE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.history_date_item, null);
            }
            ((TextView) convertView).setText(positionToLabel.get(position));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView filmName;
        TextView webName;
        RelativeLayout layout;
    }
}
