/*
 * Shows a promotion screen with one tappable area and one skip button. Tapping the area asks
 * PushUtil to push a fixed video address, labeled with a source name from CommonUtil. The screen
 * moves to HomeActivity with a fade transition only when that call returns true. The skip button
 * and the back key go straight to HomeActivity.
 */
package com.obbetia.skyclientcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.util.PushUtil;

public class NewDeleverActivity extends Activity implements View.OnClickListener{
    RelativeLayout deliverLayout ;
    ImageView skipImage ;
    /**
     * Used both to derive the source label and as the address passed to pushOnline.
     */
    public final String deliverUrl = "http://www.iqiyi.com/w_19rti6a5s1.html"  ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_delever);
        initViews();
    }
    private void initViews(){
        deliverLayout = (RelativeLayout) this.findViewById(R.id.delever);
        skipImage = (ImageView) this.findViewById(R.id.iv_skip);
        deliverLayout.setOnClickListener(this);
        skipImage.setOnClickListener(this);
        ViewUtil.addAlphaEffect( deliverLayout);
        ViewUtil.addAlphaEffect(skipImage);
    }
    @Override
    public void onClick(View v) {
        Intent startintent ;
        switch (v.getId()) {
            case R.id.delever:
                String source = CommonUtil.getSourceName(this, deliverUrl);
                // When pushOnline returns false the screen stays open and nothing else happens, so
                // the user can retry or skip.
                if (PushUtil.getInstance(this).pushOnline("", "", -1L, deliverUrl, source, "", "")) {
                    startintent = new Intent(this, HomeActivity.class);
                    startintent.setAction(Intent.ACTION_MAIN);
                    startActivity(startintent);
                    overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
                    finish();
                }
                break;
            case R.id.iv_skip:
                startintent = new Intent(this, HomeActivity.class);
                startintent.setAction(Intent.ACTION_MAIN);
                startActivity(startintent);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for zero repeats makes a held back key act only once. Returning true consumes
        // the event, so the default back handling does not also run.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
            finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
