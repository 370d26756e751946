/*
 * Binds VerifyPasswordFragment's password field and OK button from the given source by id, failing
 * through findRequiredView when either is absent; reset nulls both references again.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;

public class VerifyPasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VerifyPasswordFragment target, Object source) {
    target.passwordEt = (EditText) finder.findRequiredView(source, R.id.password_et, "field 'passwordEt'");
    target.okBtn = (Button) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn'");
  }

  public static void reset(VerifyPasswordFragment target) {
    target.passwordEt = null;
    target.okBtn = null;
  }
}
