/*
 * Holds an OkHttpClient with 60-second connect, write and read timeouts. The nested holder class
 * creates the shared instance on the first getInstance call.
 */
package f.r.v.a.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiClient {

    public static class InstanceHolder {
        /**
         * Class initialization runs once, so every getInstance call returns this same object.
         */
        public static final ApiClient instance = new ApiClient();

        public static ApiClient getInstance() {
            return instance;
        }
    }

    public static ApiClient getInstance() {
        return InstanceHolder.getInstance();
    }

    public ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        client = builder.build();
    }

    public OkHttpClient client;

    public OkHttpClient getClient() {
        return client;
    }
}
