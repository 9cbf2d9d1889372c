/*
 * Forwards each volume callback from the media SDK as a new AudioVolumeEventArgs on the Sly bus,
 * copying the average and maximum amplitudes unchanged.
 */
package app.core.main.camera.record.component.record;

import com.bi.minivideo.main.camera.record.event.AudioVolumeEventArgs;

import app.sdk.media.callback.AudioVolumeCallback;

import tv.athena.core.sly.Sly;

public class AudioVolumeListener implements AudioVolumeCallback {
    @Override
    public void onVolumeChanged(int avgAmplitude, int maxAmplitude) {
        AudioVolumeEventArgs audioVolumeEventArgs = new AudioVolumeEventArgs();
        audioVolumeEventArgs.avgAmplitude = avgAmplitude;
        audioVolumeEventArgs.maxAmplitude = maxAmplitude;
        Sly.Companion.postMessage(audioVolumeEventArgs);
    }
}
