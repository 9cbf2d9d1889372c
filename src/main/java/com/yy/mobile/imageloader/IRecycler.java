package com.yy.mobile.imageloader;

import com.yy.mobile.image.RecycleImageView;

/**
 * Frees and restores the big picture of an image view for BigPicRecycler: recycle answers whether
 * the picture was released (the view is then marked recycled); recovery loads it again.
 */
public interface IRecycler {
    boolean recycle(RecycleImageView imageView);

    void recovery(RecycleImageView imageView);
}
