package app.sdk.media.callback;

/** Hears the microphone level while the recorder captures audio. */
public interface AudioVolumeCallback {
    void onVolumeChanged(int avgAmplitude, int maxAmplitude);
}
