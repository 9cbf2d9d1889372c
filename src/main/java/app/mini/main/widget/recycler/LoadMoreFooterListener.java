package app.mini.main.widget.recycler;

import android.view.View;

/**
 * Shows and hides a list's own load-more footer view while more items are being loaded.
 */
public interface LoadMoreFooterListener {

    void show(View footerView);

    /** noMore is true when the list has told the footer that nothing more will come. */
    void hide(View footerView, boolean noMore);
}
