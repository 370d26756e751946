// Stand-in for the InMobi ads SDK (com.inmobi.ads): the status of a failed ad request.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
	public enum StatusCode {
		NO_ERROR, NO_FILL, NETWORK_UNREACHABLE, INTERNAL_ERROR
	}

	private final StatusCode statusCode;

	public InMobiAdRequestStatus(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return statusCode.name();
	}
}
