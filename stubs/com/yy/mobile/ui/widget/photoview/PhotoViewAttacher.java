// Stand-in for com.yy.mobile.ui.widget.photoview.PhotoViewAttacher of the maker's "yy" UI library
// (no registry serves it): only the photo-tap callback type the app uses.
package com.yy.mobile.ui.widget.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the photo, as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);
    }
}
