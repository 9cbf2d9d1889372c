// Stand-in for tv.athena.http.api.IResponse of the athena HTTP SDK (not served by any registry).
// a() is the HTTP status code, b(name) a header value, getResult() the decoded body.
package tv.athena.http.api;

public interface IResponse<T> {
    int a();

    String b(String name);

    T getResult();

    /** Same as a(): the HTTP status code. */
    default int getStatusCode() {
        return a();
    }
}
