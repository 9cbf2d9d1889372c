// Stand-in for com.yy.mobile.image.RecycleImageView from the maker's "yy" mobile SDK, which no
// registry serves: an ImageView used for thumbnails in recycled list cells.
package com.yy.mobile.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecycleImageView extends ImageView {

    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The drawable the view shows (the image loader's own accessor; BigPicRecycler and GifHandler read it). */
    public android.graphics.drawable.Drawable getImageDrawableInner() {
        return getDrawable();
    }
}
