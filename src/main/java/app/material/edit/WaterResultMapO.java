/*
 * RxJava Function holding a WaterResult. Its apply passes that result and the download result to
 * WaterServiceImpl.afterDownloadMd5Changed. WaterServiceImpl uses it when the saved zip's computed
 * MD5 differs from its config.
 */
package app.material.edit;

import com.ai.fly.base.bean.WaterResult;

import app.download.DownloadResult2;

import io.reactivex.functions.Function;

public final class WaterResultMapO implements Function {
    public final WaterResult result;

    public WaterResultMapO(WaterResult waterResult) {
        this.result = waterResult;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        return WaterServiceImpl.afterDownloadMd5Changed(this.result, (DownloadResult2) obj);
    }
}
