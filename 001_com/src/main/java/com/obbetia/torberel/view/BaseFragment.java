/*
 * Base Fragment that gives subclasses shared fields for a context and a root view.
 */
package com.obbetia.torberel.view;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

/**
 * 基本的Fragment
 * 
 */
public class BaseFragment extends Fragment {
	protected Context mContext;
	protected View mView;
}
