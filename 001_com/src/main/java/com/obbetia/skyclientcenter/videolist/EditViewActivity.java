/*
 * Shows one text field with a title, a hint built from that title and a character limit, and hands
 * the confirmed text back to the caller. startEdit launches it from an Activity for request 1010.
 * On confirm, non-empty text within the limit is returned as output_words with RESULT_OK; cancel
 * just finishes. CreateListActivity uses it to rename a video.
 */
package com.obbetia.skyclientcenter.videolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.view.LimitEditView;

public class EditViewActivity extends NewMobileActivity {
    Context context = EditViewActivity.this;

    int listId = -1;
    int commentId = 0;
    String replyUserName;
    SkyUserDomain userDomain;
    TextView titleText;
    TextView cancelText;
    TextView confirmText;
    TextView leftWordsText;
    LimitEditView inputView;

    public static void startEdit(Context context, String title, String inputWords, int limitCount) {
        startEditWithData(context, title, inputWords, limitCount, 0);
    }

    public static void startEditWithData(Context context, String title, String inputWords, int limitCount, int data) {
        Intent intent = new Intent(context, EditViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("input_words", inputWords);
        intent.putExtra("limit", limitCount);
        intent.putExtra("data", data);
        // Only an Activity can receive the result; from any other context the screen opens but its
        // text has no way back.
        if(context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, 1010);
        }
        else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_editview);

        userDomain = SkyUserDomain.getInstance(context);
        listId = getIntent().getIntExtra("listId",-1);
        commentId = getIntent().getIntExtra("commentId", 0);
        replyUserName = getIntent().getStringExtra("replyUserName");

        initViews();
    }

    private void initViews() {
        String title = getIntent().getStringExtra("title");
        String inputWords = getIntent().getStringExtra("input_words");
        // A missing limit extra defaults to 100 characters.
        int limitCount = getIntent().getIntExtra("limit",100);

        titleText = (TextView)findViewById(R.id.txtTitle);
        titleText.setText(title);
        cancelText = (TextView)findViewById(R.id.tvCancel);
        confirmText = (TextView)findViewById(R.id.tvConfirm);
        leftWordsText = (TextView)findViewById(R.id.tvLeftWords);
        inputView = (LimitEditView)findViewById(R.id.limitEditView);
        inputView.setText(inputWords);
        // The hint is the title followed by an ellipsis.
        inputView.setHint(title+"...");
        inputView.setLimitCount(limitCount);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's done action acts like tapping confirm, so it goes through the
                // same checks.
                if(i == EditorInfo.IME_ACTION_DONE){
                    confirmText.performClick();
                    return true;
                }
                return false;
            }
        });

        cancelText.setOnClickListener(clickListener);
        confirmText.setOnClickListener(clickListener);
    }


    View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.tvCancel){
                finish();
            }
            else if (id == R.id.tvConfirm){
                String text = inputView.getText();
                // Empty input, or input longer than the limit, shows a toast and keeps the screen
                // open; with a limit of 26, a 27-character name is refused.
                if(TextUtils.isEmpty(text)){
                    ToastUtil.showToast(context,"还没填写信息哦");
                } else if(text.length()>inputView.getLimitCount()){
                    Toast.makeText(context, "超出字数", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("output_words",text);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

}
