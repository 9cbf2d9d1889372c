package com.ai.fly.pay

import androidx.annotation.Keep

@Keep
interface PayListener {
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
}
