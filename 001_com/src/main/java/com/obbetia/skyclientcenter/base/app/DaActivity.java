package com.obbetia.skyclientcenter.base.app;

import android.app.Activity;

/**
 * Base of the app's plain screens.
 */
public class DaActivity extends Activity {
}
