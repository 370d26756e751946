/*
 * Binds RegisterFragment's tip text, captcha field, next-step button and get-captcha button from
 * an inflated view by resource id. findRequiredView fails on any missing id, and reset clears all
 * four fields to null.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;

public class RegisterFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obbetia.skyclientcenter.userCenter.ui.RegisterFragment target, Object source) {
    target.tipTv = (TextView) finder.findRequiredView(source, R.id.tip_tv, "field 'tipTv'");
    target.editText = (EditText) finder.findRequiredView(source, R.id.captcha_et, "field 'editText'");
    target.nextStepBtn = (Button) finder.findRequiredView(source, R.id.next_step, "field 'nextStepBtn'");
    target.getCaptchaBtn = (Button) finder.findRequiredView(source, R.id.get_captcha_btn, "field 'getCaptchaBtn'");
  }

  public static void reset(com.obbetia.skyclientcenter.userCenter.ui.RegisterFragment target) {
    target.tipTv = null;
    target.editText = null;
    target.nextStepBtn = null;
    target.getCaptchaBtn = null;
  }
}
