/*
 * Carries an HTTP status code, a reason phrase and a separate message; getMessage gives "code
 * reason", e.g. "404 Not Found".
 */
package com.obbetia.webSDK.webservice;

/**
 * 功能：HTTP 响应状态码不是 200 时抛出
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public int statusCode;

	public String reasonPhrase;

	/**
	 * This field is separate from getMessage(), which returns the status line built in the
	 * constructor.
	 */
	public String message;

	public HttpException(int statusCode, String reasonPhrase, String message) {
		super(statusCode + " " + reasonPhrase);
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
		this.message = message;
	}
}
