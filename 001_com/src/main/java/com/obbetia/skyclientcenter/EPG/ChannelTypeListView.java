/*
 * Loads one page of EPG programs of a given channel type on a background task and shows them in a
 * CollectListView inside the supplied parent view. The constructor starts the first load and
 * reload starts another. Each task runs queryPrograms off the UI thread, then showPrograms on it,
 * which either builds a new ChanelTypeAdapter or swaps the loading image for a prompt. The adapter
 * turns each EpgProgram into an EpgChannel for a CollectView row and relays a row's right-panel
 * event back to the list, which records that row as the active one.
 */
package com.obbetia.skyclientcenter.EPG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.EpgChannel;
import com.obbetia.webSDK.webservice.resource.EpgProgram;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class ChannelTypeListView {

	private Context context;
	private LiveActivity.RefeshListerner refreshListener;
	private String channelType;

	private AnimationDrawable	loadingAnim;
	private CollectListView listView;
	private LinearLayout loadingView;
	private ChanelTypeAdapter adapter;
	private ImageView loadingImage;
	private List<EpgProgram> programs = new ArrayList<EpgProgram>();

	/**
	 * The parent's layout must hold the loading, load_image and list views. The first load starts
	 * here in modeAlternate, so it neither calls the refresh listener nor shows the failure toast.
	 */
	public ChannelTypeListView(Context context, View parent, String channelType, LiveActivity.RefeshListerner refreshListener) {
		super();
		this.context = context;
		this.refreshListener = refreshListener;
		this.channelType = channelType;
		loadingView = (LinearLayout) parent.findViewById(R.id.loading);
		loadingImage = (ImageView) parent.findViewById(R.id.load_image);
		listView = (CollectListView) parent.findViewById(R.id.list);

		// From Honeycomb on, execute runs tasks one after another on a shared serial executor, so
		// a fresh cached pool lets this load run without waiting behind other tasks.
		if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			ChanelAsyncTask asyncTask = new ChanelAsyncTask(this.channelType, 0, 20, LiveActivity.modeAlternate);
			asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
		} else {
			ChanelAsyncTask asyncTask = new ChanelAsyncTask(this.channelType, 0, 20, LiveActivity.modeAlternate);
			asyncTask.execute(new Void[0]);
		}
	}
	
	/**
	 * Fetches the same first page of 20 again, but in modeDefault, which makes showPrograms call
	 * the refresh listener and show a toast when nothing comes back.
	 */
	public void reload(){
		if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			ChanelAsyncTask asyncTask = new ChanelAsyncTask(this.channelType, 0, 20, LiveActivity.modeDefault);
			asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
		} else {
			ChanelAsyncTask asyncTask = new ChanelAsyncTask(this.channelType, 0, 20, LiveActivity.modeDefault);
			asyncTask.execute(new Void[0]);
		}
	}

	/**
	 * Raw AsyncTask: params and result are plain Object, so the overrides cast them to Void[] and
	 * List<EpgProgram>.
	 */
	private class ChanelAsyncTask extends AsyncTask {

		private String channelType;
		private int refreshFlag;
		private int offset;
		private int pageSize;

		@Override
		protected Object doInBackground(Object[] params) {
			return queryPrograms((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showPrograms((List<EpgProgram>) result);
		}

		@Override
		protected void onPreExecute() {

			loadingImage.setVisibility(View.VISIBLE);
			loadingAnim = (AnimationDrawable) context.getResources().getDrawable(R.anim.loading);
			loadingImage.setImageDrawable(loadingAnim);
			loadingAnim.start();
			super.onPreExecute();
		}

		public ChanelAsyncTask(String channelType, int offset, int pageSize, int refreshFlag) {
			this.channelType = channelType;
			this.refreshFlag = refreshFlag;
			this.offset = offset;
			this.pageSize = pageSize;
		}

		/**
		 * Runs on the worker thread and returns null when the service gives no list or throws;
		 * showPrograms treats null like an empty page.
		 */
		protected List<EpgProgram> queryPrograms(Void... params) {
			try {

				WebComplexFactory complexFactory = WebComplexFactory.getInstance(EntryPointEnum.tvos);
				Resource operator = complexFactory.getClassInstance(Resource.class, EpgProgram.class);
				ResultList program_list;
				// The filter is JSON built by concatenation, with empty begin and end times; type
				// news gives {"type":"news","begintime":"","endtime":""}.
				program_list = operator.listSources("{\"type\":\"" + this.channelType + "\",\"begintime\":\"\",\"endtime\":\"\"}", this.offset, this.pageSize, "",
						new String[] { "" });
				if (program_list != null) {
					return program_list.result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showPrograms(List<EpgProgram> programs) {

			// The listener is called whether or not programs came back.
			if (this.refreshFlag == LiveActivity.modeDefault) {
				refreshListener.onRefresh();
			}

			// A non-empty page hides the loading view and installs a new adapter, replacing any
			// earlier one.
			if (programs != null && programs.size() > 0) {
				loadingView.setVisibility(View.GONE);
				adapter = new ChanelTypeAdapter(context, programs);
				// When a row opens its right panel, the list records that row so a later touch
				// outside the panel can close it.
				adapter.setOnShowRightListener(new CollectView.OnShowRightListerner() {
					@Override
					public void onRightShow(CollectView view) {
						listView.setActiveView(view);
					}
				});
				listView.setAdapter(adapter);
			} else {
				// On a null or empty result the animation image is replaced by a prompt drawable,
				// and the loading view stays visible.
				loadingImage.setImageResource(R.drawable.prompt_program);
				if (this.refreshFlag == LiveActivity.modeDefault)
					Toast.makeText(context, "刷新失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	private class ChanelTypeAdapter extends BaseAdapter {

		private Context context;
		private List<EpgProgram> programs;
		private CollectView.OnShowRightListerner rightListener;
		/**
		 * Attached once to each row when it is inflated; it reads rightListener at call time, so
		 * recycled rows reach whichever listener was set last.
		 */
		private CollectView.OnShowRightListerner forwardListener = new CollectView.OnShowRightListerner() {

			@Override
			public void onRightShow(CollectView view) {
				if(rightListener != null)
					rightListener.onRightShow(view);
			}

		};

		public ChanelTypeAdapter(Context context, List<EpgProgram> programs) {
			super();
			this.programs = programs;
			this.context = context;
		}

		@Override
		public int getCount() {
			return programs.size();
		}

		@Override
		public Object getItem(int position) {
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reused rows carry their holder in the view tag, so the CollectView is looked up only
			// when a row is first inflated.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
				holder.collectView = (CollectView) convertView.findViewById(R.id.chanel_view);
				holder.collectView.setOnShowRightListener(forwardListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			EpgProgram program = programs.get(position);
			// CollectView binds an EpgChannel, so the program's channel fields, name and start
			// time are copied into a new one on every bind.
			EpgChannel channel = new EpgChannel();
			channel.ch_id = program.ch_id;
			channel.ch_img = program.ch_img;
			channel.ch_name = program.ch_name;
			channel.pg_name = program.pg_name;
			channel.start_time = program.start_time;
			channel.ch_url = program.ch_url;
		
			holder.collectView.bindChannel(channel,position);
			return convertView;
		}

		class ViewHolder {
			CollectView collectView;
		}
		
		public void setOnShowRightListener(CollectView.OnShowRightListerner rightListerner){
			this.rightListener = rightListerner;
		}

	}

}
