/*
 * Collects the parts of a single RequestImpl: headers, form params, multipart parts, body and
 * method go straight into the wrapped request, while the URL and query string stay in the builder
 * until build(). build() assembles the final URL and stores it on that same request instance,
 * which it then returns.
 */
package app.http2

import android.util.Log
import tv.athena.http.api.IMultipartBody

class RequestBuilder2<T> {
    var url: String = ""
    var request = RequestImpl<T>()
    val urlBuilder: StringBuilder = StringBuilder()
    val queryBuilder: StringBuilder = StringBuilder()
    /**
     * When non-null, buildUrl uses it in place of url.
     */
    private var urlOverride: String? = null

    fun addMultipartBody(args: IMultipartBody): RequestBuilder2<T> {
        request.addMultipartBody(args)
        return this
    }

    fun addParams(params: Map<String, String>): RequestBuilder2<T> {
        request.addParams(params)
        return this
    }

    fun setBody(body: Any): RequestBuilder2<T> {
        request.body = body
        return this
    }


    fun addQueryParam(name: String, value: String): RequestBuilder2<T> {
        // Name and value are appended as given, and each pair is followed by '&'.
        queryBuilder.append(name).append("=").append(value).append("&")
        return this
    }

    fun addQueryParams(params: Map<String, String>): RequestBuilder2<T> {
        params.map {
            queryBuilder.append(it?.key).append("=").append(it?.value).append("&")
        }
        return this
    }

    fun addHeader(name: String, value: String): RequestBuilder2<T> {
        request.addHeader(name, value)
        return this
    }

    fun addHeaders(headers: Map<String, String>): RequestBuilder2<T> {
        request.addHeaders(headers)
        return this
    }

    fun addParam(name: String, value: String): RequestBuilder2<T> {
        request.addParam(name, value)
        return this
    }

    fun addMultipartBodies(args: List<IMultipartBody>): RequestBuilder2<T> {
        request.addMultipartBodies(args)
        return this
    }


    fun setMethod(method: String): RequestBuilder2<T> {
        request.setMethod(method)
        return this
    }

    fun setMultiPartType(multiPartType: String): RequestBuilder2<T> {
        request.setMultiPartType(multiPartType)
        return this
    }

    fun setUrl(url: String): RequestBuilder2<T> {
        Log.e("HttpService:", "builder   --url:$url")
        this.url = url
        return this
    }

    fun setUrlOverride(urlOverride: String?) {
        this.urlOverride = urlOverride
    }

    fun buildUrl(): String {
        val url = urlBuilder

        if (urlOverride != null) {
            url.append(urlOverride)
        } else {
            url.append(this.url)
        }
        if (queryBuilder.isNotEmpty()) {
            if (!url.contains("?")) {
                url.append("?")
            }
            url.append(queryBuilder.deleteCharAt(queryBuilder.length - 1))
        }

        return url.toString()
    }

    fun build(): RequestImpl<T> {
        request.setUrl(buildUrl())
        return request
    }

}
