package com.ai.fly.base.wup.VF

import com.duowan.taf.jce.JceInputStream
import com.duowan.taf.jce.JceOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** WUP struct encoding of VF.UserId, the caller identity every WUP request carries. */
class UserIdWupTest {

    @Test
    fun roundTripKeepsEveryField() {
        val sent = UserId(99L, "guid-1", "tok", "vfly&1.0&android", 12, "IN", "hi")
        val got = UserId()
        got.readFrom(JceInputStream(sent.toByteArray()))
        assertEquals(sent, got)
        assertEquals(sent.hashCode(), got.hashCode())
    }

    @Test
    fun nullStringsAreLeftOutAndReadBackAsNull() {
        val sent = UserId().apply { lUid = 5L; sToken = null; sLang = null; iAppId = 3 }
        val got = UserId()
        got.readFrom(JceInputStream(sent.toByteArray()))
        assertEquals(5L, got.lUid)
        assertNull(got.sToken)
        assertNull(got.sLang)
        assertEquals("", got.sGuid)
        assertEquals(3, got.iAppId)
    }

    @Test
    fun missingAppIdTagKeepsTheValueAlreadyHeld() {
        val os = JceOutputStream()
        os.write(1L, 0)
        os.write("g", 1)
        val got = UserId().apply { iAppId = 12 }
        got.readFrom(JceInputStream(os.toByteArray()))
        assertEquals(1L, got.lUid)
        assertEquals("g", got.sGuid)
        assertEquals(12, got.iAppId)
    }
}
