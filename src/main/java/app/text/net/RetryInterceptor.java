package app.text.net;

import android.util.Log;

import java.io.IOException;

import p.c0;
import p.e0;
import p.x;

public class RetryInterceptor implements x {

    public int maxRetries = 3;

    public int retryCount = 0;
    @Override
    public e0 intercept(x.a chain) throws IOException {
        c0 request = chain.request();
        e0 response = chain.c(request);
        // Re-sends the same request while response.D() is false, capped by retryCount against
        // maxRetries. With 3, that is at most four sends.
        while (!response.D() && retryCount < maxRetries) {
            retryCount ++;
            response = chain.c(request);
            Log.e("OkHttpLogging", "mRetryNum=" + retryCount);
        }
        return response;
    }
}
