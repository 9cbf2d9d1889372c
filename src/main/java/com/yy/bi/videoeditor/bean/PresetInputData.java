package com.yy.bi.videoeditor.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/** Data handed to the editor from outside (e.g. a file shared to the app) to fill its first input. */
@Keep
public class PresetInputData implements Serializable {
    public String data;
    public int type;

    public PresetInputData() {
    }

    public PresetInputData(String data, int type) {
        this.data = data;
        this.type = type;
    }
}
