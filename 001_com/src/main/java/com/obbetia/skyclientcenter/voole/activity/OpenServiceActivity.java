/*
 * Screen for buying the service for one bound device: it lists prices, places an order, shows the
 * free-service status and links to purchase records. Launches with type "home" first resolve the
 * mac when the device type is not 0 and it is missing, then run the support check once; other
 * launches show the content straight away. Showing the content starts GetPriceTask and
 * GetFreeTask, and a device connect event reloads both. GetPriceTask stores the VooleHttp info
 * that InsertOrderTask later reads for the uid, and a placed order opens OrderSureActivity.
 * Results from the free-service screen and the login screen come back through onActivityResult.
 */
package com.obbetia.skyclientcenter.voole.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.app.TaskActivity;
import com.obbetia.skyclientcenter.base.http.PayHttp;
import com.obbetia.skyclientcenter.base.http.VooleFreeHttp;
import com.obbetia.skyclientcenter.base.http.VooleHttp;
import com.obbetia.skyclientcenter.base.http.bean.InsertOrderBean;
import com.obbetia.skyclientcenter.base.http.bean.Price;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.voole.adapter.OpenServiceAdapter;
import com.obbetia.skyclientcenter.voole.util.IsSupportVooleManger;
import com.obbetia.skyclientcenter.voole.view.QueryManger;

import java.util.List;

public class OpenServiceActivity extends TaskActivity implements View.OnClickListener {

    private TextView deviceInfoText;
    private Button orderButton;
    private OpenServiceAdapter priceAdapter;
    private ListView priceList;
    /**
     * Holds mac, ip, device name and phone in that order; the whole array is forwarded to
     * OrderSureActivity.
     */
    private String[] bindArgs;
    private RelativeLayout freeLayout;
    private ImageView freeArrow;
    private TextView freeText;
    /**
     * Empty defaults, overwritten by readIntentArgs before anything uses them.
     */
    private String mac = "";
    private String ip = "";
    private String deviceName = "";

    private SKYDeviceController deviceController;

    /**
     * Reloads prices and free status each time a device connects, once the content views are
     * set up. Other connect responses are ignored. The listener is registered in onCreate and
     * unregistered in onDestroy.
     */
    private SimpleSKYDeviceListener deviceListener = new SimpleSKYDeviceListener() {
        @Override
        public void onDeviceConnectResult(Device device, ConnectResponse connectResponse) {
            switch (connectResponse) {
                case CONNECTED: {
                    if (freeLayout != null) {
                        loadPrices();
                    }
                    break;
                }
            }
        }
    };
    private ScrollView scrollLayout;
    private LinearLayout noSupportLayout;
    private final int purchaseRequestCode = 1;  //免费体验页面的请求码
    private String type = "";
    /**
     * Ensures IsSupportVooleManger runs at most once per activity.
     */
    private boolean supportChecked = false;
    private QueryManger queryManager;
    /**
     * Written on a background thread by GetPriceTask, only when the info lookup succeeds;
     * InsertOrderTask reads its uid.
     */
    private VooleHttp.VooleInfo vooleInfo;

