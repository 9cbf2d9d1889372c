/*
 * Declares no members, so types implement it only to carry the marker.
 */
package app.web.callback

interface WebViewMarker {
}
