// Stand-in for tv.athena.http.api.RequestAdapter of the athena HTTP SDK: turns a built request into
// the value an API method returns (the request itself, a Deferred, ...). Factories are asked in turn.
package tv.athena.http.api

import java.lang.reflect.Type

interface RequestAdapter<R, T> {
    fun adapt(request: T?): R

    abstract class Factory {
        abstract fun createAdapter(returnType: Type, annotations: Array<Annotation>, httpService: IHttpService): RequestAdapter<*, *>?
    }
}
