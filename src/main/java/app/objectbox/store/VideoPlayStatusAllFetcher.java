/*
 * Runnable that reads every VideoPlayStatus from the accessor's box and reports through a Glide
 * DataCallback; callback and accessor must be set before run.
 */
package app.objectbox.store;

import com.bi.minivideo.opt.VideoPlayStatus;
import com.bumptech.glide.load.data.DataFetcher;
import com.yy.mobile.util.FP;

import java.util.List;

public class VideoPlayStatusAllFetcher implements Runnable {

    public DataFetcher.DataCallback callback;

    public VideoPlayStatusAccessor accessor;


    @Override
    public void run() {

        List<VideoPlayStatus> statuses = VideoPlayStatusAccessor.boxForAllFetch(accessor)
            .query()
            .build()
            .find();
        // An empty result is reported as a load failure with the message "no video".
        if (!FP.empty(statuses)) {
            callback.onDataReady(statuses);
        } else {
            callback.onLoadFailed(new Exception("no video"));
        }
    }
}
