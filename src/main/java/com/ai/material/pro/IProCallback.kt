/*
 * Hook, instantiated reflectively by the host, that opens a result screen for a
 * ProMaterialPostParam.
 */
package com.ai.material.pro

import android.app.Activity

import com.ai.material.pro.bean.ProMaterialPostParam

interface IProCallback {

    fun gotoResultActivity(activity: Activity, param: ProMaterialPostParam)
}
