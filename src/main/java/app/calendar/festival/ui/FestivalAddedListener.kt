/*
 * Callback through which the add dialog delivers a newly built festival section.
 */
package app.calendar.festival.ui

import com.ai.bfly.calendar.custom.bean.FestivalSection

interface FestivalAddedListener {
  fun onFestivalAdded(section: FestivalSection?)
}
