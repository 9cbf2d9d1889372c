/*
 * Receives DragCallback events: selection, each position move, and release.
 */
package app.widget;

import android.view.View;

public interface DragListener {
    void onItemMoved(int fromPos, int toPos);

    void onItemSelected(int pos, View view);

    void onItemCleared(int pos, View view);
}
