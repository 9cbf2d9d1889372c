/*
 * A plain settings object for adding an effect. The class name defaults to
 * SkyApi.OrangeEffectClassName as read at creation, the time range to (0.0, -1.0) and params to
 * null. toJsonParams serializes params with Gson.
 */
package com.yy.skymedia;

import com.google.gson.Gson;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class SkyEffectDescriptor {
    /**
     * Orange Filter Effect Name
     */
    @NonNull
    public String effectClassName = SkyApi.OrangeEffectClassName;
    @NonNull
    public SkyTimeRange timeRange = new SkyTimeRange(0.0, -1.0);

    /**
     * effect params
     */
    @Nullable
    public Map<String, Object> params;

    private String toJsonParams() {
        return new Gson().toJson(params);
    }
}
