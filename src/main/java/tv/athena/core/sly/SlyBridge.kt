/*
 * Routes posted SlyMessages to handlers built from generated $$SlyBinder classes. subscribe
 * creates the handlers for an observer, records them under that observer and indexes their events
 * by event class; unSubscribe reverses both steps. sendMessage copies the matching handlers under
 * a read lock. It then runs each handler on the caller's thread, on the main looper or on one IO
 * HandlerThread, as that handler's IMessage specifies.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.athena.annotation.MessageBinding

/**
 * 按消息类型把SlyMessage派发给各观察者的 $$SlyBinder 处理器
 */
internal object SlyBridge : Handler.Callback {

    private const val TAG: String = "SlyBridge"
    private val mMainHandler: Handler = Handler(Looper.getMainLooper(), this)
    /**
     * This is a single background thread, so IO deliveries run one at a time in queue order.
     */
    private val mIoThread: HandlerThread = HandlerThread("SlyBridgeIOThread")
    private lateinit var mIoHandler: Handler
    /**
     * Maps each event class to every registered handler and that handler's options for the event.
     * A handler holds at most one IMessage per event, so a later entry for the same event replaces
     * the earlier one.
     */
    private val mMessageCenter =
        ConcurrentHashMap<Class<*>, HashMap<IMessageHandler, IMessage>>()
    /**
     * Maps each observer to the handlers created for it; a present key makes subscribe refuse and
     * lets unSubscribe act.
     */
    private val mSlyCenter =
        ConcurrentHashMap<Any, ArrayList<IMessageHandler>>()
    private val mLock = ReentrantReadWriteLock(true)

    /**
     * The thread must start before its looper is read, because HandlerThread.getLooper returns
     * null for a thread that has not started.
     */
    init {
        mIoThread.start()
        mIoHandler = Handler(mIoThread.looper, this)
    }

    /**
     * Class.methods lists only public methods, inherited ones included, so an annotated non-public
     * method does not count.
     */
    private fun existMessageBinding(observer: Any): Boolean {
        return observer.javaClass.methods.any {
            it.getAnnotation(MessageBinding::class.java) != null
        }
    }

    private fun register(handler: IMessageHandler) {
        mLock.writeLock().lock()
        handler.messages().forEach {
            var arrayList = mMessageCenter[it.event]
            if (arrayList == null) {
                arrayList = HashMap()
            }
            arrayList[handler] = it
            mMessageCenter[it.event] = arrayList
        }

        mLock.writeLock().unlock()
    }

    /**
     * messages() must report the same events it reported at register time, or entries stay behind.
     * Per-event maps that become empty are kept.
     */
    private fun unregister(handler: IMessageHandler) {
        mLock.writeLock().lock()
        handler.messages().forEach {
            val messageList =
                mMessageCenter[it.event]

            messageList?.remove(handler)
        }
        mLock.writeLock().unlock()
    }

    fun sendMessage(message: SlyMessage) {
        // The read lock keeps the per-event HashMap from changing while it is copied.
        mLock.readLock().lock()
        val entries = try {
            // Lookup uses the exact runtime class of the message, so a handler registered for a
            // supertype or interface receives nothing. Copying the entries lets handlers subscribe
            // or unsubscribe during dispatch.
            mMessageCenter[message::class.java]?.entries?.toList()
        } finally {
            mLock.readLock().unlock()
        }

        entries?.forEach { entry ->

            val sync = entry.value.sync

            val mainThread = entry.value.mainThread

            val delay = entry.value.delay

            val msg =
                Message().apply {
                    obj = message
                }

            when {
                // sync takes precedence: the handler runs on the caller's thread, ignoring delay.
                sync -> {
                    entry.key.handlerMessage(msg)
                }
                // Example: IMessage(event, mainThread = false, delay = 500) skips this branch and
                // runs on the IO thread about 500 ms later. A delay of 0 or less posts the message
                // at once.
                mainThread -> {

                    val callbackRunnable = Runnable {
                        entry.key.handlerMessage(msg)
                    }
                    // obtain sets the target handler and the Runnable callback, and the Handler
                    // runs that Runnable itself when the message is due.
                    val value = Message.obtain(mMainHandler, callbackRunnable)
                    if (delay > 0) {
                        mMainHandler.sendMessageDelayed(value, delay)
                    } else {
                        mMainHandler.sendMessage(value)
                    }
                }
                else -> {

                    val callbackRunnable = Runnable {
                        entry.key.handlerMessage(msg)
                    }
                    val value = Message.obtain(mIoHandler, callbackRunnable)
                    if (delay > 0) {
                        mIoHandler.sendMessageDelayed(value, delay)
                    } else {
                        mIoHandler.sendMessage(value)
                    }
                }
            }
        }

    }

    fun subscribe(observer: Any) : Boolean {
        if (mSlyCenter[observer] == null && existMessageBinding(observer)
        ) {
            val messageBinding =
                observer.javaClass.methods.filter {
                    it.getAnnotation(MessageBinding::class.java) != null
                }
            // Builds one binder per distinct declaring class. If B extends A and both declare
            // annotated methods, A$$SlyBinder and B$$SlyBinder are each built with the same
            // observer.
            val proxyClass: MutableSet<String> =
                messageBinding.map {
                    it.declaringClass.name
                }.toMutableSet()

            proxyClass.forEach { classProxy ->
                try {
                    val clazz = Class.forName(classProxy)
                    val constructor =
                        Class.forName("$classProxy\$\$SlyBinder").getDeclaredConstructor(
                            clazz, SlyBridge::class.java
                        )
                    // Allows a non-public binder constructor to be invoked.
                    constructor.isAccessible = true
                    val handler =
                        constructor.newInstance(observer, SlyBridge)

                    if (handler is IMessageHandler) {
                        // Guards the observer's handler list, which unSubscribe clears under the
                        // same lock.
                        synchronized(observer) {
                            val list = mSlyCenter[observer] ?: ArrayList()
                            list.add(handler)
                            mSlyCenter[observer] = list
                        }
                        register(handler)
                    } else {
                        return false
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "$observer subscribe sly fail, the reason is ${e.message}")
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Returns false if the observer is not subscribed. Removing the entry hides its handlers from
     * later sendMessage lookups, but deliveries already queued or delayed still run.
     */
    fun unSubscribe(observer: Any) : Boolean {
        if (mSlyCenter[observer] != null) {
            val list =
                mSlyCenter.remove(observer)

            list?.let {
                synchronized(observer) {
                    list.forEach {
                        unregister(it)
                    }
                    list.clear()
                }
            }
            return true
        }
        return false
    }

    /**
     * Implemented by the generated binders; handlerMessage receives a Message whose obj is the
     * SlyMessage.
     */
    interface IMessageHandler {
        fun messages(): ArrayList<IMessage>
        fun handlerMessage(msg: Message)
    }

    /**
     * Per-event delivery options: when sync is false, mainThread chooses the main looper over the
     * IO thread. delay is in milliseconds.
     */
    class IMessage(
        var event: Class<*>,
        var mainThread: Boolean = true,
        var sync: Boolean = false,
        var delay: Long = 0
    )

    /**
     * Posted messages carry a Runnable, which Handler runs without consulting this callback;
     * returning true marks any other message as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        return true
    }
}
