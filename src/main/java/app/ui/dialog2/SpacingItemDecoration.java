/*
 * Gives each RecyclerView item a gap of spacing pixels on its right side and no offset on any
 * other side.
 */
package app.ui.dialog2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义ItemDecoration
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration{

    //item右侧间隔
    public int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        // spacing defaults to 0, so there is no gap until the field is set; the gap is applied to
        // every item, the last one included.
        outRect.right = spacing;
        outRect.bottom = 0;
        outRect.top = 0;
    }
}
