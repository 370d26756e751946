// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: there is no
// speech engine here, so listening ends at once with an error telling so.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
