/*
 * Shows a grid of the latest media. onCreate sets up the toolbar and loading animation, then
 * starts a background fetch. A non-empty result is handed to RecommandAdapter, which opens
 * MediaDetail for a tapped item. A null or empty result hides the loading layout, shows a toast
 * and closes the activity.
 */
package com.obbetia.skyclientcenter.findMovie;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Media;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.util.List;

public class RecommandActivity extends NewMobileActivity {
    private GridView gridView;
    private ImageView loadImage;
    private LinearLayout loadingLayout;
    private AnimationDrawable loadAnimation;
    private Resource<Media> resource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.special_recommend_viewpager);

        ImageView imageView = (ImageView) getTBLeftItem();
        imageView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back icon goes through onBackPressed, so it behaves like the system back key.
                onBackPressed();
            }
        });

        imageView = (ImageView) getTBRightItem();
        imageView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.home_history_icon));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        TextView textView = (TextView) getTBMiddleText();
        textView.setText("淘片");

        gridView = (GridView)findViewById(R.id.recommand_media);
        loadingLayout = (LinearLayout)findViewById(R.id.loading);
        loadImage = (ImageView)findViewById(R.id.load_image);
        // The cast requires R.anim.loading to inflate to an AnimationDrawable; onPreExecute starts
        // it.
        loadAnimation = (AnimationDrawable)getResources().getDrawable(R.anim.loading);
        loadImage.setImageDrawable(loadAnimation);
        // Started last, after loadAnimation and the grid are set, because the task's callbacks use
        // them.
        new GetMedia().execute();
    }

    private class GetMedia extends AsyncTask<Void, Void, List<Media>> {

        @Override
        protected void onPreExecute() {
            loadAnimation.start();
            super.onPreExecute();
        }

        @Override
        protected List<Media> doInBackground(Void... params) {
            ResultList result = null;
            try {
                // Any exception here leaves result null, which onPostExecute handles as a failure.
                WebComplexFactory webComplexFactory = WebComplexFactory.getInstance(EntryPointEnum.tvos);
                resource = webComplexFactory.getClassInstance(Resource.class, Media.class);
                result = resource.listTops("latest",0,12);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result != null? result.result:null;
        }

        @Override
        protected void onPostExecute(List<Media> result) {
            // Success needs a non-null, non-empty list; the adapter then takes that list as is.
            if(null != result && result.size() > 0){
                Log.i("hq","result size="+result.size());
                loadingLayout.setVisibility(View.GONE);
                RecommandAdapter adapter = new RecommandAdapter(RecommandActivity.this,result);
                gridView.setAdapter(adapter);
            }else{
                // On failure the activity finishes after the toast, returning to the previous
                // screen.
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(RecommandActivity.this,"网络不好，加载失败！",2000).show();
                finish();
            }
        }
    }
}
