package com.bi.minivideo.main.camera.edit.model;

import java.io.Serializable;

/**
 * Extra settings of one effect item: dependOnDevice is the device-support level the item requires
 * (see RecordFileUtils.isDeviceSupported).
 */
public class EffectItemExtJson implements Serializable {
    public int dependOnDevice;
}
