// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: there is
// no location service here, so a started client never reports a location.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
