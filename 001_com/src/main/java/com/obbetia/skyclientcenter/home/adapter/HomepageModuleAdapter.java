/*
 * Supplies a home page list with module rows of five kinds, chosen from each ModuleModel's type
 * string. getItemViewType maps "list", "single", "group", "upload" and "ad" to 0–4, and getView
 * dispatches on that number to one create method per kind. Each create method reuses the convert
 * view, binds the module into it, and builds a fresh view of the right class if the cast or
 * binding throws. The ad path also binds or unbinds the shared nativeAd on the row view.
 */
package com.obbetia.skyclientcenter.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.inmobi.ads.InMobiNative;
import com.obbetia.skyclientcenter.home.bean.ModuleModel;
import com.obbetia.skyclientcenter.home.view.ADModule;
import com.obbetia.skyclientcenter.home.view.CollectionModule;
import com.obbetia.skyclientcenter.home.view.SingleModule;
import com.obbetia.skyclientcenter.home.view.SpecialModule;
import com.obbetia.skyclientcenter.home.view.UserUploadModule;

import java.util.ArrayList;
import java.util.List;

public class HomepageModuleAdapter extends BaseAdapter {
	
	/**
	 * The initial empty list is replaced by the constructor's argument, which may be null.
	 */
	private List<ModuleModel> modules=new ArrayList<ModuleModel>();

	private Context context;
	
	/**
	 * The list is kept by reference, not copied, so the caller's later edits show up once the list
	 * view refreshes.
	 */
	public HomepageModuleAdapter(Context context ,List<ModuleModel> modules) {
		this.context=context;
		this.modules=modules;
	}
	

	public ModuleModel getModule(int position)
	{
		return this.modules.get(position);
	}
	@Override
	public Object getItem(int position) {
		return getModule(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never calls the position-based methods,
		// which do not check for null.
		return modules==null?0:modules.size();
	}
	@Override
	public int getViewTypeCount() {
		// Must exceed the largest value getItemViewType returns (4), because ListView indexes its
		// recycle pools by type in the range [0, getViewTypeCount).
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		String type = modules.get(position).getType();
		// An unknown or null type falls back to 1 and renders as a single module; equals on the
		// literal never throws on null.
		int result = 1;
		if("single".equals(type)){
			result = 1;
		}else if("list".equals(type)){
			result = 0;
		}else if("group".equals(type)){
			result = 2;
		}else if("upload".equals(type)){
			result=3;
		}else if("ad".equals(type)){
			result=4;
		}
		return result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ModuleModel module = getModule(position);
		// A null module returns the convert view unchanged.
		if(module !=null){
			switch(this.getItemViewType(position)){
				case 0:
					view = createSpecialView(position, convertView, parent);
					break;
				case 1:
					view = createSingleView(position, convertView, parent);
					break;
				case 2:
					view = createCollectionView(position, convertView, parent);
					break;
				case 3:
					view = createUploadView(position, convertView, parent);
					break;	
				case 4:
					view = createAdView(position, convertView, parent);
					break;	
			}
		}
		
		return view;
	}

	private View createAdView(int position, View convertView, ViewGroup parent) {
		ModuleModel module = getModule(position);
		View view=convertView;
		if(view==null)
		{
			view=new ADModule(context);
			
		}
		
		// Catches a ClassCastException from a mismatched recycled view as well as any failure in
		// binding. The retry on a fresh ADModule is not guarded, so a second failure propagates.
		try {
			ADModule adModule=(ADModule)view;
			adModule.bindModel(module);
			adModule.setInMobiAd(nativeAd);
			
		}catch (Exception e) {
			e.printStackTrace();
			view=new ADModule(context);
			ADModule adModule=(ADModule)view;
			adModule.bindModel(module);
			adModule.setInMobiAd(nativeAd);
		}
		
		// With no ad, the view is unbound so a recycled row does not keep an earlier ad binding.
		if(nativeAd !=null)
		{
			InMobiNative.bind(view, nativeAd);
		}else {//解除广告
		
			InMobiNative.unbind(view);
		}
		return view;
	}
	/**
	 * Read for every ad row, so all ad rows share this one native ad.
	 */
	private InMobiNative nativeAd;

	private View createUploadView(int position,View convertView,ViewGroup parent)
	{
		ModuleModel module = getModule(position);
		View view=convertView;
		if(view==null)
		{
			view=new UserUploadModule(context);
			
			
		}
		
		try {
			UserUploadModule uploadModule=(UserUploadModule)view;
			// This module's bind also takes the context, unlike the bindModel calls of the other
			// kinds.
			uploadModule.bind(context, module);

		}catch (Exception e) {
			e.printStackTrace();
			view=new UserUploadModule(context);
			UserUploadModule uploadModule=(UserUploadModule)view;
			uploadModule.bind(context, module);
		}
		return view;
	}
	private View createCollectionView(int position, View convertView, ViewGroup parent) {

		ModuleModel module = getModule(position);
		View view=convertView;
		if(view==null)
		{
			view=new CollectionModule(context);
		}
		
		// bindModel runs before setMovies, and both calls are repeated on a fresh view if either
		// throws.
		try {
			CollectionModule collectionModule=(CollectionModule)view;
			collectionModule.bindModel(module);
			collectionModule.setMovies(module.getMediaList());

		}catch (Exception e) {
			view=new CollectionModule(context);
			CollectionModule collectionModule=(CollectionModule)view;
			collectionModule.bindModel(module);
			collectionModule.setMovies(module.getMediaList());
			e.printStackTrace();
		}
		return view;
	}

	private View createSingleView(int position, View convertView, ViewGroup parent) {
		ModuleModel module = getModule(position);
		View view=convertView;
		if(view==null)
		{
			view=new SingleModule(context);
		}
		
		try {
			SingleModule singleModule=(SingleModule)view;
			singleModule.bindModel(module);
		}catch (Exception e) {
			e.printStackTrace();
			view=new SingleModule(context);
			SingleModule singleModule=(SingleModule)view;
			singleModule.bindModel(module);
		}
		
		return view;
	}

	private View createSpecialView(int position, View convertView, ViewGroup parent) {
		ModuleModel module = getModule(position);
		View view=convertView;
		if(view==null)
		{
			view=new SpecialModule(context);
		}
		// As in the other create methods, a failed cast or bind is retried once on a new
		// SpecialModule.
		try {
			SpecialModule specialModule=(SpecialModule)view;
			specialModule.bindModel(module);
		}catch (Exception e) {
			view=new SpecialModule(context);
			SpecialModule specialModule=(SpecialModule)view;
			specialModule.bindModel(module);
		}
		
		return view;
	}

}
