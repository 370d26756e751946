/*
 * Hosts the user-center account-change flow: it reads the "type" extra from the launching Intent,
 * starts a RebindingFragment in R.id.frame_container with it, and routes the title-bar back arrow
 * to normal back handling. Its fragments never touch the title or the spinner directly; they post
 * UserCenterTitleChangeEvent and UserCenterLoadingChangeEvent, which this activity handles on the
 * main thread while it is registered with EventBus between onResume and onStop.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileFragmentActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.userCenter.event.UserCenterLoadingChangeEvent;
import com.obbetia.skyclientcenter.userCenter.event.UserCenterTitleChangeEvent;
import com.obbetia.skyclientcenter.util.DebugLog;

import de.greenrobot.event.EventBus;

public class UserChangeActivity extends NewMobileFragmentActivity implements View.OnClickListener {

    private ImageView loadingView;
    private AnimationDrawable loadingAnimaion;
    private ImageView leftArrow;
    private TextView title;
    private String type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.user_change_layout);

        loadingView = (ImageView) findViewById(R.id.loading);
        // The layout's drawable must be an AnimationDrawable; it stays stopped and the view stays
        // gone until a loading event arrives.
        loadingAnimaion = (AnimationDrawable) loadingView.getDrawable();
        loadingAnimaion.stop();
        loadingView.setVisibility(View.GONE);


        Intent intent = getIntent();
        if(intent == null){

            DebugLog.log(" intent is necessary!");
            finish();
        }
        // The type extra is forwarded unchanged as the "type" argument of the first fragment.
        type = intent.getStringExtra("type");
        title = (TextView) getTBMiddleText();
        leftArrow = (ImageView) getTBLeftItem();
        leftArrow.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Fragment viewPasswordFragment = new RebindingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        viewPasswordFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // This first replacement is not added to the back stack, so pressing back on it finishes
        // the activity, while later replacements made through replaceFragment are popped one at a
        // time.
        transaction.replace(R.id.frame_container,viewPasswordFragment);
        transaction.commit();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume(){
        super.onResume();
        // onResume can run many times, and greenrobot EventBus throws when an already registered
        // subscriber registers again, so the check is required.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * An empty or null title is ignored, which leaves the previous text in place.
     */
    public void onEventMainThread(UserCenterTitleChangeEvent event){
        String s = event.getTitle();
        if(!TextUtils.isEmpty(s)) {

            title.setText(s);
        }
    }

    public void onEventMainThread(UserCenterLoadingChangeEvent event){
        boolean isLoading = event.isShow();
        if(isLoading) {

            loadingAnimaion.start();
            loadingView.setVisibility(View.VISIBLE);
        }else{
            // Hiding uses INVISIBLE, so after the first load the view keeps its layout space
            // instead of collapsing as it did when GONE.
            loadingView.setVisibility(View.INVISIBLE);
            loadingAnimaion.stop();
        }
    }

}
