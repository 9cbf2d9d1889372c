// Stand-in for the maker's video SDK preview view (com.zalsaza.api.common.BaseVideoView), which no
// registry serves; the real one renders the template preview with the native engine. Called members
// only. supportAdaptivePlayback answers false: without the engine nothing is known about adaptive
// decoding, so callers take their safe path (they crop the clip to the needed size).
// Playback here is a clock over the video's duration (read with MediaMetadataRetriever): start/pause/
// seekTo move the position, the listener gets the SDK's messages (prepared, playing, seek completed,
// completed) on the main thread, and the first start after a path change reports render start. The
// added audio tracks and the mix settings are kept; getAudioFilePath mixes the tracks into one file
// with the host's ffmpeg. The frequency data is the spectrum of the background music at the current
// position. Effects are kept in the session's EffectEngine but not drawn.
package com.zalsaza.api.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ar.filter.EffectEngine;
import app.media.config.FrameCallback;
import app.media.common.callback.FaceMeshAvatarCallBack;
import app.media.mixer.AudioMixer;
import app.media.sdk.rhythm.RhythmCallback;
import app.mediasdk.audio.AudioReader;

import com.zalsaza.audio.FFTProcessor;
import com.zalsaza.mediarecord.MediaBase;
import com.zalsaza.svplayer.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseVideoView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MediaPlayer player = new MediaPlayer();
    private final EffectEngine effectEngine = new EffectEngine();
    private final Map<Integer, AudioTrack> tracks = new LinkedHashMap<>();
    private int nextTrackId = 1;
    private String videoPath;
    private String ofModelPath;
    private int durationMs;
    private int basePositionMs;
    private long startedAt = -1;
    private boolean renderStarted;
    private boolean rotateEnabled;
    private boolean rotateClockwise;
    private int avSyncBehavior;
    private int layoutMode;
    private boolean frequencyEnabled;
    private AudioMixer mixer;
    private AudioReader musicReader;
    private String musicReaderPath;
    private final FFTProcessor fft = new FFTProcessor();
    private MediaPlayer.MediaPlayerListener mediaPlayerListener;
    private MediaPlayer.OnRenderStartListener renderStartListener;
    private MediaPlayer.OnErrorListener errorListener;
    private FaceMeshAvatarCallBack faceMeshAvatarCallBack;
    private RhythmCallback mediaInfoRequireListener;
    private final Runnable completion = this::onCompleted;

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the video at this path can be played with adaptive (resolution-changing) decoding. */
    public boolean supportAdaptivePlayback(String path) {
        return false;
    }

    private static final class AudioTrack {
        final String path;
        final long startMs;
        final long lengthMs;
        final boolean loop;
        final long offsetMs;
        float volume = 1f;

        AudioTrack(String path, long startMs, long lengthMs, boolean loop, long offsetMs) {
            this.path = path;
            this.startMs = startMs;
            this.lengthMs = lengthMs;
            this.loop = loop;
            this.offsetMs = offsetMs;
        }
    }

    // ---- playback ----

    public void setVideoPath(String path) {
        stopClock();
        main.removeCallbacks(completion);
        videoPath = path;
        basePositionMs = 0;
        renderStarted = false;
        durationMs = readDuration(path);
        if (path == null || !new File(path).exists()) {
            post(MediaPlayer.MSG_PLAY_ERROR);
            if (errorListener != null) main.post(() -> {
                if (errorListener != null) errorListener.onError(player, MediaPlayer.MSG_PLAY_ERROR, 0);
            });
        } else {
            post(MediaPlayer.MSG_PLAY_PREPARED);
        }
    }

    private static int readDuration(String path) {
        if (path == null || !new File(path).isFile()) return 0;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Integer.parseInt(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void post(int what) {
        main.post(() -> {
            MediaPlayer.MediaPlayerListener l = mediaPlayerListener;
            if (l != null) {
                Message m = Message.obtain();
                m.what = what;
                l.notify(m);
            }
        });
    }

    public void start() {
        if (videoPath == null || startedAt >= 0) return;
        if (durationMs > 0 && basePositionMs >= durationMs) basePositionMs = 0;
        startedAt = SystemClock.uptimeMillis();
        post(MediaPlayer.MSG_PLAY_PLAYING);
        if (!renderStarted) {
            renderStarted = true;
            main.post(() -> {
                if (renderStartListener != null) renderStartListener.onRenderStart(player);
            });
        }
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        main.removeCallbacks(completion);
        if (durationMs > 0) main.postDelayed(completion, Math.max(0, durationMs - basePositionMs));
    }

    private void onCompleted() {
        stopClock();
        basePositionMs = durationMs;
        post(MediaPlayer.MSG_PLAY_COMPLETED);
    }

    private void stopClock() {
        if (startedAt >= 0) {
            basePositionMs = getCurrentVideoPostion();
            startedAt = -1;
        }
    }

    public void pause() {
        stopClock();
        main.removeCallbacks(completion);
    }

    public void seekTo(int ms) {
        boolean playing = startedAt >= 0;
        basePositionMs = Math.max(0, durationMs > 0 ? Math.min(ms, durationMs) : ms);
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        post(MediaPlayer.MSG_PLAY_SEEK_COMPLETED);
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public void stopPlayback() {
        pause();
        basePositionMs = 0;
        renderStarted = false;
        if (musicReader != null) musicReader.close();
        musicReader = null;
        musicReaderPath = null;
    }

    /** Stops re-drawing the last frame while paused (nothing is drawn here). */
    public void stopRepeatRender() {
    }

    public int getCurrentVideoPostion() {
        long pos = basePositionMs;
        if (startedAt >= 0) pos += SystemClock.uptimeMillis() - startedAt;
        if (durationMs > 0) pos = Math.min(pos, durationMs);
        return (int) pos;
    }

    public int getDuration() {
        return durationMs;
    }

    public String getVideoPath() {
        return videoPath;
    }

    // ---- settings ----

    public void setOFModelPath(String path) {
        this.ofModelPath = path;
    }

    public void enableRotate(boolean enable) {
        this.rotateEnabled = enable;
    }

    public void setRotateDirection(boolean clockwise) {
        this.rotateClockwise = clockwise;
    }

    public void setAVSyncBehavior(int behavior) {
        this.avSyncBehavior = behavior;
    }

    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    public void setBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setMediaPlayerListener(MediaPlayer.MediaPlayerListener listener) {
        this.mediaPlayerListener = listener;
    }

    public void setOnRenderStartListener(MediaPlayer.OnRenderStartListener listener) {
        this.renderStartListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setFaceMeshAvatarCallBack(FaceMeshAvatarCallBack callBack) {
        this.faceMeshAvatarCallBack = callBack;
    }

    public void setMediaInfoRequireListener(RhythmCallback listener) {
        this.mediaInfoRequireListener = listener;
    }

    /** The session's effect list (the preview's filter session). */
    public EffectEngine getPlayerFilterSessionWrapper() {
        return effectEngine;
    }

    // ---- audio ----

    public void setVFilters(AudioMixer mixer) {
        this.mixer = mixer;
    }

    /** Adds an audio track played from startMs of the video; returns its id. */
    public int addAudioFileToPlay(String path, long startMs, long lengthMs, boolean loop, long offsetMs) {
        int id = nextTrackId++;
        tracks.put(id, new AudioTrack(path, startMs, lengthMs, loop, offsetMs));
        return id;
    }

    public void removeAudio(int id, boolean fadeOut) {
        tracks.remove(id);
    }

    public void setAudioVolume(int id, float volume) {
        AudioTrack t = tracks.get(id);
        if (t != null) t.volume = volume;
    }

    /** Drops the added tracks (and the mixed file they made). */
    public void disableMagicAudioCache() {
        tracks.clear();
    }

    /**
     * The added tracks mixed into one audio file over the video's length (host ffmpeg), or null when
     * there are none or the mix fails.
     */
    public String getAudioFilePath() {
        List<AudioTrack> list = new ArrayList<>();
        for (AudioTrack t : tracks.values()) {
            if (t.path != null && new File(t.path).isFile()) list.add(t);
        }
        if (list.isEmpty()) return null;
        try {
            File out = File.createTempFile("magic_audio", ".m4a", getContext().getCacheDir());
            StringBuilder cmd = new StringBuilder("ffmpeg -y");
            for (AudioTrack t : list) cmd.append(" -i ").append('"').append(t.path).append('"');
            StringBuilder fc = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                AudioTrack t = list.get(i);
                long delay = t.offsetMs + t.startMs;
                fc.append(String.format(Locale.US, "[%d:a]adelay=%d|%d,volume=%.3f[a%d];", i, delay, delay, t.volume, i));
            }
            for (int i = 0; i < list.size(); i++) fc.append("[a").append(i).append(']');
            fc.append("amix=inputs=").append(list.size()).append(":duration=longest[aout]");
            cmd.append(" -filter_complex ").append(fc).append(" -map [aout]");
            if (durationMs > 0) cmd.append(" -t ").append(durationMs / 1000.0);
            cmd.append(" -c:a aac ").append('"').append(out.getPath()).append('"');
            return new MediaBase().executeCmd(cmd.toString()) ? out.getPath() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void enableAudioFrequencyCalculate(boolean enable) {
        this.frequencyEnabled = enable;
    }

    /**
     * Fills data with size spectrum values (0..1) of the background music at the current position;
     * returns how many were filled (0 when disabled or without music).
     */
    public int audioFrequencyData(float[] data, int size) {
        if (!frequencyEnabled || mixer == null || mixer.getMusicPath() == null) return 0;
        String path = mixer.getMusicPath();
        if (!path.equals(musicReaderPath)) {
            if (musicReader != null) musicReader.close();
            musicReader = new AudioReader(Integer.MAX_VALUE);
            musicReaderPath = path;
            if (!musicReader.open(path, 0, -1, false)) return 0;
            fft.setFftSize(Math.max(2, size * 2));
        }
        byte[] buf = new byte[3528];
        int n = musicReader.read(buf, buf.length, mixer.getMusicStartMs() + getCurrentVideoPostion());
        if (n <= 0) return 0;
        fft.process(buf, 0, n, 2);
        return fft.getSpectrum(data, size);
    }

    // ---- edit-screen preview ----

    private float rotateAngle;
    private float playbackSpeed = 1f;
    private float videoVolume = 1f;
    private float backgroundMusicVolume = 1f;
    private final Map<Integer, Integer> audioStopAt = new LinkedHashMap<>();

    private String readMeta(int key) {
        if (videoPath == null || !new File(videoPath).isFile()) return null;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            return r.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    private int readMetaInt(int key) {
        String v = readMeta(key);
        try {
            return v == null ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the video file has its own (microphone) sound track. */
    public boolean haveMicAudio() {
        return "yes".equalsIgnoreCase(readMeta(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    public int getVideoWidth() {
        return readMetaInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public int getVideoHeight() {
        return readMetaInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public void removeAudio(int id) {
        removeAudio(id, false);
        audioStopAt.remove(id);
    }

    /** Adds each file as a track from the start of the video; returns the first track's id, -1 for none. */
    public int addMagicAudioToPlay(int sourceSoundSwitch, String[] paths) {
        int first = -1;
        if (paths == null) return first;
        for (String path : paths) {
            int id = addAudioFileToPlay(path, 0, durationMs, false, 0);
            if (first < 0) first = id;
        }
        return first;
    }

    /** Stops the track at this time of the video (ms). */
    public void stopPlayAudio(int id, int timeMs) {
        audioStopAt.put(id, timeMs);
    }

    public float getCurrentRotateAngle() {
        return rotateAngle;
    }

    public void setLastRotateAngle(int angle) {
        rotateAngle = ((angle % 360) + 360) % 360;
    }

    /** Turns the picture a quarter turn (in the set direction) when rotating is enabled. */
    public void startRotate() {
        if (!rotateEnabled) return;
        setLastRotateAngle((int) rotateAngle + (rotateClockwise ? 90 : -90));
    }

    public void updateVideoLayout(int mode) {
        setLayoutMode(mode);
        requestLayout();
    }

    public void updateVideoLayout(int mode, int width, int height) {
        setLayoutMode(mode);
        requestLayout();
    }

    /**
     * Where the picture lies inside this view (fitted, centred), in the view's coordinates; the whole
     * view when the size of the video is unknown.
     */
    public RectF getCurrentVideoRect() {
        float w = getWidth(), h = getHeight();
        int vw = getVideoWidth(), vh = getVideoHeight();
        if (rotateAngle % 180 != 0) {
            int t = vw;
            vw = vh;
            vh = t;
        }
        if (vw <= 0 || vh <= 0 || w <= 0 || h <= 0) return new RectF(0, 0, w, h);
        float scale = Math.min(w / vw, h / vh);
        float dw = vw * scale, dh = vh * scale;
        float left = (w - dw) / 2f, top = (h - dh) / 2f;
        return new RectF(left, top, left + dw, top + dh);
    }

    /**
     * The frame at the current position, scaled by scale, handed to the callback on the main thread
     * (a black frame of that size when the file gives no picture).
     */
    public void takeScreenShot(final FrameCallback callback, float scale) {
        if (callback == null) return;
        Bitmap frame = null;
        if (videoPath != null && new File(videoPath).isFile()) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(videoPath);
                frame = r.getFrameAtTime(getCurrentVideoPostion() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception ignored) {
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        int w = Math.max(1, (int) ((frame != null ? frame.getWidth() : Math.max(getVideoWidth(), getWidth())) * scale));
        int h = Math.max(1, (int) ((frame != null ? frame.getHeight() : Math.max(getVideoHeight(), getHeight())) * scale));
        final Bitmap out;
        if (frame != null) {
            out = Bitmap.createScaledBitmap(frame, w, h, true);
        } else {
            out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            out.eraseColor(Color.BLACK);
        }
        main.post(() -> callback.onFrame(out));
    }

    /** Keeps re-drawing the current frame while paused (nothing is drawn here). */
    public void startRepeatRender() {
    }

    /** Shows the last frame: the position goes to the end without playing. */
    public void renderLastFrame() {
        pause();
        basePositionMs = durationMs;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
        if (mixer != null) mixer.setVideoVolume(volume);
    }

    public void setBackgroundMusicVolume(float volume) {
        backgroundMusicVolume = volume;
        if (mixer != null) mixer.setMusicVolume(volume);
    }

    /** The playback rate (1 = normal) asked for; the clock here keeps running at normal speed. */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
    }
}
