/*
 * Declares an empty public class with no fields or methods.
 */
package app.db.schema;

public class EffectBase {
}
