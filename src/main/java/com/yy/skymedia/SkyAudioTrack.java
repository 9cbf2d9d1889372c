/*
 * The audio-track subclass of SkyTrack. Its appendClip overloads cast the superclass result to
 * SkyAudioClip, so a null from the superclass comes back as null.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SkyAudioTrack extends SkyTrack {

    static {
        NativeLibraryLoader.load();
    }

    @Override
    @Nullable
    public SkyAudioClip appendClip(@NonNull SkyResource asset) {
        return (SkyAudioClip)super.appendClip(asset);
    }

    @Override
    @Nullable
    public SkyAudioClip appendClip(@NonNull SkyResource asset, @NonNull SkyTimeRange timeRange) {
        return (SkyAudioClip)super.appendClip(asset, timeRange);
    }
}
