/*
 * Constants shared by the HTTP code: a log tag and message texts for a destroyed client, a
 * malformed URL and an unknown URL key.
 */
package com.obbetia.torberel.tools.http.base;

public class TVPHttpDef {

    public final static String TAG = "skyhttp";
    public final static String ERROR_TVPHTTP_DESTROY = "ERROR: TVPHttp has been destroyed";
    public final static String ERROR_URL_FORMAT      = "ERROR: Found format problems in the url";
    public final static String NO_THIS_KEY           = "NO_THIS_KEY";
    public final static String NO_THIS_KEY_ERROR     = "Please confirm your url key in class \"TVPHttpUrls\"";
}
