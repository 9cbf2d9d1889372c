/*
 * A Java handle onto a native clip. Every method passes the inherited mNativeAddress to a private
 * native call, so the native object owns all state and nothing is cached here. When the native
 * result is null, the @NonNull getters fall back: getResource to a new SkyResource, both ranges to
 * (0.0, 0.0) and getEffects to an empty array. Transitions and added effects come back exactly as
 * the native layer produces them and may be null.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SkyClip extends SkyObject {

    static {
        NativeLibraryLoader.load();
    }

    /**
     * Each native method takes the address as an argument rather than reading the field itself.
     */
    private native SkyResource native_getResource(long address);
    private native SkyTimeRange native_getTrimRange(long address);
    private native SkyTimeRange native_getTrackRange(long address);
    private native double native_getSpeed(long address);
    private native void native_setSpeed(long address, double speed);
    private native double native_getVolume(long address);
    private native void native_setVolume(long address, double volume);
    private native boolean native_isVideoClip(long address);
    private native boolean native_isAudioClip(long address);
    private native SkyTransition native_setTransitionBefore(long address, SkyTransitionDescriptor descriptor);
    private native SkyTransition native_setTransitionAfter(long address, SkyTransitionDescriptor descriptor);
    private native SkyTransition native_getTransitionBefore(long address);
    private native SkyTransition native_getTransitionAfter(long address);
    private native int native_numberOfEffects(long address);
    private native SkyEffect native_addEffect(long address, SkyEffectDescriptor descriptor);
    private native SkyEffect[] native_getEffects(long address);
    private native boolean native_updateResource(long address, SkyResource resource);
    private native boolean native_updateResource2(long address, SkyResource resource, SkyTimeRange trimRange);

    @NonNull
    public SkyResource getResource() {
        SkyResource resource = native_getResource(mNativeAddress);
        if (resource != null) {
            return resource;
        }
        return new SkyResource();
    }

    @NonNull
    public SkyTimeRange getTrimRange() {
        SkyTimeRange timeRange = native_getTrimRange(mNativeAddress);
        if (timeRange != null) {
            return timeRange;
        }
        // When the native side has no range, a zero-length range at 0.0 is returned instead of
        // null.
        return new SkyTimeRange(0.0, 0.0);
    }

    @NonNull
    public SkyTimeRange getTrackRange() {
        SkyTimeRange timeRange = native_getTrackRange(mNativeAddress);
        if (timeRange != null) {
            return timeRange;
        }
        return new SkyTimeRange(0.0, 0.0);
    }

    public double getSpeed() {
        return native_getSpeed(mNativeAddress);
    }

    /**
     * The speed goes to native code unchecked; any range rule on speed or volume is enforced
     * there.
     */
    public void setSpeed(double speed) {
        native_setSpeed(mNativeAddress, speed);
    }

    public double getVolume() {
        return native_getVolume(mNativeAddress);
    }

    public void setVolume(double volume) {
        native_setVolume(mNativeAddress, volume);
    }

    public boolean isVideoClip() {
        return native_isVideoClip(mNativeAddress);
    }

    public boolean isAudioClip() {
        return native_isAudioClip(mNativeAddress);
    }

    @Nullable
    public SkyTransition setTransitionBefore(@NonNull SkyTransitionDescriptor transition) {
        return native_setTransitionBefore(mNativeAddress, transition);
    }

    @Nullable
    public SkyTransition setTransitionAfter(@NonNull SkyTransitionDescriptor transition) {
        return native_setTransitionAfter(mNativeAddress, transition);
    }

    @Nullable
    public SkyTransition getTransitionBefore() {
        return native_getTransitionBefore(mNativeAddress);
    }

    @Nullable
    public SkyTransition getTransitionAfter() {
        return native_getTransitionAfter(mNativeAddress);
    }

    /**
     * Counted natively on each call, so it reflects effects added or removed since the last
     * getEffects.
     */
    public int numberOfEffects() {
        return native_numberOfEffects(mNativeAddress);
    }

    @Nullable
    public SkyEffect addEffect(@NonNull SkyEffectDescriptor descriptor) {
        // The effect is built natively from the descriptor and attached to this clip; a null
        // result means nothing was added.
        return native_addEffect(mNativeAddress, descriptor);
    }

    @NonNull
    public SkyEffect[] getEffects() {
        SkyEffect[] effects = native_getEffects(mNativeAddress);
        if (effects != null) {
            return effects;
        }
        return new SkyEffect[0];
    }

    /**
     * Returns the native success flag. The second overload also hands a trim range to a separate
     * native entry point.
     */
    public boolean updateResource(@NonNull SkyResource resource) {
       return native_updateResource(mNativeAddress, resource);
    }

    public boolean updateResource(@NonNull SkyResource resource, @NonNull SkyTimeRange trimRange) {
        return native_updateResource2(mNativeAddress, resource, trimRange);
    }
}
