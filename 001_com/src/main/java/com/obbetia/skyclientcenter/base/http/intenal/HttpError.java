/*
 * Callback for failed requests: negative codes mark local failures, and non-200 responses pass
 * their HTTP status code.
 */
package com.obbetia.skyclientcenter.base.http.intenal;

public interface HttpError {


    public final static int CODE_NETWORK_DIS_CONNECTED = -6001;
    public final static int CODE_MALFORMED_URLEXCEPTION = -6002;
    public final static int CODE_IO_EXCEPTION = -6003;
    public final static int CODE_EXCEPTION = -6004;
    public final static String MSG_NETWORK_DIS_CONNECTED = "网络不可用,请检查网络连接";

    void onError(int code, String msg);
}
