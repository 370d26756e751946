/*
 * Shows the live-TV screen: eight tab layouts switch the pages of a channel pager, a title-bar
 * button reloads the visible page, and a "hot program" shortcut jumps to a program on the
 * all-channels page. The refresh click starts a loading animation and disables the button. The
 * adapter is handed refreshListener, and its onRefresh call ends that loading state and fetches
 * the hot program again in GetHotLiveAsyncTask. When a child activity returns a channel as JSON,
 * the channel is pushed to the current device. On newer device versions GetUrlsAsyncTask first
 * fetches alternate URLs; either way a popup banner reports the push and hides itself two seconds
 * later.
 */
package com.obbetia.skyclientcenter.EPG;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.LiveViewpager;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.EpgChannel;
import com.obbetia.webSDK.webservice.resource.EpgProgram;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One click listener serves the title-bar buttons, the eight tabs, the remote view and the
 * hot-program row; onClick dispatches on the view id.
 */
public class LiveActivity extends NewMobileActivity implements View.OnClickListener{

    private LiveViewpager viewPager;
    private LiveViewPagerAdapter viewPagerAdapter;
	private Context context = this;
	private SKYDeviceController deviceController;
	private SKYMediaManager mediaManager;
	/**
	 * Tab layoutN drives pager page N-1, so layoutTab1 is page 0 and layoutTab8 is page 7.
	 * clearTabSelection unselects all eight so that only the clicked tab stays selected.
	 */
	private LinearLayout layoutTab1,layoutTab2,layoutTab3,layoutTab4,layoutTab5,layoutTab6,layoutTab7,layoutTab8;

    /**
     * Shown on the refresh button while a page reload runs. It is started in onClick for
     * titlebar_right and stopped in refreshListener.onRefresh.
     */
    private AnimationDrawable loadingAnimation;

    private View popResultView;
    private TextView popResultText;
    private ImageView popResultImage;
    /**
     * Handed to the pager adapter when it is built. Its onRefresh call is the only path in this
     * class that ends the loading state of the refresh button.
     */
    private RefeshListerner refreshListener;

    /**
     * Created in onCreate on the main thread, so the Handler binds to that thread's looper and its
     * popups are changed on the UI thread.
     */
    private PushHandler pushHandler;

    private ImageView refreshButton;

    private TextView hotProgramText;

    /**
     * First entry of the latest non-empty hot-program result. While it is null, clicks on
     * R.id.left do nothing.
     */
    private EpgProgram hotProgram;

    private LinearLayout leftButton;

    public static int modeDefault=1;
    public static int modeAlternate=2;

