/*
 * Feedback form: the user picks labels fetched from the server, types a message and contact
 * details, and sends them. onCreate starts the FEED_BACK_LABEL request, and its reply fills the
 * tag group and a map from label title to id. The send button builds a FEED_BACK_SEND request. Its
 * content is a JSON array of device details followed directly by the typed text, and its tags are
 * the ids of the selected labels. A reply of "1" closes the screen. An optional "url" intent extra
 * shows the page the feedback is about.
 */
package com.obbetia.skyclientcenter.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alexjing.selectabletaggroup.SelectableTagGroup;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseActivity extends DaActivity implements TVPHttpResponseHandler {
    private SelectableTagGroup tagGroup;
    private EditText connectInfoEdit;
    private EditText contentEdit;
    /**
     * Maps each label title shown in tagGroup to its server id, because the group returns selected
     * tags by title. When two labels share a title, the map keeps the last id seen.
     */
    private HashMap<String, String> tagIdMap = new HashMap<String, String>();

    private Dialog loadingDialog;
    private ImageView loadingView, statusImage;
    private TextView statusText;
    private AnimationDrawable loadingAnimation;

    private LinearLayout websiteLayout;
    private TextView urlText;

    private TVPHttp http;
    private String url;

    @Override
    public void onTVPHttpResponse(TVPUrls urls, String result, Object object) {
        // The label reply is a JSON array of objects with "tag_name" and "tag_id". An empty array
        // or a parse error hides the tags heading. After a parse error, tags added before the bad
        // item stay in the group.
        if (urls.equals(TVPUrls.FEED_BACK_LABEL)) {
            try {
                JSONArray ja = new JSONArray(result);
                int count = ja.length();
                if (count == 0) {
                    this.findViewById(R.id.tags_label).setVisibility(View.INVISIBLE);
                } else {
                    this.findViewById(R.id.tags_label).setVisibility(View.VISIBLE);
                }
                tagIdMap.clear();
                for (int i = 0; i < count; i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String title = jo.getString("tag_name");
                    String tagId = jo.getString("tag_id");
                    tagIdMap.put(title, tagId);
                    tagGroup.addTag(title);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.findViewById(R.id.tags_label).setVisibility(View.INVISIBLE);
            }
        } else if (urls.equals(TVPUrls.FEED_BACK_SEND)) {
            // The send endpoint answers with the plain string "1" on success. Any other reply
            // shows the failure toast and leaves the form open for another try.
            if (result.equals("1")) {
                ToastUtil.showToast(ResponseActivity.this, R.string.send_ok);
                ResponseActivity.this.finish();
            } else {
                ToastUtil.showToast(ResponseActivity.this, R.string.send_failed);
            }
        }
    }

    @Override
    public void onTVPHttpError(TVPUrls urls, String result, String info) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.response_activity);

        http = TVPHttp.create(this);
        url = this.getIntent().getStringExtra("url");
        // A missing extra becomes "", so the URL row shows only for a non-empty URL and is hidden
        // otherwise.
        url = url == null ? "" : url;
        if (!TextUtils.isEmpty(url)) {
            showUrlInfo();
        } else {
            hideUrlInfo();
        }

        connectInfoEdit = (EditText) findViewById(R.id.connect_info);

        ImageView imageView = (ImageView) findViewById(R.id.titlebar_left);
        imageView.setImageDrawable(BitmapGray
                .createPressedDrawableFromResource(this, R.drawable.web_close));

        TextView textView = (TextView) findViewById(R.id.titlebar_middle_text);
        textView.setText(R.string.advise);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView sendView = (TextView) findViewById(R.id.titlebar_right);
        sendView.setText(R.string.send);
        // Send starts in the disabled color, and the two text watchers below recolor it.
        sendView.setTextColor(getResources().getColor(R.color.text_disable));

        sendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The color is only a hint. A click still submits whenever at least one of contact
                // details, message or selected tags is non-empty, and shows a toast only when all
                // three are empty.
                String connectInfo = connectInfoEdit.getText().toString();
                String content = contentEdit.getText().toString();
                List<String> tags = tagGroup.getSelectedTags();
                if (TextUtils.isEmpty(connectInfo) &&
                        TextUtils.isEmpty(content) &&
                        (tags == null || tags.size() <= 0)) {
                    ToastUtil.showToast(ResponseActivity.this, "请填写意见或选取标签 ^_^ ");
                } else {
                    TVPHttpParams params = new TVPHttpParams();
                    params.addPair(new BasicNameValuePair("classpath", "survey/survey"));
                    params.addPair(new BasicNameValuePair("method", "pageSubmit"));
                    // The device JSON is placed directly in front of the message with no
                    // separator, e.g. [{"a":"mac","b":...},...] followed by the typed text.
                    params.addPair(new BasicNameValuePair("content", buildDeviceInfoJson() + content));
                    params.addPair(new BasicNameValuePair("tel", connectInfo));

                    // Builds a comma-separated id list in selection order; for example, titles A
                    // and B with ids 3 and 7 give "3,7". A title missing from tagIdMap appends the
                    // text "null".
                    StringBuilder tagsIdBuilder = new StringBuilder();
                    if (tags != null) {
                        int size = tags.size();
                        for (int i = 0; i < size; i++) {
                            if (tagsIdBuilder.length() != 0) {
                                tagsIdBuilder.append(",");
                            }
                            String tagTitle = tags.get(i);
                            String tagId = tagIdMap.get(tagTitle);
                            tagsIdBuilder.append(tagId);
                        }
                    }
                    params.addPair(new BasicNameValuePair("tags", tagsIdBuilder.toString()));
                    DebugLog.log(params.toString());
                    http.sendWithParams(TVPUrls.FEED_BACK_SEND, params);
                }
            }
        });

        final TextView countView = (TextView) findViewById(R.id.text_num);
        connectInfoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send takes the enabled color only when both contact details and message are
                // non-empty. Each watcher checks its own text and the other field.
                if (TextUtils.isEmpty(s)) {
                    sendView.setTextColor(getResources().getColor(R.color.text_disable));
                } else {
                    if (contentEdit.getText().length() > 0) {
                        sendView.setTextColor(getResources().getColor(R.color.title_color));
                    } else {
                        sendView.setTextColor(getResources().getColor(R.color.text_disable));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // contentEdit is assigned here, after the contact watcher that reads it. That watcher runs
        // only on later edits, by which time the field is set.
        contentEdit = (EditText) findViewById(R.id.edit);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    countView.setText("200");
                    sendView.setTextColor(getResources().getColor(R.color.text_disable));
                } else {
                    if (connectInfoEdit.getText().length() > 0) {
                        sendView.setTextColor(getResources().getColor(R.color.title_color));
                    } else {
                        sendView.setTextColor(getResources().getColor(R.color.text_disable));
                    }
                    // The counter shows characters left out of 200; for example, 195 characters
                    // show 5. Above 190 characters the counter switches to its alert color.
                    int difLength = s.length();
                    if (difLength > 190) {
                        countView.setTextColor(0xfff45c50);
                    } else {
                        countView.setTextColor(0xff999999);
                    }
                    countView.setText(String.valueOf(200 - difLength));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tagGroup = (SelectableTagGroup) findViewById(R.id.selectable_tags);

        initLoadingDialog();

        // The label request is sent last, after tagGroup is assigned, because its reply adds tags
        // to that group.
        http.send(TVPUrls.FEED_BACK_LABEL);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showUrlInfo() {
        urlText = (TextView) findViewById(R.id.url);
        websiteLayout = (LinearLayout) findViewById(R.id.websiteLayout);
        urlText.setText(url);
        TextView tv = (TextView) findViewById(R.id.label);
        tv.setText("请详细描述出你遇到的问题");
        websiteLayout.setVisibility(View.VISIBLE);
    }

    private void hideUrlInfo() {
        websiteLayout = (LinearLayout) findViewById(R.id.websiteLayout);
        websiteLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    /**
     * Builds a non-cancelable dialog from tips_dialog with its loading image hidden and its
     * animation stopped. The cast below requires the loading image's drawable to be an
     * AnimationDrawable.
     */
    private void initLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.loading_dialog);
        View layout = View.inflate(this, R.layout.tips_dialog, null);
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(false);

        loadingView = (ImageView) layout.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        statusImage = (ImageView) layout.findViewById(R.id.status_image);
        statusText = (TextView) layout.findViewById(R.id.status_text);

        // 通过ImageView对象拿到显示的AnimationDrawable
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();

        loadingAnimation.stop();
    }


    /**
     * 构建设备信息的json
     */
    private String buildDeviceInfoJson() {
        // Entries are added in this order: MAC address from MonitorCache, device type from
        // SKYDeviceController, phone model, Android release.
        List<Response> list = new ArrayList<Response>();
        Response mac = new Response();
        Response type = new Response();
        Response phoneModel = new Response();
        Response androidVersion = new Response();
        mac.key = "mac";
        mac.value = MonitorCache.getString("KEY_DEVICE_MAC");
        type.key = "设备类型";
        type.value = SKYDeviceController.sharedDevicesController().getDeviceType();
        phoneModel.key = "手机型号";
        phoneModel.value = android.os.Build.MODEL;
        androidVersion.key = "android版本";
        androidVersion.value = android.os.Build.VERSION.RELEASE;
        list.add(mac);
        list.add(type);
        list.add(phoneModel);
        list.add(androidVersion);
        return JSON.toJSONString(list);
    }

    /**
     * JSONField renames the fields, so each entry serializes as {"a": key, "b": value}.
     */
    public static class Response {
        @JSONField(name = "a")
        public String key;
        @JSONField(name = "b")
        public String value;
    }

    @Override
    protected void onDestroy() {
        // The HTTP helper is released before super.onDestroy runs.
        if (null != http) {
            http.destroy();
        }
        super.onDestroy();
    }
}
