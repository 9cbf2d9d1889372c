package com.yy.skymedia;

import androidx.annotation.NonNull;

/**
 * Defaults fill the whole master canvas: full size, centered.
 */
final public class SkyTrackLayout {
    @NonNull
    public SkyVec2D size = new SkyVec2D(1, 1); // size ratio of master canvas.
    @NonNull
    public SkyVec2D position = new SkyVec2D(0.5, 0.5); // center position, same as anchor point/position
    public int contentMode = -1;
    public boolean clipsToBounds = false; // if content is cut out when exceed the track's bound

}
