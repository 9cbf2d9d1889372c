/*
 * Checks that TimestampIndex.searchEntry, given stamps 0, 33 and 66, finds the entry whose stamp
 * equals the query at index 1.
 */
package app.video.decode

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimestampIndexTest {

    @Test
    fun exactStampWinsOverLaterOneWithinTolerance() {
        val index = TimestampIndex()
        index.entries = listOf(TimedEntry(0), TimedEntry(33), TimedEntry(66))
        val result = index.searchEntry(33)
        assertTrue(result.found)
        assertEquals(1, result.index)
    }
}
