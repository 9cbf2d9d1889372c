/*
 * Java face of a native timeline track: each public method ends in a call to a matching native
 * method that receives the address kept in mNativeAddress, plus clip addresses taken from
 * getNativeAddress, and returns the native result. Clips and effects are added, found, placed,
 * moved, merged, split, reordered and removed here. Visibility, lock, mute, volume, layout and
 * transforms are read and written as plain values. Getters for arrays, transforms, the final box
 * and the layout replace a null native result with an empty array or a default object, so those
 * never return null. Clip and effect lookups and insertions may return null.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SkyTrack extends SkyObject {
    static {
        // Runs once when the class is initialized, before any native method below can be called.
        NativeLibraryLoader.load();
    }

    /**
     * Every native method takes the track address first; clips are passed as raw addresses, while
     * descriptors, resources, ranges and transforms go across as Java objects.
     */
    private native SkyEffect native_addEffect(long addr, SkyEffectDescriptor descriptor);

    private native SkyClip native_appendClip(long addr, SkyResource resource);

    private native SkyClip native_appendTrimClip(long addr, SkyResource resource, SkyTimeRange timeRange);

    private native SkyClip native_findClipByName(long addr, String name);

    private native SkyClip[] native_getClips(long addr);

    private native SkyTransform2D native_getContentTransform(long addr);

    private native double native_getDuration(long addr);

    private native SkyEffect[] native_getEffects(long addr);

    private native SkyTrackBox native_getFinalBox(long addr);

    private native int native_getIndex(long addr);

    private native SkyTrackLayout native_getLayout(long addr);

    private native SkyTransform2D native_getTransform(long addr);

    private native double native_getVolume(long addr);

    private native SkyClip native_hitTest(long addr, double pts);

    private native boolean native_isAudioTrack(long addr);

    private native boolean native_isHidden(long addr);

    private native boolean native_isLocked(long addr);

    private native boolean native_isMute(long addr);

    private native boolean native_isVideoTrack(long addr);

    private native boolean native_mergeClips(long addr, long clip1, long clip2);

    private native boolean native_moveClip(long addr, long clip, int index);

    private native int native_numberOfClips(long addr);

    private native int native_numberOfEffects(long addr);

    private native boolean native_placeClip(long addr, long clip, double pts, int index);

    private native boolean native_placeClip2(long addr, long clip, SkyTimeRange srcRange, double pts, int index);

    private native void native_removeAllGaps(long addr);

    private native boolean native_removeClip(long addr, long clip, boolean leave_empty);

    private native boolean native_reorderClips(long addr, long[] clips, int[] orders);

    private native void native_setContentTransform(long addr, SkyTransform2D contentTransform);

    private native void native_setHidden(long addr, boolean hidden);

    private native void native_setLayout(long addr, SkyTrackLayout layout);

    private native void native_setLocked(long addr, boolean locked);

    private native void native_setMute(long addr, boolean isMute);

    private native void native_setTransform(long addr, SkyTransform2D transform);

    private native void native_setVolume(long addr, double volume);

    private native SkyClip native_splitClip(long addr, long clip, double pts);

    @Nullable
    public SkyEffect addEffect(@NonNull SkyEffectDescriptor descriptor) {
        return native_addEffect(this.mNativeAddress, descriptor);
    }

    @Nullable
    public SkyClip appendClip(@NonNull SkyResource resource) {
        return native_appendClip(this.mNativeAddress, resource);
    }

    @Nullable
    public SkyClip appendClip(@NonNull SkyResource resource, @NonNull SkyTimeRange timeRange) {
        // This overload goes to native_appendTrimClip, which gets the time range alongside the
        // resource.
        return native_appendTrimClip(this.mNativeAddress, resource, timeRange);
    }

    @Nullable
    public SkyClip findClipByName(@NonNull String name) {
        return native_findClipByName(this.mNativeAddress, name);
    }

    @NonNull
    public SkyClip[] getClips() {
        SkyClip[] ret = native_getClips(this.mNativeAddress);
        // A null native array becomes a zero-length array, so callers can loop over the result
        // without a null check.
        return ret != null ? ret : new SkyClip[0];
    }

    @NonNull
    public SkyTransform2D getContentTransform() {
        SkyTransform2D ret = native_getContentTransform(this.mNativeAddress);
        // The fallback transform has scale (1,1), rotation 0 and translation (0,0).
        return ret != null ? ret : new SkyTransform2D();
    }

    public double getDuration() {
        return native_getDuration(this.mNativeAddress);
    }

    @NonNull
    public SkyEffect[] getEffects() {
        SkyEffect[] ret = native_getEffects(this.mNativeAddress);
        return ret != null ? ret : new SkyEffect[0];
    }

    @NonNull
    public SkyTrackBox getFinalBox() {
        SkyTrackBox ret = native_getFinalBox(this.mNativeAddress);
        // The fallback box covers rect (0,0,1,1) with rotation 0.
        return ret != null ? ret : new SkyTrackBox();
    }

    public int getIndex() {
        return native_getIndex(this.mNativeAddress);
    }

    @NonNull
    public SkyTrackLayout getLayout() {
        SkyTrackLayout ret = native_getLayout(this.mNativeAddress);
        // The fallback layout has size (1,1), position (0.5,0.5), contentMode -1 and clipsToBounds
        // false.
        return ret != null ? ret : new SkyTrackLayout();
    }

    @NonNull
    public SkyTransform2D getTransform() {
        SkyTransform2D ret = native_getTransform(this.mNativeAddress);
        return ret != null ? ret : new SkyTransform2D();
    }

    public double getVolume() {
        return native_getVolume(this.mNativeAddress);
    }

    @Nullable
    public SkyClip hitTest(double pts) {
        // pts is passed unchanged; the clip the native side reports at that time is returned, or
        // null.
        return native_hitTest(this.mNativeAddress, pts);
    }

    public boolean isAudioTrack() {
        return native_isAudioTrack(this.mNativeAddress);
    }

    public boolean isHidden() {
        return native_isHidden(this.mNativeAddress);
    }

    public boolean isLocked() {
        return native_isLocked(this.mNativeAddress);
    }

    public boolean isMute() {
        return native_isMute(this.mNativeAddress);
    }

    public boolean isVideoTrack() {
        return native_isVideoTrack(this.mNativeAddress);
    }

    public boolean mergeClips(@NonNull SkyClip leftClip, @NonNull SkyClip rightClip) {
        // Only the two clips' native addresses cross to native code, in left-then-right order; the
        // flag returned is the native outcome.
        return native_mergeClips(this.mNativeAddress, leftClip.getNativeAddress(), rightClip.getNativeAddress());
    }

    public boolean moveClip(@NonNull SkyClip clip, int toIndex) {
        return native_moveClip(this.mNativeAddress, clip.getNativeAddress(), toIndex);
    }

    public int numberOfClips() {
        return native_numberOfClips(this.mNativeAddress);
    }

    public int numberOfEffects() {
        return native_numberOfEffects(this.mNativeAddress);
    }

    public boolean placeClip(@NonNull SkyClip clip, double placePts, int autoAlignMode) {
        // placePts and autoAlignMode pass through unchanged to native_placeClip.
        return native_placeClip(this.mNativeAddress, clip.getNativeAddress(), placePts, autoAlignMode);
    }

    public boolean placeClip(@NonNull SkyClip clip, SkyTimeRange srcRange, double pts, int autoAlignMode) {
        // This overload adds srcRange and calls native_placeClip2; srcRange has no @NonNull and is
        // forwarded as given, including null.
        return native_placeClip2(this.mNativeAddress, clip.getNativeAddress(), srcRange, pts, autoAlignMode);
    }

    public boolean reorderClips(@NonNull SkyClip[] clips) {
        // Builds identity orders, so for three clips indexes is {0,1,2} and clip i gets order i
        // before delegating to the two-argument overload.
        int[] indexes = new int[clips.length];
        for (int i = 0; i < clips.length; ++i)
            indexes[i] = i;
        return reorderClips(clips, indexes);
    }

    public boolean reorderClips(@NonNull SkyClip[] clips, @NonNull int[] trackIndexes) {
        // Converts clips to native addresses in array order, so clipAddrs[i] pairs with
        // trackIndexes[i]; a null element throws NullPointerException here before any native call.
        long[] clipAddrs = new long[clips.length];
        for (int i = 0; i < clips.length; ++i)
            clipAddrs[i] = clips[i].getNativeAddress();
        return native_reorderClips(this.mNativeAddress, clipAddrs, trackIndexes);
    }

    public void removeAllGaps() {
        native_removeAllGaps(this.mNativeAddress);
    }

    public boolean removeClip(@NonNull SkyClip clip, boolean leaveGap) {
        // leaveGap is handed to the native side as its leave_empty flag.
        return native_removeClip(this.mNativeAddress, clip.getNativeAddress(), leaveGap);
    }

    public void setContentTransform(@NonNull SkyTransform2D contentTransform) {
        native_setContentTransform(this.mNativeAddress, contentTransform);
    }

    public void setHidden(boolean hidden) {
        native_setHidden(this.mNativeAddress, hidden);
    }

    public void setLayout(@NonNull SkyTrackLayout layout) {
        native_setLayout(this.mNativeAddress, layout);
    }

    public void setLocked(boolean locked) {
        native_setLocked(this.mNativeAddress, locked);
    }

    public void setMute(boolean isMute) {
        native_setMute(this.mNativeAddress, isMute);
    }

    public void setTransform(@NonNull SkyTransform2D transform) {
        native_setTransform(this.mNativeAddress, transform);
    }

    public void setVolume(double volume) {
        native_setVolume(this.mNativeAddress, volume);
    }

    @Nullable
    public SkyClip splitClip(@NonNull SkyClip clip, double pts) {
        // Returns whatever clip the native split yields for pts, which may be null.
        return native_splitClip(this.mNativeAddress, clip.getNativeAddress(), pts);
    }
}
