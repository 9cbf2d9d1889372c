/*
 * Binds FileUploadService to FileUploadServiceImpl: buildAxisPoint ignores the class argument and
 * returns a new instance on every call.
 */
package com.ai.fly.base.service;

import app.core.service.FileUploadServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final  class  FileUploadService$$AxisBinder implements AxisProvider<FileUploadService>{
    @Override
    public FileUploadService buildAxisPoint(Class<FileUploadService> serviceClass) {
        return  new FileUploadServiceImpl();
    }
}
