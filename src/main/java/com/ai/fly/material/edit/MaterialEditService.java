/*
 * Declares material editing: opening the editor from a url or a MaterialItem, fetching materials,
 * fonts and configuration, reporting usage, and providing the editor's dialog, fragment and result
 * activity class.
 */
package com.ai.fly.material.edit;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.ai.fly.base.bean.GetFontByNameResult;
import com.ai.fly.base.bean.RestResponse;
import com.bi.basesdk.pojo.MaterialItem;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

/**
 * The annotation keeps the name that MaterialEditService$$AxisBinder binds.
 */
@Keep
public interface MaterialEditService {

    /**
     * The two start overloads open editing from either a url or an already loaded MaterialItem.
     */
    void start(Context context, String url);

    void start(Context context, MaterialItem material);

    /**
     * Server reads come back as Observables of RestResponse with the payload inside.
     */
    Observable<RestResponse<List<MaterialItem>>> getRecommendedMaterialList(String tagName);

    Observable<RestResponse<List<MaterialItem>>> getMaterialById(String id);

    Observable<RestResponse<Object>> getAiExtConf();

    Class<?> getImageEditorResultActivityCls();

    List<File> getMaterialEditImg();

    void jumpToMagicPic(Context context);

    /**
     * All font names travel in one string argument and come back as a list of results.
     */
    Observable<RestResponse<List<GetFontByNameResult>>> getFontByNamesList(String fontNames);

    /**
     * Report calls carry no payload and return RestResponse<Void>, so callers can only check the
     * status.
     */
    Observable<RestResponse<Void>> reportSourceDownload(String fontName, int status, int resultFrom, long materialId, String url, String templateUrl);

    Observable<RestResponse<Void>> reportShareMaterialLog(String localVideoPath, String localCoverPath);

    Observable<RestResponse<Void>> reportMaterialMakeDetail(String templateId, int shootCount, int allShootTime);

    Observable<RestResponse<Void>> reportMakeMaterialLog(String videoId, int isClickFinish);

    Dialog createDownloadProgressDialog(Context context, String title);

    Fragment getMaterialLocalVideoResultFragment(MaterialItem materialItem, String path);
}
