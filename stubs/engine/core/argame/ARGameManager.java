// Stand-in for engine.core.argame.ARGameManager of the maker's AR game engine (native, not served by
// any registry): a no-op singleton so that the record preview surface runs without AR games.
package engine.core.argame;

import android.view.MotionEvent;

public class ARGameManager {
    private static final ARGameManager INSTANCE = new ARGameManager();

    public static ARGameManager getInstance() {
        return INSTANCE;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /** No game is running, so touches are not consumed. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
