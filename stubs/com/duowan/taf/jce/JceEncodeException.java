// Stand-in for com.duowan.taf.jce.JceEncodeException of the TAF/JCE serialisation SDK.
package com.duowan.taf.jce;

public class JceEncodeException extends RuntimeException {
    public JceEncodeException(String message) {
        super(message);
    }
}
