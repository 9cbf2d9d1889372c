package com.ai.fly.base.bean;

/**
 * A REST reply with its payload in data (as Gson reads it from the "data" field).
 */
public class RestResponse<T> extends BasicRestResponse {

    public T data;

    public RestResponse() {
    }

    @Override
    public String toString() {
        return "RestResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
