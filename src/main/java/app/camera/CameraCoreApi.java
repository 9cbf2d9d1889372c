package app.camera;

import com.bi.minivideo.camera.LocalMediaInfo;
import com.bi.minivideo.data.core.ICameraCore;

import java.util.List;

/**
 * The camera service with the local-video scan: queryVideos starts (or, with firstLoad false,
 * continues) the scan of the device's videos and returns the ones found so far; results also
 * arrive as ICameraClient_onQueryLocalVideos_EventArgs.
 */
public interface CameraCoreApi extends ICameraCore {

    List<LocalMediaInfo> queryVideos(boolean firstLoad);

    boolean isLoadingVideo();

    /** Stops the scan. */
    void release();
}
