/*
 * An empty final class that declares no fields, constructors or methods.
 */
package app.glide;

public final class GlideHolder {
}
