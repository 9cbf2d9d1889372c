package app.text.net;

import p.a0;

/**
 * getClient returns the static client field as it stands, which stays null until assigned.
 */
public class OkHttpClientHolder {

    public static a0 client;

    public static a0 getClient() {
        if (null == client) {
            synchronized (a0.class) {
            }
        }
        return client;
    }
}
