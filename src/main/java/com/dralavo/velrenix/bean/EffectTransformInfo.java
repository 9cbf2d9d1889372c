/*
 * Holds the normalised centre offset, scale and rotation of an effect, with defaults 0.5, 0.5, 1
 * and 0, and converts to and from a four-float array in the order x, y, scale, rotate.
 */
package com.dralavo.velrenix.bean;

import androidx.annotation.FloatRange;

import java.security.InvalidParameterException;

import org.jetbrains.annotations.NotNull;

/**
 * EffectTransform 编辑效果参数
 */
public class EffectTransformInfo {

    /**
     * 中心点的形象归一化偏移
     */
    @FloatRange
    public float x = 0.5f;
    @FloatRange
    public float y = 0.5f;
    /**
     * 形象归一化缩放
     */
    public float scale = 1.0f;
    /**
     * 形象旋转角度
     */
    public float rotate = 0;

    public EffectTransformInfo() {
    }

    /**
     * A null source leaves every field at its default value.
     */
    public EffectTransformInfo(EffectTransformInfo info) {
        if (info != null) {
            x = info.x;
            y = info.y;
            scale = info.scale;
            rotate = info.rotate;
        }
    }

    public float[] toArrays() {
        return new float[]{x, y, scale, rotate};
    }

    /**
     * Expects the same order that toArrays writes, so new EffectTransformInfo(info.toArrays())
     * gives equal fields; any other length throws InvalidParameterException.
     */
    public EffectTransformInfo(float[] data) {
        if (data == null || data.length != 4) {
            throw new InvalidParameterException("data is null or the length of data is not equal to 4");
        }
        x = data[0];
        y = data[1];
        scale = data[2];
        rotate = data[3];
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
}
