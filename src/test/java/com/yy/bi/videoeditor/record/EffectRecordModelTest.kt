package com.yy.bi.videoeditor.record

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A recording session of several picture segments, and undo of the last one. */
@RunWith(RobolectricTestRunner::class)
class EffectRecordModelTest {

    @Test
    fun undoDropsTheLastSegmentsDurationEvenWhenAnEarlierOneIsEqual() {
        val model = EffectRecordModel()
        // Three segments lasting 1 s, 0.5 s and 1 s.
        listOf(1f, 0.5f, 1f).forEachIndexed { i, seconds ->
            model.index = i
            model.createFirstFramePath()
            model.updateProgress(seconds)
        }
        ShadowLooper.idleMainLooper()

        model.undoLast()

        assertEquals(1, model.index)
        assertEquals(listOf(1000f, 500f), model.durationList.value)
    }
}
