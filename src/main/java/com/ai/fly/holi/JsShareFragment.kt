/*
 * Shows a row of share targets and sends a JsShareParam's title and URL to the one tapped. The
 * JSON params are parsed once in onCreate, and each onResume rechecks which target apps are
 * installed, enabling their icons and swapping the WhatsApp icon for an SVGA animation. Tapping a
 * target (except WhatsApp) tells the listener and posts a 3-second delayed runnable that onResume
 * cancels again. That runnable and a WhatsApp success from the registered share service both call
 * setLoggedIn(true), and every loginState emission is forwarded to the listener with the current
 * shareType.
 */
package com.ai.fly.holi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.share.FacebookShareUtils
import app.share.ShareUtils
import app.viewmodel.LoginViewModel
import app.common.util.ActivityUtils
import app.util.permission.ToastUtil
import app.common.util.helper.network.LoginStatus
import com.ai.fly.R
import com.ai.fly.base.bean.WhatsAppShareListener
import com.ai.fly.base.service.ShareService
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.util4.fromJson3
import tv.athena.core.axis.Axis

class JsShareFragment : Fragment(), View.OnClickListener, WhatsAppShareListener {
    /**
     * Raw JSON string taken from the "SHARE_PARAMS" argument; kept only to be parsed into
     * shareParam.
     */
    private var shareParams: String? = null
    private var listener: ShareListener? = null
    /**
     * Stays null when no argument was given, in which case every share method still notifies but
     * sends nothing.
     */
    private var shareParam: JsShareParam? = null

    /**
     * Created in onActivityCreated and released in onDestroy, so no share may run before the
     * activity is created.
     */
    private lateinit var faceBookShareUtils: FacebookShareUtils

    private var svgaParser: SVGAParser? = null
    /**
     * Cached after the first successful parse so later resumes reuse it instead of parsing the
     * asset again.
     */
    private var svgaVideoEntity: SVGAVideoEntity? = null

    private val jsShareViewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    /**
     * Start true and are refreshed on every onResume; onClick reads them to decide between sharing
     * and a "not installed" toast.
     */
    private var facebookInstalled = true
    private var instagramInstalled = true
    private var whatsappInstalled = true
    private var messengerInstalled = true

    /**
     * Short code of the last tapped target ("FB", "INS", "MSG", "WA", "Other"), passed to the
     * listener in onShareStarted and on each loginState emission.
     */
    private var shareType = ""

    private fun checkFacebookInstalled() {
        facebookInstalled = ActivityUtils.isInstalled("com.facebook.katana", 0)
        requireView().findViewById<ImageView>(R.id.facebookIv).isEnabled = facebookInstalled
    }

    private fun checkInstagramInstalled() {
        instagramInstalled = ActivityUtils.isInstalled("com.instagram.android", 0)
        requireView().findViewById<ImageView>(R.id.instagramIv).isEnabled = instagramInstalled
    }

    private fun checkMessengerInstalled() {
        messengerInstalled = ActivityUtils.isInstalled("com.facebook.orca", 0)
        requireView().findViewById<ImageView>(R.id.messengerIv).isEnabled = messengerInstalled
    }

    /**
     * When installed, the static icon is hidden and the animated view shown instead, so the two
     * never appear together.
     */
    private fun checkWhatsAppInstalled() {
        whatsappInstalled = ActivityUtils.isInstalled("com.whatsapp", 0)
        requireView().findViewById<ImageView>(R.id.whatsappIv).isEnabled = whatsappInstalled
        if (whatsappInstalled) {
            requireView().findViewById<ImageView>(R.id.whatsappIv).visibility = View.GONE
            requireView().findViewById<SVGAImageView>(R.id.whatsappSv).visibility = View.VISIBLE
            playWhatsAppAnimation()
        } else {
            requireView().findViewById<ImageView>(R.id.whatsappIv).visibility = View.VISIBLE
            requireView().findViewById<SVGAImageView>(R.id.whatsappSv).visibility = View.GONE
            stopWhatsAppAnimation()
        }
    }

    fun setListener(listener: ShareListener) {
        this.listener = listener
    }

    /**
     * The delayed runnable fires 3 seconds later unless onResume or a WhatsApp tap removes it
     * first, e.g. tap Instagram at 0 s and return at 2 s and it never runs.
     */
    private fun notifyShareStarted() {
        listener?.onShareStarted(shareType)
        requireView().findViewById<ConstraintLayout>(R.id.rootShareCl).postDelayed(dismissRunnable, 3000L)
    }

    private fun shareToFacebook() {
        shareType = "FB"
        notifyShareStarted()
        shareParam?.run {
            faceBookShareUtils.shareLink(title, url, null)
        }
    }

    private fun shareToInstagram() {
        shareType = "INS"
        notifyShareStarted()
        shareParam?.let {
            ShareUtils.shareTextToInstagram(activity, it.title + " " + it.url)
        }
    }

    private fun shareToMessenger() {
        shareType = "MSG"
        notifyShareStarted()
        shareParam?.let {
            ShareUtils.shareTextToMessenger(activity, it.title + " " + it.url)
        }
    }

    private fun shareToOther() {
        shareType = "Other"
        notifyShareStarted()
        shareParam?.let {
            ShareUtils.shareTextToApps(activity, it.title + " " + it.url)
        }
    }

    /**
     * Unlike the other targets it does not notify the listener or post the delayed runnable; it
     * clears any pending one and waits for onShareSuccess with type "WA".
     */
    private fun shareToWhatsApp() {
        shareType = "WA"
        requireView().findViewById<ConstraintLayout>(R.id.rootShareCl).removeCallbacks(dismissRunnable)
        shareParam?.let {
            ShareUtils.shareTextToWhatsapp(activity, it.title + " " + it.url)
        }
    }

