/*
 * Gives user-center fragments shared helpers: replaceFragment swaps the content of
 * R.id.frame_container with a slide animation, and showLoading/hideLoading post
 * UserCenterLoadingChangeEvent on the default EventBus so the hosting activity, not the fragment,
 * drives the spinner.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.userCenter.event.UserCenterLoadingChangeEvent;

import de.greenrobot.event.EventBus;

public class UserBaseFragment extends Fragment {
    protected void replaceFragment(Fragment fragment){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.activity_right_in, R.anim.activity_left_out, R.anim.activty_left_in, R.anim.activity_right_out);
        transaction.replace(R.id.frame_container,fragment);
        // The null-named back stack entry lets the back key undo this replacement and restore the
        // previous fragment.
        transaction.addToBackStack((String)null);
        transaction.commit();
    }

    protected void showLoading(){

        EventBus.getDefault().post(new UserCenterLoadingChangeEvent(true));
    }
    protected void hideLoading(){
        EventBus.getDefault().post(new UserCenterLoadingChangeEvent(false));
    }
}
