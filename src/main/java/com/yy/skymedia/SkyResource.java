/*
 * Describes a media file by its path and by its first video and first audio stream, which native
 * code reads whenever a path is given. The two factories ask native code to produce a gap file or
 * a solid-color file, and then probe the returned path through the same constructor. Durations and
 * availability are all worked out from the two streams, and a missing stream counts as zero
 * length.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SkyResource {

    static {
        // Loads the native library before any native method of this class can be called.
        NativeLibraryLoader.load();
    }

    public String mPath = "";
    public boolean mIsStatic = false;
    public SkyVideoStream mFirstVideoStream;
    public SkyAudioStream mFirstAudioStream;

    /**
     * Leaves the path empty and both streams null, so isAvailable is false and every duration is
     * 0.0.
     */
    public SkyResource() {}

    public SkyResource(@NonNull String path) {

        mPath = path;
        // The native array must have at least two slots: index 0 is cast to the video stream and
        // index 1 to the audio stream. A null slot leaves that stream null.
        Object[] metaData = native_getStreams(path);

        mFirstVideoStream = (SkyVideoStream) metaData[0];
        mFirstAudioStream = (SkyAudioStream) metaData[1];
    }

    private native Object[] native_getStreams(String path);

    @NonNull
    public static SkyResource makeGap() {
        return new SkyResource(native_encodeToGap());
    }

    @NonNull
    public static SkyResource makeSolidColor(@NonNull final SkyColor color, int width, int height) {
        return new SkyResource(native_encodeToPath(color, width, height));

    }

    /**
     * @return first audio stream, can be null
     */
    @Nullable
    public SkyAudioStream firstAudioStream() {
        return mFirstAudioStream;
    }

    @Nullable
    public SkyVideoStream firstVideoStream() {
        return mFirstVideoStream;
    }

    public double getAudioDuration() {
        return mFirstAudioStream != null ? mFirstAudioStream.duration : 0.0;
    }

    public double getDuration() {
        // Takes the longer of the two streams, for example video 10.0 and audio 12.5 give 12.5,
        // and no streams give 0.0.
        return Math.max(getVideoDuration(), getAudioDuration());
    }

    @NonNull
    public String getPath() {
        return mPath;
    }

    public double getVideoDuration() {
        return mFirstVideoStream != null ? mFirstVideoStream.duration : 0.0;
    }

    public boolean hasAudioStream() {
        // A stream object whose streamIndex is negative counts as no stream.
        return mFirstAudioStream != null && mFirstAudioStream.streamIndex >= 0;
    }

    public boolean hasVideoStream() {
        return mFirstVideoStream != null && mFirstVideoStream.streamIndex >= 0;
    }

    /**
     * Return YES if resource is valid with one audio stream or one video stream.
     */
    public boolean isAvailable() {
        return hasVideoStream() || hasAudioStream();
    }

    public boolean isStatic() {
        return mIsStatic;
    }

    private static native String native_encodeToGap();

    private static native String native_encodeToPath(SkyColor color, int width, int height);
}
