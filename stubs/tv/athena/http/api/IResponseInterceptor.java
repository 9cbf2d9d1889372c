// Stand-in for tv.athena.http.api.IResponseInterceptor of the athena HTTP SDK: sees each finished
// request with its response (null on a network failure), the time it took and the error.
package tv.athena.http.api;

public interface IResponseInterceptor {
    void intercept(IRequest<?> request, IResponse<?> response, long cost, Throwable error);
}
