/*
 * Reports a user or item through the ReportEvilService that Axis supplies and exposes the answer
 * through reportLiveData. reportEvil2 hands the service call to newCall with a callback that
 * forwards each CallResult to setResult.
 */
package app.report;

import com.ai.fly.base.wup.VF.ReportEvilRsp;
import com.ai.fly.video.report.ReportEvilService;

import androidx.lifecycle.MutableLiveData;

import app.cache.call.CallResult;
import app.cache.call.CallViewModelLite;
import app.sdk.wup.api.core.ResponseWrapper;

import tv.athena.core.axis.Axis;

public class ReportEvilViewModel extends CallViewModelLite {
    public final MutableLiveData<ResponseWrapper<ReportEvilRsp>> reportLiveData = new MutableLiveData<>();

    private void setResult(CallResult<ResponseWrapper<ReportEvilRsp>> result) {
        // Only the result's data field is published, through setValue.
        reportLiveData.setValue(result.data);
    }

    public void reportEvil2(long evilUserId, long itemId, int evilType, int eviItemType) {
        newCall(Axis.Companion.getService(ReportEvilService.class).reportEvil(evilUserId, itemId, evilType, eviItemType), result -> {
            setResult(result);
        });
    }
}
