package app.velrenix

import android.content.Context
import app.sdk.wup.api.core.ResponseWrapper
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.alibaba.android.arouter.launcher.ARouter
import com.dralavo.velrenix.MaterialComponentService
import com.dralavo.velrenix.collection.ISydeZoCollectionRepository
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * The template maker's entry points for the home tab and the user page: the background-video
 * browser (route /template/category) and the user's collected background videos.
 */
@ServiceRegister(serviceInterface = MaterialComponentService::class)
class MaterialComponentServiceImpl : MaterialComponentService {

    override fun getCompositeMom(compositeMomReq: CompositeMomReq): Observable<ResponseWrapper<CompositeMomRsp>> {
        return Axis.getService(ISydeZoCollectionRepository::class.java)!!
            .getCompositeMom(compositeMomReq.lId, compositeMomReq.lNextId)
    }

    override fun launchSydeZoCategoryActivity(context: Context) {
        ARouter.getInstance().build("/template/category").navigation(context)
    }
}
