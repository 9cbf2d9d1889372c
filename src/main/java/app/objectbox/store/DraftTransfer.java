/*
 * Records in CommonPref which new draft id replaced a draft from another owner, and lets callers
 * look up that mapping. Both methods are synchronized on the one instance that getInstance hands
 * out.
 */
package app.objectbox.store;

import app.livedata2.SingletonHolder;

import com.bi.minivideo.opt.LocalVideo;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import java.util.Locale;

public class DraftTransfer {

    public static SingletonHolder<DraftTransfer> instanceHolder =
        new SingletonHolder<DraftTransfer>() {
            @Override
            public DraftTransfer create() {
                return new DraftTransfer();
            }
        };

    public static DraftTransfer getInstance() {
        return instanceHolder.get();
    }

    public synchronized void saveTransfer(LocalVideo valueVideo, LocalVideo keyVideo) {
        // The key is built from the old video, so owner "123" and id 7 give
        // "draft_transfer_123_7", and the new video's id is stored under that key.
        String key = String.format(Locale.US, "draft_transfer_%s_%s", keyVideo.owner, keyVideo.id);
        MLog.info("DraftTransfer", "Key: %s Value: %s", key, valueVideo.id);
        CommonPref.instance().putLong(key, valueVideo.id);
    }

    public synchronized long getTransferredId(long ownerId, long videoId) {
        String key = String.format(Locale.US, "draft_transfer_%s_%s", ownerId, videoId);
        // Returns -1 when no transfer was saved for that owner and id.
        return CommonPref.instance()
            .getLong(key, -1);
    }

}
