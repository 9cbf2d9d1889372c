/*
 * Callback for a component edit step: start, success with the last handler and a done flag,
 * failure, progress, cancel, and a query for the canceled state.
 */
package videoeditor.handler;

import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.component.BaseInputComponent;

public interface EditCallback {
    void onStart();

    void onSuccess(BaseInputComponent<?> component, ComponentHandler<?> last, boolean done);

    void onFailure(BaseInputComponent<?> component, VideoEditException e);

    boolean isCanceled();

    void onProgress(int p);

    void onCancel();
}
