/*
 * Declares the image service contract that the axis binder in this package fills with
 * ServerImageServiceImpl; uploadImage and makeImageByServer may return null, queryServerImageState
 * returns exchange data for a client id, and getMsgByCode maps an int to a string.
 */
package com.yy.bi.videoeditor.serviceimage;

import app.api.exchange.ExchangeMakeResponse;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.annotation.ProguardKeepClass;

@ProguardKeepClass
public interface ServerImageService {

    @Nullable
    String uploadImage(@NotNull File timeFile);

    @Nullable
    String makeImageByServer(@NotNull String filePath, @NotNull String clientId);

    ExchangeMakeResponse.ExchangeMakeData queryServerImageState(@NotNull String clientId);

    String getMsgByCode(int code);

}
