/*
 * Wraps an okhttp ResponseBody with a status code and headers, and decodes the body on demand into
 * the type given at construction. getResult() picks a decoder by that type, and readBodyString()
 * caches the body text because an okhttp body can be consumed only once.
 */
package app.http2

import app.util4.fromJson2
import java.io.InputStream
import java.lang.reflect.Type
import java.util.LinkedHashMap
import okhttp3.ResponseBody
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse

class ResponseImpl<T>(private val responseType: Type) : IResponse<T>{
    /**
     * -1 means no code has been set, and code() also maps a null code to -1.
     */
    private var code: Int? = -1
    private var headers: MutableMap<String, String> = LinkedHashMap()
    private var responseBody: ResponseBody? = null;
    private var request: IRequest<T>? = null;
    private var bodyRead: Boolean = false
    private var bodyString: String?= null

    override fun code(): Int {
        return this.code ?: -1
    }
    override fun header(key: String): String? {
        return this.headers[key]
    }

    public fun getCode(): Int? {
        return code
    }

    public fun getHeaders(): MutableMap<String, String> {
        return headers
    }

    public override fun getResult(): T? {
        var value: T? = null
        
        try {
            // Only a plain Class is matched here: String gives the text, InputStream gives the raw
            // byte stream, and anything else, including a parameterized type such as List<Foo>, is
            // parsed as JSON. Any exception, such as a null body hitting the !! on the JSON path,
            // is swallowed and yields null.
            if (responseType is Class<*> && String::class.java.isAssignableFrom(responseType)) {
                value = readBodyString() as T
            } else if (responseType is Class<*> && InputStream::class.java.isAssignableFrom(responseType)) {
               value = this.responseBody?.byteStream() as T
            } else {
                value = fromJson2<T>(readBodyString()!!, responseType)
            }
        } catch (e: Exception) {
        }

        return value
    }

    public fun setCode(code: Int?) {
        this.code = code
    }

    public fun setRequest(request: IRequest<T>?) {
        this.request = request
    }

    public fun setResponseBody(responseBody: ResponseBody?) {
        this.responseBody = responseBody
    }

    fun readBodyString(): String? {
        // bodyRead prevents a second string() call, even when the first read returned null.
        if (!this.bodyRead && (this.bodyString == null || this.bodyString?.length == 0)) {
            this.bodyString = if(this.responseBody!=null) this.responseBody!!.string() else null
            this.bodyRead = true
        }

        return this.bodyString
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$code, mHeaders=$headers)"
    }

}
