/*
 * Single-action command: each implementation sends one control to the current device when excute
 * is called.
 */
package com.obbetia.skyclientcenter.lockscreen.command;

public interface IMonitorCommand {
	void excute();
}
