/*
 * Empty class with no fields or methods.
 */
package f.r.e0.dialog;

public class DialogPlaceholder {
}
