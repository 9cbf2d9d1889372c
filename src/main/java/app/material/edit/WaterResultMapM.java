/*
 * RxJava Function holding a WaterResult. Its apply passes that result and the download result to
 * WaterServiceImpl.afterDownloadNew. WaterServiceImpl uses it when no config is saved yet.
 */
package app.material.edit;

import com.ai.fly.base.bean.WaterResult;

import app.download.DownloadResult2;

import io.reactivex.functions.Function;

public final class WaterResultMapM implements Function {
    public final WaterResult result;

    public WaterResultMapM(WaterResult waterResult) {
        this.result = waterResult;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        return WaterServiceImpl.afterDownloadNew(this.result, (DownloadResult2) obj);
    }
}
