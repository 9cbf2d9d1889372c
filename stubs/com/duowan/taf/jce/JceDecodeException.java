// Stand-in for com.duowan.taf.jce.JceDecodeException of the TAF/JCE serialisation SDK.
package com.duowan.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
