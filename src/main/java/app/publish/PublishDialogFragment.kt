/*
 * Shows a full-screen dialog, anchored at the bottom, for entering a description, choosing private
 * and save-local options and posting a video. onCreateView fills the views from the arguments. The
 * post button calls publish, which runs checkPublishAllowed and then passes the checkbox states
 * and text to the PublishCallback given to setCallback. Without a login, checkLoggedIn opens the
 * login dialog and queues publish for onResume to replay. Inside EditActivity, onStart pauses the
 * preview and onPause may resume it.
 */
package app.publish

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.core.login.LoginState
import app.core.naming.NetworkState
import app.glide.api.CacheOptions
import app.log.Logger
import app.ui.dialog.BaseDialogFragment2
import app.ui.dialog2.SimpleTextWatcher
import app.ui.util.TimeThrottle
import app.ui.dialog3.EditTextCallback
import app.util.permission.ToastUtil
import com.bi.baseapi.service.image.IImageService
import com.bi.baseapi.service.login.ILoginService
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.EditActivity
import app.video.main.draft.DraftDirectory
import com.bi.minivideo.widget.KeyListenerEditText
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.mobile.util.ImeUtil
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.pref.CompatPref
import tv.athena.core.axis.Axis

class PublishDialogFragment : BaseDialogFragment2() {
    /**
     * These are bound in onCreateView; as lateinit properties they throw if read before that.
     */
    private lateinit var mEditText: KeyListenerEditText
    private lateinit var mCoverImg: ImageView
    private lateinit var mPrivateChk: CheckBox
    private lateinit var mSaveLocalChk: CheckBox
    private lateinit var mSaveContainer: View

    private lateinit var mPostBtn: TextView
    private lateinit var mEditTv: TextView
    /**
     * Filled in onCreate; dismissIfNearKeyboard compares the view's bottom edge against it.
     */
    private var screenHeight = 0

    private var callback: PublishCallback? = null
    /**
     * Set only by checkLoggedIn; onResume runs it at most once, and only when logged in.
     */
    private var pendingAction: Runnable? = null

