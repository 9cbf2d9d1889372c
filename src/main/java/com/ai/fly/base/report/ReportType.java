/*
 * Lists report categories, each carrying a type string identical to its constant name; toString
 * returns that string, so printing a constant gives its name.
 */
package com.ai.fly.base.report;

import org.jetbrains.annotations.NotNull;

public enum ReportType {
    OkHttp("OkHttp"),
    MaterialMakeFailed("MaterialMakeFailed"),
    MaterialEditPageShow("MaterialEditPageShow"),
    VideoPlayerStatistics("VideoPlayerStatistics"),
    VideoPlayerNormalStatisticsList("VideoPlayerNormalStatisticsList");


    public String type;

    ReportType(@NotNull String type) {
        this.type = type;
    }

    @NotNull
    @Override
    public String toString() {
        return type;
    }
}
