// Stand-in for the maker's editor UI helper common.editor.base.core.view.TouchListener, which no
// registry serves: a press feedback for icon buttons. The view is dimmed while a finger is down on
// it; the touch is not consumed, so the view's click still fires. Called members only.
package common.editor.base.core.view;

import android.view.MotionEvent;
import android.view.View;

public class TouchListener implements View.OnTouchListener {
    private static final float PRESSED_ALPHA = 0.5f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
