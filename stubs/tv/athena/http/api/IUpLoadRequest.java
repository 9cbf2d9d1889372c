// Stand-in for tv.athena.http.api.IUpLoadRequest of the athena HTTP SDK: a request that may carry
// multipart file bodies (see app.http2.RequestImpl).
package tv.athena.http.api;

public interface IUpLoadRequest<T> extends IRequest<T> {
}
