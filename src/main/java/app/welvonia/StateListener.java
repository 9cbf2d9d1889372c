package app.welvonia;

/** Hears the recorder's state changes (the new state code). */
public interface StateListener {
    void onStateChanged(int state);
}