    private fun playWhatsAppAnimation() {
        // The first call parses asynchronously; the callback re-reads view because the view may
        // have been destroyed before parsing finishes.
        if (svgaVideoEntity == null) {
            svgaParser?.parse("share_whatsapp.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                    this@JsShareFragment.svgaVideoEntity = svgaVideoEntity
                    val root = view ?: return
                    val drawable = SVGADrawable(svgaVideoEntity)
                    root.findViewById<SVGAImageView>(R.id.whatsappSv).setImageDrawable(drawable)
                    root.findViewById<SVGAImageView>(R.id.whatsappSv).startAnimation()
                }

                override fun onError() {

                }
            })
        } else {
            val drawable = SVGADrawable(svgaVideoEntity!!)
            requireView().findViewById<SVGAImageView>(R.id.whatsappSv).setImageDrawable(drawable)
            requireView().findViewById<SVGAImageView>(R.id.whatsappSv).startAnimation()
        }
    }

    private fun stopWhatsAppAnimation() {
        requireView().findViewById<SVGAImageView>(R.id.whatsappSv).stopAnimation(true)
    }

    /**
     * Returns early when not attached, because there is no manager to remove it from; any
     * exception from the commit is swallowed.
     */
    fun dismiss() {
        if (!isAdded) {
            return
        }
        try {
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        faceBookShareUtils = FacebookShareUtils(activity)
    }

    override fun onClick(v: View?) {
        // -1 means there is no network connection
        if (LoginStatus.getNetworkType() == -1 && (v == null || v.id != com.ai.vmaster.R.id.moreView)) {
            ToastUtil.showToast(R.string.net_null);
            return
        }

        when (v?.id) {
            com.ai.vmaster.R.id.facebookView -> {
                if (!facebookInstalled) {
                    ToastUtil.showText(getString(R.string.str_facebook_is_not_installed))
                    return
                }
                shareToFacebook()
            }
            com.ai.vmaster.R.id.instagramView -> {
                if (!instagramInstalled) {
                    ToastUtil.showText(getString(R.string.str_instagram_is_not_installed))
                    return
                }
                shareToInstagram()
            }
            com.ai.vmaster.R.id.whatsappView -> {
                if (!whatsappInstalled) {
                    ToastUtil.showText(getString(R.string.str_whatsapp_is_not_installed))
                    return
                }
                shareToWhatsApp()
            }
            com.ai.vmaster.R.id.messengerView -> {
                if (!messengerInstalled) {
                    ToastUtil.showText(getString(R.string.str_messenger_is_not_installed))
                    return
                }
                shareToMessenger()
            }
            com.ai.vmaster.R.id.moreView -> {
                shareToOther()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, so the parsed params, flags and cached
        // animation are kept.
        retainInstance = true
        shareParams = arguments?.getString("SHARE_PARAMS")
        if (null != shareParams) {
            shareParam = fromJson3(shareParams!!, JsShareParam::class.java)
        }
        // Observed with the fragment as owner, so forwarding stops once it is destroyed; the type
        // sent is whatever was last tapped.
        jsShareViewModel.loginState.observe(this, Observer {
            listener?.onShareStateChanged(shareType)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_js_share, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration done in every onResume.
        Axis.getService(ShareService::class.java)?.unRegisterWhatsAppShareListener(this);
        faceBookShareUtils.onDestroy()
    }

    override fun onDestroyView() {
        // Runs before super while requireView still returns the view, so no delayed runnable or
        // animation outlives it.
        requireView().findViewById<ConstraintLayout>(R.id.rootShareCl).removeCallbacks(dismissRunnable)
        stopWhatsAppAnimation()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Repeated on every resume because apps can be installed or removed while the user is
        // away, e.g. after sharing.
        checkFacebookInstalled()
        checkInstagramInstalled()
        checkWhatsAppInstalled()
        checkMessengerInstalled()
        Axis.getService(ShareService::class.java)?.registerWhatsAppShareListener(this);
        // Returning from a share target before 3 seconds elapse cancels the completion signal
        // posted by notifyShareStarted.
        requireView().findViewById<ConstraintLayout>(R.id.rootShareCl).removeCallbacks(dismissRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parser needs the view's context, so it is created here and is null until the first
        // view exists.
        svgaParser = SVGAParser(view.context)
        requireView().findViewById<FrameLayout>(R.id.whatsappView).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.facebookView).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.instagramView).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.messengerView).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.moreView).setOnClickListener(this)
    }

    companion object {
        /**
         * The JSON string is stored unparsed; it is decoded in onCreate.
         */
        fun newInstance(shareParams: String): JsShareFragment {
            val fragment = JsShareFragment()
            val bundle = Bundle()
            bundle.putString("SHARE_PARAMS", shareParams)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onShareSuccess(shareChannel: Int, shareType: String) {
        // The parameter shadows the field; only a reported WhatsApp success counts, other types
        // are ignored.
        if (shareType == "WA") {
            jsShareViewModel.setLoggedIn(true)
        }
    }

    override fun onShareFail(shareChannel: Int, shareType: String) {

    }

    interface ShareListener {
        fun onShareStarted(type: String)

        fun onShareStateChanged(type: String)
    }

    /**
     * Completion signal for targets that give no callback: it sets the flag on the view model 3
     * seconds after sharing starts.
     */
    private val dismissRunnable = Runnable {
        jsShareViewModel.setLoggedIn(true)
    }
}
