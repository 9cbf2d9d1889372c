/*
 * Declares an empty class with no fields or methods.
 */
package app.ar.filter;

public class TransitionHolder {
}
