package com.dralavo.velrenix.export;

/**
 * A failed video export: the exporter's error code with its message.
 */
public class ExportVideoException extends Exception {
    public final int code;

    public ExportVideoException(int code, String message) {
        super(message);
        this.code = code;
    }
}
