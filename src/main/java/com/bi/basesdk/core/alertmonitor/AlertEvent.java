package com.bi.basesdk.core.alertmonitor;

/**
 * A function alert of the camera core (CameraCoreImpl.addFuncAlertEvent): the kind of error it
 * reports.
 */
public class AlertEvent {

    public enum AlertEventErrorType {
    }
}
