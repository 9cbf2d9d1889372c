package com.ai.fly.base.bean;

import java.io.Serializable;

/**
 * The envelope every REST reply of the app's server carries: a result code (0 or more is
 * success, a negative code an error) and a message. Replies with a payload extend it
 * (RestResponse, and the typed responses).
 */
public class BasicRestResponse implements Serializable {

    public int code;

    public String msg;

    public BasicRestResponse() {
    }

    public boolean isSuccess() {
        return code >= 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + "}";
    }
}
