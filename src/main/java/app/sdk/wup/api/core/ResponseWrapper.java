package app.sdk.wup.api.core;

/**
 * A server reply: the result code (negative on failure) and the decoded response body, which may
 * be null.
 */
public class ResponseWrapper<T> {

    public int code;

    public T data;
}
