package com.obbetia.skyclientcenter.base.app;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public class DaFragment extends Fragment {
}
