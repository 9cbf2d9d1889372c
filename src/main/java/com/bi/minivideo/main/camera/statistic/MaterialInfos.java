/*
 * Builds the materialInfos list for statistics events by wrapping each Inspiration from the given
 * collections in a MaterialInfo. add appends, so repeated calls accumulate across collections, and
 * isEmpty reports whether anything was collected.
 */
package com.bi.minivideo.main.camera.statistic;

import com.yy.mobile.util.DontProguardClass;

import app.wellato.InspirationCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe in the statistics event, materialInfos model
 */
@DontProguardClass
public class MaterialInfos {

    public List<MaterialInfo> materialInfos = new ArrayList<>();

    /**
     * 将inspirationCollection转为materialInfos
     */
    public void add(InspirationCollection inspirationCollection) {

        for (Inspiration inspiration : inspirationCollection.inspirations) {
            MaterialInfo materialInfo = new MaterialInfo(inspiration);
            materialInfos.add(materialInfo);
        }
    }

    /**
     * 最终收集的信息是是否为空
     */
    public boolean isEmpty() {
        return materialInfos.isEmpty();
    }
}
