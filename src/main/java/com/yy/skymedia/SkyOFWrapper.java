/*
 * Java handle that forwards messages and parameters to the native object at mNativeAddress.
 * Structured values cross the boundary as JSON strings: setters serialize them with Gson, and
 * getOFParam parses the native reply back.
 */
package com.yy.skymedia;

import com.google.gson.Gson;
import com.venus.Venus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SkyOFWrapper {
    /**
     * Serialized by Gson, so its field names become the JSON keys; each path defaults to an empty
     * string rather than null.
     */
    public static class AvatarInfo {
        public @NonNull
        String imagePath = "";
        public @NonNull
        String modelPath = "";
        public @NonNull
        String outputFilePath = "";
    }

    private long mNativeAddress;

    public void sendMessage(@NonNull String message) {
        native_sendMessage(mNativeAddress, message);
    }

    public void sendTimedMessage(double time, @NonNull String message) {
        native_sendTimedMessage(mNativeAddress, time, message);
    }

    public void removeAllMessages() {
        native_removeAllMessages(mNativeAddress);
    }

    /**
     * Parses into a plain Object, so with Gson's defaults JSON objects come back as maps and
     * numbers as Double; a null native reply gives null.
     */
    public @Nullable
    Object getOFParam(String key) {
        String ret = native_getOFParam(mNativeAddress, key);
        if (ret != null) {
            return new Gson().fromJson(ret, Object.class);
        }
        return null;
    }

    /**
     * The param is turned into JSON by reflection over its fields, with a new Gson instance on
     * each call.
     */
    public void setOFParam(String key, @NonNull Object param) {
        native_setOFParam(mNativeAddress, key, new Gson().toJson(param));
    }

    public void setFaceFrameDataArray(@NonNull Venus.VN_FaceFrameDataArr array) {
        String val = new Gson().toJson(array);
        native_setFaceFrameDataArray(mNativeAddress, val);
    }

    public void setAvatarInfo(@NonNull AvatarInfo info) {
        String val = new Gson().toJson(info);
        native_setAvatarInfo(mNativeAddress, val);
    }

    /**
     * The callback object itself is handed to native code, which may call it later.
     */
    public void setMessageCallback(@NonNull SkyOFMessageCallback callback) {
        native_setMessageCallback(mNativeAddress, callback);
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    private native void native_sendMessage(long nativeAddress, String message);

    private native void native_sendTimedMessage(long nativeAddress, double time, String message);

    private native void native_removeAllMessages(long nativeAddress);

    private native String native_getOFParam(long nativeAddress, String key);

    private native void native_setOFParam(long nativeAddress, String key, String param);

    private native void native_setFaceFrameDataArray(long nativeAddress, String frameDataArray);

    private native void native_setAvatarInfo(long nativeAddress, String avatarInfo);

    private native void native_setMessageCallback(long nativeAddress, SkyOFMessageCallback callback);
}
