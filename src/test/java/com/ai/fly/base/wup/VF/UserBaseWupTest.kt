/*
 * Encodes VF.UserBase with the JCE output stream and decodes it into a fresh object. The tests
 * check that every tagged field survives, that null strings come back as null, and that a tag
 * missing from the bytes leaves the field's current value in place.
 */
package com.ai.fly.base.wup.VF

import com.duowan.taf.jce.JceInputStream
import com.duowan.taf.jce.JceOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** WUP struct encoding: the tagged write/read of VF.UserBase as it goes over the wire. */
class UserBaseWupTest {

    @Test
    fun roundTripKeepsEveryField() {
        val sent = UserBase(1234567890123L, "Nick 昵称", "http://localhost/i.png", 2)
        val got = UserBase()
        got.readFrom(JceInputStream(sent.toByteArray()))
        assertEquals(sent, got)
        // Equal objects must hash equally, so after decoding the struct's equals and hashCode must
        // agree.
        assertEquals(sent.hashCode(), got.hashCode())
    }

    @Test
    fun nullStringsAreLeftOutAndReadBackAsNull() {
        val sent = UserBase(7L, null, null, 1)
        val got = UserBase()
        got.readFrom(JceInputStream(sent.toByteArray()))
        assertEquals(7L, got.lUid)
        assertNull(got.sNickname)
        assertNull(got.sIcon)
        assertEquals(1, got.eGender)
    }

    @Test
    fun absentGenderTagKeepsTheValueAlreadyHeld() {
        val os = JceOutputStream()
        // Only tags 0 and 1 are written by hand, so the gender tag is absent from the bytes.
        os.write(42L, 0)
        os.write("n", 1)
        val got = UserBase()
        // A value set before reading shows whether the absent tag left the field alone: 5 must
        // survive.
        got.eGender = 5
        got.readFrom(JceInputStream(os.toByteArray()))
        assertEquals(42L, got.lUid)
        assertEquals("n", got.sNickname)
        assertEquals(5, got.eGender)
    }
}
