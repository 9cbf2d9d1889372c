/*
 * Declares callbacks for preparation, playback start and stop, progress, completion and
 * cancellation.
 */
package videoeditor.listener;

public interface VideoEditListener {
    void onPlayStarted();
    void onCancel();
    void onPlayStopped();
    void onComplete();
    void onPrepared();
    void onProgress(long current, long total);
}
