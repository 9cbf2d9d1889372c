/*
 * Declares an empty class with no fields or methods.
 */
package app.media.config;

public class ClipInfo {
}
