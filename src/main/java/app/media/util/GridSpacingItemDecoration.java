/*
 * Sets RecyclerView item offsets so grid cells get even gaps: horizontalSpacing is shared out
 * across the columns of a GridLayoutManager or StaggeredGridLayoutManager row, and verticalSpacing
 * separates rows. The first headerCount positions get no offsets. Columns are mirrored when the
 * default locale lays out right to left, a direction read once in the constructor.
 */
package app.media.util;

import android.graphics.Rect;
import android.view.View;

import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import app.log.Logger;

/**
 * grid间距设置
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int verticalSpacing;
    public int horizontalSpacing;
    public int headerCount;
    public boolean includeEdge = false;
    public boolean reverseOrder = false;
    public boolean isRtl = false;

    /**
     * The third argument is stored as headerCount, the number of leading positions that get no
     * offsets.
     */
    public GridSpacingItemDecoration(int verticalSpacing, int horizontalSpacing, int horizontalCount) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.headerCount = horizontalCount;
        isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        Logger.info("VeGridItemDecoration","isRtl:"+isRtl);
    }

    public GridSpacingItemDecoration(int totalSpacing, int headerCount) {
        this(totalSpacing, totalSpacing, headerCount);
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, @NotNull RecyclerView.State state) {
        int childPos = parent.getChildLayoutPosition(view);
        // A view not yet laid out reports -1 and also returns here whenever headerCount is 0 or
        // more; the rect arrives zeroed, so returning leaves the view with no offset.
        if (childPos < headerCount) {
            return;
        }
        int totalSpanCount = -1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            totalSpanCount = ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            totalSpanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        if (totalSpanCount < 0) {
            return;
        }
        childPos -= headerCount;
        int column = childPos % totalSpanCount;
        if (isRtl) {
            column = totalSpanCount - column - 1;
        }
        if (this.includeEdge) {
            if (childPos < totalSpanCount) {
                outRect.top = this.verticalSpacing;
            }
            outRect.bottom = this.verticalSpacing;
        } else if (childPos >= totalSpanCount) {
            outRect.top = this.verticalSpacing;
        }
        // Example with 3 columns and 30 px: left/right come out 0/20, 10/10 and 20/0, so each cell
        // gives up 20 and every gap between neighbours is 20+10 = 30; reversed they are 30/10,
        // 20/20 and 10/30, which also puts 30 on both outer edges.
        if (reverseOrder) {
            outRect.left = this.horizontalSpacing - (column * this.horizontalSpacing) / totalSpanCount;
            outRect.right = ((column + 1) * this.horizontalSpacing) / totalSpanCount;
        } else {
            outRect.left = (column * this.horizontalSpacing) / totalSpanCount;
            outRect.right = this.horizontalSpacing - (((column + 1) * this.horizontalSpacing) / totalSpanCount);
        }
    }
}
