package com.bi.minivideo.main.camera.edit.viewmodel

import java.io.File

/**
 * Plain string order, so "10.jpg" sorts before "2.jpg".
 */
object FileNameComparator : Comparator<File> {
    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     */
    override fun compare(f1: File?, f2: File?): Int {
        // A null on either side compares as equal.
        return if (f1 == null || f2 == null) {
            0
        } else {
            f1.name.compareTo(f2.name)
        }
    }

}
