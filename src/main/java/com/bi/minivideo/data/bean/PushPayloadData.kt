package com.bi.minivideo.data.bean

/**
 * Every field is non-null and has no default, so every value, including skiplink and pushtext,
 * must be supplied at construction.
 */
data class PushPayloadData(
        /**
         * Push id
         */
        var pushId:Long,
        /**
         * push notify UI layout
         */
        var layout:Long,
        /**
         * Push 标题
         */
        var pushTitle:String,
        /**
         * Skip to the client page
         */
        var skiplink:String,
        /**
         * 控制开关
         */
        var foregroundNotify_ctrl:Long,
        /**
         * Jump the page type
         */
        var skiptype:Int,

        var action:Int,

        var type:Int,
        var pushtext:String
)
