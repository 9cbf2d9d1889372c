/*
 * Runnable that queries VideoPlayStatus rows by modifyTime and passes the list to a Glide
 * DataCallback.
 */
package app.objectbox.store;

import com.bi.minivideo.opt.VideoPlayStatus_;
import com.bumptech.glide.load.data.DataFetcher;
import com.yy.mobile.util.TimeUtils;

import io.objectbox.query.QueryBuilder;

public class VideoPlayStatusTimeFetcher implements Runnable {

    public DataFetcher.DataCallback callback;

    public VideoPlayStatusAccessor accessor;

    @Override
    public void run() {
        QueryBuilder builder = VideoPlayStatusAccessor.boxForTimeFetch(accessor)
            .query();
        // Matches only an exact equality with the time value read at run time; unlike the other
        // fetchers, an empty list is still sent to onDataReady.
        builder.equal(VideoPlayStatus_.modifyTime, TimeUtils.getBeijingTime());
        callback.onDataReady(builder.build()
            .find());
    }
}
