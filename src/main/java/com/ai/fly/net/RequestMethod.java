package com.ai.fly.net;

/** The HTTP method of an app request. */
public enum RequestMethod {
    GET
}
