/*
 * Reports that AdMob ad loading should be disabled only when the country from CommonService,
 * upper-cased with Locale.ROOT, equals "IN" and AppService says this is the VFly package.
 */
package app.core.service

import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.IndiaCheckService
import com.bi.basesdk.AppService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import java.util.Locale

@ServiceRegister(serviceInterface = IndiaCheckService::class)
class IndiaCheckImpl:IndiaCheckService {
    override fun admobAdLoadDisable(): Boolean {
        val flag = Axis.getService(CommonService::class.java)?.getCountry()?.toUpperCase(Locale.ROOT) == "IN"

        val service = Axis.getService(AppService::class.java)
        // A missing AppService makes the comparison false rather than null.
        if(service?.isVFlyPkg() == true && flag){
            return true
        }

        return false
    }
}
