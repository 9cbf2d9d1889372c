package tv.athena.core.sly

/**
 * Sly信息获取处理类
 */
public class Sly {

    companion object {
        /**
         * 注册信令通道
         *
         * @param observer 消息监听者
         * 注意: 一定要调用对应的 unSubscribe() 方法, 否则会一直引用不释放, 导致内存泄漏.
         */
        public fun subscribe(observer: Any) : Boolean {
            // False if already subscribed, no MessageBinding method exists, or a binder fails to
            // load.
            return SlyBridge.subscribe(observer)
        }

        /**
         * 注销信令通道
         *
         * @param observer 消息监听者
         */
        public fun unSubscribe(observer: Any) : Boolean {
            return SlyBridge.unSubscribe(observer)
        }

        /**
         * 发送信令
         *
         * @param message 消息对象
         */
        public fun postMessage(message: SlyMessage) {
            // Lookup uses the exact runtime class, so handlers for a parent type are not reached.
            SlyBridge.sendMessage(message)
        }
    }
}
