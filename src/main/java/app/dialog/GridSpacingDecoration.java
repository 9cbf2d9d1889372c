/*
 * Spaces the items of a GridLayoutManager or StaggeredGridLayoutManager grid, skipping the first
 * headerCount positions. For each item it finds the column from the item's position past the
 * headers and mirrors it under a right-to-left locale. It then splits the horizontal spacing
 * between neighboring columns so each inner gap totals horizontalSpacing. Vertical spacing goes
 * above every row but the first; with includeEdge, it goes above the first row and below every row
 * instead.
 */
package app.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.log.Logger;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridItemDecoration";

    public int verticalSpacing;
    public int horizontalSpacing;
    public int headerCount;
    public boolean includeEdge = false;
    public boolean reverse = false;
    /**
     * Read once from the default locale when the object is built; 1 is TextUtilsCompat's
     * right-to-left value.
     */
    public boolean isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;

    /**
     * GridSpacingDecoration
     *
     * @param spacing      vertical and horizontal spacing
     * @param _headerCount header size
     */
    public GridSpacingDecoration(int spacing, int _headerCount) {
        this(spacing, spacing, _headerCount);
    }

    /**
     * GridSpacingDecoration
     *
     * @param verticalSpacing   vertical spacing
     * @param horizontalSpacing horizontal spacing
     * @param _headerCount      header size
     */
    public GridSpacingDecoration(int verticalSpacing, int horizontalSpacing, int _headerCount) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        headerCount = _headerCount;
        Logger.info(TAG, "isRtl:" + isRtl);
    }

    public void setReverse(boolean isReverse) {
        this.reverse = isReverse;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        if (pos < headerCount) {
            return;
        }

        int spanCount = -1;
        int column;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
        }
        // Any other layout manager leaves spanCount at -1, so its items get no offsets.
        if (spanCount < 0) {
            return;
        }
        // Columns count from the first non-header item. With headerCount 1 and spanCount 3,
        // position 5 is column 1, also column 1 under RTL, and position 4 is column 0, mirrored to
        // 2.
        column = (pos - headerCount) % spanCount;
        //Reverse direction if isRtl
        if (isRtl) {
            column = spanCount - 1 - column;
        }

        if (includeEdge) {
            if ((pos - headerCount) < spanCount) { // top edge
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing; // item bottom
        } else {
            if ((pos - headerCount) >= spanCount) {
                outRect.top = verticalSpacing; // item top
            }
        }
        if (reverse) {
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
        } else {
            // With spacing 30 and three columns, column 0 gets left 0 and right 20, column 1 gets
            // 10 and 10, and column 2 gets 20 and 0. Inner gaps are therefore 30 and the outer
            // edges 0.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        }
    }
}
