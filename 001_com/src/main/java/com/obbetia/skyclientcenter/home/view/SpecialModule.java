/*
 * Home-page module for a themed list: a cover whose height is 0.53 of its width and a title
 * wrapped in corner brackets. Tapping it opens a FilmlistDetailFragment in R.id.fragmentContent of
 * the hosting Activity, passing the module's id as the modelId argument.
 */
package com.obbetia.skyclientcenter.home.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.FilmlistDetailFragment;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

public class SpecialModule extends BaseModule {

	private Context context;
	private ModuleModel module;
	public PortionImageView moduleImage;
	public SpecialModule(Context context) {
		this(context, null, 0);
	}

	public SpecialModule(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		inflateLayout(R.layout.module_special);
	}

	/**
	 * @description: 加载布局 <p>
	 *               初始化相关的view
	 */
	@Override
	public void inflateLayout(int id) {
		super.inflateLayout(id);		
		moduleImage  = (PortionImageView) findViewById(R.id.module_image);
		// A cover 1000 px wide is measured 530 px tall.
		moduleImage.setScale(0.53f);
		coverImage = moduleImage;
		findViewById(R.id.special_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						FilmlistDetailFragment fragment = new FilmlistDetailFragment();
						Bundle bundle = new Bundle();
						// module is set only in bindModel, so a tap has to follow bindModel. The
						// id is turned into a string by concatenation.
						bundle.putString("modelId", module.getYingdan_id() + "");
						fragment.setArguments(bundle);
						// The context is cast to Activity here, so this view has to live in an
						// Activity context.
						fragment.enter(
								((Activity) context).getFragmentManager(),
								R.id.fragmentContent);
						ClickAgent.onHomeModuleClick("点击专题");
					}
				});
	}

	/**
	 * @description: 绑定模块数据 <p>
	 * @param module
	 *            对应的模块数据， void
	 */

	@Override
	public void bindModel(ModuleModel module) {
		super.bindModel(module);
		this.module = module;
		// A title "Top" is shown as "「 Top 」".
		setTitle("「 " + module.getTitle() + " 」");

	}
}
