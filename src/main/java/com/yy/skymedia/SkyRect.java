package com.yy.skymedia;

/** A rectangle in normalized units (0..1 of the frame): origin x, y and size width, height. */
public final class SkyRect {
    public double x;
    public double y;
    public double width;
    public double height;

    public SkyRect() {
    }

    public SkyRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
