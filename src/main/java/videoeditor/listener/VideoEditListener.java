package videoeditor.listener;

/**
 * onProgress passes current and total without any unit being fixed here.
 */
public interface VideoEditListener {
    void onStart();
    void onCancel();
    void onStop();
    void onComplete();
    void onPrepared();
    void onProgress(long current, long total);
}
