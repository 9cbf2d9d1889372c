/*
 * Runs a multi-step effect recording screen that feeds the results back to the screen that opened
 * it. A launcher puts an InputBean and, optionally, a previous EffectRecordData into the intent.
 * initData copies them into a shared EffectRecordModel, and requestPermissions adds the
 * EffectRecordFragment once access is granted. The fragment calls back onNextRecord after each
 * take. That call either moves on to the next camera slot or packs the model into a result and
 * closes the screen. onCreate must run initData before requestPermissions, because the permission
 * list reads mViewModel.cameraInfo.
 */
package com.yy.bi.videoeditor.record

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.countdown.EffectRecordFragment
import app.video.editor.PermissionDialog
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.util.VePermissionUtils

class EffectRecordActivity : FragmentActivity(), EffectRecordFragment.ResultCallback {

    companion object {

        /**
         * The result comes back to the given activity's onActivityResult under requestCode, which
         * is also stored in the intent.
         */
        @JvmStatic
        fun start(activity: Activity, requestCode: Int, bean: InputBean, sourceFrom: String?) {
            val intent = Intent(activity, EffectRecordActivity::class.java)
            intent.putExtra("input_bean", bean)
            intent.putExtra("request_code", requestCode)
            intent.putExtra("source_from", sourceFrom)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Does nothing when the fragment or its context is null. It also passes a resource path
         * and earlier record data, so a session can pick up where it stopped, and the result goes
         * to the fragment.
         */
        @JvmStatic
        fun startForResultFromFragment(
            fragment: Fragment?,
            requestCode: Int,
            inputResourcePath: String?,
            bean: InputBean?,
            data: EffectRecordData?,
            sourceFrom: String?
        ) {
            if (fragment != null && fragment.context != null) {
                val intent = Intent(fragment.context, EffectRecordActivity::class.java)
                intent.putExtra("input_bean", bean)
                intent.putExtra("input_resource_path", inputResourcePath)
                intent.putExtra("request_code", requestCode)
                // The key "recode_data" is shared with initData, onSaveInstanceState and the
                // result built in onNextRecord.
                intent.putExtra("recode_data", data)
                intent.putExtra("source_from", sourceFrom)
                fragment.startActivityForResult(intent, requestCode)
            }
        }

    }

    /**
     * Stays null until permissions are granted. onBackPressed treats null as nothing to ask and
     * simply closes.
     */
    var recordFragment: EffectRecordFragment? = null

    lateinit var immersionBar: ImmersionBar
    /**
     * Holds all session state. It is set in initData, which has to run before anything reads it.
     */
    lateinit var mViewModel: EffectRecordModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_editor_effect_record_activity)
        setupImmersionBar()
        initData(savedInstanceState)
        requestPermissions()
    }

    override fun onPause() {
        super.onPause()
        // The fragment's onDestroy is called directly during pause, but only when the activity is
        // finishing.
        if (isFinishing) {
            recordFragment?.onDestroy()
        }
    }

    fun requestPermissions() {
        val cameraInfo = mViewModel.cameraInfo
        // RECORD_AUDIO is asked for when cameraInfo is null or isTakeVideo is true; only an
        // explicit false leaves it out.
        val permissions = VePermissionUtils.permission(
            true, *if (cameraInfo?.isTakeVideo != false) arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) else arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        )
        permissions.callback(object : VePermissionUtils.ResultCallback {
            override fun onGranted(grantedPermission: List<String>?) {
                addRecordFragment()
            }

            override fun onDenied(needsPermission: List<String>?, permissionsForever: List<String>?) {
                // Shows the dialog and closes when the permanent-denial list is null or non-empty.
                // With an empty list the screen stays open and no fragment is added.
                if (permissionsForever == null || permissionsForever.isNotEmpty()) {
                    PermissionDialog(this@EffectRecordActivity).show()
                    finish()
                }
            }
        })
        permissions.request()
    }

    fun addRecordFragment() {
        recordFragment = EffectRecordFragment().apply {
            // A missing source label becomes an empty string.
            setEffectLabel(intent.getStringExtra("source_from") ?: "")
            setResultCallback(this@EffectRecordActivity)
        }
        supportFragmentManager.beginTransaction().run {
            // replace removes any fragment already in the container, so repeated calls still leave
            // a single recorder.
            replace(R.id.effect_record_container, recordFragment!!)
            commit()
        }

    }

    /**
     * Also called from onResume, so the bars are hidden and made transparent again each time the
     * screen returns.
     */
    fun setupImmersionBar() {
        immersionBar = ImmersionBar.with(this).apply {
            hideBar(BarHide.FLAG_HIDE_BAR)
            transparentBar()
        }
        immersionBar.init()
    }

    fun initData(savedInstanceState: Bundle?) {
        // The provider gives back the same model when this activity is recreated.
        mViewModel = ViewModelProvider(this).get(EffectRecordModel::class.java)
        val intent = intent
        // An extra that is not an InputBean is ignored and inputBean keeps its current value.
        val serializableExtra = intent.getSerializableExtra("input_bean")
        if (serializableExtra is InputBean) {
            mViewModel.inputBean = serializableExtra
        }
        mViewModel.inputResourcePath = intent.getStringExtra("input_resource_path")
        // Anything that is not an EffectRecordData counts as absent and starts a fresh session.
        val recordData = when (val serialize = intent.getSerializableExtra("recode_data")) {
            is EffectRecordData -> serialize
            else -> null
        }
        /**
         * 初始化数据
         */
        if (recordData == null) {
            //null
            mViewModel.stateLiveData.value = RecordState.NONE
            mViewModel.videoList.value = ArrayList<String>()
            mViewModel.durationList.value = ArrayList()
            mViewModel.index = 0
            mViewModel.shadowList.value = ArrayList()
            // IDLE_INDEX (-1) means no clip is being replaced.
            mViewModel.replaceIndex = EffectRecordData.IDLE_INDEX
            mViewModel.firstFrameList.value = ArrayList()
        } else {
            //not null
            mViewModel.stateLiveData.value = RecordState.fromOrdinal(recordData.state)
            mViewModel.videoList.value = recordData.videoList
            // The stored FloatArray is copied into the ArrayList<Float> the LiveData holds.
            mViewModel.durationList.value = recordData.durationList?.toCollection(ArrayList()) as ArrayList<Float>
            mViewModel.index = recordData.index
            mViewModel.shadowList.value = recordData.shadowList
            mViewModel.replaceIndex = recordData.replaceIndex
            mViewModel.firstFrameList.value = recordData.firstFrameList
        }
        // Runs after the intent data, so on recreation the saved snapshot overwrites what the
        // intent set.
        if (savedInstanceState != null) {
            val data = savedInstanceState.getSerializable("recode_data") as EffectRecordData
            mViewModel.stateLiveData.value = RecordState.fromOrdinal(data.state)
            mViewModel.videoList.value = data.videoList
            mViewModel.durationList.value = data.durationList?.toCollection(ArrayList()) as ArrayList<Float>
            mViewModel.index = data.index
            mViewModel.shadowList.value = data.shadowList
            mViewModel.replaceIndex = data.replaceIndex
            mViewModel.firstFrameList.value = data.firstFrameList
        }
    }

    override fun onBackPressed() {
        // A true return from the fragment lets the activity close; false means the fragment
        // handled the press itself.
        if (recordFragment == null || recordFragment!!.onBackPressed()) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // ImmersionBar 3 releases an activity's bar by itself when the activity is destroyed
    }

    override fun onResume() {
        super.onResume()
        setupImmersionBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that initData reads back on recreation.
        outState.putSerializable("recode_data", mViewModel.toRecordData())
    }

    override fun onNextRecord(index: Int, effect: String?) {
        // With 3 camera slots, index 0 becomes 1 and the state resets to NONE for the next take.
        // At index 2, 3 < 3 is false and the result is returned. With no multiCameraInfo the size
        // is 0, so the first call finishes.
        if (mViewModel.index + 1 < (mViewModel.inputBean?.multiCameraInfo?.size ?: 0)) {
            mViewModel.stateLiveData.setValue(RecordState.NONE)
            mViewModel.index++
            return
        }
        // 返回
        val intent = Intent().apply { putExtra("recode_data", mViewModel.toRecordData()) }
        setResult(RESULT_OK, intent)
        finish()
    }


}
