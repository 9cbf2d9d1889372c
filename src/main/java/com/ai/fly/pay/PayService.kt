/*
 * Declares the payment entry point that other modules call: one-time purchases, subscription and
 * material-subscription screens started for a result, preloading and releasing of goods, and
 * registration of listeners for success and failure callbacks. The constants below give the biz
 * type for material goods and the startBy values that tell a subscription screen how it was
 * opened.
 */
package com.ai.fly.pay

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep

@Keep
interface PayService {
  /**
   * 支付成功
   */
  fun onPaySuccess()

  /**
   * 支付失败
   *
   * @param errCode 错误码
   * @param errMsg 错误信息
   */
  fun onPayFail(errCode: Int, errMsg: String?)

  /**
   * 获取 支付错误码描述
   */
  fun getGoogleBillingCodeDesc(code: Int): String

  /**
   * 发起应用内支付
   */
  fun startInAppPay(context: Context,sku: String, bizId: String, itemId: Long, bizType: Int,requestCode: Int)

  /**
   * 注册支付监听器
   */
  fun registerPayListener(payListener: PayListener)

  /**
   * 反注册支付监听器
   */
  fun unRegisterPayListener(payListener: PayListener)

  /**
   * 打开订阅购买页面
   */
  fun startInAppSubsActivityForResult(activity: Activity, startBy: Int, requestCode: Int)

  /**
   * 开启购买素材订阅界面
   */
  fun startMaterialSubPayForResult(activity: Activity, startBy: Int, requestCode: Int, materialId: String)

  /**
   * 预加载素材解锁的订阅商品
   */
  fun preLoadMaterialSubLockGoods(index: Int, from: Int)

  /**
   * 预加载订阅商品信息
   */
  fun preLoadSubGoodsInfo()

  /**
   * 释放预加载的商品数据
   */
  fun releasePreLoadedGoods()

  companion object {
    // Biz type for material goods; it belongs to a separate set from the startBy values below,
    // even though both sets use 1.
    const val GP_CONFIG_BIZ_TYPE_MATERIAL = 1
    /**
     * 订阅启动方式
     */
    const val SUBPAY_START_BY_BOTTOM_PRO_CLICK = 1
    const val SUBPAY_START_BY_WATER_CLOSE = 2
    const val SUBPAY_START_BY_MATERIAL_LOCK = 3
  }
}
