/*
 * Holds a process-wide entrance mode in a static field, starting at MainEntrance;
 * WebViewManager.getWebView reads it.
 */
package com.obbetia.skyclientcenter.web;

public class WebEntranceState {
	
	 public enum State {
	    	MainEntrance, ThirdEntrance
	    }
	    protected static WebEntranceState.State currentState = State.MainEntrance;
	    public static WebEntranceState.State getCurrentState() {
	        return currentState;

	    }

	    public static void setCurrentState(WebEntranceState.State showState) {
	        currentState = showState;

	    }

	

}
