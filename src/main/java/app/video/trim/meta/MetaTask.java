/*
 * Reads video metadata on an AsyncTask. doInBackground opens a MediaMetadataRetriever on the first
 * path and builds either a VideoMeta or an exception. onPostExecute then sends that single Object
 * result to onResult or onError according to its type. Returning the exception instead of throwing
 * it keeps both outcomes on the main thread.
 */
package app.video.trim.meta;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads a video's metadata off the main thread (execute(path)) and hands it to the callback on
 * the main thread; a file whose size or length can't be read is an error.
 */
public class MetaTask extends AsyncTask<String, Void, Object> {
    public interface Callback {
        void onResult(VideoMeta metadata);

        void onError(Exception e);
    }

    private final Callback callback;

    public MetaTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths[0]);
            VideoMeta meta = new VideoMeta();
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int w = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // A rotation of 90 or 270 swaps the stored width and height, so a 1920x1080 clip
            // tagged 90 reports width 1080 and height 1920; 0 and 180 keep them as stored.
            meta.width = rotation % 180 == 0 ? w : h;
            meta.height = rotation % 180 == 0 ? h : w;
            meta.durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            meta.bitrate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            // parse turns a missing, blank-padded or unparsable value into 0, so a file that is
            // not a video fails here rather than with an exception; a bitrate of 0 is still
            // accepted.
            if (meta.width <= 0 || meta.height <= 0 || meta.durationMs <= 0) {
                return new IllegalArgumentException("not a readable video: " + paths[0]);
            }
            return meta;
        } catch (Exception e) {
            return e;
        } finally {
            // release runs after success and failure alike, and its own exception is swallowed so
            // it cannot replace the returned result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof VideoMeta) {
            callback.onResult((VideoMeta) result);
        } else {
            callback.onError((Exception) result);
        }
    }
}
