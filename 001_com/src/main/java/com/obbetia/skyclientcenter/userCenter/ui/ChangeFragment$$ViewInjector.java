/*
 * Binds ChangeFragment's edit text, next-step button and delete icon from an inflated view by
 * their resource ids, and reset sets the same three fields back to null. Each field goes through
 * findRequiredView, so a layout lacking any of these ids makes the injection fail instead of
 * leaving a field null.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;

public class ChangeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obbetia.skyclientcenter.userCenter.ui.ChangeFragment target, Object source) {
    target.editText = (EditText) finder.findRequiredView(source, R.id.new_et, "field 'editText'");
    target.button = (Button) finder.findRequiredView(source, R.id.next_step, "field 'button'");
    target.delImag = (ImageView) finder.findRequiredView(source, R.id.edt_del_img, "field 'delImag'");
  }

  public static void reset(com.obbetia.skyclientcenter.userCenter.ui.ChangeFragment target) {
    target.editText = null;
    target.button = null;
    target.delImag = null;
  }
}
