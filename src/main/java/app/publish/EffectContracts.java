/*
 * Groups an empty nested interface and an empty nested final class.
 */
package app.publish;

public class EffectContracts {

    public interface Callback2 {
    }

    public static final class Holder {
    }
}
