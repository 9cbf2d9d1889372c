/*
 * Static helper whose progress hook leaves the given dialog unchanged for any value.
 */
package app.jalvevan;

public final class ProgressDialogHelper {

    // Intentionally does nothing.
    public static void applyProgress(ProgressDialog2 progressDialog, int progress) {
    }
}
