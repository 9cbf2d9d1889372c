/*
 * Holds no members, and being final it cannot be subclassed.
 */
package app.ixrino;

public final class IxriNoConstants {
}
