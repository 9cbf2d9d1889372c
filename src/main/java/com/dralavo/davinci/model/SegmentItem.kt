package com.dralavo.davinci.model

import android.os.Bundle
import java.util.UUID

/**
 * One picture of the cut-out (segment) list: the source picture, its mask, the cut-out result and the
 * saved mask-edit state. EMPTY is the trailing "add" tile of the list (ADD_ITEM is the same tile).
 */
class SegmentItem() {
    var id: String = UUID.randomUUID().toString()
    var path: String? = null
    var maskPath: String? = null
    var segmentPath: String? = null
    var tag: String? = null
    var type: Int = TYPE_NORMAL
    val maskSerializable: Bundle = Bundle()

    /** The picture the mask is computed from. */
    val srcPath: String?
        get() = path

    constructor(type: Int) : this() {
        this.type = type
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_ADD = 1

        @JvmField
        val EMPTY = SegmentItem(TYPE_ADD)

        @JvmField
        val ADD_ITEM = EMPTY
    }
}
