/*
 * Declares an empty class annotated with @Keep2; it has no members or behavior.
 */
package app.marker

import app.Keep2

@Keep2
class Marker {
}
