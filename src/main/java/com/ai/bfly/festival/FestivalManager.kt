/*
 * Keeps a festival list in memory, merges it with rows stored through a Room DAO and mirrors the
 * result into the device calendar. loadFestivals either starts a server fetch or schedules the
 * merge directly, and the fetch callback schedules the merge whatever the result. The merge runs
 * on a worker thread, drops past dates, then passes the list to updateFestivals to write calendar
 * events and save every entry. festivalList is shared state, replaced by the callback, the merge
 * task and setFestivalList.
 */
package com.ai.bfly.festival

import android.util.Log
import androidx.room.Room
import com.ai.bfly.db.FestivalDatabase
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.dralavo.commonutil.system.RuntimeContext
import app.cache.call.CallResult
import app.cache.call.CallViewModelLite
import app.cache.call.ResultCallback
import app.stats.StatsReporter
import app.common.util.thread.ThreadUtils
import app.calendar.CalendarHelper
import app.feast.FeastApi
import app.feast.FeastInfo
import app.feast.FestivalResponse
import app.festival.dao.FestivalDao
import app.log.Logger
import tv.athena.core.axis.Axis

object FestivalManager : CallViewModelLite() {

    // festival info
    private var festivalList: MutableList<FeastInfo>? = null

    /**
     * Built when the object is first used, on a database file named festival.
     */
    private var festivalDao: FestivalDao? = Room.databaseBuilder(RuntimeContext.getContext(), FestivalDatabase::class.java, "festival")
        .build().festivalDao()

    private val festivalApi: FeastApi by lazy {
        Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.PHP)
            .create(FeastApi::class.java)
    }

    /**
     * Each event starts at the festival's date and ends 600,000 ms, or ten minutes, later.
     */
    fun scheduleFestivalAlarm(festival: FeastInfo) {
        val startTime = festival.date
        CalendarHelper.addEvent(RuntimeContext.getContext(),
            festival.name,
            festival.descWithTag,
            startTime,
            startTime + 10*60*1000,
            0)
    }

    fun updateFestivals(festivals: List<FeastInfo>?) {
        val calenderId = CalendarHelper.getOrCreateCalendarId(RuntimeContext.getContext())
        if (calenderId > -1) {
            CalendarHelper.deleteCalendars(RuntimeContext.getContext())
        }
        StatsReporter.getInstance().onEvent("AddIndiaFestival")
        // Visible festivals get a calendar event; hidden ones have any event matching their name
        // and date removed, and all of them are inserted into the database afterwards.
        festivals?.forEach {
            if (it.isVisible) {
                FestivalManager.scheduleFestivalAlarm(it)
            } else {
                CalendarHelper.deleteEvent(RuntimeContext.getContext(), it.name, it.date)
            }
        }
        festivals?.let { festivalDao?.insertAll(it) }
    }

    /**
     * read festivals interface
     * fetch from network when nothing is cached
     * otherwise merge with local db
     */
    fun loadFestivals() {
        if (festivalList.isNullOrEmpty()) // First to fetch festival from server
            fetchFestivalsFromServer(true)
        else
            scheduleFestivalFetch()
    }

    fun getFestivalDao(): FestivalDao? = festivalDao

    fun getFestivalList(): List<FeastInfo>? = festivalList

    /**
     * This will be always call at the first time loadFestivals called
     */
    fun fetchFestivalsFromServer(scheduleMerge: Boolean){
        newCall(festivalApi.fetchConfig(), FestivalListCallback)
    }

    private object FestivalListCallback: ResultCallback<FestivalResponse> {
        override fun onCallback(result: CallResult<FestivalResponse>?) {
            // A missing result, body or code falls back to a fixed non-positive value, so it
            // counts as a failure.
            val code = result?.data?.code ?: -10085
            // Only a positive code with a non-null list replaces festivalList; otherwise the
            // previous list stays.
            if (code > 0) {
                result?.data?.festivals?.let {
                    festivalList = it.toMutableList()
                    Logger.info("FestivalRepository", "festivalList size:${it.size}")
                } ?: Logger.info("FestivalRepository", "festivalList null")
            } else {
                Logger.info("FestivalRepository", "festivalList exception $code")
            }
            // merge festival info
            FestivalManager.scheduleFestivalFetch()
        }
    }

    /**
     * merge related festival
     */
    fun scheduleFestivalFetch() {
        ThreadUtils.execute(FestivalMergeTask)
    }

    private object FestivalMergeTask: Runnable {
        override fun run() {
            val retFestivalList = ArrayList<FeastInfo>()

            // Database rows come first: a row equal to an in-memory entry takes that entry's
            // descWithTag as its desc, and every row is kept.
            festivalDao?.loadFestivals()?.forEach {
                if (festivalList?.contains(it) == true) { // update local db
                    val index = festivalList?.indexOf(it) ?: -1
                    if (index >= 0) {
                        val lastFestival = festivalList?.get(index)
                        if (lastFestival != null) {
                            it.desc = lastFestival.descWithTag
                        }
                    }
                    retFestivalList.add(it)
                } else {
                    retFestivalList.add(it)
                }
            }
            // In-memory entries equal to no row are appended; subtract yields a set, so duplicates
            // collapse. Example: rows A, B and memory B', C, with B' equal to B, give A, B (with
            // the B' text), C.
            festivalList?.subtract(retFestivalList)?.let {
                retFestivalList.addAll(it.toMutableList())
            }
            FestivalManager.festivalList = retFestivalList
            // filter expired festival
            val iterator = FestivalManager.festivalList?.iterator()
            while (iterator?.hasNext() == true) {
                val tmp = iterator.next()
                // Entries dated before now are removed from the list and deleted from the
                // database.
                if (tmp.date < System.currentTimeMillis()) {
                    iterator.remove()
                    FestivalManager.festivalDao?.delete(tmp)
                }
            }
            FestivalManager.updateFestivals(FestivalManager.festivalList)
        }
    }

    fun setFestivalList(list: List<FeastInfo>?) {
        Log.e("lkt", "festival size: ${list?.size}")
        // Stores a mutable copy; null makes the next loadFestivals fetch from the server.
        festivalList = list?.toMutableList()
    }
}
