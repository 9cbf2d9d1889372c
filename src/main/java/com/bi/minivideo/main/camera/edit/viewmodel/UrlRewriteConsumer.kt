/*
 * Rewrites the server part of each entrance item's URL according to the environment and a stored
 * preference. URLs that do not contain govo are left unchanged.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.basesdk.EnvUriSetting
import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.yy.mobile.util.pref.CommonPref

import io.reactivex.functions.Consumer

object UrlRewriteConsumer : Consumer<EntranceItem?> {
    /**
     * 重定向Url
     * 测试：替换govotest
     */
    override fun accept(entranceItem: EntranceItem?) {
        entranceItem!!.apply {
            var url = entranceItem.uedUrl
            // Because apply is inline, this return exits accept itself.
            if (!url.contains("govo")) {
                return
            }

            // In a test environment, every govo in the URL becomes govotest.
            if (EnvUriSetting.isTest()){
                entranceItem.uedUrl = entranceItem.uedUrl.replace("govo", "govotest")
            }

            // The preference defaults to true when absent. This step runs after the test rewrite,
            // so with both a test environment and the preference off, govo first becomes govotest
            // and then iovotest.
            if (!CommonPref.instance().getBoolean("use_govo_server", true)) {
                var temp = entranceItem.uedUrl.replace("govo", "iovo")
                entranceItem.uedUrl = temp
            }
        }

    }
}
