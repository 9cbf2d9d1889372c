/*
 * Declares an empty final class that cannot be subclassed and has no members.
 */
package app.db.schema;

public final class EffectConfig2 {
}
