package com.yy.bi.videoeditor.serviceimage;

import app.api.exchange.ExchangeMakeResponse;

import java.io.File;

import r.e.a.c_2;
import r.e.a.d_2;

import tv.athena.annotation.ProguardKeepClass;

/**
 * Implemented by ServerImageServiceImpl, which ServerImageService$$AxisBinder builds anew on each
 * buildAxisPoint call.
 */
@ProguardKeepClass
public interface ServerImageService {

    @d_2
    String uploadImage(@c_2 File timeFile);

    @d_2
    String makeImageByServer(@c_2 String filePath, @c_2 String clientId);

    ExchangeMakeResponse.ExchangeMakeData queryServerImageState(@c_2 String clientId);

    String getMsgByCode(int code);

}
