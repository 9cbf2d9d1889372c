package modules.app.video.sync;

import android.content.Context;

import com.bi.minivideo.opt.DraftChangeEvent;
import com.bi.minivideo.opt.LocalVideo;

import app.objectbox.store.LocalVideoAccessor;
import tv.athena.core.sly.Sly;

/**
 * Tells the rest of the app that a draft was confirmed on the edit screen: the draft's modify time
 * is updated in the store and a DraftChangeEvent (now and old the same draft) goes out over Sly,
 * so draft lists refresh.
 */
public final class DraftSyncHelper {

    private DraftSyncHelper() {
    }

    public static void onDraftConfirmed(Context context, long draftId) {
        LocalVideoAccessor accessor = LocalVideoAccessor.getInstance();
        LocalVideo video = accessor.getById(draftId);
        if (video == null) {
            return;
        }
        video.modify = System.currentTimeMillis();
        accessor.saveVideo(video);
        Sly.Companion.postMessage(new DraftChangeEvent(video, video));
    }
}
