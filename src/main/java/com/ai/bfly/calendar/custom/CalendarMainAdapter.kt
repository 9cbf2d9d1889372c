package com.ai.bfly.calendar.custom

import android.widget.ImageView
import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.haibin.calendarview.R

/**
 * The reminder calendar's festival list: month headers and festival rows. In the main list the
 * row's switch shows whether the festival's reminder is on; in delete mode it shows whether the row
 * is checked for deletion. Taps on the switch go to the item-child click listener.
 */
class CalendarMainAdapter(private val deleteMode: Boolean, layoutResId: Int, sectionHeadResId: Int)
    : BaseSectionQuickAdapter<FestivalSection, BaseViewHolder>(layoutResId, sectionHeadResId, null) {

    override fun convertHead(helper: BaseViewHolder, item: FestivalSection) {
        helper.setText(R.id.sectionTv, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: FestivalSection) {
        val festival = item.t ?: return
        helper.setText(R.id.festivalNameTv, festival.name)
        helper.setText(R.id.festivalDayTv, festival.dayOfMonth.toString())
        helper.setText(R.id.festivalMonthTv, festival.monthName)
        helper.getView<ImageView>(R.id.switchIv).isSelected = if (deleteMode) item.checked else festival.isVisible
        helper.addOnClickListener(R.id.switchIv)
    }
}
