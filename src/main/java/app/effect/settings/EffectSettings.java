/*
 * An empty final class that declares no members of any kind.
 */
package app.effect.settings;

public final class EffectSettings {
}
