// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves. There is no
// speech engine here: SpeechRecognizer.speak() hands in what the user said.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
