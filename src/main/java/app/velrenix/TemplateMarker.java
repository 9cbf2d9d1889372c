/*
 * Declares an interface with no methods, which only marks implementing types.
 */
package app.velrenix;

public interface TemplateMarker {
}
