package app.channel.api

import f.s.channel.ChannelManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {

    /**
     * Built once, on first access, and shared by every ChannelApiImpl.
     */
    val defaultRetrofit: Retrofit

    init {

        val builder = Retrofit.Builder()
        // 创建OkHttp实例
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
        // 设置BaseUrl地址
        val isDebug = ChannelManager.option?.isDebug ?: false
        // The URL is read once. Changing the debug flag later does not switch servers. With no
        // option set, production is used.
        // The setting "vfly.server.url" (the local stand-in server of tests and the start command)
        // takes precedence over both hosts.
        val serverUrl = System.getProperty("vfly.server.url")
        val url = if (!serverUrl.isNullOrEmpty()) {
            serverUrl.trimEnd('/') + "/"
        } else if (isDebug) {
            // 测试环境
            "https://test-api.example/"
        } else {
            // 正式环境
            "https://api.example/"
        }
        builder.baseUrl(url)
        // 设置OkHttpClient实例
        builder.client(client)
        // 设置Gson解析器
        builder.addConverterFactory(GsonConverterFactory.create())

        defaultRetrofit = builder.build()
    }

}
