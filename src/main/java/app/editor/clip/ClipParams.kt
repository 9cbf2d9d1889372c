/*
 * Holds the options for one clip job: the input paths, the clip times and two flags, all read-only
 * once built. Builder gathers them through chained setters that each return the same builder, and
 * build hands the current values to a new ClipParams. Any field never set keeps its default: empty
 * lists, keepSource true and skipCheck false.
 */
package app.editor.clip

class ClipParams(val inputList: List<String>,
                 val clipList: List<Long>,
                 val keepSource: Boolean,
                 val skipCheck: Boolean) {

    class Builder(
            private var inputList: List<String> = ArrayList(),
            private var clipList: List<Long> = ArrayList(),
            private var keepSource: Boolean = true,
            private var skipCheck: Boolean = false
    ) {

        fun setClipList(clipList: List<Long>): Builder {
            this.clipList = clipList
            return this
        }

        fun setKeepSource(keepSource: Boolean): Builder {
            this.keepSource = keepSource
            return this
        }

        fun setInputList(inputList: List<String>): Builder {
            this.inputList = inputList
            return this
        }

        fun setSkipCheck(skipCheck: Boolean): Builder {
            this.skipCheck = skipCheck
            return this
        }

        /**
         * The lists are passed by reference, so a mutable list given to a setter and changed later
         * is also changed in the built params.
         */
        fun build(): ClipParams {
            return ClipParams(inputList, clipList, keepSource, skipCheck)
        }

    }
}
