package com.bi.minivideo.main.camera.record.capturebutton;

/**
 * How the capture button records: CLICK starts and stops on a tap, LONGPRESS records while held.
 */
public enum ClickModel {
    CLICK,
    LONGPRESS
}
