/*
 * Shows and changes a dongle's overscan value through a seek bar whose 0–20 range maps to 80–100.
 * On create it fetches the current value with GetReproduction behind a non-cancellable loading
 * dialog, then positions the bar, or shows a toast and closes the screen if the fetch or parse
 * fails. Moving the bar sends json_set_overscan.cgi requests through Operate, which holds the
 * shared isSetting flag while a request is in flight. Both tasks send to the "ip" extra when it is
 * non-empty and otherwise call DongleHttp without an address.
 */
package com.obbetia.skyclientcenter.settings.dongle;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ReproductionActivity extends NewMobileActivity {
  /**
   * Current overscan on the 80–100 scale, equal to seek progress plus minReproduction;
   * GetReproduction also writes it from its background thread before its onPostExecute reads it.
   */
  private int reproduction;
  private TextView reproductionText;
  private SeekBar reproductionSeek;

  private Dialog mTips;
  private ImageView loading;
  private ImageView statusImage;
  private TextView statusText;
  private AnimationDrawable loadingDrawable;

  /**
   * True from Operate.onPreExecute until its onPostExecute; while it is set, onProgressChanged
   * sends no further requests, but onStopTrackingTouch still sends one.
   */
  private boolean isSetting = false;

  private final int minReproduction = 80;
  private final int maxReproduction = 100;
  private String mIp = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContent(R.layout.reproduction);

    reproductionText = (TextView) findViewById(R.id.reproduction_text);
    reproductionSeek = (SeekBar) findViewById(R.id.control_seekBar);

    ((TextView) findViewById(R.id.min)).setText(String.valueOf(minReproduction));
    ((TextView) findViewById(R.id.max)).setText(String.valueOf(maxReproduction));

    ImageView mLeftBtn = (ImageView) getTBLeftItem();
    mLeftBtn.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,R.drawable.titlebar_icon_back));
    // Null when the extra is absent, which TextUtils.isEmpty treats like empty, so both tasks then
    // use the address-less DongleHttp.getHttp.
    mIp = getIntent().getStringExtra("ip");
    mLeftBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    getTBRightItem().setVisibility(View.GONE);
    ((TextView) getTBMiddleText()).setText(R.string.reproduction);
    // Progress 0–20 stands for 80–100, so minReproduction is added when reading the bar and
    // subtracted when writing it.
    reproductionSeek.setMax(maxReproduction - minReproduction);
    reproductionSeek.setOnSeekBarChangeListener(seekChange);

    // The dialog and its views must exist before getAPList, because GetReproduction.onPreExecute
    // shows the dialog and starts its animation.
    initTipDialog();

    getAPList();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
  }

  private SeekBar.OnSeekBarChangeListener seekChange = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      switch (seekBar.getId()) {
        case R.id.control_seekBar:
          // Sends the final position once the finger lifts, whatever isSetting says; for example
          // progress 15 gives 95 and the request json_set_overscan.cgi?overscan=95.
          reproduction = seekBar.getProgress() + minReproduction;
          String image = String.valueOf(reproduction);
          reproductionText.setText(image);

          Log.i("FLFL","pro:" + reproductionSeek.getProgress() + " text:" + image + " max:" + reproductionSeek.getMax());

          String function = "json_set_overscan.cgi?overscan=";
          String requestStr = function + image;
          // On HONEYCOMB and later, SERIAL_EXECUTOR runs these set requests one after another.
          if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            new Operate(reproduction).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                requestStr);
          } else {
            new Operate(reproduction).execute(requestStr);
          }
          ClickAgent.clickScreenSize(ReproductionActivity.this);
          break;
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      switch (seekBar.getId()) {
        case R.id.control_seekBar:
          // This also runs when GetReproduction's onPostExecute changes the progress; only changes
          // made by the user are sent as set requests.
          reproduction = progress + minReproduction;
          String image = String.valueOf(reproduction);
          reproductionText.setText(image);

          Log.i("FLFL","pro:" + reproductionSeek.getProgress() + " text:" + image + " max:" + reproductionSeek.getMax());

          // fromUser is false when GetReproduction calls setProgress, so loading the stored value
          // does not send it back; isSetting drops drag steps that arrive while an earlier Operate
          // is running.
          if (!isSetting && fromUser) {
            String function = "json_set_overscan.cgi?overscan=";
            String requestStr = function + image;
            new Operate(reproduction).execute(requestStr);
          }


          break;
      }
    }
  };

  /**
   * Each call creates a new cached thread pool on HONEYCOMB and later, so the fetch runs apart
   * from the serial set requests.
   */
  private void getAPList() {
    GetReproduction get = new GetReproduction();
    if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
      get.executeOnExecutor(Executors.newCachedThreadPool(), "json_get_overscan.cgi");
    } else {
      get.execute("json_get_overscan.cgi");
    }
  }

  /**
   * Sends one set request; its outcome only clears isSetting and is not shown to the user.
   */
  private class Operate extends AsyncTask<String, Void, Boolean> {
    private int reproduction;

    public Operate(int reproduction) {
      this.reproduction = reproduction;
    }

    @Override
    public void onPreExecute() {
      isSetting = true;
    }

    @Override
    protected Boolean doInBackground(String... url) {
      boolean flag = false;
      String str = url[0];

      if (!TextUtils.isEmpty(mIp)){
        flag = DongleHttp.getHttp(mIp, str).isOK;
      }else{
        flag = DongleHttp.getHttp(str).isOK;
      }
      return flag;
    }

    @Override
    public void onPostExecute(Boolean flag) {
      isSetting = false;
    }
  }

  private class GetReproduction extends AsyncTask<String, Void, Boolean> {
    @Override
    public void onPreExecute() {
      mTips.show();
      loadingDrawable.start();
      loading.setVisibility(View.VISIBLE);
      statusImage.setVisibility(View.GONE);
      statusText.setText(R.string.getting);
    }

    /**
     * The fetch counts as successful only when the HTTP result is OK, the body parses as JSON and
     * it holds an overscan key; JSON errors are printed and leave isSucceed false.
     */
    @Override
    protected Boolean doInBackground(String... url) {
      boolean isSucceed = false;
      String str = url[0];
      DongleHttp.GetHttpResult result = null;
      if (!TextUtils.isEmpty(mIp)){
        result = DongleHttp.getHttp(mIp, str);
      }else{
        result = DongleHttp.getHttp(str);
      }
      
      if (result != null && result.isOK) {
        String httpResult = result.doc.text();
        JSONObject object = null;
        try {
          object = new JSONObject(httpResult);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if (object != null) {
          String overscan = null;
          try {
            overscan = object.getString("overscan");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (overscan != null) {
            isSucceed = true;
            // This writes the activity's field rather than a local, which is how onPostExecute
            // gets the value.
            reproduction = Integer.valueOf(overscan);
          }
        }
      }

      return isSucceed;
    }

    @Override
    public void onPostExecute(Boolean flag) {
      loadingDrawable.stop();
      mTips.dismiss();
      if (flag) {
        // Values below 80 show as 80 with the bar at its start; a value of 95 gives progress 15.
        if (reproduction >= minReproduction) {
          reproductionSeek.setProgress(reproduction - minReproduction);
          reproductionText.setText(String.valueOf(reproduction));
        } else {
          reproductionSeek.setProgress(0);
          reproductionText.setText(String.valueOf(minReproduction));
        }
      } else {
        Toast.makeText(ReproductionActivity.this, "网络不稳定，获取失败！", Toast.LENGTH_SHORT)
            .show();
        finish();
      }
    }
  }

  private void initTipDialog() {
    mTips = new Dialog(this, R.style.loading_dialog);
    View view = View.inflate(this, R.layout.tips_dialog, null);
    mTips.setContentView(view);
    // Not cancellable, so the dialog stays until GetReproduction.onPostExecute dismisses it.
    mTips.setCancelable(false);
    loading = (ImageView) view.findViewById(R.id.loading);
    loading.setVisibility(View.GONE);
    statusImage = (ImageView) view.findViewById(R.id.status_image);
    statusText = (TextView) view.findViewById(R.id.status_text);
    // The loading image's drawable must be an AnimationDrawable, or this cast throws.
    loadingDrawable = (AnimationDrawable) loading.getDrawable();
    loadingDrawable.stop();
  }

  @Override
  public void finish() {
    super.finish();
  }
}
