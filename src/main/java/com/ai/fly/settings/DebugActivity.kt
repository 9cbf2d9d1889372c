/*
 * Builds a debug settings screen that shows build time, version, A/B info and loaded model
 * versions, and lets a tester change switches kept in PrefsUtil or in the DebugDeviceSettings view
 * model. initView fills the text fields and restores checkbox states, and initData selects radio
 * buttons from stored values. initListener attaches the writers, mostly the nested stateless
 * listener objects, which each store one preference key when a control changes. onClick handles
 * the environment toggle, the H5 URL, the editor entry and the country rows, and finish asks the
 * A/B service to re-check its info.
 */
package com.ai.fly.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.main.MainService
import com.ai.fly.settings.local.LocalSettingActivity
import com.ai.fly.view.AppToolbar
import com.ai.material.IVideoEditor3Service
import com.bi.basesdk.AppService
import com.google.android.material.textfield.TextInputEditText
import com.dralavo.venus.VenusResourceService
import com.melvirex.vfly.PushService

import app.cleanup.DebugDeviceSettings
import app.feedback.autotest.AutoTestManager
import app.basic.util.EnvUtil
import app.common.util.PrefsUtil
import app.venus.model.VenusTypes
import app.filecache.DeviceInfo

import java.util.Locale

import tv.athena.core.axis.Axis

class DebugActivity : BizBaseActivity() {

