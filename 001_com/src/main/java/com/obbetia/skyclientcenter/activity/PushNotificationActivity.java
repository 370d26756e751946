/*
 * Settings screen for push notifications: one master switch that turns the JPush service on or off
 * on this device, and four category switches (system, reply, attention, like) whose state is kept
 * on the server. The switches first show the values cached in preferences. loadPushSettings then
 * asks the server for the current state, and the PUSH_SWITCH reply is written into both the
 * switches and the preferences. Toggling a category sends PUSH_SET tagged with the category name,
 * and only a successful reply stores the new state in preferences under the key for that tag. The
 * master switch is stored in preferences alone and hides the category list while it is off.
 */
package com.obbetia.skyclientcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationActivity extends NewMobileActivity implements TVPHttpResponseHandler {

    private LinearLayout pushLayout;

    private MySwitchButton pushSwitch;
    private MySwitchButton sysSwitch;
    private MySwitchButton commentSwitch;
    private MySwitchButton attentionSwitch;
    private MySwitchButton likeSwitch;

    private SkyUserDomain userDomain;
    /**
     * One TVPHttp per activity: it is created in onCreate with this activity as response handler
     * and destroyed in onDestroy.
     */
    private TVPHttp http;

    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.push_nitification);

        userDomain = SkyUserDomain.getInstance(this);

        //http
        http = TVPHttp.create(this);

        // initViews runs before loadPushSettings so the switch fields already exist when the
        // server reply is applied to them.
        initViews();

        loadPushSettings();
    }

    /**
     * All five switches share this listener, and the view id picks the branch. The master switch
     * changes only local state. Each category switch sends its new value to the server, and
     * nothing is saved until the reply arrives.
     */
    private MySwitchButton.OnCheckedChangeListener checkedListener = new MySwitchButton.OnCheckedChangeListener() {

        @Override
        public void checkedChange(View view, boolean isChecked) {
            switch (view.getId()) {
                case R.id.push_btn: {
                    // The master switch is saved at once with no server call. initViews and
                    // updatePushLayout read this same key with a default of true, so push starts
                    // out on when the key was never written.
                    PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH", isChecked);
                    if (isChecked) {
                        // Resumes or stops the JPush service and shows or hides the category
                        // switches to match.
                        JPushInterface.resumePush(getApplicationContext());
                        pushLayout.setVisibility(View.VISIBLE);
                    } else {
                        JPushInterface.stopPush(getApplicationContext());
                        pushLayout.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.sysmess_btn:
                    // These category names must match the ones in saveSwitchState, because each
                    // name travels as the request tag and comes back as the response object. A
                    // checked switch sends 1 and an unchecked one sends 0; for example, turning
                    // off the like switch sends pushType=like and pushOpen=0.
                    if (isChecked) {
                        sendPushSetting("system", 1);
                    } else {
                        sendPushSetting("system", 0);
                    }
                    break;
                case R.id.commess_btn:
                    if (isChecked) {
                        sendPushSetting("reply", 1);
                    } else {
                        sendPushSetting("reply", 0);
                    }
                    break;
                case R.id.attmess_btn:
                    if (isChecked) {
                        sendPushSetting("attention", 1);
                    } else {
                        sendPushSetting("attention", 0);
                    }
                    break;
                case R.id.likemess_btn:
                    if (isChecked) {
                        sendPushSetting("like", 1);
                    } else {
                        sendPushSetting("like", 0);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    private void initViews() {
        // Title bar setup: a back arrow with a pressed-state drawable, the right item hidden, and
        // the push-switch string as title.
        ImageView imageView = (ImageView) this.getTBLeftItem();
        imageView.setImageDrawable(BitmapGray
                .createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getTBRightItem().setVisibility(View.GONE);

        TextView textView = (TextView) this.getTBMiddleText();
        textView.setText(R.string.setting_push_switch);

        pushLayout = (LinearLayout)findViewById(R.id.ll_pushswitch);
        // pushLayout must be assigned before updatePushLayout below, which sets its visibility.
        pushSwitch = (MySwitchButton) findViewByChildId(R.id.push_btn);
        pushSwitch.setOnCheckedChangeListener(checkedListener);
        // Each switch gets its listener and then its starting state from preferences, which
        // defaults to true when the key was never written.
        pushSwitch.setCheckedQuiet(PreferencesUtil.getInstance(this).getBooleanOrDefault("KEY_PUSH", true));

        updatePushLayout();

        // Preference keys for the categories: system uses KEY_PUSH_SYS, reply uses
        // KEY_PUSH_COMMENT, attention uses KEY_PUSH_ATTENT and like uses KEY_PUSH_LIKE.
        sysSwitch = (MySwitchButton) findViewById(R.id.sysmess_btn);
        sysSwitch.setOnCheckedChangeListener(checkedListener);
        sysSwitch.setCheckedQuiet(PreferencesUtil.getInstance(this).getBooleanOrDefault("KEY_PUSH_SYS", true));

        commentSwitch = (MySwitchButton) findViewById(R.id.commess_btn);
        commentSwitch.setOnCheckedChangeListener(checkedListener);
        commentSwitch.setCheckedQuiet(PreferencesUtil.getInstance(this).getBooleanOrDefault("KEY_PUSH_COMMENT", true));

        attentionSwitch = (MySwitchButton) findViewById(R.id.attmess_btn);
        attentionSwitch.setOnCheckedChangeListener(checkedListener);
        attentionSwitch.setCheckedQuiet(PreferencesUtil.getInstance(this).getBooleanOrDefault("KEY_PUSH_ATTENT", true));

        likeSwitch = (MySwitchButton) findViewById(R.id.likemess_btn);
        likeSwitch.setOnCheckedChangeListener(checkedListener);
        likeSwitch.setCheckedQuiet(PreferencesUtil.getInstance(this).getBooleanOrDefault("KEY_PUSH_LIKE", true));
    }

    /**
     * Sends two requests for the current user. PUSH_SWITCH returns the four category states.
     * PUSH_TAG carries the fixed tag "pushtester", and onTVPHttpResponse has no branch for its
     * reply.
     */
    private void loadPushSettings() {
        //PUSH_SWITCH
        HashMap<String, Object> switchMap = new HashMap<String, Object>();
        switchMap.put("loginUserId", userDomain.user_id);
        http.sendMap(TVPUrls.PUSH_SWITCH, switchMap);

        HashMap<String, Object> tagMap = new HashMap<String, Object>();
        tagMap.put("loginUserId", userDomain.user_id);
        tagMap.put("pushTag", "pushtester");
        http.sendMap(TVPUrls.PUSH_TAG, tagMap);
    }

    private void sendPushSetting(String name, int value) {
        //push_set
        HashMap<String, Object> settingMap = new HashMap<String, Object>();
        settingMap.put("loginUserId", userDomain.user_id);
        settingMap.put("pushType", name);
        settingMap.put("pushOpen", value);
        // The category name is passed as the request tag so that handlePushSetResult can tell
        // which switch a reply belongs to, since every PUSH_SET reply arrives through the same
        // handler.
        http.sendMapWithTag(TVPUrls.PUSH_SET, settingMap, name);
    }

    /**
     * Reads the master key with the same true default that initViews uses for the master switch,
     * so the category list and the master switch start out in agreement.
     */
    private void updatePushLayout() {
        if (PreferencesUtil.getInstance(this).getBooleanOrDefault("KEY_PUSH", true)) {
            pushLayout.setVisibility(View.VISIBLE);
        } else {
            pushLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (http != null)
            http.destroy();
    }

    @Override
    public void onTVPHttpResponse(TVPUrls tvpUrls, String result, Object object) {
        if (TVPUrls.PUSH_SWITCH == tvpUrls) {
            applySwitchSettings(result);
        } else if (TVPUrls.PUSH_SET == tvpUrls) {
            handlePushSetResult(result, object);
        }
    }

    private void handlePushSetResult(String result, Object object) {
        try {
            // Expects an object with integer "result" and "data" fields. Both are read before
            // result is checked, so a reply missing either one throws JSONException and nothing is
            // saved. Only result 1 stores a state, and the stored value comes from the server's
            // data rather than from the switch; for example, {"result":1,"data":0} with tag "like"
            // writes KEY_PUSH_LIKE=false.
            JSONObject jsonstr = new JSONObject(result);
            int er_value = jsonstr.getInt("result");
            int data = jsonstr.getInt("data");

            if (er_value == 1) {
                // The tag object is the category name that sendPushSetting passed to
                // sendMapWithTag.
                String name = (String) object;

                saveSwitchState(name, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a server category name to its preference key. data 1 means on and any other number
     * means off. An unknown name writes nothing.
     */
    private void saveSwitchState(String name, int data) {
        String system = "system";
        String attention = "attention";
        String like = "like";
        String reply = "reply";

        if (system.equals(name)) {
            if (data == 1) {
                PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_SYS", true);
            } else {
                PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_SYS", false);
            }
        } else if (attention.equals(name)) {
            if (data == 1) {
                PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_ATTENT", true);
            } else {
                PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_ATTENT", false);
            }
        } else if (like.equals(name)) {
            if (data == 1) {
                PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_LIKE", true);
            } else {
                PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_LIKE", false);
            }
        } else if (reply.equals(name)) {
            if (data == 1) {
                PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_COMMENT", true);
            } else {
                PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_COMMENT", false);
            }
        }
    }

    private void applySwitchSettings(String result) {
        try {
            // Expects {"data":{"like":n,"reply":n,"attention":n,"system":n}}. If any of the four
            // keys is missing or is not an int, the exception skips applyPushCounts and no switch
            // changes.
            JSONObject jsonstr = new JSONObject(result);
            JSONObject data = jsonstr.getJSONObject("data");

            int be_liked_value = data.getInt("like");
            int been_replied_value = data.getInt("reply");
            int sb_attened_value = data.getInt("attention");
            int system_value = data.getInt("system");

            applyPushCounts(be_liked_value, been_replied_value, sb_attened_value, system_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each apply method sets both the switch and its preference from one value, with 1 meaning on
     * and anything else off, so the cached preference matches what the server reported.
     */
    private void applyPushCounts(int like_cnt, int comment_cnt, int atte_cnt, int sys_cnt) {
        applyLikeSwitch(like_cnt);
        applyCommentSwitch(comment_cnt);
        applyAttentionSwitch(atte_cnt);
        applySystemSwitch(sys_cnt);
    }

    private void applySystemSwitch(int system) {
        if (system == 1) {
            sysSwitch.setCheckedQuiet(true);
            PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_SYS", true);
        } else {
            sysSwitch.setCheckedQuiet(false);
            PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_SYS", false);
        }
    }

    private void applyAttentionSwitch(int attention_sb) {
        if (attention_sb == 1) {
            attentionSwitch.setCheckedQuiet(true);
            PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_ATTENT", true);
        } else {
            attentionSwitch.setCheckedQuiet(false);
            PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_ATTENT", false);
        }
    }

    private void applyCommentSwitch(int comment) {
        if (comment == 1) {
            commentSwitch.setCheckedQuiet(true);
            PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_COMMENT", true);
        } else {
            commentSwitch.setCheckedQuiet(false);
            PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_COMMENT", false);
        }
    }

    private void applyLikeSwitch(int like) {
        if (like == 1) {
            likeSwitch.setCheckedQuiet(true);
            PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_LIKE", true);
        } else {
            likeSwitch.setCheckedQuiet(false);
            PreferencesUtil.getInstance(PushNotificationActivity.this).putBoolean("KEY_PUSH_LIKE", false);
        }
    }

    @Override
    public void onTVPHttpError(TVPUrls tvpUrls, String s, String s1) {

    }
}
