package com.ai.fly.base.report;

import r.e.a.c_2;

public enum ReportType {
    OkHttp("OkHttp"),
    MaterialMakeFailed("MaterialMakeFailed"),
    MaterialEditPageShow("MaterialEditPageShow"),
    VideoPlayerStatistics("VideoPlayerStatistics"),
    VideoPlayerNormalStatisticsList("VideoPlayerNormalStatisticsList");


    public String type;

    ReportType(@c_2 String type) {
        this.type = type;
    }

    /**
     * Returns the stored type string rather than the constant name, so this string is what appears
     * wherever the value is printed.
     */
    @c_2
    @Override
    public String toString() {
        return type;
    }
}
