/*
 * Pairs an HTTP status code with a result string; callers here test the status for 200.
 */
package com.obbetia.skyclientcenter.userCenter;

public class HttpResult {

	public int httpStatus;

	public String result;
}
