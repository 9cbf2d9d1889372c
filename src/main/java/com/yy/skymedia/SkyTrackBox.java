/*
 * Track box given as a rectangle in fractions of the video size plus a rotation in radians;
 * getPoints turns it into four rotated pixel corners.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

final public class SkyTrackBox {
    @NonNull
    public SkyRect rect;
    public double rotation;

    public SkyTrackBox() {
        rect = new SkyRect(0, 0, 1, 1);
        rotation = 0;
    }

    /**
     * Rotates pt in place about (cx, cy) using the precomputed cosine and sine.
     */
    private void pointRotate(@NonNull SkyVec2D pt, double cx, double cy, double cos, double sin) {
        double dx = pt.x - cx;
        double dy = pt.y - cy;
        pt.x = dx * cos + dy * sin + cx;
        pt.y = dy * cos - dx * sin + cy;
    }

    @NonNull
    public SkyVec2D[] getPoints(int videoWidth, int videoHeight) {
        SkyVec2D[] pts = new SkyVec2D[4];
        // Example: rect (0,0,1,1) on a 100x50 video gives corners (0,0), (0,50), (100,50), (100,0)
        // around center (50,25); with rotation π/2, cos is 0 and sin is -1, so (0,0) moves to
        // (75,-25).
        double x = rect.x * videoWidth;
        double y = rect.y * videoHeight;
        double width = rect.width * videoWidth;
        double height = rect.height * videoHeight;
        pts[0] = new SkyVec2D(x, y);
        pts[1] = new SkyVec2D(x, y + height);
        pts[2] = new SkyVec2D(x + width, y + height);
        pts[3] = new SkyVec2D(x + width, y);

        // do rotate
        double cx = x + width * 0.5;
        double cy = y + height * 0.5;
        double cos = Math.cos(-rotation);
        double sin = Math.sin(-rotation);
        for (int i = 0; i < 4; ++i)
            pointRotate(pts[i], cx, cy, cos, sin);

        return pts;
    }
}
