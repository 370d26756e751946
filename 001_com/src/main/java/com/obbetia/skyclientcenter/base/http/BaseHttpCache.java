/*
 * Declares an empty class with no fields or methods.
 */
package com.obbetia.skyclientcenter.base.http;

public class BaseHttpCache {
}
