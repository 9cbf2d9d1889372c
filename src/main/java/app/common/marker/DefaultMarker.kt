/*
 * Empty implementation of the BaseMarker marker interface, adding no members.
 */
package app.common.marker

class DefaultMarker : BaseMarker
