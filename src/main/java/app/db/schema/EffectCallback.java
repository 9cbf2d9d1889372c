/*
 * Declares an empty public interface with no methods of its own.
 */
package app.db.schema;

public interface EffectCallback {
}
