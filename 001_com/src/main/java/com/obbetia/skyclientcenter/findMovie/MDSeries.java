/*
 * Loads the episode segments of one Media in the background and shows them as a grid of episode
 * numbers. Tapping a cell starts SkyPlayer at that episode. initView wires the views, starts the
 * loading animation and launches the task. episodes stays null until the task returns a non-empty
 * list; MDInfo reads it through getEpisodes. On a failed or empty load, the spinner image is
 * hidden and a failure text is shown instead.
 */
package com.obbetia.skyclientcenter.findMovie;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.view.NoScrollGridview;
import com.obbetia.skyclientcenter.video.player.SkyPlayer;
import com.obbetia.skyclientcenter.video.player.model.SkyDSPMediaType;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Media;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.util.List;

public class MDSeries {
    private LinearLayout loadingLayout;
    private ImageView loadImage;
    private TextView loadText;
    private AnimationDrawable loadAnimation;
    /**
     * Created only after a successful load, so the grid has no adapter before then.
     */
    setGridviewAdapter adapter;
    private NoScrollGridview gridView;
    private Context context;
    private Media media;
    private Resource<Media> resource;
    /**
     * Assigned only in onPostExecute, on the UI thread. It stays null after a failed or empty
     * load.
     */
    List<Media> episodes = null;
    public MDSeries(Context context, Media media){
        this.context = context;
        this.media = media;
    }

    /**
     * Each call starts a new load task. The cast below requires R.anim.loading to inflate to an
     * AnimationDrawable.
     */
    public void initView(View view){
        loadingLayout = (LinearLayout)view.findViewById(R.id.loading);
        loadImage = (ImageView)view.findViewById(R.id.load_image);
        loadText = (TextView)view.findViewById(R.id.load_text);
        loadingLayout.setVisibility(View.VISIBLE);
        loadAnimation = (AnimationDrawable)context.getResources().getDrawable(R.anim.loading);
        loadImage.setImageDrawable(loadAnimation);

        gridView =(NoScrollGridview)view.findViewById(R.id.setGridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent skyPlayIntent = new Intent();
                skyPlayIntent.putExtra("media_location", SkyDSPMediaType.INTERNET);
                skyPlayIntent.putExtra("current_index", i);
                skyPlayIntent.putExtra("parent",JSON.toJSONString(media));
                skyPlayIntent.putExtra("data", JSON.toJSONString(episodes));
                skyPlayIntent.setClass(context, SkyPlayer.class);
                context.startActivity(skyPlayIntent);
            }
        });
        new GetMediaSegement().execute();
    }

    public List<Media> getEpisodes() {
        return episodes;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker. That is
     * why the view and field updates happen only in onPostExecute.
     */
    private class GetMediaSegement extends AsyncTask<Void, Void, List<Media>> {

        @Override
        protected void onPreExecute() {
            loadAnimation.start();
            super.onPreExecute();
        }

        @Override
        protected List<Media> doInBackground(Void... params) {
            ResultList result = null;
            try {
                WebComplexFactory webComplexFactory = WebComplexFactory.getInstance(EntryPointEnum.tvos);
                resource = webComplexFactory.getClassInstance(Resource.class, Media.class);
                result = resource.listSegments(media.id, 0, 1000, "youku");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result != null? result.result:null;
        }

        @Override
        protected void onPostExecute(List<Media> result) {
            // Success needs a non-null, non-empty list. Only then is the loading layout hidden and
            // the grid filled.
            if(null != result && result.size() > 0){
                loadingLayout.setVisibility(View.GONE);
                episodes = result;
                adapter = new setGridviewAdapter(episodes);
                gridView.setAdapter(adapter);
            }else{
                // On failure the loading layout stays visible with only its text, and episodes
                // stays null.
                loadImage.setVisibility(View.GONE);
                loadText.setText("剧集加载失败");
            }
            super.onPostExecute(result);
        }
    }

    class setGridviewAdapter extends BaseAdapter {
        private List<Media> items;
        private TextView itemText;
        public setGridviewAdapter(List<Media> items){
            this.items = items;
        }
        @Override
        public int getCount() {
            // One grid cell per episode in the list handed over at construction.
            return items.size();
        }

        // Episode number shown in the grid (1-based)
        @Override
        public Object getItem(int i) {
            // Returns a boxed Integer, not the Media: position 0 gives 1, and position 4 gives 5.
            return i+1;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled cell when there is one. The label is the 1-based number from
         * getItem.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.detail_gridview_item, null);
            }
            itemText = (TextView) view.findViewById(R.id.textView);
            itemText.setText(getItem(i).toString());
            return view;
        }
    }
}
