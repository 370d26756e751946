/*
 * Declares a subclass of BaseMonitor that adds no members of its own.
 */
package com.obbetia.skyclientcenter.monitor.view;

import com.obbetia.skyclientcenter.monitor.BaseMonitor;

public class TvMonitorNew extends BaseMonitor{
}
