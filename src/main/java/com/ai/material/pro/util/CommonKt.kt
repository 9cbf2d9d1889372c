/*
 * Typed fragment lookups by view id or tag for FragmentManager.
 */
package com.ai.material.pro.util

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager

inline fun <reified T> FragmentManager.findById(@IdRes id: Int): T? {
    // as? gives null for a missing fragment or a fragment of another type.
    return findFragmentById(id) as? T
}

inline fun <reified T> FragmentManager.findByTag(tag: String?): T? {
    return findFragmentByTag(tag) as? T
}
