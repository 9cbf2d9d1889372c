/*
 * Holds two nested marker interfaces that declare no methods and no constants.
 */
package app.ui.dialog.link;

public class DialogConstants {
    public interface ConstantMarkerB {
    }

    public interface ConstantMarkerA {
    }
}
