/*
 * An empty final class with no members, state or behavior.
 */
package app.effect.registry;

public final class EffectRegistry {
}
