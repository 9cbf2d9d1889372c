package app.publish;

public interface PlayerListener {

    void onStart();

    void onStop();

    void onComplete2();

    /**
     * Passes the current position together with the total duration, both as long.
     */
    void onProgress(long cur, long duration);

    void onPrepared();

}
