/*
 * RxJava mapping function that casts each incoming item to EffectEngine and passes it, along with
 * the stored bean, to the handler's applyFilter, returning that call's result.
 */
package app.video.export;

import app.ar.filter.EffectEngine;

import io.reactivex.functions.Function;

public final class ExportResultMapper implements Function {

    public final ExportVideoHandler handler;
    public final VideoExportBean2 bean;

    public ExportResultMapper(ExportVideoHandler handler,VideoExportBean2 bean) {
        this.handler = handler;
        this.bean = bean;
    }

    @Override
    public final Object apply(Object o) {
        return this.handler.applyFilter(this.bean, (EffectEngine) o);
    }
}
