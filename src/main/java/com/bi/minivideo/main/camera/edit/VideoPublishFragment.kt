/*
 * Puts a publish dialog inside a fragment and passes the dialog's callbacks on to a listener set
 * by the caller. The dialog is created only in onActivityCreated. Until then, show, hide and
 * setCoverImage reach no dialog and only change the showing flag or do nothing. The showing flag
 * follows the calls to show and hide, not the dialog's own state.
 */
package com.bi.minivideo.main.camera.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.wellato.WellatoParamsHolder
import app.publish.PublishCallback
import app.publish.PublishDialogFragment
import app.publish.PublishListener
import com.bi.minivideo.main.R
import com.yy.mobile.util.log.MLog

class VideoPublishFragment : Fragment() {

    private lateinit var mRoot: View
    /**
     * While this is null, publish and cover-click callbacks from the dialog are dropped.
     */
    private var publishClickListener: PublishListener? = null
    private var showing = false

    private var publishDialog: PublishDialogFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_video_publish, container, false)
        return mRoot
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The child fragment manager, the draft id and the entry source are read here and passed
        // to getOrCreate.
        publishDialog = PublishDialogFragment.getOrCreate(childFragmentManager, WellatoParamsHolder.draftId, WellatoParamsHolder.from)
        // The callback only passes each event on, so a listener set at any time after this still
        // receives later events.
        publishDialog!!.setCallback(object : PublishCallback {
            override fun onPublish(forbidVideo: Boolean, hq: Boolean, publishText: String) {
                publishClickListener?.onPublish(forbidVideo, hq, publishText)
            }
            override fun onCoverClick() {
                publishClickListener?.onCoverClick()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun hide(immediately: Boolean) {
        MLog.info(TAG, "Hide")
        // The flag is cleared before the dismiss, and it is cleared even when no dialog exists
        // yet.
        showing = false
        publishDialog?.dismiss()
    }

    /**
     * Shows the publish dialog (description, privacy, cover) that the editor's Next opens.
     */
    fun show() {
        MLog.info(TAG, "Show")
        showing = true
        // The dialog is added under the tag "PublishDialogFragment" in the child fragment manager
        // used to create it.
        publishDialog?.show(childFragmentManager, "PublishDialogFragment")
    }

    fun isShowing(): Boolean {
        return showing
    }

    fun setPublishClickListener(onPublishClickListener: PublishListener) {
        publishClickListener = onPublishClickListener
    }

    fun setCoverImage(coverImagePath: String) {
        // The path is handed to the dialog as it is; before onActivityCreated this call does
        // nothing.
        publishDialog?.loadCover(coverImagePath)
    }

    companion object {
        private const val TAG = "VideoPublishFragment"
    }
}
