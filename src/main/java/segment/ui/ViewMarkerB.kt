package segment.ui

/**
 * ViewMarker B
 */
class ViewMarkerB
