/*
 * Holds the four endpoint addresses for crash, ANR, feedback and daily-active reporting, each read
 * by Gson from the JSON field of the same name.
 */
package com.ai.fly.base.crash

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and Gson keeps the
 * constant default for any field missing from the JSON.
 */
data class CrashReportUrls(
    @SerializedName("crashUrl")
    var crashUrl: String = DefaultCrashUrl,
    @SerializedName("anrUrl")
    var anrUrl: String = DefaultAnrUrl,
    @SerializedName("feedbackUrl")
    var feedbackUrl: String = DefaultFeedbackUrl,
    @SerializedName("dauUrl")
    var dauUrl: String = DefaultDauUrl
):Serializable{
    /**
     * The defaults stay private, so other code can read them only through an instance.
     */
    companion object{
        private const val DefaultAnrUrl = "https://crash-reporting.example/anr/reporting"
        private const val DefaultCrashUrl = "https://crash-reporting.example/crash/reporting"
        private const val DefaultDauUrl = "https://crash-reporting.example/dau/reporting"
        private const val DefaultFeedbackUrl = "https://crash-reporting.example/feedback/reporting"

        const val Key = "crash_report_urls"
    }
}
