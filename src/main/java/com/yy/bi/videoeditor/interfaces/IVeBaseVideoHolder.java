package com.yy.bi.videoeditor.interfaces;

/** The editor screen that holds the template's preview video, as the input ad gate stops it around an ad. */
public interface IVeBaseVideoHolder {
    void close();

    void release();
}
