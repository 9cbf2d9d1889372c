/*
 * Static lookups that turn a native address into a Java wrapper. The static block loads the native
 * library before any of the native methods can be called. Video decoders and WAV inputs are built
 * in Java with the address passed to their constructors; the other lookups are native and may
 * return null.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SkyFactory {
    static {
        NativeLibraryLoader.load();
    }

    public static @NonNull SkyVideoDecoder findVideoDecoder(long native_addr) {
        return new SkyVideoDecoder(native_addr);
    }

    public static native @Nullable SkyTimeline  findTimeline(long native_addr);
    public static native @Nullable SkyTrack     findTrack(long native_addr);
    public static native @Nullable SkyClip      findClip(long native_addr);
    public static native @Nullable SkyEffect    findEffect(long native_addr);
    public static native @Nullable SkyTransition findTransition(long native_addr);

    public static native @Nullable SkyInputList findInputList(long native_addr);
    public static native @Nullable SkyInputItem findInputItem(long native_addr);
    public static native @Nullable SkyOFWrapper findOFWrapper(long native_addr) ;

    public static @NonNull SkyWavInput findWavInput(long native_addr, String onlyFor) {
        return new SkyWavInput(native_addr, onlyFor);
    }
}
