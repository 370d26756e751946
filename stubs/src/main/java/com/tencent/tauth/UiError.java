// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
// registry serves: a share opens QQ's share screen (package com.tencent.mobileqq) with the request
// when QQ is installed, and QQ answers that it was shared; without QQ it answers with error -6.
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
