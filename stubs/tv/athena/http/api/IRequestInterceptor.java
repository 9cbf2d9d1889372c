// Stand-in for tv.athena.http.api.IRequestInterceptor of the athena HTTP SDK: returning false stops
// the request before it is sent.
package tv.athena.http.api;

public interface IRequestInterceptor {
    boolean intercept(IRequest<?> request);
}
