package segment.ui

/**
 * ViewMarker C
 */
class ViewMarkerC
