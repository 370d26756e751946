// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: there is no
// speech engine here, so listening ends at once with an error telling so.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String result;

	public RecognizerResult(String result) {
		this.result = result;
	}

	public String getResultString() {
		return result;
	}
}
