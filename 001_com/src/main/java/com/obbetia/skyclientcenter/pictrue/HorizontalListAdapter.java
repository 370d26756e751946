/*
 * Abstract data source for HorizontalListView: subclasses give the item count and build each item
 * view, and observers register through a shared DataSetObservable.
 */
package com.obbetia.skyclientcenter.pictrue;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

public abstract class HorizontalListAdapter {
	
	/**
	 * Holds the registered observers; both register methods delegate to it.
	 */
	private final DataSetObservable observable=new DataSetObservable();
	
	public void registerObserver(DataSetObserver observer){
		observable.registerObserver(observer);
	}
	
	public void unregisterObserver(DataSetObserver observer){
		observable.unregisterObserver(observer);
	}
	public abstract int getCount();
	public abstract View getView(View convertview,int index,HorizontalListView horizontalListView);
}
