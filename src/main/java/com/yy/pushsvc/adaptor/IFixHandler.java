package com.yy.pushsvc.adaptor;

/** One of the push SDK's platform fixes, applied once at init with the SDK's arguments. */
public interface IFixHandler {
    void fixed(Object[] args);
}
