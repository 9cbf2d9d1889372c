/*
 * Gesture listener with the base class defaults, whose double-tap handler returns false so double
 * taps are left unconsumed.
 */
package app.screen.presence;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapIgnoringListener extends GestureDetector.SimpleOnGestureListener {

    public DoubleTapIgnoringListener(Context ctx) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }
}
