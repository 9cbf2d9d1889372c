package com.ai.fly.net;

/** Where an app request goes. */
public final class Address {

    private Address() {
    }

    /** NORMAL: the app's own API host. */
    public enum AddressType {
        NORMAL
    }
}