    /**
     * "bindargs" carries mac, ip, device name and phone, in that order.
     */
    public static void startForResult(Fragment fragment, String mac, String ip, String deviceName, String phone, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), OpenServiceActivity.class);
        intent.putExtra("bindargs", new String[]{mac, ip, deviceName, phone});
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * From the home screen: type "home" makes the screen check device support first.
     */
    public static void homeLauchActivity(Activity activity, String mac, String ip, String deviceName, String phone) {
        Intent intent = new Intent(activity, OpenServiceActivity.class);
        intent.putExtra("bindargs", new String[]{mac, ip, deviceName, phone});
        intent.putExtra("type", "home");
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.act_open_service);
        initTitleBar();
        readIntentArgs();
        deviceController = SKYDeviceController.sharedDevicesController();
        // Registered before the content may exist; the listener's freeLayout check keeps it from
        // loading prices before initViews has run.
        deviceController.registerControllerListener(deviceListener);
        scrollLayout = (ScrollView) findViewById(R.id.openSeviceLayout);
        noSupportLayout = (LinearLayout) findViewById(R.id.noSupportLayout);
        // type is null for startForResult launches, so they skip the support check and go straight
        // to showContent.
        if ("home".equals(type)) {
            resolveMacAndCheck();
        } else {
            showContent();
        }
    }

    private void showContent() {
        scrollLayout.setVisibility(View.VISIBLE);
        noSupportLayout.setVisibility(View.GONE);
        // initViews must come first, because bindListeners and the tasks started by loadPrices use
        // the views it looks up.
        initViews();
        bindListeners();
        loadPrices();
    }

    private void checkSupport(){
        if (!supportChecked) {
            supportChecked = true;
            new IsSupportVooleManger().checkSupport(deviceController, mac, ip, new IsSupportVooleManger.SupportVooleListener() {
                @Override
                public void onSupportResult(IsSupportVooleManger.SupportVooleEnum supportVooleEnum) {
                    // Both unsupported results are handled the same way: the scroll content is
                    // hidden and the not-supported layout is shown.
                    switch (supportVooleEnum) {
                        case NO_SUPPORT: {
                            scrollLayout.setVisibility(View.GONE);
                            noSupportLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                        case NO_SUPPORT_AND_UPDATE:{
                            scrollLayout.setVisibility(View.GONE);
                            noSupportLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                        case SUPPORT: {
                            showContent();
                            break;
                        }
                    }
                }
            });
        }
    }

    private void resolveMacAndCheck(){
        queryManager = new QueryManger();
        // Device type 0 goes straight to the support check without resolving a mac.
        if (SKYDeviceType.getDeviceType(deviceController.getCurrentDevice()) == 0) {
            checkSupport();
        } else {
            if (TextUtils.isEmpty(mac) || "null".equals(mac)){
                final LoadingWidget loadingWidget = new LoadingWidget(this);
                loadingWidget.show();
                // The second argument is 6 * 1000 = 6000. The callback stores the returned mac
                // whether or not isSuccess is true, then runs the check.
                queryManager.queryMac(new QueryManger.QueryMacCallBack() {
                    @Override
                    public void onMacResult(String mac, boolean isSuccess) {
                        OpenServiceActivity.this.mac = mac;
                        loadingWidget.dismiss();
                        checkSupport();
                    }
                }, 6 * 1000);
            } else {
                checkSupport();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered so later connect events do not reload prices on a destroyed activity.
        deviceController.unregisterControllerListener(deviceListener);
        if (queryManager != null) {
            queryManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Kept distinct from purchaseRequestCode (1), so onActivityResult can tell a login result from
     * a free-service result.
     */
    private final int loginRequestCode = 10;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_btn:
                submitOrder();
                break;
            case R.id.moth:
                onPeriodClick(v);
                break;
            case R.id.year:
                onPeriodClick(v);
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == purchaseRequestCode) {
                // The free-service screen returns RESULT_OK after opening, so the status row is
                // refreshed and the result passes on to this screen's own caller.
                loadFreeStatus();
                setResult(RESULT_OK);
            } else if (requestCode == loginRequestCode) {
                openPurchaseRecords();
            }
        }
    }

    private void readIntentArgs() {
        // Expects a non-null array of at least three elements, as built by both launchers; type is
        // absent unless set by homeLauchActivity.
        bindArgs = getIntent().getStringArrayExtra("bindargs");
        mac = this.bindArgs[0];
        ip = this.bindArgs[1];
        deviceName = this.bindArgs[2];
        type = getIntent().getStringExtra("type");
    }

    private void initTitleBar() {
        ImageView homeBtn = (ImageView) getTBLeftItem();
        homeBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenServiceActivity.this.onBackPressed();
            }
        });

        // The right view type is set before the item is fetched, which is then cast to TextView.
        setTBRightViewType(NewMobileActivity.RightViewType.TEXTVIEW);
        TextView rightBtn = (TextView) getTBRightItem();

        rightBtn.setText("购买记录");
        ViewUtil.addAlphaEffect(rightBtn, 0.25f);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenServiceActivity.this.openPurchaseRecords();
            }
        });

        ((TextView) getTBMiddleText()).setText("开通服务");
    }

    private void openPurchaseRecords() {
        // A user without an openId goes to login first; a RESULT_OK from it comes back through
        // onActivityResult, which calls this method again.
        if (TextUtils.isEmpty(SkyUserDomain.getInstance(this).openId)) {
            Intent intent = new Intent(this, UserLogin.class);
            intent.putExtra("ISSHOWTOAST", true);
            startActivityForResult(intent, loginRequestCode);
        } else {
            ClickAgent.clickBuyRecords();
            BuyRecordActivity.start(OpenServiceActivity.this);
        }

    }

    /**
     * Starts the price and free-status tasks side by side; each updates its own views when it
     * finishes.
     */
    private void loadPrices() {
        new GetPriceTask().execute();
        loadFreeStatus();
    }

    public void loadFreeStatus() {
        new GetFreeTask().execute();
    }


    private void bindListeners() {
        orderButton.setOnClickListener(this);
        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection is kept in the adapter, and InsertOrderTask reads it back with
                // getSelectedPrice.
                priceAdapter.selectItem(i);
            }
        });
    }

    private void initViews() {
        deviceInfoText = (TextView) findViewById(R.id.device);
        orderButton = (Button) findViewById(R.id.order_btn);
        ViewUtil.addAlphaEffect(orderButton, 0.4f);
        // deviceName is placed inside an HTML font tag, and Html.fromHtml renders it in the
        // highlight colour.
        String contain = "本次开通的服务将仅限于<font color=\"#3eaf5a\">" + deviceName + "</font>使用，开通服务后即可在有效期内观看所有付费及免费内容";
        deviceInfoText.setText(Html.fromHtml(contain));
        priceList = (ListView) findViewById(R.id.list);
        priceAdapter = new OpenServiceAdapter(this);
        priceList.setAdapter(priceAdapter);

        freeLayout = (RelativeLayout) findViewById(R.id.freeLayout);
        freeArrow = (ImageView) findViewById(R.id.free_arrow);
        freeText = (TextView) findViewById(R.id.free_text);
    }

    private void onPeriodClick(View view) {
    }

    private void submitOrder() {
        new InsertOrderTask().execute();

    }

    /**
     * Disables the order button, so an order can't be placed without a loaded price list.
     */
    private void showPriceError() {
        Toast.makeText(this, "获取价格列表失败", Toast.LENGTH_LONG).show();
        orderButton.setClickable(false);
        orderButton.setBackgroundColor(0xffbcbcbc);
    }

    private class GetFreeTask extends AsyncTask<Void, Void, VooleFreeHttp.ResultBean> {
        @Override
        protected VooleFreeHttp.ResultBean doInBackground(Void... voids) {
            // Uses getVooleGetInfo, while FreeTasteActivity uses getNoDefaultVooleGetInfo.
            VooleHttp.VooleInfo vooleInfo = VooleHttp.getVooleGetInfo(ip, mac);

            if (vooleInfo == null || TextUtils.isEmpty(vooleInfo.getUid())) {
                return null;
            }
            VooleFreeHttp.ResultBean bean = VooleFreeHttp.query(vooleInfo.getUid());
            return bean;
        }

        @Override
        protected void onPostExecute(VooleFreeHttp.ResultBean resultBean) {
            super.onPostExecute(resultBean);
            // A null result, from missing info or uid or a failed query, hides the free row
            // entirely.
            if (resultBean == null) {
                freeLayout.setVisibility(View.GONE);
            } else {
                if (resultBean.isSuccess() && resultBean.getData().getStatus().equals("1")) {
                    freeLayout.setVisibility(View.VISIBLE);
                    freeText.setText("已开通");
                    freeArrow.setVisibility(View.GONE);
                } else {
                    freeLayout.setVisibility(View.VISIBLE);
                    freeText.setText("");
                    freeArrow.setVisibility(View.VISIBLE);
                    // Only the not-yet-open state gets a click target; request code 1 matches
                    // purchaseRequestCode, so a successful open comes back to onActivityResult.
                    freeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FreeTasteActivity.start(OpenServiceActivity.this, ip, mac, 1);
                        }
                    });
                }
            }

        }
    }

    private class InsertOrderTask extends AsyncTask<Void, Void, InsertOrderBean> {
        LoadingWidget loadingWidget;

        public InsertOrderTask() {
            this.loadingWidget = new LoadingWidget(OpenServiceActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingWidget.show();
        }

        @Override
        protected InsertOrderBean doInBackground(Void... voids) {
            // With no selected price, null is returned and onPostExecute only dismisses the
            // loading widget, showing no message.
            Price price = priceAdapter.getSelectedPrice();
            if (price == null) {
                return null;
            }

            // The uid comes from vooleInfo, so this relies on a GetPriceTask having fetched the
            // info first; openId and phoneNo come from the current user domain.
            InsertOrderBean insertOrderBean = PayHttp.InsertOrder(ip, mac, SkyUserDomain.getInstance(OpenServiceActivity.this).openId, "" + price.getPrice(), deviceName, price.getBuytype(), vooleInfo.getUid(), SkyUserDomain.getInstance(OpenServiceActivity.this).phoneNo);
            return insertOrderBean;

        }

        @Override
        protected void onPostExecute(InsertOrderBean insertOrderBean) {
            super.onPostExecute(insertOrderBean);
            loadingWidget.dismiss();
            if (insertOrderBean != null) {
                // Status "0" means the order was created: the selected price, the order and
                // bindArgs go to the confirmation screen. Any other status shows the server's
                // resultdesc.
                if ("0".equals(insertOrderBean.getStatus())) {
                    OrderSureActivity.start(OpenServiceActivity.this, priceAdapter.getSelectedPrice(), insertOrderBean, bindArgs);
                } else {
                    ToastUtil.showToast(OpenServiceActivity.this, insertOrderBean.getResultdesc());
                }
            }

        }
    }
    private class GetPriceTask extends AsyncTask<Void, Void, List<Price>> {
        LoadingWidget loadingWidget;

        public GetPriceTask() {
            this.loadingWidget = new LoadingWidget(OpenServiceActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingWidget.show();
        }

        @Override
        protected List<Price> doInBackground(Void... voids) {
            VooleHttp.VooleInfo info = VooleHttp.getVooleGetInfo(ip, mac);

            if (info == null) {
                return null;
            }
            // Saved for InsertOrderTask; a null lookup leaves any earlier value in place and shows
            // the price error.
            vooleInfo = info;

            return PayHttp.GetPrice(mac, ip);
        }

        @Override
        protected void onPostExecute(List<Price> priceList) {
            super.onPostExecute(priceList);
            try {
                loadingWidget.dismiss();
                // Both a null list and an empty one disable the order button through
                // showPriceError.
                if (priceList != null && !priceList.isEmpty()) {
                    orderButton.setClickable(true);
                    orderButton.setBackgroundColor(0xff3eaf5a);

                    // Replaces the adapter's contents and preselects the first entry, so a price
                    // is selected as soon as the list appears. For example, two prices clear the
                    // old list, both are added, and price 0 is marked selected.
                    priceAdapter.getList().clear();
                    priceAdapter.getList().addAll(priceList);
                    priceAdapter.getList().get(0).setSelect(true);
                    priceAdapter.notifyDataSetChanged();
                } else {
                    showPriceError();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




}
