/*
 * Declares the material home contract: opening a category screen, fetching one page of materials
 * as an Rx stream of FetchResult2, and supplying the home fragment.
 */
package com.ai.fly.material.home;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.ai.fly.material.home.bean.GetMaterialListRsp;

import app.arch.result.FetchResult2;

import io.reactivex.Observable;

@Keep
public interface MaterialHomeService {

    void startCategoryActivity(Context context, String categoryName,String categoryType);

    Observable<FetchResult2<GetMaterialListRsp>> getMaterialList(int page, int pageSize, String cateId, String sortIdChangeCase);

    Fragment getMaterialHomeFragment();
}
