/*
 * Holds an RGBA colour as four doubles. The no-argument constructor gives opaque black, because
 * only alpha defaults to 1.
 */
package com.yy.skymedia;

/** An RGBA colour, each channel 0..1. */
public final class SkyColor {
    public double r;
    public double g;
    public double b;
    public double a = 1.0;

    public SkyColor() {
    }

    public SkyColor(double r, double g, double b, double a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
