/*
 * A Java handle onto a native effect, with each method passing mNativeAddress to a native call.
 * Parameters cross the boundary as JSON: getParams parses the native string with Gson into a
 * HashMap, and updateParams serializes the given map. setParamCurve passes the SkyCurve object
 * itself. removeFromOwner detaches the native effect and sets the address to 0, so later calls no
 * longer refer to it.
 */
package com.yy.skymedia;

import com.google.gson.Gson;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class SkyEffect extends SkyObject {

    private native SkyTimeRange native_getTimeRange(long address);
    private native SkyInputList native_getInputList(long address);
    private native String native_getParams(long address);
    private native SkyOFWrapper native_getOFWrapper(long address);
    private native void native_updateParams(long address, String jsonParams);
    private native void native_setParamCurve(long address, String key, SkyCurve curve);
    private native boolean native_moveToIndex(long address, int index);
    private native void native_removeFromOwner(long address);
    private native void native_reload(long address);
    private native int native_getIndex(long address);
    private native void natvie_setTimeRange(long address, SkyTimeRange timeRange);

    @NonNull
    public SkyTimeRange getTimeRange() {
        SkyTimeRange timeRange = native_getTimeRange(mNativeAddress);
        if (timeRange != null) {
            return timeRange;
        }

        // With no native range, a zero-length range at 0.0 is returned rather than null.
        return new SkyTimeRange(0.0, 0.0);
    }

    public void setTimeRange(@NonNull SkyTimeRange timeRange) {
        natvie_setTimeRange(mNativeAddress, timeRange);
    }

    @Nullable
    public SkyOFWrapper getOFWrapper() {
        return native_getOFWrapper(mNativeAddress);
    }

    @Nullable
    public SkyInputList getInputList() {
        return native_getInputList(mNativeAddress);
    }

    @NonNull
    public Map<String, Object> getParams() {
        String json = native_getParams(mNativeAddress);
        if (json != null) {
            // Gson's raw-map parsing turns JSON numbers into Double and nested objects into maps,
            // so {"alpha":1} reads back as alpha = 1.0.
            return new Gson().fromJson(json, HashMap.class);
        }

        return new HashMap<>();
    }

    public void updateParams(@NonNull Map<String, Object> params) {
        // The whole map is sent as one JSON string; whether missing keys are kept or cleared is
        // decided natively.
        native_updateParams(mNativeAddress, new Gson().toJson(params));
    }

    public void setParamCurve(@NonNull String key, @NonNull SkyCurve curve) {
        native_setParamCurve(mNativeAddress, key, curve);
    }

    public boolean moveToIndex(int index) {
        // Returns the native success flag; getIndex reads the position afterwards.
        return native_moveToIndex(mNativeAddress, index);
    }

    public void removeFromOwner() {
        native_removeFromOwner(mNativeAddress);
        // The address is zeroed once the native side has detached the effect, so this handle no
        // longer points at it.
        mNativeAddress = 0;
    }

    public void reload() {
        native_reload(mNativeAddress);
    }

    public int getIndex() {
        return native_getIndex(mNativeAddress);
    }
}
