/*
 * Holds the festival sections shown on screen and applies every change to the database, the device
 * calendar and FestivalManager. Most changes run on a ThreadUtils worker, post a new list to
 * mainSectionsLive with postValue, and push the plain festival items to FestivalManager through
 * pushToManager. enableAll and disableAll first change the current list in place on the caller's
 * thread, then hand that same list to a background save.
 */
package app.calendar.festival.ui

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.cache.call.CallViewModel
import app.calendar.CalendarHelper
import app.common.util.thread.ThreadUtils
import app.festival.section.FestivalSectionUtils
import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.ai.bfly.festival.FestivalManager
import com.dralavo.commonutil.system.RuntimeContext

class FestivalViewModel(application: Application) : CallViewModel(application) {

    val mainSectionsLive = MutableLiveData<ArrayList<FestivalSection>>()
    val sectionsLive = MutableLiveData<ArrayList<FestivalSection>>()

    fun removeFestivals(sections: List<FestivalSection>) {
        // An empty input returns before any thread work starts.
        if (sections.isEmpty()) return
        ThreadUtils.execute {
            sections.forEach {
                // Sections with a null t skip the calendar delete, but the whole list still goes
                // to deleteAll.
                if (it.t != null) {
                    CalendarHelper.deleteEvent(RuntimeContext.getContext(), it.t.name, it.t.date)
                }
            }
            FestivalManager.getFestivalDao()?.deleteAll(FestivalSectionUtils.extractItems(sections))
            // When the current list is null or empty, nothing is posted or pushed to
            // FestivalManager after the delete.
            if (mainSectionsLive.value != null && mainSectionsLive.value!!.isNotEmpty()) {
                val filterList: ArrayList<FestivalSection> = ArrayList()
                mainSectionsLive.value?.forEach {
                    // Removal depends on FestivalSection equality; a section not equal to any
                    // passed in is kept.
                    if (sections.indexOf(it) == -1) {
                        filterList.add(it)
                    }
                }
                FestivalSectionUtils.buildSortedSections(filterList).let {
                    // postValue is used because this runs off the main thread, where setValue is
                    // not allowed.
                    mainSectionsLive.postValue(ArrayList(it))
                    pushToManager(it)
                }
            }
        }
    }

    fun enableAll() {
        mainSectionsLive.value?.forEach {
            it.t?.isVisible = true
        }
        saveEnabledFestivals(mainSectionsLive.value)
    }

    fun disableAll() {
        mainSectionsLive.value?.forEach {
            it.t?.isVisible = false
        }
        saveFestivals(mainSectionsLive.value)
    }

    fun addFestival(section: FestivalSection) {
        ThreadUtils.execute {
            //添加日历事件
            val time = section.t.date
            // The event ends 600 * 1000 after it starts, which is ten minutes if date is in
            // milliseconds.
            CalendarHelper.addEvent(RuntimeContext.getContext(), section.t.name, section.t.descWithTag, time, time + 600 * 1000, 0)
            //add db
            FestivalManager.getFestivalDao()?.insert(section.t)
            var orgList = ArrayList(mainSectionsLive.value ?: arrayListOf())
            // Appends to a copy of the list held by mainSectionsLive; a sorted copy is posted after.
            orgList.add(section)
            //排序
            val sortedSections = FestivalSectionUtils.buildSortedSections(orgList)
            mainSectionsLive.postValue(ArrayList(sortedSections))
            pushToManager(sortedSections)
        }
    }

    fun toggleFestival(section: FestivalSection?) {
        ThreadUtils.execute(SwitchFestivalTask(section))
    }

    /**
     * Saves a visibility flag that the caller has already flipped. A visible item gets its alarm
     * scheduled, and a hidden one has its calendar event deleted by name and date. A null section
     * or item does nothing.
     */
    class SwitchFestivalTask(private val section: FestivalSection?) : Runnable {
        override fun run() {
            section?.let {
                it.t?.let { item ->
                    FestivalManager.getFestivalDao()?.update(item)
                    if (item.isVisible) {
                        FestivalManager.scheduleFestivalAlarm(item)
                    } else {
                        CalendarHelper.deleteEvent(RuntimeContext.getContext(), item.name, item.date)
                    }
                }
            }
        }
    }

    private fun pushToManager(sections: List<FestivalSection>?) {
        FestivalManager.setFestivalList(FestivalSectionUtils.extractItems(sections))
    }

    fun saveFestivals(sections: ArrayList<FestivalSection>?) {
        ThreadUtils.execute {
            FestivalManager.getFestivalDao()?.updateAll(FestivalSectionUtils.extractItems(sections))
            CalendarHelper.deleteCalendars(RuntimeContext.getContext())
            // The list passed in is posted as it is, not copied, so from enableAll or disableAll
            // observers get back the same list that was changed in place.
            mainSectionsLive.postValue(sections)
            pushToManager(sections)
        }
    }

    fun saveEnabledFestivals(sections: ArrayList<FestivalSection>?) {
        ThreadUtils.execute {
            FestivalManager.getFestivalDao()?.updateAll(FestivalSectionUtils.extractItems(sections))
            // Unlike saveFestivals, which clears calendars, this hands the items to
            // FestivalManager.updateFestivals before pushToManager also sets them.
            FestivalManager.updateFestivals(FestivalSectionUtils.extractItems(sections))

            mainSectionsLive.postValue(sections)
            pushToManager(sections)
        }
    }
}
