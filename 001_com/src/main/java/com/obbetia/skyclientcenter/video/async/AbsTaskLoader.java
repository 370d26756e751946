package com.obbetia.skyclientcenter.video.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

public abstract class AbsTaskLoader<D> extends AsyncTaskLoader<D> {

	/**
	 * True from construction until the first call to deliverResult that passes the isStarted()
	 * check; after that deliverResult never forwards data again.
	 */
	private boolean canDeliver = false;

	public AbsTaskLoader(Context context) {
		super(context);
		canDeliver = true;
	}

	@Override
	public void deliverResult(D data) {

		Log.i("", "Loader deliverResult ");

        if( isStarted() && canDeliver ) {
        	canDeliver = false;
        	super.deliverResult(data);
        }
	}

	@Override
	protected void onStartLoading() {

		Log.i("", "loader onStartLoading ");
		// forceLoad() is only called while no result has been forwarded yet.
		if (canDeliver) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {

		Log.i("", "loader onStopLoading ");
		cancelLoad();
	}

	@Override
	public void onCanceled(D data) {
		
		Log.i("", "loader onCanceled ");
		super.onCanceled(data);
	}

	@Override
	protected void onReset() {

		Log.i("", "loader onReset ");
		super.onReset();
		onStopLoading();
	}
}
