/*
 * Binds RebindingFragment's text view and button from an inflated view by resource id, failing if
 * either id is absent. reset sets both fields back to null.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;

public class RebindingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.obbetia.skyclientcenter.userCenter.ui.RebindingFragment target, Object source) {
    target.rebindingTv = (TextView) finder.findRequiredView(source, R.id.rebindinng_tv, "field 'rebindingTv'");
    target.rebindingBtn = (Button) finder.findRequiredView(source, R.id.rebinding_btn, "field 'rebindingBtn'");
  }

  public static void reset(com.obbetia.skyclientcenter.userCenter.ui.RebindingFragment target) {
    target.rebindingTv = null;
    target.rebindingBtn = null;
  }
}
