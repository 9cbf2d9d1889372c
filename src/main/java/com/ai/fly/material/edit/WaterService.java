package com.ai.fly.material.edit;

import com.ai.fly.base.bean.WaterResult;

/**
 * The watermark service (implemented by app.material.edit.WaterServiceImpl): keeps the current
 * watermark up to date with the server and hands it to the exporters.
 */
public interface WaterService {

    /** Asks the server for the current watermark and downloads it when it changed. */
    void checkWaterUpdate();

    /** The watermark in use, or null before one was fetched. */
    WaterResult getCurWaterResult();
}
