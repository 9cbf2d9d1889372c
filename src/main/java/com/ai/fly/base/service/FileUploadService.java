/*
 * Declares uploads of a local file given by path, each emitting UploadResult values through an
 * Observable.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import app.upload.log.UploadResult;

import io.reactivex.Observable;

@Keep
public interface FileUploadService {

    Observable<UploadResult> uploadFile(String localFilePath);

    Observable<UploadResult> uploadFileWithProgress(String localFilePath);

}
