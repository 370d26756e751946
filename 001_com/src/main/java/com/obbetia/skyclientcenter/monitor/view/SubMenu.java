/*
 * Declares an empty class with no fields or methods.
 */
package com.obbetia.skyclientcenter.monitor.view;

public class SubMenu {
}
