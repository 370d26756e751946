/*
 * Home-page module with one cover image and a title; tapping the module opens the bound movie's
 * URL and title in WebActivity. bindModel sizes the cover from the screen width and the module's
 * cover dimensions. It then sets coverImage and calls super.bindModel, and finally keeps a movie
 * from the media list for the click handler.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;
import com.obbetia.skyclientcenter.home.bean.MovieModel;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.List;

public class SingleModule extends BaseModule {
	private Context context;
	private MovieModel movie;
	public ImageView moduleImage;

	public SingleModule(Context context) {
		this(context, null, 0);
	}

	public SingleModule(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		inflateLayout(R.layout.module_single);
	}

	/**
	 * @description: 加载布局
	 *               <p>
	 *               初始化相关的view
	 */
	@Override
	public void inflateLayout(int id) {
		super.inflateLayout(id);

		moduleImage = (ImageView) findViewById(R.id.module_image);
		findViewById(R.id.single_LLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps do nothing until a bindModel call has found at least one movie.
						if (movie != null) {
							Log.v("SYW", movie.getMediaTitle()
									+ movie.getMediaUrl());
							Intent intent = new Intent(context,
									WebActivity.class);
							intent.putExtra("rsName", movie.getMediaTitle());
							intent.putExtra("url", movie.getMediaUrl());
							context.startActivity(intent);
							ClickAgent.onHomeModuleClick("点击单片");
						}
					}
				});
	}

	/**
	 * @description: 绑定模块数据
	 *               <p>
	 * @param module
	 *            对应的模块数据， void
	 */

	@Override
	public void bindModel(ModuleModel module) {

		int  screenWidth =  CommonUtil.getScreenWidth(context);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moduleImage.getLayoutParams();
		params.width = screenWidth;
		// Covers wider than the screen are scaled to the screen width and cropped: 1440x720 on a
		// 1080 px screen gives 720 / 1440 * 1080 = 540 px tall with no top margin. Narrower covers
		// keep their own height, get a 25 dp top margin and are centered inside.
		if (module.getCoverImgWidth() > screenWidth) {

			int height = (int) (((float) module.getCoverImgHeight() / module
					.getCoverImgWidth()) * screenWidth);
			params.height = height;
			params.topMargin = 0;
			moduleImage.setLayoutParams(params);
			moduleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			params.height = module.getCoverImgHeight();
			params.topMargin = dp2px(context, 25.0f);
			moduleImage.setLayoutParams(params);
			moduleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		// coverImage is assigned before super.bindModel runs.
		coverImage = moduleImage;
		super.bindModel(module);
		setTitle(module.getTitle());
		List<MovieModel> medias = module.getMediaList();
		if (medias != null) {

			if (medias.size() > 0) {

				// Each entry is logged, and movie ends up as the last entry. An empty or null list
				// leaves movie as it was from the previous bind.
				for (int i = 0; i < medias.size(); i++) {
					MovieModel movieModel = medias.get(i);
					movieModel.logAll();
					movie = movieModel;
				}
			} else {
				Log.v("SYW", "单片影视数据为空");

			}

		}

	}

	/**
	 * Converts dp to pixels, rounding to the nearest whole pixel: 25 dp at density 3.0 gives (int)
	 * 75.5 = 75 px.
	 */
	public static int dp2px(Context context, float dp) {

		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
