package app.util4.date

import java.text.SimpleDateFormat

object DateUtil {
    /**
     * The time [text] names in [format], in milliseconds; 0 for a null, empty or unparsable text.
     */
    @JvmStatic
    fun parseTime(text: String?, format: SimpleDateFormat): Long {
        if (text.isNullOrEmpty()) {
            return 0L
        }
        return try {
            format.parse(text)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
}
