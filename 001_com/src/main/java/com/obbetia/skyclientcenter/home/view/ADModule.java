/*
 * Shows one advertisement tile whose cover image is a PortionImageView. A tap reports the click to
 * the InMobiNative ad once per MovieModel, then opens the item's media URL in an external viewer.
 * bindModel picks the movie that a tap opens, and setInMobiAd supplies the ad object. Both are
 * expected before a tap, and with no movie bound a tap only returns.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.inmobi.ads.InMobiNative;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;
import com.obbetia.skyclientcenter.home.bean.MovieModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADModule extends BaseModule{

    private MovieModel movie;
    public PortionImageView adImage;
    private Context context;
    private InMobiNative inMobiAd;

    public ADModule(Context context) {
        this(context, null, 0);
    }

    public ADModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(R.layout.module_ad);
    }


    /*初始化布局*/
    @Override
    public void inflateLayout(int resId) {
        super.inflateLayout(resId);
        adImage = (PortionImageView) findViewById(R.id.module_image);
        adImage.setScale(0.53f);
        // Assigning coverImage lets BaseModule.bindModel load the model's cover URL into this same
        // view.
        coverImage = adImage;
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (movie == null) {
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("landingURL", movie.getMediaUrl());
                // The clicked flag lives on the MovieModel, so the ad click is reported only the
                // first time, while the URL still opens on every tap.
                if(!movie.isInMobiClicked()) {
                    inMobiAd.reportAdClick(params);
                    movie.setInMobiClicked(true);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(movie.getMediaUrl()));
                // NEW_TASK lets startActivity work when the stored context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /*绑定Model值*/
    @Override
    public void bindModel(ModuleModel model) {
        super.bindModel(model);
        setTitle(model.getTitle());
        List<MovieModel> movies = model.getMediaList();
        // Every entry is logged, but each loop pass overwrites movie, so with three items the
        // third is the one a tap opens. A null list leaves the previous movie in place.
        if(movies != null) {
            if (movies.size() > 0) {
                for (int i = 0; i < movies.size(); i++) {
                    MovieModel m = movies.get(i);
                    m.logAll();
                    movie = m;
                }
            } else {
                Log.v("SYW", "单片影视数据为空");
            }
        }
    }
    public void setInMobiAd(InMobiNative inMobiAd) {
        this.inMobiAd = inMobiAd;
    }

}
