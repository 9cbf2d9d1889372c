/*
 * Empty class with no state; an instance carries meaning only through its type.
 */
package app.moment.holder;

public class MarkerThree {
}
