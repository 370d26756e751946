/*
 * Shows a two-button prompt with the text from the "msg" extra. 继续 passes the HistoryData from the
 * "historydata" extra to SKYMediaManager.pushOnlineSource and closes; 取消 only closes. onCreate
 * reads the extras, binds the views and then creates the media manager, which onDestroy releases.
 */
package com.obbetia.skyclientcenter.a55;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;

public class ShowPlayDialogActivity extends DaActivity implements View.OnClickListener {

    private TextView tipsText;
    private Button cancelButton;
    private Button enterButton;
    private String message = "";
    private HistoryData historyData;
    private SKYMediaManager mediaManager;

    private void initMediaManager() {
        mediaManager = new SKYMediaManager();
        cancelButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_already_connect_dialog);
        readIntentData();
        bindViews();
        // Runs after bindViews because it sets listeners on the buttons that bindViews looks up.
        initMediaManager();
    }

    private void readIntentData() {
        message = getIntent().getStringExtra("msg");
        historyData = getIntent().getParcelableExtra("historydata");
        // finish() only schedules the close, so onCreate still goes on to create mediaManager, and
        // onDestroy can destroy it.
        if (historyData == null)
            finish();

    }

    private void bindViews() {
        tipsText = (TextView) findViewById(R.id.tips_text);
        tipsText.setText("");
        cancelButton = (Button) findViewById(R.id.cancel);
        enterButton = (Button) findViewById(R.id.enter);

        cancelButton.setText("取消");
        enterButton.setText("继续");
        cancelButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        // The message replaces the empty text set at the top of this method.
        tipsText.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.enter:
                // The title, URL, timestamp and progress come from the history entry and the
                // openId from SkyUserDomain; the first and last two arguments are empty strings.
                mediaManager.pushOnlineSource("", historyData.getTitle(), historyData.getUrl(), SkyUserDomain.getInstance(this).openId, historyData.getTimestamp(), historyData.getProgress(), "", "");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mediaManager.destory();
        super.onDestroy();
    }
}
