// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: there is no
// speech engine here, so listening ends at once with an error telling so.
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_ENGINE_NOT_SUPPORTED = 21001;
}
