/*
 * Wraps either one FeastInfo item or a string header as a list section row, with a mutable checked
 * flag.
 */
package com.ai.bfly.calendar.custom.bean

import com.chad.library.adapter.base.entity.SectionEntity
import app.feast.FeastInfo

class FestivalSection : SectionEntity<FeastInfo> {

    var checked = false
    constructor(festival: FeastInfo) : super(festival)
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
}
