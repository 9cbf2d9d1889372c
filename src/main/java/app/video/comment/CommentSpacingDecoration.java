/*
 * Item decoration that puts a fixed gap above each row of the comment list except the first.
 */
package app.video.comment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

public class CommentSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public CommentSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The position comes from the adapter, so row 0 gets no top offset and rows 1 and on get
        // spacing pixels.
        int position = parent.getChildAdapterPosition(view);
        if (position != 0) {
            outRect.top = spacing;
        }
    }
}
