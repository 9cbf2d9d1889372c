/*
 * Passed to native code by SkyOFWrapper.setMessageCallback; onMessageBack may return null.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * OF消息回调
 */
public interface SkyOFMessageCallback {
    void onCreateEffect(int effectID, int renderStage);

    @Nullable
    String onMessageBack(@NonNull String message);
}
