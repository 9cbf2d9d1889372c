/*
 * Holds a 2D scale, rotation and translation; the defaults are the identity transform.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

final public class SkyTransform2D {
    @NonNull public SkyVec2D scale = new SkyVec2D(1, 1);
    public double rotation = 0.0;
    @NonNull public SkyVec2D translation = new SkyVec2D(0, 0);

}
