// Stand-in for the maker's media SDK exporter (MediaProcessor), which no registry serves; the real one
// renders the template effects natively while it re-encodes. This one (effects can't be drawn
// without the engine) re-encodes the source video with the host's ffmpeg (through MediaBase) at the
// set bitrate, mixing in the AudioMixer's music or effect audio at its volumes, on a background
// thread; the MediaListener hears onProgress/onEnd or onError. Called members only.
package app.mediasdk.api.processor;

import android.content.Context;

import app.ar.filter.EffectEngine;
import app.media.mixer.AudioMixer;
import app.media.sdk.rhythm.RhythmCallback;

import com.zalsaza.mediarecord.MediaBase;

import java.io.File;
import java.util.Locale;

public class MediaProcessor extends MediaBase {
    private final String srcPath;
    private final String dstPath;
    private final AudioMixer mixer;
    private int encodeType;
    private float bitrateKbps;
    private RhythmCallback rhythmCallback;
    private final Filter filter = new Filter();
    private volatile Thread worker;
    private int frameRate;
    private float durationSeconds;
    private final EffectEngine effectEngine = new EffectEngine();

    public MediaProcessor(Context context, String srcPath, String dstPath, AudioMixer mixer,
            boolean hardEncode, boolean mute, String faceModelPath) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.mixer = mixer;
    }

    public void setEncodeType(int type) {
        this.encodeType = type;
    }

    /** Frames a second of the output (0: the source's). */
    public void setFrameRate(int fps) {
        this.frameRate = fps;
    }

    /** Seconds of the source exported (0: all of it). */
    public void setDuration(float seconds) {
        this.durationSeconds = seconds;
    }

    /** The effect session (the preview's engine) whose effects this export takes; its effects are not drawn. */
    public void setFilterSessionId(String sessionId) {
        effectEngine.setSessionId(sessionId);
    }

    public EffectEngine getEffectEngine() {
        return effectEngine;
    }

    /** In kbit/s. */
    public void setBitrate(float kbps) {
        this.bitrateKbps = kbps;
    }

    public void setRhythmCallback(RhythmCallback callback) {
        this.rhythmCallback = callback;
    }

    public void setFilter(String config) {
        filter.setConfig(config);
    }

    public Filter getFilter() {
        return filter;
    }

    /** The ffmpeg command line this export runs. */
    public String buildCommand() {
        StringBuilder cmd = new StringBuilder("ffmpeg -y -i ").append('"').append(srcPath).append('"');
        String audio = null;
        float musicVol = 1f, videoVol = 1f;
        int musicStart = 0;
        if (mixer != null) {
            videoVol = mixer.getVideoVolume();
            musicVol = mixer.getMusicVolume();
            musicStart = mixer.getMusicStartMs();
            audio = mixer.getMagicAudioPath();
            if (audio == null || !new File(audio).isFile()) audio = mixer.getMusicPath();
            if (audio != null && !new File(audio).isFile()) audio = null;
        }
        if (audio != null) {
            if (musicStart > 0) cmd.append(" -ss ").append(musicStart / 1000.0);
            cmd.append(" -i ").append('"').append(audio).append('"');
            cmd.append(String.format(Locale.US,
                    " -filter_complex [0:a]volume=%.3f[a0];[1:a]volume=%.3f[a1];[a0][a1]amix=inputs=2:duration=first[aout]"
                            + " -map 0:v -map [aout]", videoVol, musicVol));
        } else {
            cmd.append(" -map 0:v -map 0:a? ");
            cmd.append(String.format(Locale.US, " -af volume=%.3f", videoVol));
        }
        cmd.append(" -c:v libx264 -pix_fmt yuv420p");
        if (frameRate > 0) cmd.append(" -r ").append(frameRate);
        if (durationSeconds > 0) cmd.append(String.format(Locale.US, " -t %.3f", durationSeconds));
        // Values under 50 kbit/s (the bean default of 1200 bit/s) are not a usable rate: the encoder default is kept.
        if (bitrateKbps >= 50) cmd.append(String.format(Locale.US, " -b:v %dk", (int) bitrateKbps));
        cmd.append(" -c:a aac -shortest ").append('"').append(dstPath).append('"');
        return cmd.toString();
    }

    /** Starts the export in the background and returns at once. */
    public void export() {
        if (srcPath == null || !new File(srcPath).isFile()) {
            throw new IllegalStateException("source video missing: " + srcPath);
        }
        final String cmd = buildCommand();
        Thread t = new Thread(() -> executeCmd(cmd), "MediaProcessor");
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    public void stop() {
        cancel();
    }

    /** The effect filter config handed to the export (kept; the engine that draws it is absent). */
    public static class Filter {
        private String config;

        public void setConfig(String config) {
            this.config = config;
        }

        public String getConfig() {
            return config;
        }
    }
}
