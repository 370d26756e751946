package com.obbetia.skyclientcenter.activity;

import com.obbetia.skyclientcenter.base.app.DaFragmentActivity;

/**
 * Base of the main screens that hold fragments (the home screen, the film chooser).
 */
public class MainSubFragmentActivity extends DaFragmentActivity {
}
