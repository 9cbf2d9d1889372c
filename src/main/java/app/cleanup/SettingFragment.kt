/*
 * Drives the settings screen: it shows the size of cached data and offers to clear it, and it
 * handles logout, feedback, the privacy policy, a festival calendar, a cloud page and a debug
 * entry that can be shown or hidden. Views are set up in initView and initListener, and the single
 * onClick handles every tap by comparing the clicked view against each layout. One AppCacheCleaner
 * measures and clears the cache, and its asynchronous callbacks update cacheSize and
 * cacheSizeText. confirmClearCache reads cacheSize, so clearing is only offered after a
 * measurement has stored a positive value. Login state and logout go through SettingViewModel.
 */
package app.cleanup

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import app.base.ui2.BaseFragment2
import app.common.util.PrefsUtil
import app.stats.StatsReporter
import app.dialog.AlertDialogHolder
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.main.MainService
import com.ai.fly.settings.DebugActivity
import com.ai.fly.settings.FeedbackActivity
import com.ai.fly.settings.R
import com.ai.fly.settings.widget.ContactUsDialog
import com.bi.basesdk.AppService
import com.dralavo.webview.WebViewService
import kotlinx.android.synthetic.main.setting_fragment.*
import kotlin.jvm.JvmStatic
import tv.athena.core.axis.Axis

class SettingFragment : BaseFragment2(), View.OnClickListener {
    /**
     * Holds the last measured cache size. It stays 0 until the callback of calculateCacheSize
     * runs, and confirmClearCache treats 0 or less as nothing to clean.
     */
    private var cacheSize = 0L

    /**
     * Holds the display text of the last measurement and is reset to null once a clear completes.
     */
    private var cacheSizeText: String? = null
    private lateinit var mViewModel: SettingViewModel
    private lateinit var mCacheCleanHelper: AppCacheCleaner

    /**
     * Counts taps on the logo. It is never reset, so every tap from the twentieth on reopens the
     * passphrase dialog.
     */
    private var logoTapCount = 0

    companion object {
        @JvmStatic
        fun newInstance() = SettingFragment()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.setting_fragment
    }

    override fun initData() {
        // The cleaner is created first because calculateCacheSize and the click handlers all use
        // this instance. Measuring happens only when storage permission is already held; otherwise
        // the size stays 0 until the permission flow in onClick succeeds.
        mCacheCleanHelper = AppCacheCleaner()
        if (isPermissionGranted(WRITE_EXTERNAL_STORAGE)) {
            calculateCacheSize()
        }
    }

    override fun initListener() {
        mFeedbackLayout.setOnClickListener(this)
        mContactUsLayout.setOnClickListener(this)
        mClearCacheLayout.setOnClickListener(this)
        mUserAgreementPrivacyLayout.setOnClickListener(this)
        cloudLl.setOnClickListener(this)
        mDebugLayout.setOnClickListener(this)
        mBtnLogout.setOnClickListener(this)
        mLogoIv.setOnClickListener(this)
        festivalReminderRl.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The view model must exist before isLoggedIn is queried below and before logout runs from
        // the confirmation dialog.
        mViewModel = ViewModelProviders.of(this)[SettingViewModel::class.java]
        val versionName: String? = getAppVersionName()
        // Builds whose version name contains "snapshot" in any letter case always show the debug
        // entry. Other builds show it only if the passphrase dialog has stored the preference. A
        // null version name falls through to the preference branch.
        if (versionName?.contains("snapshot", true) == true) {
            mDebugLayout.visibility = View.VISIBLE
        } else {
            val show: Boolean =
                PrefsUtil.getBoolean(R.string.pref_key_show_debug,
                    false)
            mDebugLayout.visibility = if (show) View.VISIBLE else View.GONE
        }

        mBtnLogout.visibility = if (mViewModel.isLoggedIn()) View.VISIBLE else View.GONE

        // The contact-us row is always hidden here, whatever the build.
        mContactUsLayout.visibility = View.GONE

        val appServiceIf = Axis.getService(AppService::class.java)
        // The cloud row appears only when the app service reports either of the two package
        // flavours. A missing service counts as false for both checks.
        if ((appServiceIf?.isVFlyPkg() == true) || (Axis.getService(AppService::class.java)?.isIFlyPkg() == true)) {
            cloudLl.visibility = View.VISIBLE
        } else {
            cloudLl.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            mFeedbackLayout -> {
                val activity: FragmentActivity? = getActivity()
                activity?.let {
                    FeedbackActivity.start(it, 1, "")
                    StatsReporter.getInstance().onEvent("FeedbackBtnClick")
                }
            }
            mClearCacheLayout -> {
                // Without storage permission, the tap requests it with request code 200 and, on
                // grant, only measures the cache. The user must tap again to get the confirmation
                // dialog, and a denial does nothing.
                if (isPermissionGranted(WRITE_EXTERNAL_STORAGE)) {
                    confirmClearCache()
                } else {
                    requestPermission(
                        arrayOf(WRITE_EXTERNAL_STORAGE),
                        200,
                        Runnable {
                            calculateCacheSize()
                        },
                        Runnable { }
                    )
                }
            }
            mContactUsLayout -> {
                ContactUsDialog(this@SettingFragment.getActivity() as Context).show()
            }
            mUserAgreementPrivacyLayout -> {
                val title = resources.getString(R.string.privacy_policy)
                val url = resources.getString(R.string.privacy_url)
                val webViewService =
                    Axis.getService(WebViewService::class.java)
                webViewService?.gotoWebView(this@SettingFragment.requireActivity(),
                    title,
                    url)
            }
            cloudLl -> {
                Axis.getService(MainService::class.java)?.apply {
                    toJssdkWebView(context, "https://cloud.app.example")
                }
            }
            mDebugLayout -> DebugActivity.start(this@SettingFragment.getActivity())
            mBtnLogout -> {
                StatsReporter.getInstance().onEvent("SettingLogoutBtnClick")
                confirmLogout()
            }
            mLogoIv -> {
                // The twentieth tap opens the passphrase dialog. Because the counter keeps
                // growing, taps 21, 22 and so on open it again.
                logoTapCount++
                if (logoTapCount >= 20) {
                    showDebugPasswordDialog()
                }
            }
            festivalReminderRl -> {
                val calendarService = Axis.getService(CalendarService::class.java)
                calendarService?.startCalendarActivity(requireActivity())
            }
        }
    }

