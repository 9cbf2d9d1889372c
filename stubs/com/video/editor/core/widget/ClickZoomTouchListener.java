// Stand-in for com.video.editor.core.widget.ClickZoomTouchListener of the video editor SDK (not served by any
// registry): a touch listener that shrinks the touched view to the given scale while pressed and restores it
// on release or cancel. It never consumes the event, so clicks still reach the view.
package com.video.editor.core.widget;

import android.view.MotionEvent;
import android.view.View;

public class ClickZoomTouchListener implements View.OnTouchListener {

    private final float pressedScale;

    public ClickZoomTouchListener(float pressedScale) {
        this.pressedScale = pressedScale;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(pressedScale);
                v.setScaleY(pressedScale);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
