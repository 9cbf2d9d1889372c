package com.bi.musicstore.music.ui.widget

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the music store's dialog fragments (the clip panel). show() skips a manager whose state
 * is already saved, where a commit would throw.
 */
open class BaseDialogFragment : DialogFragment() {
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved) return
        super.show(manager, tag)
    }
}
