/*
 * Requests one material-list page of 10 items from the home service through newCall, and publishes
 * each non-null result to materialListLiveData for the fragment to observe. Before publishing, it
 * overwrites the response's page field with the page that was asked for. This way, the fragment's
 * refresh and paging choices follow the request, not what the server returned.
 */
package app.material.home.category;

import com.ai.fly.material.home.MaterialHomeService;
import com.ai.fly.material.home.bean.GetMaterialListRsp;

import androidx.lifecycle.MutableLiveData;

import app.arch.result.FetchResult2;
import app.cache.call.CallResult;
import app.cache.call.CallViewModelLite;
import app.material.home.MaterialHomeServiceImpl;

import tv.athena.core.axis.Axis;

public class MaterialCategoryViewModel extends CallViewModelLite {
    public final MutableLiveData<FetchResult2<GetMaterialListRsp>> materialListLiveData = new MutableLiveData<>();
    /**
     * The cast requires the registered MaterialHomeService to be MaterialHomeServiceImpl.
     */
    public MaterialHomeServiceImpl homeService = (MaterialHomeServiceImpl) Axis.Companion.getService(MaterialHomeService.class);

    public void loadMaterialList(int page, String type, String smallType) {
        newCall(
                homeService.getMaterialList(page, 10, type, smallType),
                (callResult) -> onListLoaded(page, callResult));
    }

    private void onListLoaded(int page, CallResult<FetchResult2<GetMaterialListRsp>> result) {
        FetchResult2<GetMaterialListRsp> fetchResult = result.data;
        // A null fetch result is dropped, so observers get no update for that call.
        if (fetchResult != null) {
            // The page can be stamped only when both nested data levels exist. A failed response
            // is still published unchanged.
            if (fetchResult.data != null && fetchResult.data.data != null) {
                fetchResult.data.data.page = page;
            }
            materialListLiveData.setValue(fetchResult);
        }
    }
}
