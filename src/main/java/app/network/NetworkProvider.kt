/*
 * Supplies the shared request parameters and the Retrofit instance that NetworkHolder forwards to
 * callers.
 */
package app.network

import retrofit2.Retrofit

interface NetworkProvider {
    fun getCommonParams(): CommonParams

    fun getRetrofit(): Retrofit
}
