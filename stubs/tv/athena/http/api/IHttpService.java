// Stand-in for tv.athena.http.api.IHttpService of the athena HTTP SDK (not served by any registry).
// The service interface the app's own app.http2.HttpService implements: a() opens its configuration,
// b(Class) builds a client for an annotated API interface. Method letters kept as the callers use them.
package tv.athena.http.api;

import java.util.concurrent.TimeUnit;

public interface IHttpService {
    IHttpConfig a();

    <T> T b(Class<T> service);

    interface IHttpConfig {
        /** connect timeout */
        IHttpConfig a(long timeout, TimeUnit unit);

        /** call timeout */
        IHttpConfig b(long timeout, TimeUnit unit);

        /** write timeout */
        IHttpConfig c(long timeout, TimeUnit unit);

        IHttpService apply();
    }
}
