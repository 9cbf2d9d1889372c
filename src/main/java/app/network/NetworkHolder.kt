/*
 * A process-wide holder for a context and a NetworkProvider. init must run before any getter,
 * because reading an unset lateinit field throws.
 */
package app.network

import android.content.Context
import retrofit2.Retrofit

object NetworkHolder {
    private lateinit var mContext: Context
    private lateinit var mCallback: NetworkProvider

    fun getCommonParams(): CommonParams = mCallback.getCommonParams()

    fun getContext(): Context = mContext

    fun getRetrofit(): Retrofit = mCallback.getRetrofit()

    fun init(context: Context, callback: NetworkProvider) {
        mContext = context
        mCallback = callback
    }
}
