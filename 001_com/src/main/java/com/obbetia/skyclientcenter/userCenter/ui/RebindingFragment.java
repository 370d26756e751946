/*
 * Shows the email or phone number currently bound to the user, chosen by the "type" argument, with
 * a button that moves on to VerifyPasswordFragment. onCreate reads the bound values from
 * SkyUserDomain before onCreateView uses them to fill the text. The same arguments bundle is
 * passed on unchanged, so later screens keep the type.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.event.UserCenterTitleChangeEvent;
import com.obbetia.skyclientcenter.util.DebugLog;

import de.greenrobot.event.EventBus;

public class RebindingFragment extends UserBaseFragment {
    TextView rebindingTv;
    Button rebindingBtn;

    private String type;
    private SkyUserDomain userDomain;
    private String emailStr;
    private String phoneStr;
    private View.OnClickListener onClickListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null == args) {
            DebugLog.error("no bundle!");
            getActivity().finish();
        } else {
            type = args.getString("type");
            // Must run in onCreate so that emailStr and phoneStr are set before initView builds
            // the text.
            initUserDomain();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting on every resume restores this title when the user comes back from a later
        // fragment.
        if (type.equals("email")) {
            EventBus.getDefault().post(new UserCenterTitleChangeEvent("绑定邮箱"));
        } else if (type.equals("phone")) {
            EventBus.getDefault().post(new UserCenterTitleChangeEvent("绑定手机号码"));
        } else {
            DebugLog.error(" type is necessary!");
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_rebinding_fragment, null);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        if (type.equals("email")) {
            rebindingTv.setText("已绑定邮箱：" + emailStr);
        } else if (type.equals("phone")) {
            rebindingTv.setText("已绑定电话号码：" + phoneStr);
        } else {
            DebugLog.error("type is not available!");
            getActivity().finish();
            // For an unknown type the activity is finished and the button gets no listener.
            return;
        }
        rebindingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new VerifyPasswordFragment();
                // Passing the same bundle keeps "type" for the password verification step.
                fragment.setArguments(getArguments());
                replaceFragment(fragment);
            }
        });
    }

    private void initUserDomain() {
        userDomain = SkyUserDomain.getInstance(getActivity());
        if (null == userDomain) {
            DebugLog.error(" user is NULL");
            getActivity().finish();
        }
        // Both values are copied once here, so the text shows what SkyUserDomain held when the
        // fragment was created.
        emailStr = userDomain.email;
        phoneStr = userDomain.phoneNo;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
