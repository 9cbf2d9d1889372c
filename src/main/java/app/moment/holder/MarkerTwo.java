/*
 * Has no members at all; every instance is interchangeable, distinguished solely by type.
 */
package app.moment.holder;

public class MarkerTwo {
}
