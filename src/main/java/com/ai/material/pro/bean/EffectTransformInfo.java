/*
 * Describes where an effect sits on the canvas in relative coordinates, with its scale and
 * rotation. Defaults are the canvas centre, scale 1 and no rotation. Instances can be copied from
 * another instance or built from a four-element array, and toArrays gives back the same x, y,
 * scale, rotate order.
 */
package com.ai.material.pro.bean;

import androidx.annotation.FloatRange;

import java.security.InvalidParameterException;

import org.jetbrains.annotations.NotNull;

/**
 * 以整个画布左上角为(0,0),右下角为（1,1）的相对坐标
 */
public class EffectTransformInfo {
    @FloatRange
    public float x = 0.5f;
    @FloatRange
    public float y = 0.5f;
    public float scale = 1;
    public float rotate = 0;

    /**
     * 数据按顺序填充：x,y,scale,rotate
     */
    public float[] toArrays() {
        return new float[]{x, y, scale, rotate};
    }

    public EffectTransformInfo() {
    }

    @NotNull
    @Override
    public String toString() {
        return "EffectTransformInfo{" +
                "x=" + x +
                ", y=" + y +
                ", scale=" + scale +
                ", rotate=" + rotate +
                '}';
    }

    public EffectTransformInfo(EffectTransformInfo effectTransformInfo) {
        // A null source leaves the defaults (0.5, 0.5, 1, 0) in place instead of failing.
        if (effectTransformInfo != null) {
            this.x = effectTransformInfo.x;
            this.y = effectTransformInfo.y;
            this.scale = effectTransformInfo.scale;
            this.rotate = effectTransformInfo.rotate;
        }
    }

    /**
     * float[] 的长度需要为4，且数据按顺序填充：x,y,scale,rotate
     */
    public EffectTransformInfo(float[] data) {
        if (data == null || data.length != 4) {
            // Arrays that are too short or too long are both rejected rather than read partly.
            throw new InvalidParameterException("data is null or the length of data is not equal to 4");
        }
        this.x = data[0];
        this.y = data[1];
        this.scale = data[2];
        this.rotate = data[3];
    }
}
