package app.video.comment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import d.b.i0;

public class CommentSpacingDecoration extends RecyclerView.n_2 {

    public int spacing;

    public CommentSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(@i0 Rect outRect, @i0 View view, @i0 RecyclerView parent, @i0 RecyclerView.a0 state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // The first row gets no top gap, so spacing appears only between rows. A view with
        // position -1 still gets the gap.
        if (position != 0) {
            outRect.top = spacing;
        }
    }
}
