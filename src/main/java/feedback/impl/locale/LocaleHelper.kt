/*
 * Reads the country of the app's primary locale from the resource configuration and logs it,
 * returning an empty string when the lookup throws.
 */
package feedback.impl.locale

import android.os.Build
import app.log.Logger
import tv.athena.util.RuntimeInfo
import java.util.Locale

object LocaleHelper {

    @Suppress("DEPRECATION")
    fun getCountry(): String {
        return try {
            val locale: Locale
            // From API 24 the configuration holds a locale list whose first entry is the primary
            // locale; earlier releases expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = RuntimeInfo.getAppContext().getResources().getConfiguration().locales.get(0);
            } else {
                locale = RuntimeInfo.getAppContext().getResources().getConfiguration().locale;
            }

            val countryM: String = locale.getCountry();
            Logger.info("FeedbackData.Builder", "country=$countryM")
            countryM
        } catch (t: Exception) {
            Logger.error("FeedbackData.Builder", t.message ?: "")
            ""
        }
    }
}
