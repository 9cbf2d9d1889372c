// Stand-in for tv.athena.http.api.IResponse of the athena HTTP SDK (not served by any registry).
// code() is the HTTP status code, header(name) a header value, getResult() the decoded body.
package tv.athena.http.api;

public interface IResponse<T> {
    int code();

    String header(String name);

    T getResult();

    /** Same as code(): the HTTP status code. */
    default int getStatusCode() {
        return code();
    }
}
