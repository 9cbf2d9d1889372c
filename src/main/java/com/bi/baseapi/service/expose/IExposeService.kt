package com.bi.baseapi.service.expose

/**
 * The video "expose" (export and post of an edited draft) service of the recording module.
 * While an expose runs, the record/edit/local-video screens are not opened again
 * (ActivityNavigator). Looked up through ServiceManager (Axis).
 */
interface IExposeService {

    /** True while a draft is being exported/posted. */
    fun isExposing(): Boolean

    /** Starts exporting the draft of this owner; progress comes back as ExposeEvent over Sly. */
    fun startExpose(owner: String, draftId: Long, watermark: Boolean)
}
