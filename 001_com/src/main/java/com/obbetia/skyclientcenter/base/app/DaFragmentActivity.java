package com.obbetia.skyclientcenter.base.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that hold support fragments.
 */
public class DaFragmentActivity extends FragmentActivity {
}
