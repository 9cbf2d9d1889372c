package app.tiktok.open.sdk.api

/** The TikTok open-platform client key the app registers with. */
class TikTokConfig(val clientKey: String)
