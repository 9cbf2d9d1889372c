/*
 * Callbacks for an edit run: start, error reporting and a cancellation query.
 */
package app.jalvevan;

import com.yy.bi.videoeditor.VideoEditException;

public interface EditListener {
    void onStart();
    void onError(VideoEditException e);
    boolean isCanceled();
}
