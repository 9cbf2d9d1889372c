/*
 * Describes a transition: effect class, duration, scales for the clips before and after it, and an
 * optional params map.
 */
package com.yy.skymedia;

import com.google.gson.Gson;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

final public class SkyTransitionDescriptor {
    @NonNull
    public String effectClassName = SkyApi.OrangeTransitionClassName;
    public double duration = 1.0;
    public float beforeClipScale = 1.0f;
    public float afterClipScale = 1.0f;
    @Nullable
    public Map<String, Object> params;

    private String toJsonParams() {
        // Gson renders a null params map as the text null.
        return new Gson().toJson(params);
    }
}
