/*
 * Receives share results from the share SDK: onCreate hands the launching intent to the API, which
 * calls back onResp or onErrorIntent. Each outcome is reported as a success or failure stats
 * event, and then the activity finishes.
 */
package com.ai.bfly.tiktokapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.log.Logger2
import app.stats.StatsReporter
import lib.tiktok.open.sdk.api.TikTokApiFactory
import lib.tiktok.open.sdk.api.client.ShareApi
import lib.tiktok.open.sdk.common.model.base.BaseReq
import lib.tiktok.open.sdk.common.model.base.BaseResp
import lib.tiktok.open.sdk.common.model.handler.ShareEventHandler
import lib.tiktok.open.sdk.common.share.model.ShareResp

/**
 * com.ai.bfly.tiktokapi.TikTokEntryActivity
 *
 * 说明：tik tok分享，需要实现这个界面，结果会在其中回调
 *
 */
class TikTokEntryActivity : Activity(), ShareEventHandler {

    class ShareResult

    private var shareApi: ShareApi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The API parses the incoming intent and dispatches to this activity's handler methods.
        shareApi = TikTokApiFactory.create(this)
        shareApi?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        // Only a response of type 4 that casts to ShareResp has its error code checked; errorCode
        // 0 counts as success, and any other code is reported with its value.
        if (resp.type == 4) {
            val shareResp: ShareResp? = resp as? ShareResp
            if (shareResp != null) {
                if(shareResp.errorCode == 0){
                    StatsReporter.getInstance().onEvent("ShareTitokSuccess")
                }else{
                    StatsReporter.getInstance().reportEvent("ShareTitokFail", "failCode:" + shareResp.errorCode)
                }
                Logger2.log("TikTokEntryActivity", " code：${shareResp.errorCode} suberrorcode: ${shareResp.subErrorCode} msg：${shareResp.errorMsg}")
            } else {
                // Fixed codes mark cases with no ShareResp to read: -110 for a failed cast, -120
                // for any other type.
                StatsReporter.getInstance().reportEvent("ShareTitokFail", "failCode:-110")
            }
        } else {
            StatsReporter.getInstance().reportEvent("ShareTitokFail", "failCode:-120")
        }
        // Finishing on every path closes this entry screen once the result has been handled.
        finish()
    }

    override fun onErrorIntent(intent: Intent?) {
        Logger2.log("TikTokEntryActivity", "Intent error")
        Toast.makeText(this, "Intent error", Toast.LENGTH_LONG).show()
        StatsReporter.getInstance().reportEvent("ShareTitokFail", "failCode:-120")
        finish()
    }


}
