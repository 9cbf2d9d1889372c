package com.yy.mobile.http

import android.text.TextUtils

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response


class HostInterceptor constructor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        var url: String = request.url().toString()
        val host: String = request.url().host()
        // An empty host, or a replacement equal to it, leaves the request untouched.
        if (!TextUtils.isEmpty(host)) {
            val replaceDomain: String? = DomainReplaceUtil.getReplaceDomain(host)
            if (!TextUtils.isEmpty(replaceDomain) && host != replaceDomain) {
                // Replaces only the first case-sensitive match of the host text in the full URL,
                // which is the host part.
                url = url.replaceFirst(host, replaceDomain!!, false)
                val builder: Request.Builder = chain.request().newBuilder()
                builder.url(url)
                request = builder.build()
            }
        }
        return chain.proceed(request)
    }
}
