package com.yy.bi.videoeditor.serverapi;

import com.yy.bi.videoeditor.pojo.InputBean;

import app.api.check.CheckResponse;
import app.api.check.TokenResponse;
import app.api.check.UrlResponse;

import java.io.File;

import tv.athena.annotation.ProguardKeepClass;

/**
 * 提供server接口服务
 */
@ProguardKeepClass
public interface ServerAPIService {

    /**
     * server api请求
     * @param ID 请求ID
     * @param cfg 请求配置
     */
    TokenResponse requestApi(String ID, InputBean.ServerInputCfg cfg);

    /**
     * 上传文件
     * @param timeFile 待上传的文件
     */
    UrlResponse upload(File timeFile);

    /**
     * 查询状态
     * @param ID 请求ID
     * @return 查询结果
     */
    CheckResponse query(String ID);
}
