/*
 * Adds grid spacing between RecyclerView items that come after a fixed number of header rows.
 * getItemOffsets skips headers, reads the span count from a GridLayoutManager or
 * StaggeredGridLayoutManager, and derives each item's column from its index after the headers.
 * Vertical gaps go above or below rows depending on includeEdge. Horizontal gaps are split across
 * columns according to reverse. Items in a list with any other layout manager get no offsets.
 */
package f.r.e0.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int horizontalSpacing;
    public int verticalSpacing;

    public int headerCount;

    public boolean includeEdge = false;
    public boolean reverse = false;

    public GridSpacingItemDecoration(int spacing,int headerCount) {
        this(spacing, spacing,headerCount);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    public GridSpacingItemDecoration(int verticalSpacing, int horizontalSpacing, int headerCount) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.headerCount = headerCount;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);

        // Header positions get no offsets, so header rows sit flush.
        if (position < headerCount){
            return;
        }

        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        // spanCount stays -1 for any other layout manager, which also keeps the modulo below from
        // dividing by zero.
        if (spanCount < 0){
            return;
        }

        // Counting from the first item after the headers makes the first content row column 0.
        int mPosition =  position - headerCount;

        // Column comes from index modulo span count, not from the span the layout manager actually
        // assigns.
        int column = mPosition % spanCount; // item column

        // With includeEdge, the first row gets a top gap and every item gets a bottom gap. Without
        // it, only rows after the first get a top gap.
        if (includeEdge) {
            if (mPosition < spanCount) { // top edge
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing; // item bottom
        } else {
            if (mPosition >= spanCount) {
                outRect.top = verticalSpacing; // item top
            }
        }
        // Example with spacing 30 and 3 columns: reverse gives left/right of 30/10, 20/20 and
        // 10/30, so outer edges get 30. Otherwise it gives 0/20, 10/10 and 20/0, so outer edges
        // get 0. Neighbouring sides add up to 30 in both cases.
        if (reverse) {
            outRect.left = horizontalSpacing- column * horizontalSpacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * horizontalSpacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
        } else {
            outRect.left = column * horizontalSpacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
        }
    }
}
