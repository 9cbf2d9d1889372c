/*
 * A reporting backend that creates its own StatisAPI instance through WellatoSDK, configures it
 * with the app's package and version, and forwards custom-content reports to it.
 */
package tv.athena.filetransfer.impl.util

import com.yy.hiidostatis.api.WellatoSDK
import com.yy.hiidostatis.api.StatisOption
import com.yy.hiidostatis.defs.StatisAPI
import tv.athena.util.RuntimeInfo

internal class StatisReporter : WellatoRepoprt.ReportBackend {
    private var statisApi: StatisAPI? = null

    override fun init() {
        val options = StatisOption()
        options.setAppkey("YOUR_WELLATO_APP_KEY")
        options.setAppId(RuntimeInfo.getAppContext().packageName)
        options.setFrom("FileTransferFrom")
        // The version comes from getVersionName, which gives "unknown" on failure.
        options.setVer(WellatoRepoprt.getVersionName())

        statisApi = WellatoSDK.instance().createNewStatisApi()
        statisApi?.init(RuntimeInfo.getAppContext(), options)
    }

    /**
     * Before init, statisApi is null and reports are silently dropped.
     */
    override fun reportCustomContent(time: Long, name: String?, content: String?) {
        statisApi?.reportCustomContent(time, name, content)
    }
}
