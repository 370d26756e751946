/*
 * Lets a caller see an activity's touch events before the window's own handling: detectTouchEvent
 * replaces the window callback with a wrapper built on the previous one. When the handler returns
 * true, the event stops there and dispatchTouchEvent returns false; otherwise it passes on to the
 * wrapper's superclass.
 */
package com.obbetia.torberel.tools.touch;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

public class TouchManager {

    private static TouchManager touchManager = null;

    public static TouchManager getInstance() {

        if (touchManager == null)
            touchManager = new TouchManager();
        return touchManager;
    }

    public void detectTouchEvent(Activity activity, final onDetectTouchEvent handler) {

        if (activity != null) {

            Window win = activity.getWindow();

            win.setCallback(new SimpleWinCallback(win.getCallback()) {

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {

                    if (handler != null && handler.detectTouchEvent(event))
                        return false;
                    return super.dispatchTouchEvent(event);
                }
            });
        }
    }

    public interface onDetectTouchEvent {

        public boolean detectTouchEvent(MotionEvent me);
    }
}
