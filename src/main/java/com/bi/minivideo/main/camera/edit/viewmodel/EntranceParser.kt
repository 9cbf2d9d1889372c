/*
 * Turns the entrance configuration JSON into a list of entrance items with Gson and logs the
 * result before passing it on.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel.Companion.TAG
import com.google.gson.Gson
import com.yy.mobile.util.log.MLog

import io.reactivex.functions.Function

/**
 * json解析
 */
object EntranceParser : Function<String, List<EntranceItem>> {
    override fun apply(json: String): List<EntranceItem> {

        // The token supplies the element type, so Gson builds EntranceItem objects rather than
        // generic maps.
        val itemsList = Gson().fromJson(json, EntranceListType().getType()) as MutableList<EntranceItem>
        MLog.info(TAG, "entranceItems:$itemsList")
        return itemsList
    }


}
