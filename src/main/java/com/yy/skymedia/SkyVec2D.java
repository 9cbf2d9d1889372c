package com.yy.skymedia;

/** A 2D point or size in normalized canvas units. */
public final class SkyVec2D {
    public double x;
    public double y;

    public SkyVec2D() {
    }

    public SkyVec2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
