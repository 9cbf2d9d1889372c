/*
 * Carries a download's outcome: a success flag, the resulting file and any exception, with false
 * and null as defaults; toString prints all three.
 */
package com.ai.fly.base.bean;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

public class DownloadResult implements Serializable {
    public boolean res = false;
    public File file = null;
    public Exception exception = null;

    @NonNull
    @Override
    public String toString() {
        return "res:" + res + " file:" + file + " exception:" + exception;
    }
}
