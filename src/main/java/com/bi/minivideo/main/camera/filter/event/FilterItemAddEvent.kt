/*
 * Event message carrying one LocalEffectItem, sent as a SlyMessage.
 */
package com.bi.minivideo.main.camera.filter.event

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import tv.athena.core.sly.SlyMessage

class FilterItemAddEvent constructor(val filterItem: LocalEffectItem) : SlyMessage
