/*
 * Builds an OkHttp client whose TLS socket factory uses a trust manager that forwards every
 * certificate check to the platform default X509 trust manager. Server chains are therefore
 * checked against the system trust store. The client also gets the shared OkHttpEventListener and
 * 30 s connect and 60 s read timeouts. If the SSL context cannot be set up, the exception is
 * logged and the builder keeps OkHttp's default TLS setup.
 */
package app.filecache

import app.base.ui.data.OkHttpEventListener
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import java.security.cert.X509Certificate

/**
 * 使用系统默认证书校验 用户可以访问所有https 站点
 *
 */
object TrustAllHttpClient {


    /**
     * 获取 httpclient
     *
     * @return httpclient
     */
    fun createClient(): okhttp3.OkHttpClient? {
        val builder = okhttp3.OkHttpClient.Builder()
        builder.eventListener(OkHttpEventListener)
        try {
            val managers = arrayOf<TrustManager>(TrustAllTrustManager())
            var context: SSLContext = SSLContext.getInstance("SSL")
            context.init(null, managers, SecureRandom())

            var socketFactory = context.socketFactory

            // The same manager instance passed to init is handed to OkHttp, which takes it
            // together with the socket factory.
            builder.sslSocketFactory(socketFactory, managers[0] as X509TrustManager)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(60, TimeUnit.SECONDS)
        return builder.build()
    }

    object TrustAllHostnameVerifier : HostnameVerifier {

        /**
         * Rejects a null hostname or session and otherwise defers to the HttpsURLConnection
         * default verifier.
         */
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            if (hostname == null || session == null) {
                return false
            }
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }

    }

    class TrustAllTrustManager : X509TrustManager {
        /**
         * Resolved when each instance is constructed. Construction can throw
         * NoSuchAlgorithmException or KeyStoreException, and createClient catches both.
         */
        private val delegate: X509TrustManager = defaultTrustManager()

        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            delegate.checkClientTrusted(chain, authType)
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate?> {
            val issuers = delegate.acceptedIssuers
            // Copies into an array with nullable elements to match the declared return type.
            return Array(issuers.size) { issuers[it] }
        }

    }

    private fun defaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system default trust anchors. The first X509
        // manager it yields is used, and first() throws NoSuchElementException if there is none.
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}
