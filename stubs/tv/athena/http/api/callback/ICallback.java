// Stand-in for tv.athena.http.api.callback.ICallback of the athena HTTP SDK: a() gets a response,
// b() a failed request with its cause.
package tv.athena.http.api.callback;

import tv.athena.http.api.IRequest;
import tv.athena.http.api.IResponse;

public interface ICallback<T> {
    void a(IResponse<T> response);

    void b(IRequest<T> request, Throwable error);
}
