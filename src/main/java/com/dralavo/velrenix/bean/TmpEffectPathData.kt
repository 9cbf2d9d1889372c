/*
 * Serializable pair of an optional path and a numeric id, both defaulted.
 */
package com.dralavo.velrenix.bean

import java.io.Serializable

data class TmpEffectPathData @JvmOverloads constructor(
        val path: String? = null,
        val id: Int = 0
) : Serializable
