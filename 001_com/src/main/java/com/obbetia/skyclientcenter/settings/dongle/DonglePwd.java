/*
 * Screen that changes a device password: the user types the old and new password, the title-bar
 * action validates them, and an AsyncTask sends both to the set-password CGI endpoint through
 * DongleHttp. onCreate must run first, since it binds the view fields and loading animation that
 * the click handler and task use. While a request runs the action is detached; afterwards the
 * screen closes on success or shows a failure status and reattaches the action 3500 ms later.
 */
package com.obbetia.skyclientcenter.settings.dongle;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.UtilClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

import org.jsoup.select.Elements;

public class DonglePwd extends DaActivity
{
    private EditText oldPwd;

    private EditText newPwd;

    private ImageView loading;

    private ImageView statusImage;

    private TextView statusText;

    private View tipsView;

    /**
     * Same view as the title-bar modify text, kept so Operate and its delayed runnable can detach
     * and reattach the click listener.
     */
    private View revise;

    /**
     * Taken from the loading ImageView, so the layout must give it an AnimationDrawable or the
     * cast in onCreate fails.
     */
    private AnimationDrawable loadingDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dongle_pwd);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        TextView middleTitle = (TextView)findViewById(R.id.titlebar_middle_text);
        middleTitle.setText(R.string.modify_wifi);
        back.setOnClickListener(myClick);
        TextView titlebar_right = (TextView)findViewById(R.id.titlebar_right);
        titlebar_right.setText(R.string.modify);
        titlebar_right.setOnClickListener(myClick);
        revise = titlebar_right;
        oldPwd = (EditText)findViewById(R.id.old_pwd);
        newPwd = (EditText)findViewById(R.id.new_pwd);
        loading = (ImageView)findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        statusImage = (ImageView)findViewById(R.id.status_image);
        statusText = (TextView)findViewById(R.id.status_text);
        tipsView = findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);
        loadingDrawable = (AnimationDrawable)loading.getDrawable();
        loadingDrawable.stop();
        oldPwd.addTextChangedListener(textWatcher);
        newPwd.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Caps each field at 8 characters; delete(8, 9) drops only the ninth character, but
            // editing inside afterTextChanged calls the watcher again, so a pasted 10-character
            // string is trimmed to 9, then 8, with a toast each time.
            if (s.length() > 8)
            {
                Toast.makeText(DonglePwd.this, getResources().getString(R.string.pwd_too_long), Toast.LENGTH_SHORT).show();
                s.delete(8, 9);
            }
        }
    };

    private View.OnClickListener myClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.back:
                    onBackPressed();
                    break;

                case R.id.titlebar_right:
                    String oldPwdString = oldPwd.getText().toString();
                    String newPwdString = newPwd.getText().toString();
                    // With the 8-character cap, only passwords of exactly 8 characters reach
                    // setPwd; an empty field gets its own message before the too-short one.
                    if (null == oldPwdString || oldPwdString.length() == 0)
                        Toast.makeText(DonglePwd.this, R.string.please_enter_old_pwd, Toast.LENGTH_SHORT).show();
                    else if (null == oldPwdString || oldPwdString.length() < 8)
                        Toast.makeText(DonglePwd.this, R.string.old_pwd_too_short, Toast.LENGTH_SHORT).show();
                    else if (null == newPwdString || newPwdString.length() == 0)
                        Toast.makeText(DonglePwd.this, R.string.please_enter_new_pwd, Toast.LENGTH_SHORT).show();
                    else if (null == newPwdString || newPwdString.length() < 8)
                        Toast.makeText(DonglePwd.this, R.string.new_pwd_too_short, Toast.LENGTH_SHORT).show();
                    else
                        setPwd();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after super so the closing screen uses the left-in, right-out transition instead of
        // the default.
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    private void setPwd()
    {
        // Both values are URL-encoded so characters like & or = cannot break the query; an old
        // password ab&cd123 is sent as old_pswd=ab%26cd123.
        String urlPath = DongleHttp.SET_PWD + "?old_pswd=" + encodeParam(oldPwd.getText().toString()) + "&new_pswd="
                + encodeParam(newPwd.getText().toString());
        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
        // the task gets its own cached thread pool; older versions use plain execute().
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
        {
            new Operate().executeOnExecutor(Executors.newCachedThreadPool(), urlPath);
        }
        else
        {
            new Operate().execute(urlPath);
        }
    }

    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this path is not expected
            // and is wrapped as unchecked instead of declared.
            throw new IllegalStateException(e);
        }
    }

    private class Operate extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Written in doInBackground from the device's reply and read in onPostExecute, which runs
         * after it on the UI thread.
         */
        private boolean isSetOk = false;

        @Override
        public void onPreExecute()
        {
            loadingDrawable.start();
            // Detaching the listener stops a second request while this one is in flight; the
            // runnable posted in onPostExecute restores it.
            revise.setOnClickListener(null);
            loading.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.GONE);
            statusText.setText(R.string.setting_now);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // The device gives the outcome as a number in the first p element of the body, 0
            // meaning the change was accepted: <p> 0 </p> trims to 0 and succeeds, <p>1</p> fails,
            // and text like ok throws NumberFormatException and leaves isSetOk false.
            DongleHttp.GetHttpResult result = DongleHttp.getHttp(params[0]);
            if (null != result && result.isOK && null != result.doc)
            {
                Elements body = result.doc.getElementsByTag("body");
                if (null != body && body.size() > 0)
                {
                    Elements paragraphs = body.get(0).getElementsByTag("p");
                    if (null != paragraphs && paragraphs.size() > 0)
                    {
                        try
                        {
                            if (Integer.valueOf(paragraphs.get(0).text().trim()) == 0)
                                isSetOk = true;
                        }
                        catch (NumberFormatException e)
                        {
                            isSetOk = false;
                        }
                    }
                }
            }
            // The returned flag is only reachability; isSetOk carries the device's verdict, and
            // onPostExecute needs both.
            return result.isOK;
        }

        @Override
        public void onPostExecute(Boolean result)
        {
            loadingDrawable.stop();
            loading.setVisibility(View.GONE);
            if (!isFinishing())
            {
                // Reached and accepted closes the screen with a success toast; reached but
                // rejected shows the fail icon and password-fail text; unreachable shows the
                // generic failure text while the status image stays hidden from onPreExecute.
                if (result)
                {
                    statusImage.setVisibility(View.VISIBLE);
                    if (isSetOk)
                    {
                        if (tipsView.getVisibility() == View.VISIBLE)
                            tipsView.setVisibility(View.GONE);
                        showToast();
                        finish();
                    }
                    else
                    {
                        statusImage.setImageResource(R.drawable.set_fail_icon);
                        statusText.setText(R.string.pwd_setting_fail);
                    }
                }
                else
                    statusText.setText(R.string.setting_fail);
                // The Handler is created on the UI thread, so the runnable runs there; after 3500
                // ms it hides the status panel if still shown and lets the user retry.
                Handler eHandler = new Handler();
                eHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (tipsView.getVisibility() == View.VISIBLE && !isFinishing())
                        {
                            tipsView.setVisibility(View.GONE);
                        }
                        revise.setOnClickListener(myClick);
                    }
                }, 3500);
            }
        }

    }

    private void showToast()
    {
        // A centered long toast built on the application context and shown just before finish();
        // the type extra picks its text, skydgtv giving a different success string and any other
        // value or none the default.
        View toastRoot = getLayoutInflater().inflate(R.layout.pwd_success_tips, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        TextView tv = (TextView)toastRoot.findViewById(R.id.text);
        String type = getIntent().getStringExtra("type");
        if ("skydgtv".equals(type))
            tv.setText(R.string.skygdtv_pwd_setting_success);
        else
            tv.setText(R.string.pwd_setting_success);
        toast.show();
    }

    @Override
    public void finish()
    {
        super.finish();
    }
}
