// Stand-in for tv.athena.http.api.callback.ICallback of the athena HTTP SDK: onResponse() gets a
// response, onFailure() a failed request with its cause.
package tv.athena.http.api.callback;

import tv.athena.http.api.IRequest;
import tv.athena.http.api.IResponse;

public interface ICallback<T> {
    void onResponse(IResponse<T> response);

    void onFailure(IRequest<T> request, Throwable error);
}
