package com.obbetia.skyclientcenter.lockscreen.command;

/**
 * Has no members; each command is built through its own static create method.
 */
public class MonitorCommandFactory {
}