    /**
     * Both callbacks are empty, so the binding only keeps MainService created (BIND_AUTO_CREATE)
     * between onCreate and the unbindService call in onDestroy.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContent(R.layout.live_activity);

        deviceController = SKYDeviceController.sharedDevicesController();
        mediaManager = deviceController.getMediaManager();

        // The cast needs R.anim.loading_2 to be an animation-list drawable; any other drawable
        // type throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.loading_2);

        ImageView backButton = (ImageView) getTBLeftItem();
        backButton.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_iconclose));
        backButton.setOnClickListener(this);
        refreshButton = (ImageView) getTBRightItem();
        refreshButton.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_iconrefresh));
        refreshButton.setOnClickListener(this);
        TextView title = (TextView) getTBMiddleText();
        title.setText(R.string.live);

        leftButton = (LinearLayout) findViewById(R.id.left);
        leftButton.setOnClickListener(this);

        ((ImageView) findViewById(R.id.hot)).setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.hot));
        hotProgramText = (TextView) findViewById(R.id.hot_program);

        // Undoes what the titlebar_right click set up: it stops the animation, restores the static
        // refresh icon, makes the button clickable again and shows the hot-program row. It then
        // starts a new hot-program fetch.
        refreshListener = new RefeshListerner() {
            @Override
            public void onRefresh() {
                loadingAnimation.stop();
                refreshButton.setImageDrawable(BitmapGray.createPressedDrawableFromResource(LiveActivity.this, R.drawable.titlebar_iconrefresh));
                refreshButton.setClickable(true);
                leftButton.setVisibility(View.VISIBLE);
                // executeOnExecutor exists from Honeycomb on, and there a plain execute() runs
                // tasks one at a time. A fresh cached pool lets this fetch run without waiting
                // behind other tasks.
                if (UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB) {
                    new GetHotLiveAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
                }
                else{
                    new GetHotLiveAsyncTask().execute();
                }
            }
        };

        pushHandler = new PushHandler();

        // Bound here and unbound in onDestroy, so each binding lasts exactly as long as this
        // activity instance.
        Intent intent = new Intent(this, MainService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // refreshListener must already be assigned when initViewPager runs, because the adapter
        // keeps the reference it gets at construction.
        initTabViews();
        initViewPager();
        initPopupViews();

        findViewById(R.id.remote).setOnClickListener(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted. The chosen channel arrives as a JSON string in the "data"
        // extra and fastjson maps it onto EpgChannel.
        if(resultCode==Activity.RESULT_OK){
            String liveObject = data.getStringExtra("data");
            EpgChannel epgChannel = JSON.parseObject(liveObject,EpgChannel.class);
            // Nothing is pushed and no popup appears if parsing yields null or if no device is
            // currently selected.
            if (epgChannel!=null&&deviceController.getCurrentDevice()!=null){
                // New-version devices get the channel's alternate URL list, which is fetched in
                // the background before the push. Older ones get only the name and the single
                // ch_url, pushed at once.
                if(SRTDEVersion.isNewVersion()){
                    if (UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB) {
                        new GetUrlsAsyncTask(epgChannel).executeOnExecutor(Executors.newCachedThreadPool());
                    }
                    else{
                        new GetUrlsAsyncTask(epgChannel).execute();
                    }
                }
                else {
                    mediaManager.pushLive(epgChannel.ch_name, epgChannel.ch_url);
                    LogSubmitUtil.submitIptv(epgChannel.ch_name,-1);
                }
                // The "has pushed" banner appears right away in both branches, so in the
                // new-version branch it shows before the background push has happened.
                showHasPushed();
            }
        }
    }

    /**
     * Fetches the hot-program list off the UI thread. It yields null when the lookup throws or
     * returns no ResultList, and the list itself otherwise.
     */
    private class GetHotLiveAsyncTask extends AsyncTask<Void,Void,List<EpgProgram>>{
        @Override
        protected List<EpgProgram> doInBackground(Void... params) {
            return loadHotPrograms(params);
        }

