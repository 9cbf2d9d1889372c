/*
 * Declares no fields or methods, so only its type tells instances apart.
 */
package app.moment.holder;

public class MarkerOne {
}
