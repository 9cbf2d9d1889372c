/*
 * Hosts a user home fragment and adds a swipe-right gesture that closes the page.
 * dispatchTouchEvent hands every event to handleTouchEvent first and consumes it once a swipe has
 * started, so views underneath stop receiving the gesture. The down point, the started, finished
 * and moved flags, and one velocity tracker carry state across the events of one touch; all but
 * the tracker are reset on up or cancel. Every finish, including one from the swipe, plays the
 * slide-out animation.
 */
package com.ai.fly.user.homepage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.VelocityTracker
import f.s.layout.ScreenUtils
import app.homepage.UserHomeFragment
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.user.R
import com.yy.mobile.ui.utils.DimensUtils
import kotlin.math.absoluteValue

class UserHomepageActivity : BizBaseActivity() {
    private lateinit var userHomepageFragment: UserHomeFragment

    companion object {
        fun start(activity: Activity, uid: Long?) {
            activity.startActivity(Intent(activity, UserHomepageActivity::class.java).apply { putExtra("ext_uid", uid) })
            activity.overridePendingTransition(R.anim.slide_enter_from_right, R.anim.activity_anim_null)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_home_page_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (null == savedInstanceState){
            userHomepageFragment = UserHomeFragment.newInstance(false)
            supportFragmentManager.beginTransaction().replace(R.id.user_page_fl, userHomepageFragment, UserHomeFragment::class.java.simpleName).commitAllowingStateLoss()
        } else {
            // On restore, the fragment is found by the same tag it was added with.
            userHomepageFragment = (supportFragmentManager.findFragmentByTag(UserHomeFragment::class.java.simpleName) ?: return) as UserHomeFragment
        }
    }

    override fun requestActivityFeature(): Int {
        return 192
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        userHomepageFragment.onActivityResult(requestCode, resultCode, data)
    }

    var edgeSlop: Int = 0
    var velocityTracker: VelocityTracker = VelocityTracker.obtain()
    /**
     * This is computed once, at the first touch (the activity has no resources before it is
     * attached). Changing edgeSlop later does not move this limit.
     */
    private val edgeRightLimit: Int by lazy { ScreenUtils.getScreenWidth(this) - edgeSlop }
    private var downRawX = 0f
    private var downRawY = 0f
    private var swipeStarted = false
    private var swipeFinished = false
    private var moved = false


    /**
     * 判断横向坐标是否在页面边缘
     */
    fun isOutsideEdge(rawX: Float): Boolean {
        // E.g. with a 1080 px width and edgeSlop 20, an x below 20 or above 1060 counts as edge;
        // with edgeSlop 0, only an off-screen x does.
        return rawX < edgeSlop || rawX > edgeRightLimit
    }
    /**
     * 由 Fragment 判断该触点是否允许触发右滑返回
     */
    private fun isInsideFragment(rawX: Float, rawY: Float): Boolean {
        return userHomepageFragment.isTouchOutsidePager(rawX, rawY)
    }

    fun handleTouchEvent(motionEvent: MotionEvent): Boolean {
        // Zero means no point has been recorded since the last reset, so the first event after it,
        // normally the down, becomes the start point.
        if (downRawX == 0f) {
            downRawX = motionEvent.rawX
            downRawY = motionEvent.rawY
        }
        velocityTracker.addMovement(motionEvent)
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                swipeStarted = false
                swipeFinished = false
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Units of 1000 give velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000)
                // 有可能滑出界，需要给一个容差范围
                val edgeBuffer = DimensUtils.dip2pixel(this, 15f)
                val deltaX = (motionEvent.rawX - downRawX).absoluteValue
                val deltaY = (motionEvent.rawY - downRawY).absoluteValue
                // The start must be away from the edges, the horizontal speed above 100 px/s, and
                // the movement past the 15 dp tolerance on either axis.
                if (!isOutsideEdge(downRawX) && velocityTracker.xVelocity.absoluteValue > 100 && (deltaX > edgeBuffer || deltaY > edgeBuffer)) {
                    // A swipe starts only on the first qualifying move, and only if it is mostly
                    // horizontal (vx 500 with vy 300 gives 0.6, under 0.8), allowed by the
                    // fragment, and rightward.
                    if (!moved && !swipeStarted && (velocityTracker.yVelocity / velocityTracker.xVelocity).absoluteValue < 0.8 && isInsideFragment(motionEvent.rawX, motionEvent.rawY)) {
                        if (velocityTracker.xVelocity > 0) {
                            swipeStarted = true
                        }
                    }
                    // This is set even when no swipe starts, so a gesture that first moved another
                    // way cannot start one later.
                    moved = true
                }

                if (swipeStarted && !swipeFinished) {
                    // Closes on a fast rightward fling (above 1000 px/s, ratio under 0.6), or
                    // otherwise on a drag past a tenth of the width, e.g. 108 px of 1080.
                    if (velocityTracker.xVelocity > 1000 && motionEvent.rawX - downRawX > 0 && ((velocityTracker.yVelocity / velocityTracker.xVelocity).absoluteValue < 0.6)) {
                        swipeFinished = true
                        finish()
                    }else if (motionEvent.rawX - downRawX > ScreenUtils.getWidth() / 10) {
                        swipeFinished = true
                        finish()
                    }

                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // 已触发返回时将事件改为取消，并重置状态
                if (swipeFinished) {
                    // The reset below makes this call return false, so super dispatches the event
                    // as a cancel, and views get no release after a swipe.
                    motionEvent.action = MotionEvent.ACTION_CANCEL
                }
                downRawX = 0f
                downRawY = 0f
                swipeStarted = false
                swipeFinished = false
                moved = false
            }

        }
        return swipeStarted
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (handleTouchEvent(ev)) {
            true
        } else super.dispatchTouchEvent(ev)
    }
}
