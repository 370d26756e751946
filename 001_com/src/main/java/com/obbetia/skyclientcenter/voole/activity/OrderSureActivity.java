/*
 * Shows the order confirmation screen and lets the user choose between two pay options. It reads a
 * Price, an InsertOrderBean and a string array from the launching intent, then shows the order
 * name, the discounted price and the connected device name. Submitting with option 0 runs
 * AipPayTask, which fetches an order string off the UI thread; handleOrderResponse then decodes it
 * and, on the expected codes, passes the order info to AliPayTask, whose result may open
 * BuySuccessActivity. Submitting with option 1 opens VooleTimeCartActivity with a ten-entry
 * argument array. Both paths share the order and price objects, productId and the two extra args.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.TaskActivity;
import com.obbetia.skyclientcenter.base.http.PayHttp;
import com.obbetia.skyclientcenter.base.http.bean.InsertOrderBean;
import com.obbetia.skyclientcenter.base.http.bean.Price;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.umeng.Event;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSureActivity extends TaskActivity implements View.OnClickListener {

    private TextView alipayView;
    private TextView voolePayView;
    private Price price;
    private InsertOrderBean insertOrderBean;
    private Button confirmButton;
    private TextView payNameView;
    private TextView payMoneyView;
    /**
     * Raw argument array from the intent. Only indices 0, 1 and 3 are read, so the caller must
     * pass at least four entries or readIntentExtras throws ArrayIndexOutOfBoundsException.
     */
    private String[] orderArgs;
    private TextView deviceNameView;
    /**
     * Chosen pay option: 0 for the alipay view, 1 for the voolepay view; submitOrder acts only on
     * these two values. It starts at 0 to match the highlighted default set by resetPaySelection.
     */
    private int selectedPayMethod = 0;
    private String productId = "";
    private String extraArg1 = "";
    private String extraArg3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: readIntentExtras must fill price and insertOrderBean before initViews
        // reads them, and initViews must assign the view fields before bindClickListeners and
        // resetPaySelection use them, or they hit null fields.
        super.onCreate(savedInstanceState);
        setContent(R.layout.act_order_sure);
        setupTitleBar();
        readIntentExtras();
        initViews();
        bindClickListeners();
        resetPaySelection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Plays the reverse slide animation after finishing; the title bar back icon routes here
        // too, so both exits look the same.
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    private void setupTitleBar() {
        ImageView leftItem = (ImageView) getTBLeftItem();
        leftItem.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
                R.drawable.titlebar_icon_back));
        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderSureActivity.this.onBackPressed();
            }
        });
        ImageView right = (ImageView) getTBRightItem();
        right.setVisibility(View.GONE);
        TextView titleText = (TextView) getTBMiddleText();
        titleText.setText("确认订单");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                submitOrder();
                break;
            case R.id.alipay:
                selectPayMethod(v);
                break;
            case R.id.voolepay:
                selectPayMethod(v);
                break;
        }
    }

    /**
     * Entry point for callers; the extra keys written here must match the ones readIntentExtras
     * reads. Price and InsertOrderBean travel as Serializable extras, which readIntentExtras casts
     * back, and an analytics event is logged after the launch.
     */
    public static void start(Activity from, Price price, InsertOrderBean insertOrderBean, String[] args) {
        Intent intent = new Intent(from, OrderSureActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("insertorderbean", insertOrderBean);
        intent.putExtra("args", args);
        CommonUtils.startActivityWithAnim(from, intent);
        MobclickAgent.onEvent(from, "open_sevice_click_submit_orders");
    }

    private void readIntentExtras() {
        price = (Price) getIntent().getSerializableExtra("price");
        insertOrderBean = (InsertOrderBean) getIntent().getSerializableExtra(
                "insertorderbean");
        orderArgs = getIntent().getStringArrayExtra("args");
        // productId feeds both pay paths and is forwarded; extraArg1 is sent to the server and
        // forwarded; extraArg3 is only forwarded. Index 2 is never read.
        productId = orderArgs[0];
        extraArg1 = orderArgs[1];
        extraArg3 = orderArgs[3];
    }

    private void resetPaySelection() {
        // Default state: the alipay view gets the highlight color and the right-side check
        // drawable, and the voolepay view is greyed without it.
        alipayView.setTextColor(Color.parseColor("#3eaf5a"));
        alipayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pay_icon1, 0, R.drawable.select, 0);
        voolePayView.setTextColor(Color.parseColor("#444444"));
        voolePayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pay_icon2, 0, 0, 0);
        selectedPayMethod = 0;
    }

    private void bindClickListeners() {
        alipayView.setOnClickListener(this);
        voolePayView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void initViews() {
        alipayView = (TextView) findViewById(R.id.alipay);
        voolePayView = (TextView) findViewById(R.id.voolepay);
        payNameView = (TextView) findViewById(R.id.payName);
        payMoneyView = (TextView) findViewById(R.id.payMoney);
        deviceNameView = (TextView) findViewById(R.id.deviceName);
        confirmButton = (Button) findViewById(R.id.btn);
        ViewUtil.addAlphaEffect(confirmButton, 0.4f);

        payNameView.setText(insertOrderBean.getOrder_name());
        // Shows the discounted price (getZkprice) with the 元 suffix; the same value is later sent
        // as the pay amount.
        payMoneyView.setText(price.getZkprice() + "元");
        deviceNameView.setText(SKYDeviceController.sharedDevicesController().getDeviceName());
    }

    private void selectPayMethod(View v) {
        // Moves the highlight only when the tapped option differs from the current one, shifting
        // the check drawable and the green color to it and recording 0 or 1.
        if (v == alipayView && selectedPayMethod != 0) {
            alipayView.setTextColor(Color.parseColor("#3eaf5a"));
            alipayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pay_icon1, 0, R.drawable.select, 0);
            voolePayView.setTextColor(Color.parseColor("#444444"));
            voolePayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pay_icon2, 0, 0, 0);
            selectedPayMethod = 0;
        } else if (!(selectedPayMethod == 1) && v == voolePayView) {
            voolePayView.setTextColor(Color.parseColor("#3eaf5a"));
            voolePayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pay_icon2, 0, R.drawable.select, 0);
            alipayView.setTextColor(Color.parseColor("#444444"));
            alipayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pay_icon1, 0, 0, 0);
            selectedPayMethod = 1;
        } else {
            selectedPayMethod = -1;
        }
    }


    private void submitOrder() {
        // Dispatches on selectedPayMethod; any other value, such as -1, starts nothing.
        switch (selectedPayMethod) {
            case 0:
                new AipPayTask().execute();
                break;
            case 1:
                // These become the varargs array VooleTimeCartActivity keeps: 0 name, 1 discounted
                // price, 2 end date, 3 null, 4 order id, 5 buy type, 6 productId, 7 "3", 8
                // extraArg1, 9 extraArg3. That activity reads indices 6, 8 and 9 and later hands
                // the whole array to BuySuccessActivity.
                VooleTimeCartActivity.start(this, insertOrderBean.getOrder_name(), price.getZkprice() + "", insertOrderBean.getEnd_date(),
                        null, insertOrderBean.getOrderid(), insertOrderBean.getBuytype(), productId, 3 + "", extraArg1, extraArg3);
                break;
        }
    }


    /**
     * Fetches the order string on a background thread, with a loading widget shown from
     * onPreExecute until onPostExecute; doInBackground and onPostExecute just delegate to the two
     * helper methods below.
     */
    private class AipPayTask extends AsyncTask<Void, Void, String> {
        /**
         * Created along with the task, so each submit gets its own widget bound to this activity.
         */
        LoadingWidget loading = new LoadingWidget(OrderSureActivity.this);
       @Override
        protected String doInBackground(Void... params) {

            return requestOrderString(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onOrderStringReceived(result);
        }

        @Override
        protected void onPreExecute() {
            loading.show();
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. It sends productId, the logged-in user's openId and phone
         * number, the order id, name and body, the discounted price as text, and extraArg1.
         */
        protected String requestOrderString(Void... params) {
            String orderString = PayHttp.GetOrderString(
                    productId,
                    SkyUserDomain.getInstance(OrderSureActivity.this).openId,
                    SkyUserDomain.getInstance(OrderSureActivity.this).phoneNo,
                    insertOrderBean.getOrderid(),
                    insertOrderBean.getOrder_name(),
                    insertOrderBean.getOrder_body(),
                    price.getZkprice() + "", extraArg1);
            return orderString;
        }

        /**
         * Runs on the UI thread. The loading widget is dismissed first on every outcome. An empty
         * or null response stops there with no message; a non-empty one is parsed, and an
         * analytics event with the pay type is logged.
         */
        protected void onOrderStringReceived(String orderString) {
            super.onPostExecute(orderString);
            loading.dismiss();
            if (!TextUtils.isEmpty(orderString)) {
                handleOrderResponse(orderString);
                MobclickAgent.onEvent(OrderSureActivity.this, "confirm_orders_click_submit_orders",
                        Event.singleParam("type", "支付宝"));
            }
        }
    }

    private void handleOrderResponse(String orderStr) {
        try {
            // The response has two layers: the outer JSON's msg field is URL-safe Base64 that
            // decodes to an inner JSON carrying orderinfo, paymethod, code and its own msg. An
            // empty or non-JSON outer msg throws JSONException and shows the failure toast, while
            // a missing inner code or paymethod yields "" and lands in the else branch.
            String msg = new JSONObject(orderStr).optString("msg");
            msg = WebViewUtil.decodeBase64Param(msg);
            orderStr = new JSONObject(msg).optString("orderinfo");
            String paymethod = new JSONObject(msg).optString("paymethod");
            String code = new JSONObject(msg).optString("code");
            String message = new JSONObject(msg).optString("msg");
            if ("0000".equals(code) && "0001".equals(paymethod)) {
                AliPayTask aliPayTask = new AliPayTask();
                // From API level HONEYCOMB on, AliPayTask runs on a fresh cached thread pool
                // instead of the default executor, so it does not queue behind other AsyncTasks;
                // older levels only offer execute.
                if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    aliPayTask.executeOnExecutor(Executors.newCachedThreadPool(), orderStr);
                } else {
                    aliPayTask.execute(orderStr);
                }
            } else {
                Toast.makeText(OrderSureActivity.this, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(OrderSureActivity.this, "不好，获取订单信息失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives orderinfo as its only parameter. doInBackground passes it to requestPayInfo, and
     * onPostExecute passes the result to handleAliPayResult on the UI thread.
     */
    public class AliPayTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return requestPayInfo(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleAliPayResult(result);
        }

        protected String requestPayInfo(String... params) {
            return "";
        }

        /**
         * Parses the result with WebViewUtil.parseParams and continues only when resultStatus
         * equals "9000"; otherwise it returns silently. The argument array uses the same positions
         * as the one submitOrder sends, with index 3 left null and index 7 set to "1" instead of
         * "3".
         */
        protected void handleAliPayResult(String result) {
            super.onPostExecute(result);
            HashMap<String, String> resultMap = WebViewUtil.parseParams(result);
            if (!"9000".equals(resultMap.get("resultStatus"))) {
                return;
            }
            String[] args = new String[10];
            args[0] = insertOrderBean.getOrder_name();
            args[1] = price.getPrice() + "";
            args[2] = insertOrderBean.getEnd_date();
            args[4] = insertOrderBean.getOrderid();
            args[5] = insertOrderBean.getBuytype();
            args[6] = productId;
            args[7] = 1 + "";
            args[8] = extraArg1;
            args[9] = extraArg3;
            BuySuccessActivity.start(OrderSureActivity.this, args);
        }
    }
}
