/*
 * Host-facing entry point: init records the server API and callback classes that the JalveVan
 * getters instantiate on demand, startActivityForResult delegates to ProVideoEditActivity, and
 * parseUserInputData reads the user-input bundle from a result intent.
 */
package com.ai.material.pro

import android.content.Intent
import android.os.Bundle

import com.ai.material.pro.ui.ProVideoEditActivity
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi

object ProVideoEditorAPI {

    internal var serverApiCls: Class<out IProEditorServerApi>? = null

    internal var callbackCls: Class<out IProCallback>? = null

    fun init(
        serverApiCls: Class<out IProEditorServerApi>,
        callbackCls: Class<out IProCallback>
    ) {
        this.serverApiCls = serverApiCls
        this.callbackCls = callbackCls
    }

    fun startActivityForResult(
        activityOrFragment: Any,
        options: ProVideoOptions,
        userInputData: Bundle?,
        requestCode: Int
    ) {
        ProVideoEditActivity.startForResult(activityOrFragment, options, userInputData, requestCode)
    }

    /**
     * requestCode is ignored; a null intent or a missing extra yields null.
     */
    fun parseUserInputData(requestCode: Int, resultData: Intent?): Bundle? {
        return resultData?.getBundleExtra("ProVideoEditActivity.extra_user_input_data")
    }
}
