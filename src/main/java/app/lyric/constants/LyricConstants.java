/*
 * An empty final class with no fields, methods or constructors.
 */
package app.lyric.constants;

public final class LyricConstants {
}
