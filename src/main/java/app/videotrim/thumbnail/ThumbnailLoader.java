/*
 * Each load call starts a new FrameTask with the path set at that moment, so setDataSource must
 * come first. The task opens its own MediaMetadataRetriever, grabs one frame and releases the
 * retriever. It delivers the result on the main thread, and callers can keep the returned task to
 * cancel it.
 */
package app.videotrim.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

/**
 * Takes frames of one video (setDataSource) for the cropper's thumbnail strip: load() reads the
 * frame at a time off the main thread and hands it to the listener (null when there is none).
 */
public class ThumbnailLoader {
    public interface Listener {
        void onFrameLoaded(ThumbnailFrame frame, long timeNs);
    }

    private String path;

    public void setDataSource(String path) {
        this.path = path;
    }

    public AsyncTask<?, ?, ?> load(Listener listener, long timeNs) {
        FrameTask task = new FrameTask(path, listener, timeNs);
        task.execute();
        return task;
    }

    private static class FrameTask extends AsyncTask<Void, Void, ThumbnailFrame> {
        private final String path;
        private final Listener listener;
        private final long timeNs;

        FrameTask(String path, Listener listener, long timeNs) {
            this.path = path;
            this.listener = listener;
            this.timeNs = timeNs;
        }

        @Override
        protected ThumbnailFrame doInBackground(Void... voids) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // getFrameAtTime takes microseconds, so 2,000,000,000 ns becomes 2,000,000 µs; the
                // single-argument form lets the retriever return a nearby sync frame.
                Bitmap frame = retriever.getFrameAtTime(TimeUnit.NANOSECONDS.toMicros(timeNs));
                return frame == null ? null : new ThumbnailFrame(frame);
            } catch (Exception e) {
                // Any failure, such as an unset path, gives a null frame rather than an error.
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onPostExecute(ThumbnailFrame frame) {
            // A cancelled task stays silent, so the listener never gets a frame for a request that
            // was dropped.
            if (!isCancelled()) {
                listener.onFrameLoaded(frame, timeNs);
            }
        }
    }
}
