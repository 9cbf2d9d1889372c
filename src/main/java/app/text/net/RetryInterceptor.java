package app.text.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class RetryInterceptor implements Interceptor {

    public int maxRetries = 3;

    public int retryCount = 0;
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Re-sends the same request while response.D() is false, capped by a per-call retry count against
        // maxRetries. With 3, that is at most four sends.
        int retries = 0;
        while (!response.isSuccessful() && retries < maxRetries) {
            retries ++;
            response.close();
            response = chain.proceed(request);
            Log.e("OkHttpLogging", "mRetryNum=" + retries);
        }
        return response;
    }
}
