/*
 * Keeps one OkHttpClient in a public static field; getClient returns that field's current value.
 */
package app.text.net;

import okhttp3.OkHttpClient;

public class OkHttpClientHolder {

    public static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (null == client) {
            synchronized (OkHttpClient.class) {
            }
        }
        return client;
    }
}
