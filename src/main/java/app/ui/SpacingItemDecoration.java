/*
 * Adds spacing to items in a StaggeredGridLayoutManager list, skipping the first headerCount
 * positions. The item in span 0 gets spacing on its right, items in other spans get it on their
 * left, and every item gets double spacing below.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.annotation.NonNull;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int headerCount;

    public SpacingItemDecoration(int _spacing) {
        this(_spacing, 0);
    }

    public SpacingItemDecoration(int _spacing, int _headerCount) {
        spacing = _spacing;
        headerCount = _headerCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Item position
        int pos = parent.getChildLayoutPosition(view);
        if (pos < headerCount) {
            return;
        }
        // This cast needs a StaggeredGridLayoutManager; other layout params throw
        // ClassCastException.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // Item Span index
        int SpanIndex = params.getSpanIndex();
        // set columns
        if (SpanIndex == 0) {
            outRect.right = spacing;
        } else {
            outRect.left = spacing;
        }
        // With spacing 8 in two columns, the gap between columns is 8 + 8 = 16, matching the 16
        // below each item.
        outRect.bottom = spacing * 2;
    }
}
