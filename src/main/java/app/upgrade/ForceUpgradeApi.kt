package app.upgrade

import com.ai.fly.utils.froceupgrade.ForceUpgradeRsp
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The PHP server's forced-upgrade check. The server decides from the app version in the request
 * headers (dw-version) whether this version must upgrade.
 */
interface ForceUpgradeApi {
    @GET("/index.php?r=vfly/checkForceUpdate")
    fun checkForceUpdate(): Observable<ForceUpgradeRsp>
}