    /**
     * Returns false for every event, so touches are never consumed and the EditText handles them
     * as usual.
     */
    object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, ev: MotionEvent?): Boolean {
            when (ev?.action) {
                else -> {
                }
            }
            return false
        }
    }

    /**
     * Returns true when publishing must stop: throttled, not logged in, or offline (with a toast).
     * False means go ahead. The keyboard is hidden only on the login and go-ahead paths.
     */
    fun checkPublishAllowed(): Boolean {
        if (TimeThrottle.isCheckThrottled()) {
            return true
        }

        if (!checkLoggedIn()) {
            hideKeyboard()
            return true
        }

        if (!NetworkState.isAvailable()) {
            ToastUtil.showToast(R.string.net_error_tip)
            return true
        }

        hideKeyboard()
        return false
    }

    /**
     * Returns true only when logged in. Otherwise, with an activity attached, it updates the draft
     * stage, opens the login dialog and queues publish for onResume. Without an activity it queues
     * nothing.
     */
    fun checkLoggedIn(): Boolean {
        if (!LoginState.isLoggedIn()) {
            if (activity != null) {
                // The draft waits for the sign-in (stage 64): the draft store moves it to the user's store then.
                (activity as? EditActivity)?.let { DraftDirectory().updateStage(it.editSession.curDraftId, 64) }
                // The !! throws when no ILoginService is registered with Axis.
                val loginService = Axis.getService(ILoginService::class.java)!!
                loginService.showLoginDialog(activity, 2)
                // Publish once the user is back from logging in.
                pendingAction = Runnable {
                    publish()
                }
            }
            return false
        }

        return true
    }

    fun hideKeyboard() {
        Logger.logD("PublishDialogFragment", "hideKeyboard")
        if (!isAdded || context == null) return
        ImeUtil.hideIME(context, mEditText)
    }

    fun dismissIfNearKeyboard() {
        var position = activity != null

        if (!position || view == null) {
            return
        }

        val location = IntArray(2)
        requireView().getLocationOnScreen(location)

        hideKeyboard()

        // Go back when the view's bottom edge comes within 200px of the screen bottom.
        position = location[1] + requireView().height + 200 > screenHeight
        if (position) {
            activity?.onBackPressed()
        }
    }

    /**
     * After a login redirect this returns early; the queued pendingAction later calls publish
     * again, which reruns every check.
     */
    fun publish() {
        if (checkPublishAllowed()) return
        val publishListener = callback
        if (publishListener != null) {
            publishListener.onPublish(
                    mPrivateChk.isChecked,
                    mSaveLocalChk.isChecked, mEditText.text.toString()
            )
        }
    }

    fun setCallback(callback: PublishCallback) {
        this.callback = callback
    }

    /**
     * DiskCacheStrategy.NONE keeps the cover out of Glide's disk cache; bg_default_local is the
     * placeholder.
     */
    fun loadCover(coverPath: String) {
        if (!isAdded)
            return

        val imageService = Axis.getService(IImageService::class.java)
        imageService?.universalLoadUrl(
                coverPath, mCoverImg, R.drawable.bg_default_local,
                CacheOptions(true, DiskCacheStrategy.NONE),
                -1
        )
    }

    /**
     * Each guard returns silently, so this does nothing when detached, without a fragment manager
     * or while the activity finishes. Otherwise the keyboard is hidden before the dialog closes.
     */
    override fun dismiss() {
        Logger.logD("PublishDialogFragment", "dismiss")
        if (fragmentManager == null) return
        if (!isAdded) return
        val activity = activity ?: return
        if (activity.isFinishing) return

        hideKeyboard()
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, and onCreate precedes onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.PublishInputDialog)
        screenHeight = ResolutionUtils.getScreenHeight(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
        // appears.
        dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        return dialog
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mRootView = inflater.inflate(R.layout.layout_publish_bottom, container, false)

        mEditText = mRootView.findViewById(R.id.input_et)
        mCoverImg = mRootView.findViewById(R.id.cover_image)
        mPrivateChk = mRootView.findViewById(R.id.private_visible)
        mSaveLocalChk = mRootView.findViewById(R.id.save_local)
        mSaveContainer = mRootView.findViewById(R.id.save_container)
        mPostBtn = mRootView.findViewById(R.id.post_btn)
        mEditTv = mRootView.findViewById(R.id.edit_tv)
        // Bundle.getBoolean returns false for a missing key, so the label shows only when
        // edit_cover is true or there are no arguments at all.
        mEditTv.visibility = if (arguments?.getBoolean("edit_cover") != false) View.VISIBLE else View.GONE
        // The state is set before the listener is attached, so restoring it does not trigger the
        // hint.
        mPrivateChk.isChecked = arguments?.getBoolean("private") ?: false
        // The hint toasts only on a check while the flag is unset. Any change sets the flag, so
        // unchecking first also ends the hint.
        mPrivateChk.setOnCheckedChangeListener { buttonView, isChecked ->
            val hintShown = CompatPref.instance().get(context, "PREFERENCE_SHOW_PUBLISH_PRIVATE", false) as Boolean
            if (!hintShown && isChecked) {
                ToastUtil.showToast(R.string.publish_option_private_hint)
            }
            CompatPref.instance().put("PREFERENCE_SHOW_PUBLISH_PRIVATE", true)
        }

        // The save-local row and its state appear only when show_local is true.
        if (arguments?.getBoolean("show_local") == true) {
            mSaveContainer.visibility = View.VISIBLE
            mSaveLocalChk.isChecked = arguments?.getBoolean("save_local") == true
        } else {
            mSaveContainer.visibility = View.GONE
        }

        mPostBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                publish()
            }
        })

        mCoverImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.onCoverClick()

            }

        })

        mEditText.setKeyPressedListener(object : EditTextCallback {
            override fun onEditTextReady(textView: EditText) {
                dismissIfNearKeyboard()
            }
        })

        mEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Cut the description down to 100 characters.
                if ((s?.length ?: 0) > 100) {
                    ToastUtil.showToastText(getString(R.string.ms_keyword_length_limited, 100))
                    // setText fires afterTextChanged again with exactly 100 characters, which
                    // passes the check, so it stops there. Pasting up to 130 characters keeps the
                    // first 100 with the cursor at the end.
                    mEditText.setText(s?.subSequence(0, 100))
                    mEditText.setSelection(100)
                }
            }
        })

        mEditText.setOnTouchListener(ConsumeTouchListener)

        val backViewId = R.id.nav_back
        mRootView.findViewById<View>(backViewId).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissIfNearKeyboard()
            }

        })

        // Runs each time the view is created. The cover loads only when the cover key holds a
        // non-null path.
        if (arguments != null) {
            mEditText.setText(requireArguments().getString("description"))
            val path = requireArguments().getString("cover")
            path?.also {
                loadCover(it)
            }
        }

        dialog?.setCanceledOnTouchOutside(false)

        return mRootView
    }

    /**
     * Hides the keyboard and lets EditActivity resume its preview when shouldResumePreview says
     * so. From then on, the window uses no animation.
     */
    override fun onPause() {
        hideKeyboard()

        super.onPause()

        if (activity is EditActivity) {
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                val editActivity = activity as EditActivity
                if (editActivity.shouldResumePreview) {
                    editActivity.resumePreview()
                }
            }
        }

        dialog?.window?.attributes?.windowAnimations = R.style.InputDialogStyleNoAnimation
    }

    override fun onResume() {
        super.onResume()
        if (LoginState.isLoggedIn()) {
            pendingAction?.run()
        }
        // This is cleared even when not logged in, so a cancelled login drops the queued publish.
        pendingAction = null
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            // -1 is MATCH_PARENT, so the window fills the screen's width and height.
            setLayout(-1, -1)
            setGravity(Gravity.BOTTOM)
        }

        // Pauses the EditActivity preview while the dialog shows; onPause may resume it.
        if (activity is EditActivity) {
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                val editActivity = activity as EditActivity
                editActivity.pausePreview()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Finds the dialog only if it was added under the tag PublishDialogFragment and is of this
         * type; otherwise returns null.
         */
        fun findDialog(fragmentManager: FragmentManager): PublishDialogFragment? {
            val fragment = fragmentManager.findFragmentByTag("PublishDialogFragment")
            return if (fragment is PublishDialogFragment) fragment else null
        }

        /**
         * An existing dialog is returned as is, ignoring draftId and from; a new one gets an empty
         * cover path.
         */
        fun getOrCreate(fragmentManager: FragmentManager, draftId:Long, from: Int): PublishDialogFragment {
            return findDialog(fragmentManager) ?: newInstance("", draftId, from)
        }

        /**
         * Sets only cover, draft_id and from. Through missing-key defaults, the dialog starts
         * public, without the save-local row or the edit label.
         */
        fun newInstance(path: String, draftId: Long, from: Int): PublishDialogFragment {
            val dialog = PublishDialogFragment()
            val bundle = Bundle()
            bundle.putString("cover", path)
            bundle.putLong("draft_id", draftId)
            bundle.putInt("from", from)
            dialog.setArguments(bundle)
            return dialog
        }
    }
}
