/*
 * Supplies Axis with a PayService by building a new PayServiceImpl on every buildAxisPoint call.
 */
package com.ai.fly.pay

import app.pay.subs.PayServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * 为 Axis 提供 PayService 的实现
 */
class `PayService$$AxisBinder` : AxisProvider<PayService> {
    override fun buildAxisPoint(clz: Class<PayService>): PayService {
        return PayServiceImpl()
    }
}
