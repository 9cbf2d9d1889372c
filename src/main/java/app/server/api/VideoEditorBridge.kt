/*
 * Adapts the pro video editor to the ProEditor interface. Launching converts VideoEditOptions into
 * ProVideoOptions and starts the editor from the fragment for a result under the given request
 * code. The Intent that comes back with that result is later handed to parseResult, which turns it
 * back into the user input Bundle. The progress dialog is the pro editor's own, returned under the
 * ProgressDialog2 type.
 */
package app.server.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ai.material.pro.ProVideoEditorAPI
import com.ai.material.pro.ProVideoOptions
import com.ai.material.pro.toProVideoOptions
import com.ai.material.pro.ui.MaterialMakeProgressDialog
import com.yy.bi.videoeditor.bean.VideoEditOptions

import app.jalvevan.ProEditor
import app.jalvevan.ProgressDialog2

class VideoEditorBridge : ProEditor {

    override fun launchEditor(fragment: Fragment, videoOptions: VideoEditOptions, userInputData: Bundle, requestCode: Int) {
        ProVideoEditorAPI.startActivityForResult(fragment, convertVideoOptions(videoOptions), userInputData, requestCode)
    }

    override fun createProgressDialog(activity: Activity): ProgressDialog2 {
        return MaterialMakeProgressDialog(activity)
    }

    override fun parseResult(resultCode: Int, data: Intent?): Bundle? {
        return ProVideoEditorAPI.parseUserInputData(resultCode, data)
    }

    fun convertVideoOptions(options: VideoEditOptions): ProVideoOptions {
        return options.toProVideoOptions()
    }

}
