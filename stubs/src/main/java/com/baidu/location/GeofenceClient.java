// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: there is
// no location service here, so a started client never reports a location.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
