/*
 * Callbacks for three points in a view's life: recycling, attaching to a window and detaching.
 */
package app.video.cache;

import android.view.View;

public interface ViewEventListener {

    /**
     * View被回收时的回调
     */
    void onViewRecycled(View view);
    /**
     * View被挂载到窗口上时的回调
     */
    void onViewAttached(View view);

    /**
     * View从窗口上被移除时的回调
     */
    void onViewDetached(View view);

}
