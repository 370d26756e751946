package com.obbetia.skyclientcenter.video.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

public abstract class AbsTaskLoader<D> extends AsyncTaskLoader<D> {

	/**
	 * True from construction until the first call to b that passes the i() check; after that b
	 * never forwards data again.
	 */
	private boolean canDeliver = false;

	public AbsTaskLoader(Context context) {
		super(context);
		canDeliver = true;
	}

	@Override
	public void b(D data) {

		Log.i("", "Loader deliverResult ");

        if( i() && canDeliver ) {
        	canDeliver = false;
        	super.b(data);
        }
	}

	@Override
	protected void l() {

		Log.i("", "loader onStartLoading ");
		// n() is only called while no result has been forwarded yet.
		if (canDeliver) {
			n();
		}
	}

	@Override
	protected void p() {

		Log.i("", "loader onStopLoading ");
		m();
	}

	@Override
	public void a(D data) {
		
		Log.i("", "loader onCanceled ");
		super.a(data);
	}

	@Override
	protected void t() {

		Log.i("", "loader onReset ");
		super.t();
		p();
	}
}
