/*
 * Lazily creates one shared manager with double-checked locking, and builds new VideoInfo records
 * that carry the snapshot directory, a delete flag set to true, and the app version without its
 * snapshot suffix. Releasing a record does nothing.
 */
package app.video.local;

import com.bi.minivideo.data.bean.VideoInfo;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;

public class VideoInfoManager {

    public static VideoInfoManager instance;

    public VideoInfoManager() {
        new HashMap<>();
    }

    public static VideoInfoManager getInstance() {
        if (instance == null) {
            synchronized (VideoInfoManager.class) {
                // The second check stops two threads that both saw null from each creating a
                // manager.
                if (instance == null) {
                    instance = new VideoInfoManager();
                }
            }
        }
        return instance;
    }

    public VideoInfo createVideoInfo() {
        MLog.info("VideoInfoManager", "createVideoInfo");

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.recordSnapshotDir = VideoInfo.getRecordSnapshotDir();
        videoInfo.shouldDelete = true;
        videoInfo.yyVersion = VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext()).getVersionNameWithoutSnapshot();

        return videoInfo;
    }

    public void releaseVideoInfo(VideoInfo videoInfo) {
        // ignore
    }

}
