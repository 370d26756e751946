/*
 * Checked exception for plugin failures; printStackTrace first writes the tagged message to
 * standard output, then the usual trace.
 */
package com.obbetia.skysdk.plugins;

public class SkyPluginException extends Exception {

    private static final String TAG = "SkyPluginException: ";
    private static final long serialVersionUID = -6363474196605949192L;

    public SkyPluginException(String info) {
        super(info);
    }

    @Override
    public void printStackTrace() {

        System.out.println(TAG + getMessage());
        super.printStackTrace();
    }

}
