/*
 * Hands Axis the IHttpService implementation; each buildAxisPoint call returns a fresh
 * HttpService, so this class holds no instance itself.
 */
package tv.athena.http.api;

import app.http2.HttpService;
import tv.athena.core.axis.AxisProvider;

/**
 * @see tv.athena.http.api.IHttpService (registered by app.http2.HttpService)
 */
public final class IHttpService$$AxisBinder implements AxisProvider<IHttpService> {
    @Override
    public IHttpService buildAxisPoint(Class<IHttpService> axisPointClass) {
        return new HttpService();
    }
}
