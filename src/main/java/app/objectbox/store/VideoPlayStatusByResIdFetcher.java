/*
 * Runnable that finds the VideoPlayStatus rows whose resid equals resId and hands them to a Glide
 * DataCallback; callback, accessor and resId must be set before run.
 */
package app.objectbox.store;

import com.bi.minivideo.opt.VideoPlayStatus;
import com.bi.minivideo.opt.VideoPlayStatus_;
import com.bumptech.glide.load.data.DataFetcher;
import com.yy.mobile.util.FP;

import io.objectbox.query.QueryBuilder;

import java.util.List;

public class VideoPlayStatusByResIdFetcher implements Runnable {

    public DataFetcher.DataCallback callback;

    public VideoPlayStatusAccessor accessor;

    public long resId;


    @Override
    public void run() {
        QueryBuilder<VideoPlayStatus> query = VideoPlayStatusAccessor.boxForResIdFetch(accessor)
            .query();
        query.equal(VideoPlayStatus_.resid, resId);
        List<VideoPlayStatus> statuses = query.build().find();
        // Empty results go to onLoadFailed, so the callback gets exactly one of the two outcomes.
        if (!FP.empty(statuses)) {
            callback.onDataReady(statuses);
        } else {
            callback.onLoadFailed(new Exception("no video"));
        }
    }
}
