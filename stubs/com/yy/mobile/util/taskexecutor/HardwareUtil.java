// Stand-in for com.yy.mobile.util.taskexecutor.HardwareUtil from the maker's "yy" mobile SDK,
// which no registry serves.
package com.yy.mobile.util.taskexecutor;

public final class HardwareUtil {

    private HardwareUtil() {
    }

    public static int getCpuCoreCount() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }
}
