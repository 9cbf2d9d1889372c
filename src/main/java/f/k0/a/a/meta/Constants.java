/*
 * An empty final class that declares no constants.
 */
package f.k0.a.a.meta;

public final class Constants {
}
