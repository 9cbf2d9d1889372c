package tv.athena.http.api

import app.http2.HttpService
import tv.athena.core.axis.AxisProvider

class `IHttpService$$AxisBinder` : AxisProvider<IHttpService> {

    /**
     * Every call builds a new HttpService (registered for IHttpService); Axis caches the one it asks for.
     */
    override fun buildAxisPoint(clazz: Class<IHttpService>): IHttpService {
        return HttpService()
    }
}