        protected List<EpgProgram> loadHotPrograms(Void... params){
            try {
                WebComplexFactory webComplexFactory = WebComplexFactory.getInstance("tvos.skysrt.com");
                Resource<EpgProgram> resource = webComplexFactory.getClassInstance(Resource.class, EpgProgram.class);
                // The query is a JSON object whose only key is hot_program. The remaining
                // arguments ask for up to ten entries from the start.
                ResultList<EpgProgram> resultList = resource.listSources("{\"hot_program\":\"temp\"}", 0, 10, "", new String[]{""});
                if (resultList != null) {
                    return resultList.result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<EpgProgram> programs) {
            showHotProgram(programs);
        }

        /**
         * Runs on the UI thread. A null or empty list leaves both hotProgram and the label
         * unchanged. Otherwise hotProgram is replaced by the first entry, even when that entry is
         * null.
         */
        protected void showHotProgram(List<EpgProgram> programs){
            super.onPostExecute(programs);
            if (programs!=null&&!programs.isEmpty()){
                hotProgram= programs.get(0);
                if (hotProgram!=null&&hotProgram.pg_name!=null){
                    hotProgramText.setText(hotProgram.pg_name);
                }
            }
        }
    }

    /**
     * Holds the channel returned by the picker and looks up the full channel record by its ch_id
     * to get the ch_urls JSON array for the push.
     */
    private class GetUrlsAsyncTask extends AsyncTask<Void,Void,EpgChannel>{
        private EpgChannel epgChannel;

        @Override
        protected EpgChannel doInBackground(Void... params) {
            return loadChannelUrls(params);
        }

        public GetUrlsAsyncTask(EpgChannel channel){
            epgChannel =channel;
        }

        /**
         * Returns null when the factory lookup or showSource throws. The push then falls back to
         * the single URL.
         */
        protected EpgChannel loadChannelUrls(Void... params){
            WebComplexFactory complexFactory = WebComplexFactory.getInstance(EntryPointEnum.tvos);
            EpgChannel channel = null;
            try {
                Resource<EpgChannel> channelResource = complexFactory.getClassInstance(Resource.class,EpgChannel.class);
                channel = channelResource.showSource(epgChannel.ch_id, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return channel;
        }

        @Override
        protected void onPostExecute(EpgChannel channel) {
            pushChannelUrls(channel);
        }

        /**
         * The pushed name and main URL always come from the picker's channel (epgChannel); the
         * fetched record only supplies ch_urls. Example: ch_urls holding two objects, one plain
         * URL and one ending in the need-parse marker, gives a one-element urls list.
         */
        protected void pushChannelUrls(EpgChannel channel){
            // Only the exact text "[]" counts as empty here. An array written with spaces still
            // goes through parsing and yields an empty list.
            if (channel!=null&&channel.ch_urls!=null&&!channel.ch_urls.equals("[]")){
                String url = epgChannel.ch_url;
                List<String> urls = new ArrayList<String>();

                try {
                    JSONArray array = new JSONArray(channel.ch_urls);
                    for (int i=0;i<array.length();i++){
                        String subUrl = array.getJSONObject(i).getString("ch_url");
                        // URLs that still need parsing are not passed on
                        if (subUrl.endsWith("?skyworthneedparse")){
                            subUrl.substring(0,subUrl.indexOf("?skyworthneedparse"));
                        }
                        else {
                            urls.add(subUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                mediaManager.pushLive("", epgChannel.ch_name, epgChannel.ch_url, urls);
            }
            else {
                // Reached when the lookup failed or the record has no alternates. The push then
                // carries a null list.
                mediaManager.pushLive("", epgChannel.ch_name, epgChannel.ch_url, null);
            }
            // The IPTV log entry is sent on both paths, always with -1 as the second argument.
            LogSubmitUtil.submitIptv(epgChannel.ch_name,-1);
            super.onPostExecute(channel);
        }
    }



    /**
     * Message 100 shows the failure banner and 101 the success banner; any other what value is
     * ignored.
     */
    private class PushHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    showPushFailure();
                    break;
                case 101:
                    showPushSuccess();
                    break;
            }
        }
    }
    /**
     * The callback the adapter receives; LiveActivity's own implementation is built in onCreate.
     */
    public interface  RefeshListerner{
        void onRefresh();
    }

    private void initPopupViews() {
        popResultView = findViewById(R.id.popResultView);
        popResultText = (TextView) findViewById(R.id.popuResultText);
        popResultImage = (ImageView) findViewById(R.id.popuResultImage);
    }

    private void initTabViews() {
        layoutTab1 = (LinearLayout) findViewById(R.id.layout1);
        layoutTab1.setOnClickListener(this);
        layoutTab2 = (LinearLayout) findViewById(R.id.layout2);
        layoutTab2.setOnClickListener(this);
        layoutTab3 = (LinearLayout) findViewById(R.id.layout3);
        layoutTab3.setOnClickListener(this);
        layoutTab4 = (LinearLayout) findViewById(R.id.layout4);
        layoutTab4.setOnClickListener(this);
        layoutTab5 = (LinearLayout) findViewById(R.id.layout5);
        layoutTab5.setOnClickListener(this);
        layoutTab6 = (LinearLayout) findViewById(R.id.layout6);
        layoutTab6.setOnClickListener(this);
        layoutTab7 = (LinearLayout) findViewById(R.id.layout7);
        layoutTab7.setOnClickListener(this);
        layoutTab8 = (LinearLayout) findViewById(R.id.layout8);
        layoutTab8.setOnClickListener(this);

        // Tab 1 starts selected, to match page 0, which the pager shows first.
        layoutTab1.setSelected(true);
    }

    private void initViewPager() {
        viewPager = (LiveViewpager) findViewById(R.id.content);
        // The adapter builds its pages lazily, and each list it creates receives this
        // refreshListener.
        viewPagerAdapter = new LiveViewPagerAdapter(this,refreshListener);
        viewPager.setPagerAdapter(viewPagerAdapter);
    }

	@Override
    public void onDestroy() {
        // Asks the adapter to reload the collect list before unbinding. The adapter skips this if
        // that list was never set.
        viewPagerAdapter.refreshCollectList();
        unbindService(serviceConnection);

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each tab case unselects every tab, moves the pager to the tab's page and marks only that
		// tab selected.
		switch (v.getId()) {
        case R.id.titlebar_left:
            onBackPressed();
            break;
		case R.id.layout1:
            clearTabSelection();
            viewPager.setCurrentItem(0);
            layoutTab1.setSelected(true);
			break;
        // Only the visible page is reloaded. The button stays disabled with the animation running
        // until refreshListener.onRefresh restores it, so a second reload cannot start in between.
        case R.id.titlebar_right:
            if (viewPagerAdapter!=null) {
                viewPagerAdapter.refreshTabList(viewPager.getCurrentItem());
                refreshButton.setImageDrawable(loadingAnimation);
                loadingAnimation.start();
                refreshButton.setClickable(false);
            }
            break;
        case R.id.layout2:
            clearTabSelection();
            viewPager.setCurrentItem(1);
            layoutTab2.setSelected(true);
            break;
        case R.id.layout3:
            clearTabSelection();
            viewPager.setCurrentItem(2);
            layoutTab3.setSelected(true);
            break;
        case R.id.layout4:
            clearTabSelection();
            viewPager.setCurrentItem(3);
            layoutTab4.setSelected(true);
            break;
        case R.id.layout5:
            clearTabSelection();
            viewPager.setCurrentItem(4);
            layoutTab5.setSelected(true);
            break;
        case R.id.layout6:
            clearTabSelection();
            viewPager.setCurrentItem(5);
            layoutTab6.setSelected(true);
            break;
        case R.id.layout7:
            clearTabSelection();
            viewPager.setCurrentItem(6);
            layoutTab7.setSelected(true);
            break;
        case R.id.layout8:
            clearTabSelection();
            viewPager.setCurrentItem(7);
            layoutTab8.setSelected(true);
            break;
        case R.id.remote:
            MonitorUtil.openMonitor(this);
            ClickAgent.clickRemote(this, ClickEnum.ClickRemote.live);
            break;
        // Does nothing until a hot program has loaded. After that it selects tab 1, shows page 0
        // and asks the all-channels list to scroll to that program.
        case R.id.left:
            if (viewPagerAdapter!=null&&hotProgram!=null){
                clearTabSelection();
                viewPager.setCurrentItem(0);
                layoutTab1.setSelected(true);
                viewPagerAdapter.setAllListProgram(hotProgram);
            }
            break;
		default:
			break;
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the activity slides out with the left-in/right-out
        // pair instead of the default transition.
        overridePendingTransition(R.anim.activty_left_in,R.anim.activity_right_out);
    }

    private void clearTabSelection() {
        layoutTab1.setSelected(false);
        layoutTab2.setSelected(false);
        layoutTab3.setSelected(false);
        layoutTab4.setSelected(false);
        layoutTab5.setSelected(false);
        layoutTab6.setSelected(false);
        layoutTab7.setSelected(false);
        layoutTab8.setSelected(false);
    }

    /**
     * A pending failure message (100) is removed first, so a queued failure banner cannot replace
     * this success banner.
     */
    private void showPushSuccess() {
        if (pushHandler.hasMessages(100)) {
            pushHandler.removeMessages(100);
        }

        popResultView.setVisibility(View.VISIBLE);
        popResultView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.from_top_in));
        popResultView.setBackgroundResource(R.drawable.push_success_bg);
        popResultText.setTextColor(Color.parseColor("#173900"));
        popResultImage.setImageResource(R.drawable.icon_success);
        popResultText.setText(getResources().getString(R.string.push_success));
        hidePopupDelayed();
    }

    /**
     * Two seconds later the banner slides out if it is still visible, and it is set to GONE when
     * the out-animation ends. Each show schedules its own hide, so after two shows within two
     * seconds the second banner is hidden two seconds after the first show.
     */
    private void hidePopupDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popResultView.getVisibility()==View.VISIBLE){
                    final Animation animation = AnimationUtils.loadAnimation(LiveActivity.this, R.anim.from_top_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            popResultView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    popResultView.startAnimation(animation);
                }
            }
        }, 2000);
    }

    /**
     * Uses the fail background, the fail icon and a darker text colour. Unlike showPushSuccess, it
     * does not clear any pending messages.
     */
    private void showPushFailure() {
        popResultView.setVisibility(View.VISIBLE);
        popResultView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.from_top_in));
        popResultView.setBackgroundResource(R.drawable.push_fail_bg);
        popResultText.setText(getResources().getString(R.string.push_fail));
        popResultText.setTextColor(Color.parseColor("#473000"));
        popResultImage.setImageResource(R.drawable.icon_fail);
        hidePopupDelayed();
    }

    /**
     * Uses the same success styling as showPushSuccess but shows the has_push text, and it does
     * not touch pending handler messages.
     */
    public void showHasPushed() {
        popResultView.setVisibility(View.VISIBLE);
        popResultView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_top_in));
        popResultView.setBackgroundResource(R.drawable.push_success_bg);
        popResultText.setTextColor(Color.parseColor("#173900"));
        popResultImage.setImageResource(R.drawable.icon_success);
        popResultText.setText(getResources().getString(R.string.has_push));
        hidePopupDelayed();
    }
}