    companion object {
        /**
         * Does nothing when context is null; otherwise it launches this screen with an explicit
         * intent.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, DebugActivity::class.java))
        }
    }

    /**
     * Read once during construction; the !! throws if MainService is not registered with Axis, so
     * the activity cannot be created without it.
     */
    private val buildTime = Axis.getService(MainService::class.java)!!.buildTime
    /**
     * Kept as a Lazy so the view model is obtained on first access of viewModel, not during field
     * initialization.
     */
    private val viewModelLazy = lazy { ViewModelProviders.of(this).get(DebugDeviceSettings::class.java) }

    override fun getLayoutId() = R.layout.debug_activity

    /**
     * Returns null when the package lookup throws or yields no version name; the caught exception
     * is only printed.
     */
    private fun getVersionName(): String? {
        try {
            val packageInfo = application?.packageManager?.getPackageInfo(packageName, 0)
            return packageInfo?.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The label follows EnvUtil.isTestEnv() and is refreshed again from onClick right after the
     * server flag is toggled.
     */
    private fun updateTestEnvText() {
        if (EnvUtil.isTestEnv()) {
            findViewById<TextView>(R.id.mTestSwitcherTv).text = "测试环境"
        } else {
            findViewById<TextView>(R.id.mTestSwitcherTv).text = "正式环境"
        }
    }

    /**
     * Delegates to viewModelLazy, so every access shares one DebugDeviceSettings instance scoped
     * to this activity.
     */
    private val viewModel by viewModelLazy

    /**
     * The A/B check runs after super.finish(), so each time this screen is closed through finish a
     * fresh check is triggered.
     */
    override fun finish() {
        super.finish()
        Axis.getService(ABTestService::class.java)?.checkAbInfoUpdate()
    }

    override fun initView(bundle: Bundle?) {
        findViewById<AppToolbar>(R.id.toolbarView).apply {
            // A missing AppService puts the text null into the title, since string templates print
            // null.
            setTitle("${Axis.getService(AppService::class.java)?.appName()}调试设置")
            initToolbar(this)
        }

        findViewById<TextView>(R.id.buildTv).apply {
            text = String.format(Locale.US, "构建时间:%s", buildTime)
        }

        findViewById<TextView>(R.id.versionTv).apply {
            // For example, a version name 1.2.0 with version code 120 shows as Version:1.2.0-120
            // after the app name; a null name or version prints as null.
            text = String.format(Locale.US, "%s Version:%s-%d", Axis.getService(AppService::class.java)?.appName(), getVersionName(), DeviceInfo.getVersionCode())
        }

        findViewById<TextView>(R.id.abTestTv).apply {
            // A null result from the safe call prints as the text null instead of throwing,
            // because toString works on nullable values.
            text = Axis.getService(ABTestService::class.java)?.getCurAbInfo().toString()
        }

        // Type names are passed only when the resource service exists; otherwise the spread gets
        // an empty array, venusModeList stays null and venusTv is left as laid out.
        val service = Axis.getService(VenusResourceService::class.java)
        val tagList = if (service != null) VenusTypes.typeNames else null
        val venusModeList = service?.getVenusModelHadLoadList(*tagList ?: arrayOf())
        if (venusModeList != null) {
            var venusModelList = StringBuilder("");
            // Each loaded entry's key is looked up again for its bean; entries without a bean are
            // skipped, and each shown one appears as {type : version} followed by spaces.
            for (entity in venusModeList) {
                Axis.getService(VenusResourceService::class.java)?.getVenusModelBean(entity.key)?.let {
                    venusModelList.append("{" + it.type + " : " + it.version + "}   ")
                }
            }
            findViewById<TextView>(R.id.venusTv).text = venusModelList.toString()
        }

        findViewById<TextInputEditText>(R.id.deviceEt).apply {
            // Shows the current guid, or empty text when the service or the guid is missing.
            setText(Axis.getService(CommonService::class.java)?.getGuid() ?: "")
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // The watcher is added after setText, so filling in the guid does not store it;
                // each later edit saves the text with characters up to space trimmed from both
                // ends.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.setDebugDeviceId(s.toString().trim { it <= ' ' })
                }

            })
        }

        // Without a registered PushService the token field keeps its layout text.
        Axis.getService(PushService::class.java)?.let {
            findViewById<TextInputEditText>(R.id.pushTokenEt).setText(it.getToken())
        }

        findViewById<CheckBox>(R.id.doNotCheckNewUserCb).apply {
            // Each checkbox starts from its stored flag, or false when it was never set.
            isChecked = PrefsUtil.getBoolean(R.string.pref_do_not_check_new_user, false)
        }

        findViewById<CheckBox>(R.id.googleDeepLinkIsTestCb).apply {
            isChecked = PrefsUtil.getBoolean(R.string.pref_google_deep_link_is_test, false)
        }
        findViewById<CheckBox>(R.id.facebookDeepLinkIsTestCb).apply {
            isChecked = PrefsUtil.getBoolean(R.string.pref_facebook_deep_link_is_test, false)
        }
        findViewById<CheckBox>(R.id.simulateWeakNetworkCb).apply {
            isChecked = PrefsUtil.getBoolean(R.string.pre_simulate_weak_network, false)
        }

        updateMediaSourceText()

        findViewById<TextView>(R.id.test_crash).setOnClickListener {
            // Clicking throws an uncaught RuntimeException on the main thread, which crashes the
            // app.
            throw RuntimeException("test crash")
        }
    }

    override fun initData(bundle: Bundle?) {
        updateTestEnvText()
        // The stored device model decides which config level is shown as selected
        val deviceQuality: String? = viewModel.debugDeviceQuality
        // Only the two exact model strings select high or low; null, empty or any other value
        // selects the default button.
        if (TextUtils.equals(deviceQuality, "MI 8 SE")) {
            findViewById<RadioGroup>(R.id.deviceQuality).check(R.id.highConfigDeviceBtn)
        } else if (TextUtils.equals(deviceQuality, "sm-j200g")) {
            findViewById<RadioGroup>(R.id.deviceQuality).check(R.id.lowConfigDeviceBtn)
        } else {
            findViewById<RadioGroup>(R.id.deviceQuality).check(R.id.defaultConfigDeviceBtn)
        }

        // Stored option 1 selects hardware, 2 software, and anything else, including the unset
        // default 0, selects the default button; SkyMediaDecodeListener writes the same numbers.
        when (PrefsUtil.getInt(R.string.pre_sky_media_decode_option, 0)) {
            1 -> findViewById<RadioGroup>(R.id.skyMediaDecodeOptionRg).check(R.id.skyMediaDecodeHw)
            2 -> findViewById<RadioGroup>(R.id.skyMediaDecodeOptionRg).check(R.id.skyMediaDecodeSw)
            else -> findViewById<RadioGroup>(R.id.skyMediaDecodeOptionRg).check(R.id.skyMediaDecodeDefault)
        }

        // Same mapping as decode, read from the encode key that SkyMediaEncodeListener writes.
        when (PrefsUtil.getInt(R.string.pre_sky_media_encode_option, 0)) {
            1 -> findViewById<RadioGroup>(R.id.skyMediaEncodeOptionRg).check(R.id.skyMediaEncodeHw)
            2 -> findViewById<RadioGroup>(R.id.skyMediaEncodeOptionRg).check(R.id.skyMediaEncodeSw)
            else -> findViewById<RadioGroup>(R.id.skyMediaEncodeOptionRg).check(R.id.skyMediaEncodeDefault)
        }
    }

