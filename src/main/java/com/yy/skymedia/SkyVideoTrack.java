/*
 * Narrows both appendClip overloads to SkyVideoClip by casting the base-class result; a null
 * result passes through the cast as null.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SkyVideoTrack extends SkyTrack {
    static {
        NativeLibraryLoader.load();
    }

    @Override
    @Nullable
    public SkyVideoClip appendClip(@NonNull SkyResource resource) {
        // A non-null clip that is not a SkyVideoClip makes this cast throw ClassCastException.
        return (SkyVideoClip) super.appendClip(resource);
    }

    @Override
    @Nullable
    public SkyVideoClip appendClip(@NonNull SkyResource resource, @NonNull SkyTimeRange timeRange) {
        return (SkyVideoClip) super.appendClip(resource, timeRange);
    }
}
