package app.tiktok.open.sdk.api

/**
 * Entry of the TikTok open SDK as the app uses it: keeps the configuration sharing to TikTok reads.
 * Nothing here contacts TikTok.
 */
object TikTokSdk {
    @Volatile
    var config: TikTokConfig? = null
        private set

    @JvmStatic
    fun init(config: TikTokConfig) {
        this.config = config
    }

    @JvmStatic
    fun isInitialized(): Boolean = config != null
}
