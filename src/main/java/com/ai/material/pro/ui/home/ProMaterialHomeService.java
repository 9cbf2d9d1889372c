/*
 * Declares the fetch of one page of the material list, returned as an RxJava Observable of
 * FetchResult2. It is marked with @ProguardKeepClass.
 */
package com.ai.material.pro.ui.home;

import com.ai.fly.material.home.bean.GetMaterialListRsp;

import app.arch.result.FetchResult2;

import io.reactivex.Observable;

import tv.athena.annotation.ProguardKeepClass;

@ProguardKeepClass
public interface ProMaterialHomeService {

    /**
     * 获取素材列表
     */
    Observable<FetchResult2<GetMaterialListRsp>> getMaterialList(int pageNum);
}
