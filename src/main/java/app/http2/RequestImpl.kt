/*
 * Holds one HTTP request's URL, method, headers, form params, multipart parts and body, plus the
 * okhttp Call once one is assigned, and is the IUpLoadRequest returned to callers. The header and
 * param maps and the multipart list are created only on first use. enqueue() hands the request and
 * callback to HttpManager.execute, while cancel() and isCanceled() act through the stored Call.
 */
package app.http2

import java.lang.reflect.Type
import java.util.LinkedHashMap
import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IRequest
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

class RequestImpl<T>:IUpLoadRequest<T>{

    /**
     * Stays null until the first header is added; once created the map keeps insertion order, and
     * a repeated name replaces the earlier value.
     */
    var headers: MutableMap<String,String>? = null
        private set

    var params: MutableMap<String,String>? = null
        private set

    var executed: Boolean = false

    var call: Call? = null

    var body:Any? = null
    var multiPartBodies: MutableList<IMultipartBody>? = null
        private set
    var startTime: Long = 0
    private var progressListener: IProgressListener? = null

    /**
     * HttpService.invoke2 assigns this after build(); reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var responseType: Type
    private var url: String = ""
    private var method: String = "GET"
    private var multiPartType: String? = null

    /**
     * 设置请求方式
     */
    fun setMethod(method: String): RequestImpl<T> {
        this.method = method
        return this
    }

    /**
     * 获取真实请求方式
     */
    fun getMethod(): String{
        return this.method
    }

    /**
     * 设置请求参数上传格式
     */
    fun setMultiPartType(multiPartType: String): RequestImpl<T> {
        this.multiPartType = multiPartType
        return this
    }

    fun getMultiPartType(): String? {
        return this.multiPartType
    }

    /**
     * 设置进度监听
     */
    fun setProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        this.progressListener = progressListener
        return this
    }

    fun getProgressListener(): IProgressListener? {
        return this.progressListener
    }

    fun setUrl(url:String):RequestImpl<T>{
        this.url = url
        return this
    }

    override fun withProgressListener(listener: IProgressListener): IRequest<T> {
        this.setProgressListener(listener)
        return this
    }

    override fun enqueue(callback: ICallback<T>){
        HttpManager.execute(this, callback)
    }

    /**
     * Returns false while no Call is assigned; otherwise cancels the Call and reports its own
     * canceled state.
     */
    override fun cancel(): Boolean {
        if (this.call != null) {
            this.call!!.cancel()
        }
        return if (this.call != null) this.call!!.isCanceled() else false
    }

    /**
     * A null map leaves the headers untouched.
     */
    override fun withHeaders(map: Map<String, String>?): IRequest<T> {
        this.addHeaders(map)

        return this
    }

    override fun getUrl(): String = url

    override fun isCanceled(): Boolean {
        return if (this.call != null) this.call!!.isCanceled() else false
    }

    /**
     * A null value is skipped, so no map is created for it; an existing name is overwritten.
     */
    fun addHeader(name:String,value: String?):RequestImpl<T>{
        if (value != null) {
            this.ensureHeaders();
            this.headers?.put(name, value)
        }
        return this
    }

    fun addHeaders(map: Map<String, String>?):RequestImpl<T> {
        if (map != null) {
            this.ensureHeaders()
            this.headers?.putAll(map)
        }
        return this
    }

    /**
     * Applies the same null-skip and overwrite rules as addHeader, but to the params map.
     */
    fun addParam(name:String, value:String?):RequestImpl<T> {
        if (value != null) {
            this.ensureParams()
            this.params?.put(name, value)
        }
        return this
    }

    public fun addParams(map: Map<String, String>?): RequestImpl<T> {
        if (map != null) {
            this.ensureParams()
            this.params?.putAll(map)
        }
        return this
    }

    /**
     * Returns the same value as getUrl.
     */
    public fun getRequestUrl(): String {
        return this.url
    }

    /**
     * The list keeps call order and allows duplicates.
     */
    public fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        if (this.multiPartBodies == null) {
            this.multiPartBodies = ArrayList()
        }
        this.multiPartBodies?.add(args)
        return this
    }

    public fun addMultipartBodies(args: List<IMultipartBody>): RequestImpl<T> {
        if (this.multiPartBodies == null) {
            this.multiPartBodies = ArrayList()
        }
        this.multiPartBodies?.addAll(args)
        return this
    }

    fun ensureHeaders() {
        if (this.headers == null) {
            this.headers = LinkedHashMap<String,String>()
        }

    }

    fun ensureParams() {
        if (this.params == null) {
            this.params = LinkedHashMap<String, String>()
        }

    }

    /**
     * Returns null both when no headers exist yet and when the name is absent.
     */
    public fun getHeader(name: String): String? {
        return if (this.headers != null) this.headers!!.get(name) else null
    }

    override fun toString(): String {
        return "RequestImpl(mUrl='$url', mMethod='$method', mHeaders=$headers, mParams=$params" +
                ", mIsExecuted=$executed, " +
                " mMultiPartType=$multiPartType" +
                ")"
    }


}
