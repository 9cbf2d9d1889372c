/*
 * Receives statistic events as category, action and optional string parameters.
 */
package f.s.channel

interface StatisticReporter {
    fun report(category: String, action: String, params: HashMap<String, String>?)
}
