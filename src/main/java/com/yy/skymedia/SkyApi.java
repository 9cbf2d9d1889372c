/*
 * A static facade over the skycore native layer. The static block loads the library before any
 * native method can run. Each public method forwards its arguments unchanged to a private native
 * counterpart, so all state lives on the native side. These methods set the Venus model path lists
 * per category, a cap on hardware decoders and debug mode. They also read the SDK version and an
 * error code, which can be set as well and turned into a message.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

public final class SkyApi {

    static {
        NativeLibraryLoader.load();
    }

    /**
     * Public and not final: SkyEffectDescriptor copies OrangeEffectClassName when each descriptor
     * is created, so reassigning it affects only descriptors created afterwards.
     */
    public static String OrangeEffectClassName = "SkyOrangeEffect";
    public static String OrangeTransitionClassName = "SkyOrangeTransition";

    private static native void natvie_setVenusSkyModelPaths(String[] modelPaths);

    private static native void natvie_setVenusHairModelPaths(String[] modelPaths);

    private static native void natvie_setVenusSegmentModelPaths(String[] modelPaths);

    private static native void natvie_setVenusClothesModelPaths(String[] modelPaths);

    private static native void natvie_setVenusFaceModelPaths(String[] modelPaths);

    private static native void natvie_setMaxNumberOfHardwareDecoder(int count);

    private static native void natvie_setDebugMode(boolean debugMode);

    private static native String natvie_getSDKVersion();

    private static native int natvie_getLastError();

    private static native void native_setLastError(int error);

    private static native String natvie_stringFromError(int error);

    public static void setVenusSkyModelPaths(@NonNull String[] modelPaths) {
        natvie_setVenusSkyModelPaths(modelPaths);
    }

    public static void setVenusHairModelPaths(@NonNull String[] modelPaths) {
        natvie_setVenusHairModelPaths(modelPaths);
    }

    public static void setVenusSegmentModelPaths(@NonNull String[] modelPaths) {
        natvie_setVenusSegmentModelPaths(modelPaths);
    }

    public static void setVenusClothesModelPaths(@NonNull String[] modelPaths) {
        natvie_setVenusClothesModelPaths(modelPaths);
    }

    public static void setVenusFaceModelPaths(@NonNull String[] modelPaths) {
        natvie_setVenusFaceModelPaths(modelPaths);
    }

    public static void setMaxNumberOfHardwareDecoder(int count) {
        natvie_setMaxNumberOfHardwareDecoder(count);
    }

    public static void setDebugMode(boolean debugMode) {
        natvie_setDebugMode(debugMode);
    }

    public static String getSDKVersion() {
        return natvie_getSDKVersion();
    }

    /**
     * The last error is held natively. setLastError overwrites it, and stringFromError turns any
     * code into text without reading the stored value.
     */
    public static int getLastError() {
        return natvie_getLastError();
    }

    public static void setLastError(int error) {
        native_setLastError(error);
    }

    public static String stringFromError(int error) {
        return natvie_stringFromError(error);
    }
}
