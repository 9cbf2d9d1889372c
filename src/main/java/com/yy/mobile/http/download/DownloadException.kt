/*
 * Gives each download failure a numeric code and a readable message, and decides from that code
 * whether a failed attempt is worth repeating. The companion's factory methods build exceptions
 * for cancellation, bad HTTP status, size mismatch and storage access. transformException maps any
 * thrown Throwable onto one of the same codes. Callers can then branch on code and needRetry
 * instead of on exception types.
 */
package com.yy.mobile.http.download

import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.apache.http.conn.ConnectTimeoutException
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/**
 * The constructor is private, so every instance comes from a companion factory method, and code is
 * always one of the DOWNLOAD_CODE_ constants.
 */
class DownloadException private constructor(val code: Int, override val message: String,
                                            override val cause: Throwable? = null) : Exception(message, cause) {

    /**
     * Network, timeout, TLS, I/O, size-mismatch, no-network and bad-HTTP-status codes return true.
     * Cancellation, other, MD5, unzip, storage and database codes return false, so those failures
     * are reported at once instead of retried.
     */
    fun needRetry(): Boolean{
        return when(code){
            DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION,
            DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT,
            DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT,
            DOWNLOAD_CODE_ERROR_SSL_EXCEPTION,
            DOWNLOAD_CODE_ERROR_IO_EXCEPTION,
            DOWNLOAD_CODE_ERROR_UNKNOWN_HOST,
            DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION,
            DOWNLOAD_CODE_ERROR_NO_NETWORK,
            DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION->{
                true
            }
            else->{ false }
        }
    }

    companion object{
        /**
         * Codes are not declared in numeric order: UNKNOWN_HOST is 8, between CANCELED_INSIDE (7)
         * and OTHER_EXCEPTION (9). Success is 0 and the error codes run from 1 to 16.
         */
        const val DOWNLOAD_CODE_SUCCESS = 0
        const val DOWNLOAD_CODE_ERROR_UNKNOWN_HOST = 8
        const val DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION = 1
        const val DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT = 2
        const val DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT = 3
        const val DOWNLOAD_CODE_ERROR_SSL_EXCEPTION = 4
        const val DOWNLOAD_CODE_ERROR_IO_EXCEPTION = 5
        const val DOWNLOAD_CODE_ERROR_CANCELED = 6
        const val DOWNLOAD_CODE_ERROR_CANCELED_INSIDE = 7
        const val DOWNLOAD_CODE_ERROR_OTHER_EXCEPTION = 9
        const val DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION = 10
        const val DOWNLOAD_CODE_ERROR_MD5_VERIFY = 11
        const val DOWNLOAD_CODE_ERROR_UNZIP = 12
        const val DOWNLOAD_CODE_ERROR_ACCESS_STORAGE = 13
        const val DOWNLOAD_CODE_ERROR_ACCESS_DATABASE = 14
        const val DOWNLOAD_CODE_ERROR_NO_NETWORK = 15
        const val DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION = 16

        fun cancelException(): DownloadException{
            return DownloadException(DOWNLOAD_CODE_ERROR_CANCELED, "Canceled")
        }


        fun cancelInsideException(): DownloadException{
            return DownloadException(DOWNLOAD_CODE_ERROR_CANCELED_INSIDE, "Canceled Inside")
        }

        /**
         * The HTTP status goes only into the message. The code is always RESPONSE_EXCEPTION, which
         * needRetry treats as retryable.
         */
        fun httpCodeException(code: Int): DownloadException{
            return DownloadException(DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION, "Http Code Invalid, Code: $code")
        }

        fun responseSizeInvalid(msg: String): DownloadException{
            return DownloadException(DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION, msg)
        }

        fun storageException() : DownloadException{
            return DownloadException(DOWNLOAD_CODE_ERROR_ACCESS_STORAGE, "Access Storage Exception")
        }

        fun transformException(throwable: Throwable): DownloadException{
            // Checked first, so with no network every throwable becomes NO_NETWORK, even an
            // existing DownloadException such as a cancellation.
            if(!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())){
                return DownloadException(DOWNLOAD_CODE_ERROR_NO_NETWORK,
                        "No Network")
            }

            // Exceptions already raised by the download code pass through unchanged and keep their
            // own code.
            if(throwable is DownloadException){
                return throwable
            }

            // The specific timeout, socket, TLS and host types are tested before the general
            // IOException check, so each keeps its own code instead of falling into IO_EXCEPTION.
            if(throwable is ConnectTimeoutException){
                return DownloadException(DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT,
                        "Connect TimeOut!Msg:${throwable.message}", throwable)
            }

            if(throwable is SocketTimeoutException){
                return DownloadException(DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT,
                        "Socket TimeOut! Msg:${throwable.message}", throwable)
            }

            if(throwable is SocketException){
                return DownloadException(DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION,
                        "Socket Exception! Msg:${throwable.message}", throwable)
            }

            if(throwable is SSLException){
                return DownloadException(DOWNLOAD_CODE_ERROR_SSL_EXCEPTION,
                        "SSL Exception! Msg:${throwable.message}", throwable)
            }

            if(throwable is UnknownHostException){
                return DownloadException(DOWNLOAD_CODE_ERROR_UNKNOWN_HOST,
                        "Unknown Host! Msg: ${throwable.message}",throwable)
            }

            if(throwable is IOException){
                return DownloadException(DOWNLOAD_CODE_ERROR_IO_EXCEPTION,
                        "IOException! Msg:${throwable.message}",throwable)
            }


            // Anything that is not an IOException, such as a runtime error, ends here as
            // OTHER_EXCEPTION, which needRetry does not retry.
            return DownloadException(DOWNLOAD_CODE_ERROR_OTHER_EXCEPTION,
                    "Other Exception! Msg:${throwable.message}",throwable)
        }
    }
}
