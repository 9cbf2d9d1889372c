/*
 * Declares analytics hooks that record events by id, by category and action, with extra values, or
 * with a parameter map.
 */
package app.editor2

interface EventTracker {
    fun onEvent(category: String, action: String)
    fun onEventValue(eventId: String, extraA: String, extraB: String)
    fun onEvent(eventId: String)
    fun onEvent(eventId: String, params: Map<String, String>)
}
