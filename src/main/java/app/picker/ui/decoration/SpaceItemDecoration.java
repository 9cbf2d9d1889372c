package app.picker.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even spacing between the cells of a grid: every cell gets the space on its right and bottom;
 * the cells of the first column and of the first row also get it on their left and top unless
 * that edge is turned off. The first headerCount items get no spacing unless headers are included,
 * when they are spaced as cells too.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int headerCount;
    private boolean drawLeft = true;
    private boolean drawTop = true;
    private boolean includeHeader = false;

    public SpaceItemDecoration(int space, int headerCount) {
        this.space = space;
        this.headerCount = headerCount;
    }

    public void setDrawLeft(boolean drawLeft) {
        this.drawLeft = drawLeft;
    }

    public void setDrawTop(boolean drawTop) {
        this.drawTop = drawTop;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.drawLeft = includeEdge;
        this.drawTop = includeEdge;
    }

    public void setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - (includeHeader ? 0 : headerCount);
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        outRect.left = drawLeft && position % spanCount == 0 ? space : 0;
        outRect.top = drawTop && position < spanCount ? space : 0;
        outRect.right = space;
        outRect.bottom = space;
    }
}
