/*
 * Declares FormatMarker, an empty class without any members or behavior.
 */
package app.format

class FormatMarker
