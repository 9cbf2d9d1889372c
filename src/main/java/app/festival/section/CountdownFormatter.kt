/*
 * Formats the time left until a target timestamp as days, hours and minutes, with each day counted
 * as a fixed 24 hours.
 */
package app.festival.section

object CountdownFormatter {
    const val MILLIS_PER_DAY = 24 * 60 * 60 * 1000L
    const val MILLIS_PER_HOUR = 60 * 60 * 1000L
    const val MILLIS_PER_MINUTE = 60 * 1000L

    /**
     * @param targetMillis 目标时间，毫秒
     *
     * @return 距离到达目标时间，还有多少天/时/分
     */
    fun formatCountdown(targetMillis: Long): String {
        // Division truncates toward zero, so seconds are dropped and a past target gives negative
        // fields; for example, 90,000,000 ms left gives "1 Days 1h 0m".
        val diff = targetMillis - System.currentTimeMillis()
        val days = diff / (MILLIS_PER_DAY)
        val hours = (diff % (MILLIS_PER_DAY)) / (MILLIS_PER_HOUR)
        val minutes = ((diff % (MILLIS_PER_DAY)) % (MILLIS_PER_HOUR)) / (MILLIS_PER_MINUTE)
        return String.format("%d Days %dh %dm", days, hours, minutes)
    }
}
