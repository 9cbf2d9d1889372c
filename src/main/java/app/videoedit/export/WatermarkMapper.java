/*
 * Rx map step that passes the incoming engine and the bean given at construction to
 * ExportVideoHandler.applyWatermark, then emits that same bean, which may now carry watermark
 * effect ids.
 */
package app.videoedit.export;

import app.ar.filter.EffectEngine;

import com.yy.bi.videoeditor.bean.VideoExportBean;

import io.reactivex.functions.Function;

public final class WatermarkMapper implements Function<EffectEngine, VideoExportBean> {
    public final VideoExportBean exportBean;

    public WatermarkMapper(VideoExportBean exportBean) {
        this.exportBean = exportBean;
    }

    @Override
    public VideoExportBean apply(EffectEngine effectEngine) throws Exception {
        ExportVideoHandler.applyWatermark(exportBean, effectEngine);
        return exportBean;
    }
}
