/*
 * Activity-scoped ViewModel that fetches the pop list and publishes each response through
 * popMsgLiveData for AppShadowHelper to observe.
 */
package app.ixrino;

import androidx.lifecycle.MutableLiveData;

import com.ai.fly.base.wup.VF.PopMsgRsp;
import com.ai.fly.ixrino.IxriNoServiceInternal;

import app.cache.call.CallResult;
import app.cache.call.CallViewModelLite;
import app.sdk.wup.api.core.ResponseWrapper;

import tv.athena.core.axis.Axis;

public class AppShadowRequest extends CallViewModelLite {

    public final MutableLiveData<ResponseWrapper<PopMsgRsp>> popMsgLiveData = new MutableLiveData<>();

    public void requestAppShadow() {
        // Hands the call from the IxriNoServiceInternal service, looked up through Axis, to
        // newCall with onShadowResponse as its result handler.
        newCall(Axis.Companion.getService(IxriNoServiceInternal.class).getAppShadowWup(), AppShadowRequest.this::onShadowResponse);
    }


    /**
     * A missing response is still published, as null, and the observer treats that as failure.
     */
    private void onShadowResponse(CallResult<ResponseWrapper<PopMsgRsp>> result) {
        if (result.data != null) {
            popMsgLiveData.setValue(result.data);
        } else {
            popMsgLiveData.setValue(null);
        }

    }

}
