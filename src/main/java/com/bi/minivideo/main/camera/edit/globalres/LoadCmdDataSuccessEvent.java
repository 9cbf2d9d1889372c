package com.bi.minivideo.main.camera.edit.globalres;

import java.io.File;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when the web page's data for a bundle has been saved to dataFile.
 */
public class LoadCmdDataSuccessEvent implements SlyMessage {

    public final CmdDataBundle bundle;
    public final File dataFile;

    public LoadCmdDataSuccessEvent(CmdDataBundle bundle, File dataFile) {
        this.bundle = bundle;
        this.dataFile = dataFile;
    }
}
