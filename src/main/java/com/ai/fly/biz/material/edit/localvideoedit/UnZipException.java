package com.ai.fly.biz.material.edit.localvideoedit;

/**
 * A template's resource package was downloaded but could not be unpacked (the editor then offers a
 * fresh download instead of a retry of the network).
 */
public class UnZipException extends Exception {
    public UnZipException(String message, Throwable cause) {
        super(message, cause);
    }
}
