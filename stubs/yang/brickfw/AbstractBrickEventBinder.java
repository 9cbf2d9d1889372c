// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: ties the bricks of a list to the methods of the list's handler (a fragment or component):
// clicks, long clicks and item-view events.
package yang.brickfw;

import android.view.View;

public abstract class AbstractBrickEventBinder {

    public void bindBrickOnItemClick(Object handler, View itemView, BrickInfo info) {
    }

    public void bindBrickOnItemLongClick(Object handler, View itemView, BrickInfo info) {
    }

    public void bindBrickOnEvent(Object handler, View itemView, BrickInfo info) {
    }
}
