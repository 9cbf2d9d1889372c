/*
 * Holds the process-wide configuration and hands out service objects built by reflection from the
 * classes named in it. init must run first: it stores the option and clears every cached instance,
 * so the next read of each property builds a fresh object from the new option. Each property
 * getter returns the cached value when present; otherwise it locks the companion object, calls
 * newInstance on the configured class and caches the result. Before init, or when the option's
 * class reference is null, a getter returns null.
 */
package davinci.ui

import app.editor2.BitmapFilter
import app.editor2.DavinciFragmentBridge
import app.editor2.DialogProvider
import app.editor2.EventTracker
import app.editor2.Logger
import com.dralavo.davinci.DavinciOption
import text.network.TextService

class DavinciProvider {

    companion object {

        /**
         * Only init writes this, and every lazy getter reads from it.
         */
        var option: DavinciOption? = null
            private set

        // Each provider is instantiated lazily from the class configured in [option]
        var segmentProvider: BitmapFilter? = null
            get() {
                // Once an instance is cached, this returns it without taking the lock.
                if (field != null) return field

                synchronized(this) {
                    option?.let {
                        try {
                            // A null segmentClass leaves the field null, so the getter attempts
                            // creation again on every read.
                            field = it.segmentClass?.newInstance()

                        } catch (e: Exception) {
                            // Any reflective failure, such as a class without a no-arg
                            // constructor, surfaces as a RuntimeException whose message names the
                            // class.
                            throw RuntimeException("newInstance from ${it.segmentClass} failed!")
                        }
                    }
                }
                return field
            }
            private set

        var statisticProvider: EventTracker? = null
            get() {
                if (field != null) return field

                synchronized(this) {
                    option?.let {
                        try {
                            field = it.statisticClass?.newInstance()

                        } catch (e: Exception) {
                            throw RuntimeException("newInstance from ${it.statisticClass} failed!")
                        }
                    }
                }
                return field
            }
            private set

        var dialogFactory: DialogProvider? = null
            get() {
                if (field != null) return field

                synchronized(this) {
                    option?.let {
                        try {
                            field = it.dialogFactory.newInstance()

                        } catch (e: Exception) {
                            throw RuntimeException("newInstance from ${it.dialogFactory} failed!")
                        }
                    }
                }
                return field
            }
            private set

        var imagePicker: DavinciFragmentBridge? = null
            get() {
                if (field != null) return field

                synchronized(this) {
                    option?.let {
                        try {
                            field = it.imagePicker?.newInstance()

                        } catch (e: Exception) {
                            throw RuntimeException("newInstance from ${it.imagePicker} failed!")
                        }
                    }
                }
                return field
            }
            private set

        var service: TextService? = null
            get() {
                if (field != null) return field

                synchronized(this) {
                    option?.let {
                        try {
                            field = it.davinciService.newInstance()

                        } catch (e: Exception) {
                            throw RuntimeException("newInstance from ${it.davinciService} failed!")
                        }
                    }
                }
                return field
            }
            private set

        var logProvider: Logger? = null
            get() {
                if (field != null) return field

                synchronized(this) {
                    option?.let {
                        try {
                            field = it.davinciLog.newInstance()

                        } catch (e: Exception) {
                            throw RuntimeException("newInstance from ${it.davinciLog} failed!")
                        }
                    }
                }
                return field
            }
            private set

        /**
         * Uses the same lock as the getters, so a reset cannot interleave with a getter's creation
         * block. Assigning null goes through the private setters, and the getters rebuild each
         * instance on demand afterwards.
         */
        fun init(option: DavinciOption) = synchronized(this) {
            this.option = option
            segmentProvider = null
            statisticProvider = null
            dialogFactory = null
            imagePicker = null
            service = null
            logProvider = null
        }
    }
}
