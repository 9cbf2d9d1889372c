/*
 * Empty interface, implemented by ButtonDialogHandler; it declares no methods.
 */
package f.r.e0.dialog;

public interface DialogActions {

}
