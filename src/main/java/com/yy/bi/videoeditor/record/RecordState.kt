/*
 * Recording phases, persisted by ordinal; fromOrdinal maps any unknown value back to NONE.
 */
package com.yy.bi.videoeditor.record

enum class RecordState {
    NONE,
    RECORDING,
    FINISH,
    ;

    companion object {
        fun fromOrdinal(value: Int): RecordState {
            return when (value) {
                0 -> NONE
                1 -> RECORDING
                2 -> FINISH
                else -> NONE
            }
        }
    }
}
