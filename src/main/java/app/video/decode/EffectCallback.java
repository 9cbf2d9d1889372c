package app.video.decode;

/** Hears what an applied effect uses; bit 1 of flags means it needs the face (a face sticker). */
public interface EffectCallback {
    void onEffectChanged(int flags);
}
