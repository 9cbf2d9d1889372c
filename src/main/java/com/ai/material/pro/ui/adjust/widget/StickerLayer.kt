/*
 * Moves, scales and rotates a sticker layer by touch, and turns taps on its op buttons into delete
 * or clone requests. One finger drags the layer, two fingers pinch-scale and rotate it, and
 * dragging op button 16 scales and rotates it around the layer's x/y. The outer values (x, y,
 * scale, rotation) and inner values (innerX, innerY, innerScale, innerRotation) are changed
 * together. ACTION_DOWN records the starting state, MOVE computes new values from that snapshot,
 * and POINTER_DOWN/POINTER_UP take a new snapshot so the gesture does not jump when a finger is
 * added or lifted. Each change is reported to onLayerChangedListener.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent
import app.log.Logger
import kotlin.math.abs

// 贴纸
open class StickerLayer(context: Context) : DoubleLayer(context) {

    /**
     * Inner values at the start of the gesture. MOVE derives new values from these rather than
     * from the running values, so small errors do not pile up. oldInnerRotation is set only on
     * ACTION_DOWN, so it marks the rotation at which the whole gesture began.
     */
    private var oldInnerX = 0f
    private var oldInnerY = 0f
    private var oldInnerRotation = 0f
    private var oldInnerScale = 0f

    /**
     * Reused for every handle move to rotate the inner point around (x, y), so no new Matrix is
     * created per event.
     */
    private val innerMatrix = Matrix()

    // 操作按钮点击处理
    override fun onOpBtnClick(opBtn: Int) {
        // Button 1 requests delete and button 4 requests clone. Any other value does nothing here;
        // TextLayer adds 64.
        when (opBtn) {
            1 -> {
                // 删除
                onLayerChangedListener?.onLayerDeleted(this)
            }
            4 -> {
                // 克隆
                onLayerChangedListener?.onLayerClone(this)
            }
        }
    }

    // 支持的操作
    override fun supportOp(): Int {
        // 17 is the bit flags 1 and 16; TextLayer ORs 64 onto this value.
        return 17
    }

    /**
     * startX/startY hold the finger position, or the two-finger midpoint, at the anchor.
     * oldX/oldY/oldScale hold the layer at that moment. startDistance is the divisor for every
     * scale ratio.
     */
    private var startX = 0f
    private var startY = 0f
    private var oldX = 0f
    private var oldY = 0f
    private var oldScale = 0f
    private var startDistance = 0f

    // 两指旋转/缩放
    private var tmpRotationX = 0f
    private var tmpRotationY = 0f
    private var tmpK1 = 0f
    private var tmpK2 = 0f

    // 点击的操作按钮
    private var touchOpBtn = 0

    // 首次按下时不检测操作按钮
    private var canClickOpBtn = false

    // 缩放时就算超过边界线也先放大，再恢复
    private var relativeX = 0f
    private var relativeY = 0f

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                oldX = this.x
                oldY = this.y
                oldScale = this.scale
                oldInnerX = this.innerX
                oldInnerY = this.innerY
                oldInnerScale = this.innerScale
                oldInnerRotation = this.innerRotation
                startX = event.x
                startY = event.y
                tmpRotationX = event.x
                tmpRotationY = event.y

                // 记算item在画布上相对位置 恢复位置时用到
                val rect = this.rect
                // A zero-width rect would divide by zero, so the point falls back to the centre
                // fraction 0.5.
                if (abs(rect.width()) > 0.00001f) {
                    relativeX = (innerX - rect.left) / rect.width()
                } else {
                    relativeX = 0.5f
                    Logger.log("StickerLayer", "calc relativeX, but tmpRect.width() = 0")
                }
                if (abs(rect.height()) > 0.00001f) {
                    relativeY = (innerY - rect.top) / rect.height()
                } else {
                    relativeY = 0.5f
                    Logger.log("StickerLayer", "calc relativeY, but tmpRect.height() = 0")
                }

                // Distance from the layer's (x, y) to the finger. A handle drag scales by current
                // distance / this value. For example, start 100, now 150 and oldScale 2 give 3.
                startDistance = MotionUtils.calcDistance(this.x, this.y, event.x, event.y)

                if (canClickOpBtn) {
                    touchOpBtn = getTouchOpBtnWidthRotation(event.x, event.y)
                } else {
                    touchOpBtn = 0
                }
                // An edge hit is checked only when no button was hit. Value 8 is neither 16 nor 1,
                // so moving still drags the layer.
                if (touchOpBtn == 0 && isTouchEdge(event.x, event.y, true)) {
                    touchOpBtn = 8
                }
                canClickOpBtn = true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only the second finger re-anchors. The midpoint becomes the new start, so
                // translation continues from where the layer is now. startDistance is now finger
                // to finger, while oldScale keeps its ACTION_DOWN value.
                if (event.pointerCount == 2) {
                    startDistance = MotionUtils.calcDistance(event)
                    oldX = this.x
                    oldY = this.y
                    oldInnerX = this.innerX
                    oldInnerY = this.innerY
                    startX = (event.getX(0) + event.getX(1)) / 2
                    startY = (event.getY(0) + event.getY(1)) / 2
                    tmpK1 = MotionUtils.calcK(event)
                }
            }

            MotionEvent.ACTION_MOVE -> {

                // 移动/调整缩放/旋转
                if (touchOpBtn != 16 && touchOpBtn != 1) {
                    if (event.pointerCount <= 1) {
                        this.x = oldX + (event.x - startX)
                        this.y = oldY + (event.y - startY)
                        this.innerX = oldInnerX + (event.x - startX)
                        this.innerY = oldInnerY + (event.y - startY)
                    } else {
                        this.x = oldX + (event.getX(0) / 2 + event.getX(1) / 2 - startX)
                        this.y = oldY + (event.getY(0) / 2 + event.getY(1) / 2 - startY)
                        this.innerX = oldInnerX + (event.getX(0) / 2 + event.getX(1) / 2 - startX)
                        this.innerY = oldInnerY + (event.getY(0) / 2 + event.getY(1) / 2 - startY)
                        if (abs(startDistance) > 0.00001f) {
                            val distance = MotionUtils.calcDistance(event)
                            val newScale = distance / startDistance * oldScale

                            // 判断缩放比是否超过限制
                            if (canScale(oldScale, newScale)) {
                                this.scale = newScale
                                this.innerScale = distance / startDistance * oldInnerScale
                                val rect = this.rect
                                this.innerX = relativeX * rect.width() + rect.left
                                this.innerY = relativeY * rect.height() + rect.top
                            }

                        } else {
                            Logger.log("StickerLayer", "calc newScale, but startDistance = 0")
                        }
                        tmpK2 = MotionUtils.calcK(event)
                        val k1 = tmpK1
                        val k2 = tmpK2
                        val delta = MotionUtils.calcAngle(k1, k2)

                        // Kotlin's % keeps the sign, so rotation stays strictly between -360 and
                        // 360.
                        this.rotation = (this.rotation + delta) % 360
                        this.innerRotation = (this.innerRotation + delta) % 360
                        // Moving k1 forward makes the next move add only the new angle change.
                        this.tmpK1 = this.tmpK2
                    }
                    onLayerChangedListener?.onLayerChanged(this)
                    // Returning here keeps the handle branch below from also running for this
                    // event.
                    return
                }

                // 缩放/旋转
                if (touchOpBtn == 16) {

                    if (abs(startDistance) > 0.00001f) {
                        val distance = MotionUtils.calcDistance(this.x, this.y, event.x, event.y)
                        val newScale = distance / startDistance * oldScale
                        // 判断缩放比是否超过限制 缩放时就算超过边界线也先放大，再恢复
                        if (canScale(oldScale, newScale)) {
                            this.scale = newScale
                            this.innerScale = distance / startDistance * oldInnerScale
                            val rect = this.rect
                            this.innerX = relativeX * rect.width() + rect.left
                            this.innerY = relativeY * rect.height() + rect.top
                        } else {
                            val rect = this.rect
                            this.innerX = relativeX * rect.width() + rect.left
                            this.innerY = relativeY * rect.height() + rect.top
                        }
                    } else {
                        Logger.log("StickerLayer", "calc newScale, but startDistance = 0")
                    }

                    val delta =
                        MotionUtils.calcAngle(this.x, this.y, tmpRotationX, tmpRotationY, event.x, event.y)
                    this.rotation = (this.rotation + delta) % 360
                    this.innerRotation = (this.innerRotation + delta) % 360
                    this.tmpRotationX = event.x
                    this.tmpRotationY = event.y

                    // Rotates the inner point around (x, y) by the total inner rotation since
                    // ACTION_DOWN. For example, 90 degrees turns a point 10 px right of centre
                    // into one 10 px below it, because screen y points down.
                    innerMatrix.reset()
                    innerMatrix.setRotate(this.innerRotation - oldInnerRotation, this.x, this.y)
                    val pts = floatArrayOf(this.innerX, this.innerY)
                    innerMatrix.mapPoints(pts)
                    this.innerX = pts[0]
                    this.innerY = pts[1]

                    onLayerChangedListener?.onLayerChanged(this)
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // pointerCount still counts the finger being lifted. With two fingers down,
                // changeIndex picks the one that stays (actionIndex 1 gives 0, otherwise 1), and
                // the snapshot is reset so a one-finger drag continues smoothly from it.
                if (event.pointerCount <= 2) {
                    val changeIndex: Int = if (event.actionIndex == 1) 0 else 1
                    oldX = this.x
                    oldY = this.y
                    oldScale = this.scale

                    oldInnerX = this.innerX
                    oldInnerY = this.innerY
                    oldInnerScale = this.innerScale

                    startX = event.getX(changeIndex)
                    startY = event.getY(changeIndex)
                    startDistance = MotionUtils.calcDistance(this.x, this.y, event.getX(changeIndex), event.getY(changeIndex))
                }
            }

            MotionEvent.ACTION_UP -> {
                // A click is sent only when the finger lifts on the same button it went down on.
                if (touchOpBtn != 0 &&
                    touchOpBtn == getTouchOpBtnWidthRotation(
                        event.x,
                        event.y
                    )
                ) {
                    dispatchOpBtnClickEvent(touchOpBtn)
                }
            }
        }
    }
}
