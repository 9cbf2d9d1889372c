/*
 * Generic response envelope holding a result code, a message and a payload. Its fields are public
 * and are read back through IHttpResult. Two message fields exist: getMsg prefers msg and falls
 * back to message. A code of 0 counts as success.
 */
package com.bi.basesdk.http;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.base.api.http.IHttpResult;

@Keep
public class HttpResult<T> implements IHttpResult {

    public int code;
    public String message;
    public String msg;
    public T data;

    public HttpResult() {
    }

    public HttpResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        // Both fields get the same text, so getMsg returns it whichever field it reads.
        this.msg = message;
        this.data = data;
    }

    @Override
    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String getMsg() {
        // A null or empty msg falls back to message, which may itself be null.
        if (TextUtils.isEmpty(msg)) {
            return message;
        }
        return msg;
    }

    /**
     * 是否请求成功
     */
    public boolean isSuccess() {
        return code == 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "code = " + code + ", message = " + message;
    }
}
