// Stand-in for tv.athena.http.api.IRequest of the athena HTTP SDK (not served by any registry).
// One request built by the app's app.http2 layer: withProgressListener() sets a progress listener,
// enqueue() executes it asynchronously, withHeaders() adds headers.
package tv.athena.http.api;

import java.util.Map;

import tv.athena.http.api.callback.ICallback;
import tv.athena.http.api.callback.IProgressListener;

public interface IRequest<T> {
    IRequest<T> withProgressListener(IProgressListener listener);

    void enqueue(ICallback<T> callback);

    IRequest<T> withHeaders(Map<String, String> headers);

    boolean cancel();

    boolean isCanceled();

    String getUrl();
}
