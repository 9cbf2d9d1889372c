package f.r.e0.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * No constructor is provided. spanCount must be set to a non-zero value before layout, because it
 * is used as a divisor.
 */
public class EdgeSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public  int spanCount;
    public  int spacing;
    public  int topSpacing;
    public boolean includeEdge;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Adapter position is used, with no header skipping. topSpacing is used only for the top,
        // while spacing sets the sides and bottom.
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // Example with spacing 12 and 3 spans: column 0 gets left 12 and right 4, column 1 gets 8
        // and 8, and column 2 gets 4 and 12.
        if (includeEdge) {
            // spacing - column * ((1f / spanCount) * spacing)
            outRect.left = spacing - column * spacing / spanCount;

            // (column + 1) * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = topSpacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // column * ((1f / spanCount) * spacing)
            outRect.left = column * spacing / spanCount;

            // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = topSpacing; // item top
            }
        }
    }
}
