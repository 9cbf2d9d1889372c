/*
 * Answers package queries by comparing the running package name from RuntimeContext with four
 * fixed package ids. appName returns the display name for the first matching check, in the order
 * shown.
 */
package app.core.service

import com.bi.basesdk.AppService
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = AppService::class)
class AppInfoService : AppService {
    override fun pkgName(): String {
        return RuntimeContext.getPackageName()
    }

    override fun appName(): String {
        return when {
            isNoizzPkg() -> "Noizz"
            isVFlyPkg() -> "VFly"
            isIFlyPkg() -> "VFly Lite"
            // An unmatched package falls back to the same name as this last case.
            isMvBitPkg() -> "MvBit"
            else -> "MvBit"
        }
    }

    override fun isIFlyPkg() = "com.ai.ifly" == pkgName()

    override fun isMvBitPkg() = "com.ai.vmaster" == pkgName()

    override fun isNoizzPkg() = "com.yy.biu" == pkgName()

    override fun isVFlyPkg() = "com.ai.bfly" == pkgName()
}
