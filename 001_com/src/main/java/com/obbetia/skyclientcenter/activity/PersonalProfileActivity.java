/*
 * Shows a profile header (name, address, edit link, thumbnail) and three entry rows for
 * collection, history and settings, all routed through one click handler. onCreate finds the views
 * and hands the four header views to PersonProfileUtil to fill. The edit link opens a screen for
 * result with request code 1, and so do the name and thumbnail when no user is logged in.
 * onActivityResult then rebinds the header so it shows whatever that screen changed. The three
 * rows open their screens with a slide transition and report the click to ClickAgent.
 */
package com.obbetia.skyclientcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.utils.PersonProfileUtil;
import com.obbetia.skyclientcenter.collect.CollectActivity;
import com.obbetia.skyclientcenter.history.HistoryActivity;
import com.obbetia.skyclientcenter.settings.mobile.Setting;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserCenter;
import com.obbetia.skyclientcenter.userCenter.UserLogin;

public class PersonalProfileActivity extends DaActivity implements View.OnClickListener {
    private TextView editView, nameView, addressView;
    private ImageView thumbView;
    private View collectionView = null;
    private View historyView = null;
    private View settingView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_profile);
        // initViews must run first, because bindViews receives the fields it assigns and they
        // would otherwise still be null.
        initViews();
        PersonProfileUtil.getInstance(this).bindViews(nameView, addressView, editView, thumbView);
    }

    private void initViews() {
        editView = (TextView) findViewById(R.id.person_profile_edit);
        nameView = (TextView) findViewById(R.id.person_profile_name);
        addressView = (TextView) findViewById(R.id.person_profile_address);
        thumbView = (ImageView) findViewById(R.id.person_profile_thumb);
        // The header views and the rows below all share this activity as listener, and onClick
        // tells them apart by view id.
        editView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        thumbView.setOnClickListener(this);

        collectionView = findViewById(R.id.person_profile_collection);
        historyView = findViewById(R.id.person_profile_history);
        settingView = findViewById(R.id.person_profile_setting);
        collectionView.setOnClickListener(this);
        historyView.setOnClickListener(this);
        settingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("PersonalProfileActivity", "click\t id = " + v.getId());
        switch (v.getId()) {
            case R.id.person_profile_edit: {
                Intent intent = new Intent(this, UserCenter.class);
                // The login screen uses the same request code 1, so onActivityResult handles a
                // return from either screen the same way.
                startActivityForResult(intent, 1);
            }
                break;
            // Thumbnail and name share one branch. When a user is already logged in, tapping them
            // does nothing; otherwise they open the login screen sliding up from the bottom.
            case R.id.person_profile_thumb:
            case R.id.person_profile_name: {
                if (!SkyUserDomain.getInstance(this.getApplicationContext()).getIsLogin()) {
                    Intent it = new Intent(this, UserLogin.class);
                    startActivityForResult(it, 1);
                    this.overridePendingTransition(R.anim.from_bottom_in, R.anim.activity_fade_out);
                }
            }
                break;
            // Each of the three rows follows the same pattern: start the screen, slide it in from
            // the right, then record the click through ClickAgent.
            case R.id.person_profile_collection: {
                Intent intent = new Intent(this, CollectActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                ClickAgent.clickSideCollect(this);
            }
                break;
            case R.id.person_profile_history: {
                Intent intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                ClickAgent.clickSideHistory(this);
            }
                break;
            case R.id.person_profile_setting: {
                Intent intent = new Intent(this, Setting.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out_half);
                ClickAgent.clickSideSet(this);
            }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PersonalProfileActivity", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinding runs when the request code is 1 or the result is RESULT_OK, so returning from
        // the edit or login screen refreshes the header whatever result code it returns.
        if (requestCode == 1 || resultCode == RESULT_OK) {
            PersonProfileUtil.getInstance(this).bindViews(nameView, addressView, editView, thumbView);
        }
    }
}
