/*
 * Fills a profile header (nickname, address, avatar and an info view) from the current
 * SkyUserDomain user, and logs the user back in when no phone number is held. bindViews stores the
 * four views in fields that showProfile and resetProfile later write to, so it must run before
 * either of them. When a login is needed, UpdateUserTask calls WebUser on a background thread and
 * writes the returned profile into the DataBaseHelper.User row. Back on the main thread it shows
 * the profile on success, or resets the views to the logged-out look on failure. The avatar comes
 * from that row's icon blob first, then from a download.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.WebUser;
import com.obbetia.webSDK.webservice.RestClient;

import java.util.concurrent.Executors;

public class PersonProfileUtil
{
    private TextView nicknameView;
    private ImageView avatarView;
    private TextView addressView;
    private TextView infoView;
    private Context context;
    private static PersonProfileUtil instance;

    private PersonProfileUtil(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's application Context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static PersonProfileUtil getInstance(Context context)
    {
        // The outer check skips the lock once the instance exists; the inner check, made under the
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null)
        {
            synchronized (PersonProfileUtil.class)
            {
                if (instance == null)
                {
                    instance = new PersonProfileUtil(context);
                }
            }
        }
        return instance;
    }

    public void bindViews(TextView nickName, TextView address, TextView info, ImageView Icon)
    {
        nicknameView = nickName;
        addressView = address;
        avatarView = Icon;
        infoView = info;
        // A login is attempted only when there is no user or the user has no phone number;
        // otherwise the stored profile is shown at once.
        if (SkyUserDomain.getInstance(context) == null || TextUtils.isEmpty(SkyUserDomain.getInstance(context).phoneNo))
        {
            SkyUserDomain user = SkyUserDomain.getInstance(context);
            String phoneNo = user == null ? null : user.phoneNo;
            String password = user == null ? null : user.password;
            // executeOnExecutor exists only from Honeycomb on, and there execute() runs tasks one
            // at a time on a shared serial executor. Giving this task a new cached pool keeps it
            // from waiting behind other AsyncTasks.
            if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
            {
                new UpdateUserTask(context.getContentResolver(), phoneNo, password).executeOnExecutor(
                        Executors.newCachedThreadPool());
            }
            else
            {
                new UpdateUserTask(context.getContentResolver(), phoneNo, password).execute();
            }
        }
        else
        {
            showProfile();
        }
    }

    /**
     * Logged-out look: the default head image, the click-to-login prompt, an empty address and a
     * hidden info view.
     */
    private void resetProfile()
    {
        avatarView.setImageResource(R.drawable.head_default);
        nicknameView.setText(R.string.click_login);
        addressView.setText("");
        infoView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads nickname and address from SkyUserDomain.getInstance, so a user object must exist when
     * this runs.
     */
    private void showProfile()
    {
        String nick = SkyUserDomain.getInstance(context).nickname;
        nicknameView.setText(nick);
        setAddress(SkyUserDomain.getInstance(context).address);
        loadAvatar();
        infoView.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the stored address on ";", drops parts that are the text "null", and joins the rest
     * with ",". For example, "Guangdong;null;Shenzhen" becomes "Guangdong,Shenzhen". The string
     * passed in must not be null.
     */
    private void setAddress(String addressString)
    {
        String[] split = addressString.split(";");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < split.length; i++)
        {
            if (split[i] == null || split[i].equals("null"))
            {
                continue;
            }

            if (sb.length() != 0)
            {
                sb.append(",");
            }

            sb.append(split[i]);

        }

        addressView.setText(sb.toString());
    }

    /**
     * Takes the icon blob of the first row whose present column is 1. If that gives no bitmap and
     * the user has an avator value, ImageDownLoader fills the view instead; if neither applies,
     * the view keeps its current image.
     */
    private void loadAvatar()
    {
        Bitmap bitmap = null;
        String Selection = "present=?";
        String Selection_Args[] = { "1" };
        Cursor cursor = context.getContentResolver().query(DataBaseHelper.User.contentUri, null, Selection, Selection_Args, null);
        if (cursor != null)
        {
            if (cursor.moveToNext())
            {
                bitmap = BitmapByte.bytesToBitmap(cursor.getBlob(cursor.getColumnIndex("icon")));
            }
            cursor.close();
        }

        if (bitmap != null)
        {
            avatarView.setImageBitmap(bitmap);
        }
        else if (SkyUserDomain.getInstance(context).avator != null)
        {
            ImageDownLoader.loadAvatar(context, avatarView, SkyUserDomain.getInstance(context));
        }
    }

    /**
     * Works only from the phone number, password and resolver captured when it was built. Its
     * result is handed to onLoginResult on the main thread, where the views are updated.
     */
    private class UpdateUserTask extends AsyncTask<Void, Void, Boolean>
    {
        private String phoneNo, password;
        private ContentResolver resolver;

        @Override
        protected Boolean doInBackground(Void... param)
        {
            return login(param);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onLoginResult(result);
        }

        public UpdateUserTask(ContentResolver resolver, String phoneNo, String password)
        {
            this.resolver = resolver;
            this.phoneNo = phoneNo;
            this.password = password;
        }

        protected Boolean login(Void... param)
        {
            SkyUserDomain user = null;
            // bindViews starts this task only when the phone number is empty, so the server is
            // called only when a password is present. With neither value, the task returns false
            // and the views are reset.
            if (!TextUtils.isEmpty(phoneNo) || !TextUtils.isEmpty(password))
                user = WebUser.getInstance().loginMobile(phoneNo, password);
            else
                return false;
            if (user != null)
            {
                user.password = password;
                String session = user.session;
                if (!TextUtils.isEmpty(session))
                {
                    RestClient.setSession(session);
                }

                ContentValues values = new ContentValues();
                values.put("present", 1);
                values.put("accountId", user.skyId);
                values.put("nickName", user.nickname);
                values.put("iconPath", user.avator);
                values.put("birthday", user.birthday);
                values.put("sex", Integer.valueOf(user.sex));
                values.put("address", user.address);
                values.put("phoneNo", user.phoneNo);
                values.put("email", user.email);

                // The row is matched on its account column by the user's openId, while accountId
                // receives skyId. If no row has that account, update changes nothing and the task
                // still returns true.
                String Selection = "account=?";
                String Selection_Args[] = { user.openId };
                resolver.update(DataBaseHelper.User.contentUri, values, Selection, Selection_Args);
                Log.i("hq", "iconpath=" + user.avator);
                return true;
            }
            else
            {
                return false;
            }
        }

        protected void onLoginResult(Boolean result)
        {
            if (result)
            {
                showProfile();
            }
            else
            {
                resetProfile();
            }
        }
    }
}
