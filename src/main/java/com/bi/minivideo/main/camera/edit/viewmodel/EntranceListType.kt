/*
 * Gives Gson the full generic type of a list of entrance items.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.google.gson.reflect.TypeToken

class EntranceListType : TypeToken<List<EntranceItem>>() {}
