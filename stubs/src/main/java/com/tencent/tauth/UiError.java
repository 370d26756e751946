// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
// registry serves: QQ is never installed here, so a share answers with an error.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
