/*
 * An empty final class that declares no members.
 */
package app.share.constants;

public final class ShareConstants {
}
