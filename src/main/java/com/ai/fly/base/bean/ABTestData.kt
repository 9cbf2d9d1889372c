/*
 * Gson model of A/B test switches, each mapped from its JSON key by @SerializedName and marked
 * @Keep so shrinking does not break the reflection-based mapping. Every switch defaults to 0
 * except indianCalendarTest, which defaults to 1. Because every parameter has a default, Kotlin
 * emits a no-argument constructor, so Gson keeps these defaults for keys absent from the JSON.
 * equals and hashCode cover all twelve fields, while toString prints six of them.
 */
package com.ai.fly.base.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ABTestData(
    @SerializedName("post_moment")
    var postMoment: Int = 0,

    @SerializedName("video_wallpapper")
    var videoWallpaper: Int = 0,

    @SerializedName("material_list")
    var materialList: Int = 0,

    @SerializedName("is_new_user")
    var isNewUser: Int = 0,

    @SerializedName("ad_test")
    var adTest: Int = 0,

    @SerializedName("input_bean_ad_test")
    var inputBeanAdTest: Int = 0,

    @SerializedName("content_share_test")
    var videoFlowTest: Int = 0,

    @SerializedName("india_clock_abtest")
    var indianCalendarTest: Int = 1,

    @SerializedName("user_undertake_abtest")
    var userUndertakeTest: Int = 0,

    @SerializedName("gp_ui_abtest")
    var materialSubLock: Int = 0,

    @SerializedName("home_page_abtest")
    var noizzHomeTest: Int = 0,

    @SerializedName("material_hot")
    var materialHot: Int = 0
) {
    /**
     * Lists only six of the twelve fields, so two unequal objects can print the same text.
     */
    override fun toString(): String {
        return "postMoment=$postMoment, videoWallpaper=$videoWallpaper, materialList=$materialList, " +
                "isNewUser=$isNewUser, adTest=$adTest, userUndertakeAbtest=$userUndertakeTest"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ABTestData) return false

        if (postMoment != other.postMoment) return false
        if (videoWallpaper != other.videoWallpaper) return false
        if (materialList != other.materialList) return false
        if (isNewUser != other.isNewUser) return false
        if (adTest != other.adTest) return false
        if (inputBeanAdTest != other.inputBeanAdTest) return false
        if (videoFlowTest != other.videoFlowTest) return false
        if (indianCalendarTest != other.indianCalendarTest) return false
        if (userUndertakeTest != other.userUndertakeTest) return false
        if (materialSubLock != other.materialSubLock) return false
        if (noizzHomeTest != other.noizzHomeTest) return false
        if (materialHot != other.materialHot) return false

        return true
    }

    /**
     * Uses the same twelve fields as equals, folded with multiplier 31, and Int overflow wraps
     * around; the all-default instance hashes to 31^4 = 923521, since only indianCalendarTest is 1
     * and four fields follow it.
     */
    override fun hashCode(): Int {
        var result = postMoment
        result = 31 * result + videoWallpaper
        result = 31 * result + materialList
        result = 31 * result + isNewUser
        result = 31 * result + adTest
        result = 31 * result + inputBeanAdTest
        result = 31 * result + videoFlowTest
        result = 31 * result + indianCalendarTest
        result = 31 * result + userUndertakeTest
        result = 31 * result + materialSubLock
        result = 31 * result + noizzHomeTest
        result = 31 * result + materialHot
        return result
    }
}
