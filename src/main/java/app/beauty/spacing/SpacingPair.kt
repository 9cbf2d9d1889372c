package app.beauty.spacing

/**
 * Holds a start and an end value; their order isn't checked.
 */
class SpacingPair(val start: Int, val end: Int)
