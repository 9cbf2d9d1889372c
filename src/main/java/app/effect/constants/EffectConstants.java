/*
 * An empty final class that declares no fields, methods or constructors.
 */
package app.effect.constants;

public final class EffectConstants {
}
