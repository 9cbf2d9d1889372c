// Stand-in for tv.athena.http.api.IHttpService of the athena HTTP SDK (not served by any registry).
// The service interface the app's own app.http2.HttpService implements: config() opens its configuration,
// create(Class) builds a client for an annotated API interface.
package tv.athena.http.api;

import java.util.concurrent.TimeUnit;

public interface IHttpService {
    IHttpConfig config();

    <T> T create(Class<T> service);

    interface IHttpConfig {
        IHttpConfig connectTimeout(long timeout, TimeUnit unit);

        IHttpConfig callTimeout(long timeout, TimeUnit unit);

        IHttpConfig writeTimeout(long timeout, TimeUnit unit);

        IHttpService apply();
    }
}
