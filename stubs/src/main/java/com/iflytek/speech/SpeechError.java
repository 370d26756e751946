// Stand-in for the old iFlytek speech SDK (com.iflytek.speech), which no registry serves: the
// player listener interface only; nothing here speaks.
package com.iflytek.speech;

public class SpeechError extends Exception {
}
