/*
 * Builds a keyframe list for an effect parameter. Each addKey appends a map holding time and value
 * in call order, without sorting. The "linear" animationType entry is added only for
 * AnimationType_Linear; any other type adds nothing. toJsonString serializes the whole list with
 * Gson.
 */
package com.yy.skymedia;

import com.google.gson.Gson;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SkyCurve {
    public static int AnimationType_None = 0;
    public static int AnimationType_Linear = 1;

    public ArrayList mList = new ArrayList();

    private String toJsonString() {
        return new Gson().toJson(mList);
    }

    public void addKey(double time, @NonNull Object value) {
        addKey(time, value, AnimationType_None);
    }

    public void addKey(double time, @NonNull Object value, int animationType) {
        Map<String, Object> data = new HashMap<>();
        data.put("time", time);
        data.put("value", value);
        if (animationType == AnimationType_Linear) {
            data.put("animationType", "linear");
        }

        mList.add(data);
    }
}
