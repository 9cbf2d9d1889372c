/*
 * RxJava Function holding a WaterResult. Its apply passes that result and the download result to
 * WaterServiceImpl.afterDownloadFirst. WaterServiceImpl uses it when the server MD5 differs from
 * the saved config.
 */
package app.material.edit;

import com.ai.fly.base.bean.WaterResult;

import app.download.DownloadResult2;

import io.reactivex.functions.Function;

public final class WaterResultMapP implements Function {
    public final WaterResult result;

    public WaterResultMapP(WaterResult waterResult) {
        this.result = waterResult;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        return WaterServiceImpl.afterDownloadFirst(this.result, (DownloadResult2) obj);
    }
}
