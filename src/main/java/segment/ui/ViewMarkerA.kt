package segment.ui

/**
 * ViewMarker A
 */
class ViewMarkerA
