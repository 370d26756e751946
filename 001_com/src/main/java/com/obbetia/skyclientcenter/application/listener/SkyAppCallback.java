/*
 * Combines the two SKYAppManager callback interfaces into one listener type.
 */
package com.obbetia.skyclientcenter.application.listener;

import com.obbetia.deservice.api.SKYAppManager;

public interface SkyAppCallback extends SKYAppManager.DownloadSkyAppCallback, SKYAppManager.SkyAppManagerCallback {

}
