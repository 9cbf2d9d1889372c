/*
 * Guide screen that finishes by opening RecordActivity, tagged with source_from "99", and then
 * closing itself.
 */
package com.bi.minivideo.main

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.bi.minivideo.main.camera.record.RecordActivity

@Route(path = "/guide/activity")
class GuideRecordActivity : GuideActivity() {

    override fun openMainPage() {
        val intent = Intent(this, RecordActivity::class.java)
        intent.putExtra("source_from", "99")
        // The incoming extras are copied after source_from is set, so a source_from in the
        // launching intent overrides "99".
        intent.putExtras(getIntent())
        startActivity(intent)
        finish()
    }

}
