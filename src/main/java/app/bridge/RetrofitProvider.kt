package app.bridge

import android.os.Handler
import android.os.Looper
import app.basic.util.EnvUtil
import com.ai.fly.base.service.CommonService
import com.bi.basesdk.AppService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.athena.core.axis.Axis

object RetrofitProvider {
    private val retrofit: Retrofit;

    /**
     * Built once on first access; the !! throws if CommonService is not registered.
     */
    init {
        retrofit = Retrofit.Builder().apply {
            // The setting "vfly.server.url" (the local stand-in server of tests and the start command)
            // wins over the hosts below, as in CommonServiceImpl.
            val serverUrl = System.getProperty("vfly.server.url")
            baseUrl(
                if (!serverUrl.isNullOrEmpty()) serverUrl.trimEnd('/') + "/"
                else if (EnvUtil.isDebug()) "http://test.backend.example/" else getBaseUrl()
            )
            // Answers reach the view models on the main thread (Retrofit's Android default, also
            // where it can't detect Android, e.g. under Robolectric).
            callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            addConverterFactory(GsonConverterFactory.create())
            client(Axis.getService(CommonService::class.java)!!.getCommonOkHttpClient())
        }.build()
    }

    fun getRetrofit(): Retrofit {
        return retrofit;
    }

    /**
     * Checks run in order; a null AppService or no match falls back to the main host, and only
     * MvBit uses the alt host.
     */
    fun getBaseUrl(): String {

        val appService = Axis.getService(AppService::class.java)
        if (appService?.isIFlyPkg() == true) {
            return "https://api.main-host.example/"
        }

        if (appService?.isNoizzPkg() == true) {
            return "https://api.main-host.example/"
        }

        if (appService?.isVFlyPkg() == true) {
            return "https://api.main-host.example/"
        }

        if (appService?.isMvBitPkg() == true) {
            return "https://api.alt-host.example/"
        }

        return "https://api.main-host.example/"
    }
}
