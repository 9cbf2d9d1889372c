/*
 * RxJava Function holding a WaterResult. Its apply passes that result and the download result to
 * WaterServiceImpl.afterDownloadRetry. WaterServiceImpl uses it when the saved MD5 matches but the
 * zip is missing.
 */
package app.material.edit;

import com.ai.fly.base.bean.WaterResult;

import app.download.DownloadResult2;

import io.reactivex.functions.Function;

public final class WaterResultMapN implements Function {
    public final WaterResult result;

    public WaterResultMapN(WaterResult waterResult) {
        this.result = waterResult;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        return WaterServiceImpl.afterDownloadRetry(this.result, (DownloadResult2) obj);
    }
}
