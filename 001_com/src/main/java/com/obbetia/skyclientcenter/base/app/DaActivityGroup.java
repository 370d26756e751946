package com.obbetia.skyclientcenter.base.app;

import android.app.ActivityGroup;

/**
 * Base of the older shell screen that embeds child activities.
 */
@SuppressWarnings("deprecation")
public class DaActivityGroup extends ActivityGroup {
}
