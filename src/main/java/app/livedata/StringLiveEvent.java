/*
 * Single-delivery String event with a matching callback interface.
 */
package app.livedata;

public class StringLiveEvent extends SingleLiveEvent<String> {

    public interface StringCallback {
        void onValue(String value);
    }

}
