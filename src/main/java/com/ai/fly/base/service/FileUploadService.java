package com.ai.fly.base.service;

import androidx.annotation.Keep;

import app.upload.log.UploadResult;

import h.b.z;

@Keep
public interface FileUploadService {

    /**
     * The upload result arrives through the returned z, not as a return value.
     */
    z<UploadResult> uploadFile(String localFilePath);

    z<UploadResult> uploadFileWithProgress(String localFilePath);

}
