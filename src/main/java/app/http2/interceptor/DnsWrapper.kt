package app.http2.interceptor

import java.net.InetAddress
import okhttp3.Dns
import tv.athena.http.api.IDns

/**
 * Lets OkHttp resolve host names through the app's IDns; an empty answer falls back to the system
 * resolver.
 */
class DnsWrapper(private val dns: IDns) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val answer = dns.lookup(hostname)
        return if (answer.isNullOrEmpty()) Dns.SYSTEM.lookup(hostname) else answer
    }
}
