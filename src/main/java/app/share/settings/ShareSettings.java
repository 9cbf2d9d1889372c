/*
 * An empty final class with no fields, methods or constructors.
 */
package app.share.settings;

public final class ShareSettings {
}
