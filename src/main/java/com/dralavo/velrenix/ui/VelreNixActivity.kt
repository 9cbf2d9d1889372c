/*
 * Opens a template session through the TemplateSessionManager service on an io thread, then on the
 * main thread turns the returned integer into an action. A positive id starts this activity with
 * it, -4 shows a version message, and anything else shows an error text. The activity reads the id
 * back, has the view model initialise that session, attaches its single fragment and closes the
 * session in onDestroy.
 */
package com.dralavo.velrenix.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseActivity
import app.template.maker.VelreNixFragment
import app.template.maker.VelreNixViewModel
import app.util.permission.ToastUtil
import com.dralavo.velrenix.R
import com.dralavo.velrenix.TemplateSessionManager
import com.dralavo.velrenix.bean.TemplateSessionConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

class VelreNixActivity : BizBaseActivity() {
    companion object {

        @JvmStatic
        @SuppressLint("CheckResult")
        fun startSession(context: Context, config: TemplateSessionConfig) {
            // When the service lookup yields null, the safe-call chain stops, so nothing is
            // subscribed and no message is shown.
            Axis.getService(TemplateSessionManager::class.java)
                ?.openSession(config)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(SessionOpenCallback(context))
        }
    }

    class SessionOpenCallback(private val context: Context) : Consumer<Int> {
        override fun accept(integer: Int?) {
            // Null and 0 fall through to the generic error text; e.g. 7 launches the activity, -4
            // shows the version message, -1 shows "error template config".
            if (integer != null && integer > 0) {
                context.startActivity(Intent(context, VelreNixActivity::class.java).apply {
                    putExtra("extra_session_id", integer)
                })
            } else if (integer != null && integer == -4) {
                ToastUtil.showToast(R.string.orange_filter_version)
            } else {
                ToastUtil.showText("error template config")
            }
        }
    }

    private lateinit var velreNixFragment: VelreNixFragment
    private var sessionId: Int = 0

    override fun getLayoutId() = R.layout.activity_template_maker

    override fun init(): Boolean {
        // The extra defaults to 0 when absent, and the check below treats 0 or any negative id as
        // a failed init.
        sessionId = intent.getIntExtra("extra_session_id", 0)
        if (sessionId <= 0)
            return false

        val vm = ViewModelProviders.of(this).get(VelreNixViewModel::class.java)
        if (!vm.initSession(sessionId))
            return false

        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager
        // Only a fresh start adds the fragment; after recreation the fragment manager restores it,
        // and it is found again by the same tag so no second copy is added.
        if (savedInstanceState == null) {
            velreNixFragment = VelreNixFragment.newInstance()
            fm.beginTransaction().add(R.id.root_view, velreNixFragment, "tm_fragment_tag").show(velreNixFragment).commit()
        } else {
            velreNixFragment = fm.findFragmentByTag("tm_fragment_tag") as VelreNixFragment
        }
    }

    override fun onDestroy() {
        // Runs with whatever sessionId init stored, including 0 when the extra was missing.
        Axis.getService(TemplateSessionManager::class.java)?.closeSession(sessionId)
        super.onDestroy()
    }
}