    //计算缓存大小
    private fun calculateCacheSize() {
        // The callback can arrive after the fragment is detached, so it returns early rather than
        // touching the views or fields of a screen that is gone.
        mCacheCleanHelper.calculateCacheSize { sizeStr, size ->
            if (!isAdded || this@SettingFragment.getActivity() == null) {
                return@calculateCacheSize
            }
            mCacheSizeTv.text = sizeStr
            cacheSize = size
            cacheSizeText = sizeStr
        }
    }

    //确认清除缓存
    private fun confirmClearCache() {
        // For example, with no measurement yet or with permission never granted, cacheSize is 0
        // and only a toast appears instead of the dialog.
        if (cacheSize <= 0) {
            Toast.makeText(this.getActivity(),
                R.string.setting_no_cache_tips,
                Toast.LENGTH_LONG).show()
            return
        }
        this.getActivity()?.also {
            val dialog = AlertDialogHolder(it)
            dialog.setCancelTextRes(R.string.cancel)
            dialog.setOkTextRes(R.string.yes)
            dialog.setMessageRes(R.string.setting_clear_cache_msg)
            // Button index 0 is treated as cancel and 1 as confirm; any other value is ignored.
            dialog.setOnButtonClickListener(DialogInterface.OnClickListener { dlg, which ->
                when (which) {
                    0 -> {
                        dialog.dismissDialog()
                    }

                    1 -> {
                        dialog.dismissDialog()
                        // The loading view is hidden only inside the completion callback, and only
                        // if the fragment is still attached at that point.
                        showLoadingView()

                        mCacheCleanHelper.clearCache {
                            if (!isAdded || this@SettingFragment.getActivity() == null) {
                                return@clearCache
                            }
                            hideLoadingView()
                            // Resetting to 0 means a second tap shows the no-cache toast until a
                            // new measurement runs.
                            cacheSize = 0
                            cacheSizeText = null
                            mCacheSizeTv.text = "0M"
                            Toast.makeText(
                                this@SettingFragment.getActivity(),
                                R.string.setting_cache_cleaned_tips,
                                Toast.LENGTH_LONG).show()
                        }

                    }
                }
            })
            dialog.show()
        }
    }

    //确认退出登录
    private fun confirmLogout() {
        this@SettingFragment.getActivity()?.also {
            val dialog = AlertDialogHolder(it)
            dialog.setCancelTextRes(R.string.cancel)
            dialog.setOkTextRes(R.string.yes)
            dialog.setMessageRes(R.string.setting_logout_confirm_dialog_msg)
            dialog.setOnButtonClickListener(DialogInterface.OnClickListener { dlg, which ->
                when (which) {
                    // On confirm, logout is fired through the view model and the button is hidden
                    // at once, without waiting for the server result.
                    1 -> {
                        dlg.dismiss()
                        mViewModel.logout()
                        Toast.makeText(this@SettingFragment.getActivity(),
                            R.string.setting_logout_tips,
                            Toast.LENGTH_LONG).show()
                        mBtnLogout.visibility = View.GONE
                    }
                    0 -> {
                        dlg.dismiss()
                    }
                }
            })
            dialog.show()
        }
    }

    //获取应用安装版本号
    private fun getAppVersionName(): String? {
        var versionName: String? = null
        try {
            // Any lookup failure, including requireActivity throwing when the fragment is
            // detached, is caught and yields null.
            val packageManager = getActivity()?.application?.packageManager
            val packInfo: PackageInfo? =
                packageManager?.getPackageInfo(requireActivity().packageName, 0)
            versionName = packInfo?.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionName
    }

    //输入口令正确后显示调试入口
    private fun showDebugPasswordDialog() {
        // A detached fragment has no context to build the dialog with, so nothing is shown.
        if (context == null) {
            return
        }

        val editText = EditText(context)
        val dialog: AlertDialog = AlertDialog.Builder(context as Context)
            .setTitle("请写下你的心里话：")
            .setView(editText)
            .setPositiveButton("确定") { dlg, which ->
                val code = editText.text.toString()
                // Only an exact, case-sensitive match reveals the debug entry, and it also
                // persists the flag so that initView shows the entry on later visits.
                if (code == "<debug-passphrase>") {
                    mDebugLayout.visibility = View.VISIBLE
                    PrefsUtil.putBoolean(R.string.pref_key_show_debug,
                        true)
                }
            }
            .setNegativeButton("取消", null)
            .create()
        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
