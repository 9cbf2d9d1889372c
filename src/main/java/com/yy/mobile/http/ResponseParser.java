package com.yy.mobile.http;

/** Turns a raw response (T) into the value callers want (R). */
public interface ResponseParser<T, R> {
    R parse(T response) throws Exception;
}
