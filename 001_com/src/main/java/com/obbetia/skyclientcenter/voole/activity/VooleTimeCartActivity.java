/*
 * Card payment screen reached from OrderSureActivity. It keeps the argument array passed to start
 * and lets the user type a card code. On tap, PayTask sends the trimmed code, three entries of
 * that array and the user's openId. On success the unchanged array goes on to BuySuccessActivity;
 * otherwise a toast explains the failure.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.TaskActivity;
import com.obbetia.skyclientcenter.base.http.PayHttp;
import com.obbetia.skyclientcenter.base.http.bean.ResponseBean;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.umeng.Event;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class VooleTimeCartActivity extends TaskActivity implements View.OnClickListener {

    private EditText cardCodeInput;
    private Button payButton;
    /**
     * Array from start. PayTask reads indices 6, 8 and 9, so it must hold at least ten entries,
     * laid out as OrderSureActivity.submitOrder builds it.
     */
    private String[] orderArgs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.act_voole_time_cart);
        setupTitleBar();
        readIntentArgs();
        initViews();
        bindClickListeners();
    }

    public void onBackPressed() {
        // Plays the reverse slide animation after finishing; the title bar back icon calls this
        // too.
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    /**
     * The varargs become the "args" string array extra that readIntentArgs reads back; the
     * analytics event is logged after the launch.
     */
    public static void start(Activity from, String... args) {
        Intent intent = new Intent(from, VooleTimeCartActivity.class);
        intent.putExtra("args", args);
        CommonUtils.startActivityWithAnim(from, intent);
        MobclickAgent.onEvent(from, "confirm_orders_click_submit_orders",
                Event.singleParam("type", "优朋点卡"));
    }


    private void setupTitleBar() {
        ImageView leftItem = (ImageView) getTBLeftItem();
        leftItem.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
                R.drawable.titlebar_icon_back));
        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VooleTimeCartActivity.this.onBackPressed();
            }
        });
        ImageView right = (ImageView) getTBRightItem();
        right.setVisibility(View.GONE);
        TextView titleText = (TextView) getTBMiddleText();
        titleText.setText("优朋点卡支付");
    }

    private void bindClickListeners() {
        findViewById(R.id.btn).setOnClickListener(this);
    }

    private void initViews() {
        cardCodeInput = (EditText) findViewById(R.id.et);
        payButton = (Button) findViewById(R.id.btn);
        ViewUtil.addAlphaEffect(payButton, 0.4f);
    }

    private void readIntentArgs() {
        orderArgs = getIntent().getStringArrayExtra("args");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                submitCardCode();
                break;
        }
    }

    private void submitCardCode() {
        // Trimmed so that input made only of spaces counts as empty and shows the prompt toast
        // instead of sending a request.
        String cardCode = cardCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(cardCode)) {
            Toast.makeText(VooleTimeCartActivity.this, "亲，您还没有输入验证码！", Toast.LENGTH_LONG).show();
        } else {
            new PayTask().execute(cardCode);
        }
    }

    private class PayTask extends AsyncTask<String, Void, ResponseBean> {
        /**
         * One loading widget per task: it is shown on the UI thread before the request and
         * dismissed in onCardResult on every outcome.
         */
        LoadingWidget loading = new LoadingWidget(VooleTimeCartActivity.this);

        @Override
        protected ResponseBean doInBackground(String... strings) {
            return requestVooleCard(strings);
        }

        @Override
        protected void onPostExecute(ResponseBean responseBean) {
            onCardResult(responseBean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.show();
        }

        protected ResponseBean requestVooleCard(String... args) {
            // Runs off the UI thread. It sends orderArgs[8] (extraArg1), orderArgs[6] (productId),
            // orderArgs[9] (extraArg3), the user's openId, and the card code passed to execute.
            return PayHttp.vooleCard(orderArgs[8], orderArgs[6], orderArgs[9],
                    SkyUserDomain.getInstance(VooleTimeCartActivity.this).openId, args[0]);
        }

        protected void onCardResult(ResponseBean response) {
            // A null response gets its own network-failure toast, and a non-null failure shows the
            // server's message. Success forwards orderArgs unchanged, so BuySuccessActivity sees
            // "3" at index 7.
            super.onPostExecute(response);
            loading.dismiss();
            if(response==null){
                Toast.makeText(VooleTimeCartActivity.this, "请求超时，请检查网络或者连接是否断开", Toast.LENGTH_LONG).show();
            }else if (response.isSuccess()) {
                BuySuccessActivity.start(VooleTimeCartActivity.this, orderArgs);
            } else {
                Toast.makeText(VooleTimeCartActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
