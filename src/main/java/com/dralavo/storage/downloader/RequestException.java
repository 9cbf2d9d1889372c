/*
 * Checked exception type for download requests that carries a numeric code next to its message and
 * cause. transformException maps any throwable to one: an offline device gets
 * CODE_ERROR_NO_NETWORK, an existing RequestException passes through unchanged, and any other
 * throwable gets the code of the first type it matches.
 */
package com.dralavo.storage.downloader;

import app.download.DownloadManager2;
import app.download.NetworkUtils2;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public class RequestException extends Exception {
    /**
     * Codes are negative, from -10000 to -10008; all but CODE_ERROR_CANCELED are produced by
     * transformException.
     */
    public static final int CODE_ERROR_SOCKET_EXCEPTION = -10000;       //Socket Exception
    public static final int CODE_ERROR_CONNECT_TIME_OUT = -10001;       //Connect Time Out
    public static final int CODE_ERROR_SOCKET_TIMEOUT = -10002;         //Socket Time Out
    public static final int CODE_ERROR_SSL_EXCEPTION = -10003;          //SSL 错误
    public static final int CODE_ERROR_IO_EXCEPTION = -10004;           //IO 异常
    public static final int CODE_ERROR_NO_NETWORK = -10005;             //网络错误
    public static final int CODE_ERROR_CANCELED = -10006;               //取消请求
    public static final int CODE_ERROR_UNKNOWN_HOST = -10007;           //UnKnown Host
    public static final int CODE_ERROR_OTHER_EXCEPTION = -10008;        //其他错误


    /**
     * Public final copies of the code, message and cause that are also handed to Exception, so
     * callers can read them directly as fields.
     */
    public final int code;
    public final String message;
    public final Throwable cause;


    public RequestException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
        this.cause = null;
    }

    public RequestException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static RequestException transformException(Throwable e) {
        // Connectivity is checked before the throwable's type, so while offline even a passed-in
        // RequestException with another code is replaced by a new no-network one that wraps it.
        if (!(NetworkUtils2.isNetworkAvailable(DownloadManager2.getInstance().getContext()))) {
            //在没有网络的情况下，屏蔽其他错误，直接暴露无网的错误
            return new RequestException(RequestException.CODE_ERROR_NO_NETWORK, "No Network", e);
        }
        if (e instanceof RequestException) {
            return (RequestException) e;
        } else if (e instanceof ConnectTimeoutException) {
            return new RequestException(RequestException.CODE_ERROR_CONNECT_TIME_OUT, "Connect TimeOut!Msg:" + e.getMessage(), e);
        } else if (e instanceof SocketTimeoutException) {
            return new RequestException(RequestException.CODE_ERROR_SOCKET_TIMEOUT, "Socket TimeOut!Msg:" + e.getMessage(), e);
        } else if (e instanceof SocketException) {
            return new RequestException(RequestException.CODE_ERROR_SOCKET_EXCEPTION, "Socket Exception! Msg:" + e.getMessage(), e);
        } else if (e instanceof SSLException) {
            return new RequestException(RequestException.CODE_ERROR_SSL_EXCEPTION, "SSL Exception! Msg:" + e.getMessage(), e);
        } else if (e instanceof UnknownHostException) {
            return new RequestException(RequestException.CODE_ERROR_UNKNOWN_HOST, "Unknown Host! Msg: " + e.getMessage(), e);
        } else if (e instanceof IOException) {
            return new RequestException(RequestException.CODE_ERROR_IO_EXCEPTION, "IOException! Msg:" + e.getMessage(), e);
        } else {
            // A null throwable fails every instanceof test and lands here, hence the null guard;
            // its message suffix is then empty.
            return new RequestException(RequestException.CODE_ERROR_OTHER_EXCEPTION, "Other Exception! Msg:" + (e == null ? "" : e.getMessage()), e);
        }
    }
}