    override fun initListener() {
        // Stores the model string of the chosen button, or an empty string for default, which
        // initData later reads back as the default choice.
        findViewById<RadioGroup>(R.id.deviceQuality).setOnCheckedChangeListener { group, checkedId ->
            viewModel.setDebugDeviceQuality(when (checkedId) {
                R.id.highConfigDeviceBtn -> "MI 8 SE"
                R.id.lowConfigDeviceBtn -> "sm-j200g"
                else -> ""
            })
        }

        // The checkbox state is not read from or written to preferences; it only starts or stops
        // the auto test manager.
        findViewById<CheckBox>(R.id.autoTestCb).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                AutoTestManager.getInstance().start(this)
            } else {
                AutoTestManager.getInstance().stop()
            }
        }

        findViewById<CheckBox>(R.id.doNotCheckNewUserCb).apply {
            setOnCheckedChangeListener(DoNotCheckNewUserListener)
        }

        findViewById<CheckBox>(R.id.googleDeepLinkIsTestCb).apply {
            setOnCheckedChangeListener(GoogleDeepLinkTestListener)
        }

        findViewById<CheckBox>(R.id.facebookDeepLinkIsTestCb).apply {
            setOnCheckedChangeListener(FacebookDeepLinkTestListener)
        }
        findViewById<CheckBox>(R.id.simulateWeakNetworkCb).apply {
            setOnCheckedChangeListener(SimulateWeakNetworkListener)
        }

        // The stored value is applied before the listener is set, so restoring it does not write
        // the preference again.
        findViewById<CheckBox>(R.id.forceUseSkyMedia).apply {
            isChecked = PrefsUtil.getBoolean(R.string.pre_force_use_sky_media, false)
            setOnCheckedChangeListener(ForceUseSkyMediaListener)
        }

        findViewById<RadioGroup>(R.id.skyMediaDecodeOptionRg).setOnCheckedChangeListener(SkyMediaDecodeListener)

        findViewById<RadioGroup>(R.id.skyMediaEncodeOptionRg).setOnCheckedChangeListener(SkyMediaEncodeListener)

        findViewById<Button>(R.id.mediaSourceBtn).setOnClickListener {
            // The fourth item has no mapped value, so choosing it makes MediaSourceDialogListener
            // pass null and the label falls back to the default text.
            val adMediaSouceList = arrayOf("Google", "Facebook", "TicTok", "恢复默认")
            val adMediaSouce = PrefsUtil.getString(R.string.pref_test_media_source, null)
            // The stored value is mapped back to its label to preselect it; null or an unknown
            // value gives index -1, which leaves no item checked.
            val currentIndex = adMediaSouceList.indexOf(when (adMediaSouce) {
                "googleadwords_int" -> "Google"
                "Facebook Ads" -> "Facebook"
                "bytedanceglobal_int" -> "TicTok"
                else -> null
            })
            AlertDialog.Builder(this).setTitle("设置渠道(media_source)")
                    .setSingleChoiceItems(adMediaSouceList, currentIndex, MediaSourceDialogListener)
                    .setOnDismissListener {
                        // The label is refreshed on dismiss, not on click, so it shows whatever
                        // the listener stored last.
                        updateMediaSourceText()
                    }
                    .show()
        }
    }

    /**
     * Uses the same value-to-label mapping as the dialog; null or unrecognized values show the
     * default label.
     */
    private fun updateMediaSourceText() {
        val adMediaSouce = PrefsUtil.getString(R.string.pref_test_media_source, null)
        val mediaSourceText = when (adMediaSouce) {
            "googleadwords_int" -> "Google"
            "Facebook Ads" -> "Facebook"
            "bytedanceglobal_int" -> "TicTok"
            else -> "默认"
        }
        findViewById<Button>(R.id.mediaSourceBtn).text = "点击设置渠道-$mediaSourceText"
    }

    /**
     * Stateless and shared by every dialog; item index 0, 1 or 2 maps to its stored value, and
     * index 3 or any other passes null.
     */
    object MediaSourceDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            PrefsUtil.putString(R.string.pref_test_media_source, when (which) {
                0 -> "googleadwords_int"
                1 -> "Facebook Ads"
                2 -> "bytedanceglobal_int"
                else -> null
            })
        }
    }

    /**
     * Like the other checkbox listeners below, it writes the new checked state straight to one
     * preference key and holds no state, so one instance serves every activity.
     */
    object DoNotCheckNewUserListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            PrefsUtil.putBoolean(R.string.pref_do_not_check_new_user, isChecked)
        }

    }

    object GoogleDeepLinkTestListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            PrefsUtil.putBoolean(R.string.pref_google_deep_link_is_test, isChecked)
        }
    }

    object FacebookDeepLinkTestListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            PrefsUtil.putBoolean(R.string.pref_facebook_deep_link_is_test, isChecked)
        }
    }

    object SimulateWeakNetworkListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            PrefsUtil.putBoolean(R.string.pre_simulate_weak_network, isChecked)
        }
    }

    object ForceUseSkyMediaListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            PrefsUtil.putBoolean(R.string.pre_force_use_sky_media, isChecked)
        }
    }

    /**
     * The checked id maps to 1 for hardware, 2 for software and 0 otherwise, matching the numbers
     * initData reads; an unexpected id also stores 0.
     */
    object SkyMediaDecodeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            val newValue = when (checkedId) {
                R.id.skyMediaDecodeHw -> 1
                R.id.skyMediaDecodeSw -> 2
                R.id.skyMediaDecodeDefault -> 0
                else -> 0
            }
            PrefsUtil.putInt(R.string.pre_sky_media_decode_option, newValue)
        }
    }

    /**
     * Same numbering as the decode listener, stored under the encode key.
     */
    object SkyMediaEncodeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            val newValue = when (checkedId) {
                R.id.skyMediaEncodeHw -> 1
                R.id.skyMediaEncodeSw -> 2
                R.id.skyMediaEncodeDefault -> 0
                else -> 0
            }
            PrefsUtil.putInt(R.string.pre_sky_media_encode_option, newValue)
        }
    }

    /**
     * The public (View) signature is the form that android:onClick in XML layouts requires; ids
     * not listed here do nothing.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.mTestRoomLayout -> {
                Axis.getService(IVideoEditor3Service::class.java)?.startProHomeActivity(this)
            }
            R.id.h5UrlBtn -> {
                // A null text gives an empty url, and an empty url is not opened.
                val url = if (findViewById<TextInputEditText>(R.id.h5UrlEt).text != null) {
                    findViewById<TextInputEditText>(R.id.h5UrlEt).text.toString()
                } else {
                    ""
                }
                if (!TextUtils.isEmpty(url)) {
                    Axis.getService(MainService::class.java)?.toJssdkWebView(this, url)
                }
            }
            R.id.mTestSwitcherLayout -> {
                // The push token is cleared before the server flag is flipped; the toast tells the
                // user the change only takes effect after a restart.
                Axis.getService(PushService::class.java)?.clearToken()
                EnvUtil.setTestServer(!EnvUtil.isTestServer())
                updateTestEnvText()
                Toast.makeText(this@DebugActivity, "重启应用后才生效", Toast.LENGTH_LONG).show()
            }
            R.id.mDebugCountryLayout -> {
                LocalSettingActivity.start(this)
            }
        }
    }
}
