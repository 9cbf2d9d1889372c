package app.beauty.spacing

/**
 * Holds a start and an end value; their order isn't checked. As a frame range (CaptureButton) the
 * start is the first frame (location) and the end the number of frames (length).
 */
class SpacingPair(val start: Int, val end: Int) {
    val location: Int get() = start
    val length: Int get() = end
}
