/*
 * Accessor for VideoPlayStatus that gives its box to the three fetcher Runnables through static
 * helpers and follows store switches like the other accessors.
 */
package app.objectbox.store;

import app.objectbox.base.ObjectBoxAccessor;

import com.bi.minivideo.opt.VideoPlayStatus;

import io.objectbox.Box;

import io.objectbox.BoxStore;

public class VideoPlayStatusAccessor extends ObjectBoxAccessor<VideoPlayStatus> {

    /**
     * All three helpers return the same box field, which is null when the service was unavailable
     * at construction.
     */
    public static Box boxForTimeFetch(VideoPlayStatusAccessor accessor) {
        return accessor.box;
    }

    public static Box boxForResIdFetch(VideoPlayStatusAccessor accessor) {
        return accessor.box;
    }
    public static Box boxForAllFetch(VideoPlayStatusAccessor accessor) {
        return accessor.box;
    }

    @Override
    public boolean onNewBoxStore(BoxStore boxStore, String clearCache) {
        Box<VideoPlayStatus> oldBox = box;
        cache.clear();

        // The same rule as the draft accessors: "0" to a named store rebinds directly.
        if (!"0".equals(clearCache) && "0".equals(boxStoreName)) {
            box = boxStore.boxFor(VideoPlayStatus.class);
            boxStoreName = clearCache;

        } else if (!boxStoreName.equals(clearCache)) {
            super.onNewBoxStore(boxStore, clearCache);
        }
        if (box != oldBox) {
            return true;
        }
        return false;

    }

}
